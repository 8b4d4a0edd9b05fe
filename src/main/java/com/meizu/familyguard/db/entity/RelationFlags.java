/*
 * Adds enabled, visible and notify flags to the RelationBase fields.
 */
package com.meizu.familyguard.db.entity;

public class RelationFlags extends RelationBase {
    public boolean enabled;
    public boolean visible;
    public boolean notify;
}
