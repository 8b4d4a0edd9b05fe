/*
 * Holds a phone's IMSI, IMEI and number. Each stays null until set.
 */
package com.meizu.familyguard.net.entity;

public class PhoneInfoEntity {
    public String imsi;
    public String imei;
    public String phone;
}
