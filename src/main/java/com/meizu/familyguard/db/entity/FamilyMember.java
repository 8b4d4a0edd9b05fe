/*
 * Holds a member's user name, record id and status code.
 */
package com.meizu.familyguard.db.entity;

public class FamilyMember {
    public String userName;
    public long recordId;
    public int status;
}
