/*
 * Holds one record's id, name, type and time value with no behaviour of its own.
 */
package com.meizu.familyguard.db.entity;

public class CategoryPackageRecord {
    public long id;

    public String name;
    public int type;
    public long time;
}
