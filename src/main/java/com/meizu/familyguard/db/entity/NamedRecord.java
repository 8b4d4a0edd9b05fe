/*
 * Plain holder pairing a numeric id with a name.
 */
package com.meizu.familyguard.db.entity;

public class NamedRecord {
    public long id;

    public String name;
}
