/*
 * Holds a week of usage figures filled by a parser and hands them out through the query
 * interfaces. Totals come in through setters; daily and per-package values are filled by putting
 * into the maps the getters return, because those getters return the fields themselves. The
 * phone-wide daily maps are TreeMaps keyed by day start, so the array getters read their values in
 * time order; the per-package maps are HashMaps and are handed out as they are.
 */
package com.meizu.flyme.policy.sdk;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The last seven days' usage (oldest first, today last), for the phone and for each package, as
 * WeekDetailParser fills it. The daily maps are keyed by day start.
 */
public class WeekStatistics implements UsingTimeQuery, NotificationTimesQuery, PickupTimesQuery,
        PackageUsingTimeQuery, PackageUsingTimeSummaryQuery, PackageNotificationTimesQuery,
        PackageNotificationCountQuery {

    private long parseTime;
    private long totalUsedTime;
    private int totalScreenOnTimes;
    private int totalNotifications;
    private long maxDailyUsedTime;
    /**
     * TreeMap keeps keys ascending, so a day put in out of order still lands in date order in
     * getUsingTimes and the other array getters.
     */
    private final Map<Long, Long> dailyUsedTimes = new TreeMap<>();
    private final Map<Long, Integer> dailyScreenOnTimes = new TreeMap<>();
    private final Map<Long, Integer> dailyNotifications = new TreeMap<>();
    private final Map<String, long[]> appDailyUsedTimes = new HashMap<>();
    private final Map<String, int[]> appDailyCounts = new HashMap<>();
    private final Map<String, Long> appTotalUsedTimes = new HashMap<>();
    private final Map<String, Integer> appTotalCounts = new HashMap<>();

    public void setParseTime(long parseTime) {
        this.parseTime = parseTime;
    }

    public void setTotalUsedTime(long totalUsedTime) {
        this.totalUsedTime = totalUsedTime;
    }

    public void setTotalScreenOnTimes(int totalScreenOnTimes) {
        this.totalScreenOnTimes = totalScreenOnTimes;
    }

    public void setTotalNotifications(int totalNotifications) {
        this.totalNotifications = totalNotifications;
    }

    public void setMaxDailyUsedTime(long maxDailyUsedTime) {
        this.maxDailyUsedTime = maxDailyUsedTime;
    }

    /**
     * Returns the map itself, so a caller that puts into it changes this object.
     */
    public Map<Long, Long> getDailyUsedTimes() {
        return dailyUsedTimes;
    }

    public Map<Long, Integer> getDailyScreenOnTimes() {
        return dailyScreenOnTimes;
    }

    public Map<Long, Integer> getDailyNotifications() {
        return dailyNotifications;
    }

    public Map<String, long[]> getAppDailyUsedTimes() {
        return appDailyUsedTimes;
    }

    public Map<String, int[]> getAppDailyCounts() {
        return appDailyCounts;
    }

    public Map<String, Long> getAppTotalUsedTimes() {
        return appTotalUsedTimes;
    }

    public Map<String, Integer> getAppTotalCounts() {
        return appTotalCounts;
    }

    @Override
    public long getUpdateTime() {
        return parseTime;
    }

    @Override
    public long[] getUsingTimes() {
        // The array is as long as the number of days present, not fixed at seven: keys 1000, 2000,
        // 3000 with values 300000, 420000, 540000 give [300000, 420000, 540000].
        long[] result = new long[dailyUsedTimes.size()];
        int i = 0;
        for (Long value : dailyUsedTimes.values()) {
            result[i++] = value;
        }
        return result;
    }

    @Override
    public int[] getNotificationTimes() {
        return toArray(dailyNotifications);
    }

    @Override
    public int[] getPickupTimes() {
        return toArray(dailyScreenOnTimes);
    }

    /**
     * Shared by notification and pickup counts; an empty map yields an empty array.
     */
    private static int[] toArray(Map<Long, Integer> daily) {
        int[] result = new int[daily.size()];
        int i = 0;
        for (Integer value : daily.values()) {
            result[i++] = value;
        }
        return result;
    }

    /**
     * The per-package interfaces return the same maps as the getApp... getters, so whatever the
     * parser puts there is seen by both.
     */
    @Override
    public Map<String, long[]> getPackageUsingTimes() {
        return appDailyUsedTimes;
    }

    @Override
    public Map<String, Long> getPackageUsingTimeSummary() {
        return appTotalUsedTimes;
    }

    @Override
    public Map<String, int[]> getPackageNotificationTimes() {
        // Per-package notification times come from appDailyCounts, the same map getAppDailyCounts
        // exposes.
        return appDailyCounts;
    }

    @Override
    public Map<String, Integer> getPackageNotificationCounts() {
        return appTotalCounts;
    }
}
