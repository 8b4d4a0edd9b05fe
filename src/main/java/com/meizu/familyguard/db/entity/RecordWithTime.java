package com.meizu.familyguard.db.entity;

/**
 * One LocationGeoFenceState row: the last event (93 in / 94 out) seen for a fence of a relation.
 */
public class RecordWithTime {
    public long fenceId;
    public long relationId;
    public long time;
    public int event;
}
