package com.meizu.familyguard.push;

/**
 * One message the server queued for a device: its type, the JSON content, and the relation it
 * concerns.
 */
public class PushContentEntity {
    public long id;
    public int type;
    public String content;
    public long createTime;
    public long relationId;
}
