/*
 * Holds one string key with its string value.
 */
package com.meizu.familyguard.db.entity;

public class KeyValue {
    public String key;
    public String value;
}
