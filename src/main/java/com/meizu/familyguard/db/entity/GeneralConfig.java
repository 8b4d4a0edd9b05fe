/*
 * Holds one named config entry with a type, a level, an enabled flag and a mark.
 */
package com.meizu.familyguard.db.entity;

public class GeneralConfig {
    public long id;
    public String name;
    public int type;
    public int level;
    public boolean enabled;
    public int mark;
}
