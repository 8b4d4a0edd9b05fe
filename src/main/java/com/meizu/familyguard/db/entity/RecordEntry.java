package com.meizu.familyguard.db.entity;

/**
 * One LocationGeoFenceLastedState row: the fence type last applied for a relation (93/94/95),
 * the fence it came from and whether it reached the server.
 */
public class RecordEntry {
    public long relationId;
    public long fenceId;
    public int roleType;
    public int uploaded;
    public long updateTime;
}
