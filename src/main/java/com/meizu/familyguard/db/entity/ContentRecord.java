/*
 * Holds one piece of typed text content tied to a relation.
 */
package com.meizu.familyguard.db.entity;

public class ContentRecord {
    public Long id;
    public long relationId;
    public int type;
    public String content;
}
