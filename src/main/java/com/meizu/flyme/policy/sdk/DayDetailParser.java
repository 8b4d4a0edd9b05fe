/*
 * Fills an HourStatsQuery from the hourly cursor that DayDataSource builds. parse takes the read
 * time from the extras and copies each row's phone totals into the slot of its id, the hour. It
 * hands each "pkg=(notifications,time)" piece of app_details to parseEntry, which adds it to that
 * package's hourly arrays and day totals. Once reading starts, the cursor is closed on every path.
 */
package com.meizu.flyme.policy.sdk;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

/**
 * Turns today's hourly cursor (as DayDataSource gives it; "id" is the hour) into an HourStatsQuery.
 * The cursor is closed here.
 */
public class DayDetailParser {

    public HourStatsQuery parse(Cursor cursor) {
        if (cursor == null) {
            Log.e("DayDetailParser", "parse cursor = null return null");
            return null;
        }
        HourStatsQuery query = new HourStatsQuery();
        Bundle extras = cursor.getExtras();
        // With no extras the current time is used; extras lacking requestTime give 0 from
        // Bundle.getLong.
        query.updateTime = extras == null ? System.currentTimeMillis() : extras.getLong("requestTime");
        // A missing column or bad value ends the loop, and the rows read so far stay in the
        // returned query.
        try {
            while (cursor.moveToNext()) {
                int hour = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
                if (hour < 0 || hour >= 24) {
                    continue;
                }
                // Phone totals of an hour are set, not added, so a second row with the same id
                // replaces them while its package values add up.
                query.usingTimes[hour] = cursor.getLong(cursor.getColumnIndexOrThrow("total_used_time"));
                query.pickupTimes[hour] = cursor.getInt(cursor.getColumnIndexOrThrow("screen_on_times"));
                query.notificationTimes[hour] = cursor.getInt(cursor.getColumnIndexOrThrow("notifications"));
                String details = cursor.getString(cursor.getColumnIndexOrThrow("app_details"));
                if (!TextUtils.isEmpty(details)) {
                    for (String entry : details.split("\\|")) {
                        parseEntry(query, entry, hour);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("DayDetailParser", "parse exception e = " + e);
        } finally {
            cursor.close();
        }
        return query;
    }

    /** One "pkg=(notifications,time)" entry of an hour. */
    private static void parseEntry(HourStatsQuery query, String entry, int hour) {
        // lastIndexOf keeps any '=' inside a package name. The endsWith test runs before charAt,
        // so an entry ending in '=' returns without reading past its end. Example:
        // "com.x=(3,120000)" gives 3 notifications and 120 000 ms.
        int eq = entry.lastIndexOf('=');
        if (eq <= 0 || !entry.endsWith(")") || entry.charAt(eq + 1) != '(') {
            return;
        }
        String pkg = entry.substring(0, eq);
        String[] parts = entry.substring(eq + 2, entry.length() - 1).split(",");
        if (parts.length != 2) {
            return;
        }
        int count;
        long time;
        try {
            count = Integer.parseInt(parts[0].trim());
            time = Long.parseLong(parts[1].trim());
        } catch (NumberFormatException e) {
            Log.e("DayDetailParser", "parseEntry skip malformed entry = " + entry);
            return;
        }
        long[] times = query.packageUsingTimes.get(pkg);
        int[] counts = query.packageNotificationTimes.get(pkg);
        // Both hourly maps get their arrays together here, so this method keeps them holding the
        // same packages.
        if (times == null) {
            times = new long[24];
            counts = new int[24];
            query.packageUsingTimes.put(pkg, times);
            query.packageNotificationTimes.put(pkg, counts);
        }
        times[hour] += time;
        counts[hour] += count;
        Long total = query.packageUsingTimeSummary.get(pkg);
        query.packageUsingTimeSummary.put(pkg, (total == null ? 0L : total) + time);
        Integer totalCount = query.packageNotificationCounts.get(pkg);
        query.packageNotificationCounts.put(pkg, (totalCount == null ? 0 : totalCount) + count);
    }
}
