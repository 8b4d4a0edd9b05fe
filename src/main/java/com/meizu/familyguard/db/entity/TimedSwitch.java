/*
 * Holds one relation's typed switch with a time and an enabled flag.
 */
package com.meizu.familyguard.db.entity;

public class TimedSwitch {
    public long id;
    public long relationId;
    public int type;
    public long time;
    public boolean enabled;
}
