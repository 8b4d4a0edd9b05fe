package com.meizu.familyguard.db.entity;

/**
 * id is boxed and may be null, unlike relationId.
 */
public class RecordWithTime {
    public Long id;
    public long relationId;
    public long time;
    public int type;
}
