/*
 * Pair of a long value and an int type; the constructor takes type first.
 */
package com.meizu.familyguard.db.entity;

public class ValueTypePair {
    public long value;

    public int type;

    public ValueTypePair(int type, long value) {
        this.value = value;
        this.type = type;
    }
}
