/*
 * Holds one phone number, which stays null until something sets it.
 */
package com.meizu.familyguard.net.entity;

public class BlackListEntity {
    public String phone;
}
