/*
 * Value with a kind, stamped in wall-clock milliseconds; the two-argument constructor stamps it at
 * creation and updateTime stamps it again.
 */
package com.meizu.familyguard.db.entity;

public class TimedValue {
    public long time;
    public long value;
    public int kind;

    public TimedValue() {
    }

    public TimedValue(long value, int kind) {
        this.value = value;
        this.kind = kind;
        updateTime();
    }

    /**
     * Being final, this cannot be overridden, so the constructor's call always runs this code.
     */
    public final void updateTime(){
        this.time = System.currentTimeMillis();
    }
}
