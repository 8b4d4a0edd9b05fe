/*
 * Holds one relation's switch with enabled and deleted marks.
 */
package com.meizu.familyguard.db.entity;

public class SwitchState {
    public long id;
    public long relationId;
    public boolean enabled;
    public boolean deleted;
}
