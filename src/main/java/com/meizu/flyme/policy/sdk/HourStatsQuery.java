/*
 * Holds one day's usage as DayDetailParser leaves it and answers each query interface by handing
 * out its fields directly. The getters return the same arrays and maps, not copies, so a change
 * made by one caller is seen by every other holder.
 */
package com.meizu.flyme.policy.sdk;

import java.util.HashMap;
import java.util.Map;

/** Today's usage in 24 hourly buckets, for the phone and for each package. */
public class HourStatsQuery implements UsingTimeQuery, NotificationTimesQuery, PickupTimesQuery,
        PackageUsingTimeQuery, PackageUsingTimeSummaryQuery, PackageNotificationTimesQuery,
        PackageNotificationCountQuery {

    /**
     * Arrays are indexed by hour 0–23; hours without a row stay 0.
     */
    final long[] usingTimes = new long[24];
    final int[] notificationTimes = new int[24];
    final int[] pickupTimes = new int[24];
    final Map<String, long[]> packageUsingTimes = new HashMap<>();
    final Map<String, int[]> packageNotificationTimes = new HashMap<>();
    /**
     * Day totals per package: the sums of its hourly values.
     */
    final Map<String, Long> packageUsingTimeSummary = new HashMap<>();
    final Map<String, Integer> packageNotificationCounts = new HashMap<>();
    /**
     * Milliseconds of the read time carried with the cursor.
     */
    long updateTime;

    @Override
    public long getUpdateTime() {
        return updateTime;
    }

    @Override
    public long[] getUsingTimes() {
        return usingTimes;
    }

    @Override
    public int[] getNotificationTimes() {
        return notificationTimes;
    }

    @Override
    public int[] getPickupTimes() {
        return pickupTimes;
    }

    @Override
    public Map<String, long[]> getPackageUsingTimes() {
        return packageUsingTimes;
    }

    @Override
    public Map<String, Long> getPackageUsingTimeSummary() {
        return packageUsingTimeSummary;
    }

    @Override
    public Map<String, int[]> getPackageNotificationTimes() {
        return packageNotificationTimes;
    }

    @Override
    public Map<String, Integer> getPackageNotificationCounts() {
        return packageNotificationCounts;
    }
}
