/*
 * Builds today's hourly usage cursor for DayDetailParser. load takes the day start of the current
 * time and asks count for 24 one-hour buckets, reading no further than now. Each Bucket then
 * becomes one row, whose date is the hour's start and whose id is its index 0–23. withRequestTime
 * wraps the cursor so its extras carry the read time. count walks the platform's usage events
 * once, keeping per-package open spans that close splits across the buckets they cover; if no
 * events can be read, the 24 rows come back with zeros.
 */
package com.meizu.flyme.policy.sdk;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;

import com.meizu.digitalwellbeing.utils.DateTimeUtils;
import com.meizu.digitalwellbeing.utils.ExtrasCursorWrapper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Today's usage read from the platform's usage events, one row per hour (columns hour,
 * total_used_time, screen_on_times, notifications, app_details "pkg=(notifications,time)|…"), with
 * the read time in the extras under "requestTime".
 */
public class DayDataSource implements DataSource<Cursor> {

    static final String[] COLUMNS = {"date", "id", "total_used_time", "screen_on_times", "notifications", "app_details"};
    private static final long HOUR = 3600 * 1000L;

    @Override
    public Cursor load(Context context) {
        long now = System.currentTimeMillis();
        long todayStart = DateTimeUtils.getDayStart(now);
        Bucket[] buckets = count(context, todayStart, HOUR, 24, now);
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        for (int i = 0; i < buckets.length; i++) {
            // Row i covers [todayStart + i hours, todayStart + i + 1 hours); for i = 3 the date is
            // the day start plus 10 800 000 ms.
            buckets[i].addRow(cursor, todayStart + i * HOUR, i);
        }
        return withRequestTime(cursor, now);
    }

    /**
     * The read time travels in the cursor's extras rather than in a column; DayDetailParser reads
     * it back as the query's update time.
     */
    static Cursor withRequestTime(Cursor cursor, long requestTime) {
        ExtrasCursorWrapper wrapper = new ExtrasCursorWrapper(cursor);
        Bundle extras = new Bundle();
        extras.putLong("requestTime", requestTime);
        wrapper.setExtras(extras);
        return wrapper;
    }

    /** Usage of one bucket: phone totals and per package [notifications, time]. */
    static final class Bucket {
        long usedTime;
        int screenOnTimes;
        int notifications;
        final Map<String, long[]> apps = new HashMap<>();

        /**
         * Each package's entry is created on first use as [0, 0]: index 0 counts notifications and
         * index 1 adds foreground milliseconds.
         */
        long[] app(String packageName) {
            long[] app = apps.get(packageName);
            if (app == null) {
                app = new long[2];
                apps.put(packageName, app);
            }
            return app;
        }

        /**
         * Entries are joined by '|' in HashMap order; {a: [2, 60000]} gives "a=(2,60000)", and a
         * bucket with no packages gives an empty string.
         */
        void addRow(MatrixCursor cursor, long date, long id) {
            StringBuilder details = new StringBuilder();
            for (Map.Entry<String, long[]> e : apps.entrySet()) {
                if (details.length() > 0) {
                    details.append('|');
                }
                details.append(e.getKey()).append("=(").append(e.getValue()[0]).append(',')
                        .append(e.getValue()[1]).append(')');
            }
            cursor.addRow(new Object[]{date, id, usedTime, screenOnTimes, notifications, details.toString()});
        }
    }

    /**
     * Splits the usage events of [start, start + count * length) into count buckets: foreground time
     * of each package (from an activity resumed to its package's last activity paused or stopped,
     * the screen turned off, or the end), screen-ons and notifications. Spans still open end at now.
     */
    static Bucket[] count(Context context, long start, long length, int count, long now) {
        Bucket[] buckets = new Bucket[count];
        for (int i = 0; i < count; i++) {
            buckets[i] = new Bucket();
        }
        // Events at or after now are ignored, and spans still open close at this end, so the last
        // bucket never counts future time.
        long end = Math.min(start + count * length, now);
        UsageStatsManager manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        UsageEvents events = manager == null ? null : manager.queryEvents(start, end);
        if (events == null) {
            return buckets;
        }
        // openSince holds the start of each package's current foreground span, and openActivities
        // holds its activity classes resumed and not yet paused or stopped; the span lasts until
        // that set empties.
        Map<String, Long> openSince = new HashMap<>();
        Map<String, Set<String>> openActivities = new HashMap<>();
        UsageEvents.Event event = new UsageEvents.Event();
        while (events.getNextEvent(event)) {
            long time = event.getTimeStamp();
            // Events before start, or at end and later, are skipped; since time < end ≤ start +
            // count * length, index stays in 0..count-1.
            if (time < start || time >= end) {
                continue;
            }
            String pkg = event.getPackageName();
            int index = (int) ((time - start) / length);
            switch (event.getEventType()) {
                case UsageEvents.Event.ACTIVITY_RESUMED: {
                    Set<String> activities = openActivities.get(pkg);
                    if (activities == null) {
                        activities = new HashSet<>();
                        openActivities.put(pkg, activities);
                    }
                    activities.add(event.getClassName());
                    // A second activity of an open package keeps the earlier start, so moving
                    // between its activities makes one span.
                    if (!openSince.containsKey(pkg)) {
                        openSince.put(pkg, time);
                    }
                    break;
                }
                case UsageEvents.Event.ACTIVITY_PAUSED:
                case UsageEvents.Event.ACTIVITY_STOPPED: {
                    Set<String> activities = openActivities.get(pkg);
                    // A pause or stop of an activity not resumed in the window is ignored. Once a
                    // pause empties the set and closes the span, the stop of that activity finds
                    // no set, so the time is counted once.
                    if (activities != null) {
                        activities.remove(event.getClassName());
                        if (activities.isEmpty()) {
                            openActivities.remove(pkg);
                            close(buckets, start, length, pkg, openSince.remove(pkg), time);
                        }
                    }
                    break;
                }
                case UsageEvents.Event.SCREEN_NON_INTERACTIVE:
                case UsageEvents.Event.DEVICE_SHUTDOWN:
                    // Screen off or shutdown closes every open span at this time and forgets all
                    // open activities, so time with the screen off is not counted.
                    for (Map.Entry<String, Long> open : openSince.entrySet()) {
                        close(buckets, start, length, open.getKey(), open.getValue(), time);
                    }
                    openSince.clear();
                    openActivities.clear();
                    break;
                case UsageEvents.Event.SCREEN_INTERACTIVE:
                    buckets[index].screenOnTimes++;
                    break;
                case UsageEvents.Event.NOTIFICATION_INTERRUPTION:
                    buckets[index].notifications++;
                    buckets[index].app(pkg)[0]++;
                    break;
                default:
                    break;
            }
        }
        for (Map.Entry<String, Long> open : openSince.entrySet()) {
            close(buckets, start, length, open.getKey(), open.getValue(), end);
        }
        return buckets;
    }

    /**
     * Adds [from, to) to each bucket it overlaps: with hour buckets from start, a span from 1:30
     * to 2:15 adds 30 minutes to bucket 1 and 15 to bucket 2. A null from adds nothing, and the
     * loop stops at the last bucket.
     */
    private static void close(Bucket[] buckets, long start, long length, String pkg, Long from, long to) {
        if (from == null) {
            return;
        }
        for (int i = (int) ((from - start) / length); i < buckets.length && from < to; i++) {
            long bucketEnd = start + (i + 1) * length;
            long part = Math.min(to, bucketEnd) - from;
            buckets[i].usedTime += part;
            buckets[i].app(pkg)[1] += part;
            from = bucketEnd;
        }
    }
}
