package com.meizu.familyguard.db.entity;

/**
 * All fields start at 0. id is a primitive, never null.
 */
public class RecordEntry {
    public long id;
    public long relationId;
    public long time;
    public int type;
    public int status;
}
