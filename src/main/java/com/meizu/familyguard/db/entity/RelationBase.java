/*
 * Holds the shared relation fields: id, user id, last change time, device identifiers, phone and
 * role.
 */
package com.meizu.familyguard.db.entity;

public class RelationBase {
    public Long id;
    public long userId;
    public long lastModify;
    public String imsi;
    public String imei;
    public String phone;
    public int role;
}
