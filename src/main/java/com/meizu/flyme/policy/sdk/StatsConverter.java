/*
 * Converts usage query results into the server data objects for notifications, pickups and using
 * time, either as one record per time bucket or as one summary record per package. Hour queries
 * have 24 buckets starting at today's start and week queries have 7 daily buckets ending with
 * today; any other query type has no buckets. The private helpers pick the bucket count, each
 * bucket's start time, the range start and the interval unit, and every public converter returns
 * null for a null query. Quick-app packages are folded into a single direct service entry in the
 * two summary converters.
 */
package com.meizu.flyme.policy.sdk;

import android.text.TextUtils;

import com.meizu.digitalwellbeing.server.data.NotificationTimesStats;
import com.meizu.digitalwellbeing.server.data.PackageNotificationTimesStats;
import com.meizu.digitalwellbeing.server.data.PackageUsingTimeStats;
import com.meizu.digitalwellbeing.server.data.PickupTimesStats;
import com.meizu.digitalwellbeing.server.data.UsageInterval;
import com.meizu.digitalwellbeing.server.data.UsingTimeStats;
import com.meizu.digitalwellbeing.utils.DateTimeUtils;
import com.meizu.digitalwellbeing.utils.PackageUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class StatsConverter {

    /**
     * With restricted true the unit is the bucket size (HOUR for hour queries, DAY for week
     * queries); with false it is the whole range (DAY or WEEK). Null and other query types give
     * HOUR.
     */
    private static <In extends StatsQuery> UsageInterval getTimeUnit(In input, boolean restricted) {
        if (input == null) {
            return UsageInterval.HOUR;
        }
        if (input instanceof HourStatsQuery) {
            if (restricted) {
                return UsageInterval.HOUR;
            } else {
                return UsageInterval.DAY;
            }
        } else if (input instanceof WeekStatistics) {
            if (restricted) {
                return UsageInterval.DAY;
            } else {
                return UsageInterval.WEEK;
            }
        } else {
            return UsageInterval.HOUR;
        }
    }

    /**
     * Returns -1 for null or unknown query types, which makes getBucketStartTime return -1 for
     * every index and makes the array converters return null, since no array length equals -1.
     */
    private static <In extends StatsQuery> int getBucketCount(In input) {
        if (input == null) {
            return -1;
        }
        if (input instanceof HourStatsQuery) {
            return 24;
        } else if (input instanceof WeekStatistics) {
            return 7;
        } else {
            return -1;
        }
    }

    /**
     * Hour bucket i starts i hours after today's start, e.g. index 3 gives todayStart + 10,800,000
     * ms. Week buckets count backwards so the last one is today: with 7 buckets, index 6 gives
     * todayStart, index 4 gives todayStart - 172,800,000 ms and index 0 gives todayStart -
     * 518,400,000 ms. Out-of-range indexes give -1.
     */
    private static <In extends StatsQuery> long getBucketStartTime(In input, int bucketIndex) {
        int bucketCount = getBucketCount(input);
        if (bucketIndex < 0 || bucketIndex >= bucketCount) {
            return -1L;
        }
        if (input instanceof HourStatsQuery) {
            return DateTimeUtils.getTodayStart() + bucketIndex * 3600 * 1000L;
        } else if (input instanceof WeekStatistics) {
            return DateTimeUtils.getTodayStart() - (bucketCount - bucketIndex - 1) * 24 * 3600 * 1000;
        } else {
            return -1L;
        }
    }

    /**
     * Start time of the per-package summary records; returns -1 for null or other query types.
     */
    private static <In extends StatsQuery> long getRangeStartTime(In input) {
        if (input instanceof HourStatsQuery) {
            return DateTimeUtils.getTodayStart();
        } else if (input instanceof WeekStatistics) {
            // The week range begins 518,400,000 ms (6 days) before today start, with the oldest bucket.
            return DateTimeUtils.getTodayStart() - 6 * 24 * 3600 * 1000L;
        } else {
            return -1;
        }
    }

    /**
     * A name counts only if it starts with quick_ or quickgame_; null and empty names give false.
     */
    private static boolean isQuickAppPackage(String pkg) {
        boolean quickApp = false;
        if (TextUtils.isEmpty(pkg)) {
            quickApp = false;
        } else {
            if (pkg.startsWith("quick_")) {
                quickApp = true;
            } else if (pkg.startsWith("quickgame_")) {
                quickApp = true;
            }
        }
        return quickApp;
    }

    /**
     * Builds one record per bucket using the bucket-sized unit, but only when the count array has
     * exactly one entry per bucket; a null array or a length mismatch, e.g. 12 values for an hour
     * query, returns null.
     */
    public static NotificationTimesStats[] toNotificationTimesStats(NotificationTimesQuery query) {
        if (query == null) {
            return null;
        }
        NotificationTimesStats[] stats = null;
        int bucketCount = getBucketCount(query);
        int[] nums = query.getNotificationTimes();
        if (nums != null && nums.length == bucketCount) {
            stats = new NotificationTimesStats[bucketCount];
            for (int i=0; i<bucketCount; i++) {
                long bucketStartTime = getBucketStartTime(query, i);
                int unit = getTimeUnit(query, true).ordinal();
                stats[i] = new NotificationTimesStats(unit, bucketStartTime, query.getUpdateTime(), nums[i]);
            }
        }
        return stats;
    }

    public static HashMap<String, PackageNotificationTimesStats[]> toPackageNotificationTimesStats(PackageNotificationTimesQuery query) {
        if (query == null) {
            return null;
        }
        // The returned map is dereferenced directly, so it must not be null; an empty map gives an
        // empty result.
        Map<String, int[]> packageNotificationNums = query.getPackageNotificationTimes();
        Set<Map.Entry<String, int[]>> packageNotificationEntries = packageNotificationNums.entrySet();
        Iterator<Map.Entry<String, int[]>> iterator = packageNotificationEntries.iterator();
        HashMap<String, PackageNotificationTimesStats[]> statsHashMap = new HashMap<>();
        while (iterator.hasNext()) {
            Map.Entry<String, int[]> pkgEntry = iterator.next();
            String pkg = pkgEntry.getKey();
            int[] nums = pkgEntry.getValue();
            // Each package gets one record per array entry with the range-sized unit; entries at
            // or past the query's bucket count get start time -1. A package whose entries are all
            // zero or negative, or whose array is empty, is left out of the map.
            PackageNotificationTimesStats[] stats = new PackageNotificationTimesStats[nums.length];
            boolean zero = true;
            for (int i=0; i<nums.length; i++) {
                // zero flips to false at the first positive count and never flips back.
                zero = nums[i] > 0 ? false : zero;
                stats[i] = new PackageNotificationTimesStats(getTimeUnit(query, false).ordinal(), getBucketStartTime(query, i), query.getUpdateTime(), nums[i], pkg);
            }
            if (!zero) {
                statsHashMap.put(pkg, stats);
            }
        }
        return statsHashMap;
    }

    public static HashMap<String, PackageNotificationTimesStats> toPackageNotificationCounts(PackageNotificationCountQuery query) {
        if (query == null) {
            return null;
        }
        Map<String, Integer> packageNotificationCounts = query.getPackageNotificationCounts();
        Set<Map.Entry<String, Integer>> packageNotificationEntries = packageNotificationCounts.entrySet();
        Iterator<Map.Entry<String, Integer>> iterator = packageNotificationEntries.iterator();
        HashMap<String, PackageNotificationTimesStats> statsHashMap = new HashMap<>();
        // Quick-app counts accumulate in quickAppNum and each quick-app entry overwrites the
        // direct service entry with the running total, so after the loop it holds the sum; e.g.
        // quick_a with 3 then quickgame_b with 5 stores 3, then 8.
        int quickAppNum = 0;
        while (iterator.hasNext()) {
            Map.Entry<String, Integer> pkgEntry = iterator.next();
            String pkg = pkgEntry.getKey();
            int num = pkgEntry.getValue();
            if (isQuickAppPackage(pkg)) {
                // Quick apps are summed up under the direct service package.
                quickAppNum += num;
                pkg = "com.meizu.flyme.directservice";
                num = quickAppNum;
            }
            // Only packages that PackageUtils reports as launcher packages are kept, and for quick
            // apps the check applies to the direct service name; each record uses the range unit
            // and getRangeStartTime.
            if (PackageUtils.getInstance(AppContextHolder.getContext()).isLauncherPackage(pkg)) {
                statsHashMap.put(pkg, new PackageNotificationTimesStats(getTimeUnit(query, false).ordinal(), getRangeStartTime(query), query.getUpdateTime(), num, pkg));
            }
        }
        return statsHashMap;
    }

    public static HashMap<String, PackageUsingTimeStats[]> toPackageUsingTimeStats(PackageUsingTimeQuery query) {
        if (query == null) {
            return null;
        }
        Map<String, long[]> packageUsingDurations = query.getPackageUsingTimes();
        Set<Map.Entry<String, long[]>> packageUsingEntries = packageUsingDurations.entrySet();
        Iterator<Map.Entry<String, long[]>> iterator = packageUsingEntries.iterator();
        HashMap<String, PackageUsingTimeStats[]> statsHashMap = new HashMap<>();
        while (iterator.hasNext()) {
            Map.Entry<String, long[]> pkgEntry = iterator.next();
            String pkg = pkgEntry.getKey();
            long[] durations = pkgEntry.getValue();
            PackageUsingTimeStats[] stats = new PackageUsingTimeStats[durations.length];
            boolean zero = true;
            for (int i=0; i<durations.length; i++) {
                zero = durations[i] > 0 ? false : zero;
                stats[i] = new PackageUsingTimeStats(getTimeUnit(query, false).ordinal(), getBucketStartTime(query, i), query.getUpdateTime(), durations[i], pkg);
            }
            if (!zero) {
                statsHashMap.put(pkg, stats);
            }
        }
        return statsHashMap;
    }

    public static HashMap<String, PackageUsingTimeStats> toPackageUsingTimeSummary(PackageUsingTimeSummaryQuery query) {
        if (query == null) {
            return null;
        }
        Map<String, Long> packageSummaryDurations = query.getPackageUsingTimeSummary();
        Set<Map.Entry<String, Long>> packageSummaryEntries = packageSummaryDurations.entrySet();
        Iterator<Map.Entry<String, Long>> iterator = packageSummaryEntries.iterator();
        HashMap<String, PackageUsingTimeStats> statsHashMap = new HashMap<>();
        // The quick-app handling mirrors toPackageNotificationCounts, with durations summed
        // instead of counts.
        long quickAppDuration = 0L;
        while (iterator.hasNext()) {
            Map.Entry<String, Long> pkgEntry = iterator.next();
            String pkg = pkgEntry.getKey();
            long duration = pkgEntry.getValue();
            if (isQuickAppPackage(pkg)) {
                // Quick apps are summed up under the direct service package.
                pkg = "com.meizu.flyme.directservice";
                quickAppDuration = duration + quickAppDuration;
                duration = quickAppDuration;
            }
            if (PackageUtils.getInstance(AppContextHolder.getContext()).isLauncherPackage(pkg)) {
                statsHashMap.put(pkg, new PackageUsingTimeStats(getTimeUnit(query, false).ordinal(), getRangeStartTime(query), query.getUpdateTime(), duration, pkg));
            }
        }
        return statsHashMap;
    }

    /**
     * Same as toNotificationTimesStats for pickup counts: null unless the array length equals the
     * bucket count.
     */
    public static PickupTimesStats[] toPickupTimesStats(PickupTimesQuery query) {
        if (query == null) {
            return null;
        }
        PickupTimesStats[] stats = null;
        int bucketCount = getBucketCount(query);
        int[] nums = query.getPickupTimes();
        if (nums != null && nums.length == bucketCount) {
            stats = new PickupTimesStats[bucketCount];
            for (int i=0; i<bucketCount; i++) {
                long bucketStartTime = getBucketStartTime(query, i);
                int unit = getTimeUnit(query, true).ordinal();
                stats[i] = new PickupTimesStats(unit, bucketStartTime, query.getUpdateTime(), nums[i]);
            }
        }
        return stats;
    }

    /**
     * Same pattern with long durations per bucket, e.g. an hour query needs exactly 24 values.
     */
    public static UsingTimeStats[] toUsingTimeStats(UsingTimeQuery query) {
        if (query == null) {
            return null;
        }
        UsingTimeStats[] stats = null;
        int bucketCount = getBucketCount(query);
        long[] nums = query.getUsingTimes();
        if (nums != null && nums.length == bucketCount) {
            stats = new UsingTimeStats[bucketCount];
            for (int i=0; i<bucketCount; i++) {
                long bucketStartTime = getBucketStartTime(query, i);
                int unit = getTimeUnit(query, true).ordinal();
                stats[i] = new UsingTimeStats(unit, bucketStartTime, query.getUpdateTime(), nums[i]);
            }
        }
        return stats;
    }

}
