/*
 * Snapshot of one BatteryInfo reading, stamped with a time the caller supplies; the constructor
 * copies the four battery values into this cache.
 */
package com.meizu.familyguard.db.entity;

import com.meizu.digitalwellbeing.server.data.BatteryInfo;

public class BatteryCache {

    public long time;

    public long averageCurrent;

    public int capacity;

    public int chargeCounter;

    public int status;


    public BatteryCache(BatteryInfo batteryInfo, long time) {
        this.time = time;
        this.averageCurrent = batteryInfo.averageCurrent;
        this.capacity = batteryInfo.capacity;
        this.chargeCounter = batteryInfo.chargeCounter;
        this.status = batteryInfo.status;
    }

    /**
     * Leaves every value at zero.
     */
    public BatteryCache() {
    }

}
