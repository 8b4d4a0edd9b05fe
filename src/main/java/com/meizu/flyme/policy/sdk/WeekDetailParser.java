/*
 * Builds a WeekStatistics for the seven days ending on the request day from two cursors: one holds
 * daily rows for the week, the other a single row for today. parse pre-fills the seven day starts
 * with zeros, then folds each row's used time, screen-on count and notification count into totals
 * and a maximum. It stores per-day values only for the pre-filled days and keeps each day's
 * app_details string. It then walks the days oldest first. parseDayEntries splits each string on
 * '|', and parseDay adds each "key=(count,time)" entry to per-app arrays and totals.
 */
package com.meizu.flyme.policy.sdk;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.digitalwellbeing.utils.DateTimeUtils;

import java.util.HashMap;
import java.util.Map;

public class WeekDetailParser
{
    // Parses one "key=(count,time)" entry into the per-app statistics for the given day index
    private static void parseDay(String entry, WeekStatistics statistics, int dayIndex)
    {
        if(TextUtils.isEmpty(entry))
            return;
        try
        {
            // For example, "a=(3,1200)" gives key "a", count 3 and time 1200. With no '=', pair[1]
            // throws and the outer catch drops the entry. With an extra '=', the value is cut at
            // that second '=' and fails the bracket check.
            String[] pair = entry.split("=");
            String key = pair[0];
            String value = pair[1];
            if(TextUtils.isEmpty(value) || !value.startsWith("(") || !value.endsWith(")"))
                return;
            // Text with no comma makes parts[1] throw, and the outer catch handles it. A bad
            // number is caught by the inner catch; both only log.
            String[] parts = value.substring(1, value.length() - 1).split(",");
            String countText = parts[0].trim();
            String timeText = parts[1].trim();
            try
            {
                int count = Integer.parseInt(countText);
                long time = Long.parseLong(timeText);
                if(statistics != null)
                {
                    long[] dailyTimes = statistics.getAppDailyUsedTimes().get(key);
                    int[] dailyCounts = statistics.getAppDailyCounts().get(key);
                    if(dailyTimes == null)
                    {
                        // Each array has seven slots, from index 0 for the oldest day to 6 for
                        // today, so dayIndex must stay in that range.
                        dailyTimes = new long[7];
                        statistics.getAppDailyUsedTimes().put(key, dailyTimes);
                    }
                    if(dailyCounts == null)
                    {
                        dailyCounts = new int[7];
                        statistics.getAppDailyCounts().put(key, dailyCounts);
                    }
                    // Only positive values add to the totals, but the day slot is overwritten with
                    // any value. A key repeated on the same day therefore replaces its slot while
                    // adding to the total again.
                    if(time > 0L)
                    {
                        long previousTime = statistics.getAppTotalUsedTimes().containsKey(key)
                                ? statistics.getAppTotalUsedTimes().get(key).longValue() : 0L;
                        statistics.getAppTotalUsedTimes().put(key, previousTime + time);
                    }
                    dailyTimes[dayIndex] = time;
                    if(count > 0)
                    {
                        int previousCount = statistics.getAppTotalCounts().containsKey(key)
                                ? statistics.getAppTotalCounts().get(key).intValue() : 0;
                        statistics.getAppTotalCounts().put(key, previousCount + count);
                    }
                    dailyCounts[dayIndex] = count;
                }
            }
            catch(Exception exception)
            {
                Log.w("WeekDetailParser", "" + exception);
            }
        }
        catch(Exception exception)
        {
            Log.w("WeekDetailParser", "" + exception);
        }
    }

    private static void parseDayEntries(String s, WeekStatistics statistics, int dayIndex)
    {
        String[] entries = splitEntries(s);
        if(entries == null)
            return;
        for(String entry : entries)
        {
            parseDay(entry, statistics, dayIndex);
        }
    }

    private static String[] splitEntries(String s)
    {
        String[] entries;
        int length;
        try
        {
            // A null string makes split throw, which returns null. An empty string splits into one
            // empty entry, which parseDay ignores.
            entries = s.split("\\|");
            length = entries.length;
        }
        catch(Exception exception)
        {
            return null;
        }
        // A length of zero occurs only when the string is all '|' characters, for example "||",
        // because split drops trailing empty strings.
        if(length == 0)
            return null;
        return entries;
    }

    /**
     * Expects cursors[0] to be the week rows and cursors[1] the today row; each may be null, and
     * parse closes each non-null one.
     */
    public WeekStatistics parse(Cursor[] cursors)
    {
        Bundle bundle = null;
        if(cursors == null)
        {
            Log.e("WeekDetailParser", "parse cursors = null return null");
            return null;
        }
        Cursor weekCursor = cursors[0];
        Cursor todayCursor = cursors[1];
        if(todayCursor != null)
            bundle = todayCursor.getExtras();
        // Without extras, the current time is used. If the extras lack "requestTime", getLong
        // yields 0.
        long requestTime = bundle == null ? System.currentTimeMillis() : bundle.getLong("requestTime");
        WeekStatistics statistics = new WeekStatistics();
        statistics.setParseTime(System.currentTimeMillis());
        Map<Long, String> dayDetails = new HashMap<>();
        long todayStart = DateTimeUtils.getDayStart(requestTime);
        // Pre-fill the last seven days (86400000 ms per day, starting six days before today)
        for(int i = 0; i < 7; i++)
        {
            long day = i * 86400000L + todayStart - 518400000L;
            statistics.getDailyUsedTimes().put(day, 0L);
            statistics.getDailyScreenOnTimes().put(day, 0);
            statistics.getDailyNotifications().put(day, 0);
            dayDetails.put(day, "");
        }
        // Later puts check containsKey, so only these seven day starts receive values. A row whose
        // date is outside them still adds to the totals and the maximum.
        long maxUsedTime = 0L;
        long totalUsedTime = 0L;
        int totalScreenOnTimes = 0;
        int totalNotifications = 0;
        if(weekCursor != null)
        {
            try
            {
                if(weekCursor.getCount() != 0)
                {
                    weekCursor.moveToFirst();
                    long lastDate = 0L;
                    long lastUsedTime = 0L;
                    long lastId = 0L;
                    do
                    {
                        // A missing column makes getColumnIndexOrThrow throw. This ends the loop,
                        // but values already folded into the totals remain.
                        long date = weekCursor.getLong(weekCursor.getColumnIndexOrThrow("date"));
                        long id = weekCursor.getLong(weekCursor.getColumnIndexOrThrow("id"));
                        long usedTime = weekCursor.getLong(weekCursor.getColumnIndexOrThrow("total_used_time"));
                        // A row whose date repeats the last accepted date is ignored when its id
                        // is below the id of that accepted row. That accepted id is then kept for
                        // the next comparison.
                        if(date == lastDate && id < lastId)
                        {
                            Log.w("WeekDetailParser", "parse date = " + date + " id = " + id + " wrong data");
                            usedTime = lastUsedTime;
                        } else
                        {
                            int screenOnTimes = weekCursor.getInt(weekCursor.getColumnIndexOrThrow("screen_on_times"));
                            int notifications = weekCursor.getInt(weekCursor.getColumnIndexOrThrow("notifications"));
                            Log.d("WeekDetailParser", "parse date = " + date + " id = " + id + " totalUsed = " + usedTime
                                    + " takeupTimes = " + screenOnTimes + " notificationTimes = " + notifications);
                            if(maxUsedTime < usedTime)
                                maxUsedTime = usedTime;
                            totalUsedTime += usedTime;
                            totalScreenOnTimes += screenOnTimes;
                            totalNotifications += notifications;
                            Map<Long, Long> dailyUsedTimes = statistics.getDailyUsedTimes();
                            // A date must exactly equal a pre-filled day start, as produced by
                            // getDayStart, to fill a day.
                            if(dailyUsedTimes.containsKey(date))
                                dailyUsedTimes.put(date, usedTime);
                            Map<Long, Integer> dailyScreenOnTimes = statistics.getDailyScreenOnTimes();
                            if(dailyScreenOnTimes.containsKey(date))
                                dailyScreenOnTimes.put(date, screenOnTimes);
                            Map<Long, Integer> dailyNotifications = statistics.getDailyNotifications();
                            if(dailyNotifications.containsKey(date))
                                dailyNotifications.put(date, notifications);
                            // A null app_details value is stored as null. splitEntries later turns
                            // it into no entries.
                            if(dayDetails.containsKey(date))
                                dayDetails.put(date, weekCursor.getString(weekCursor.getColumnIndexOrThrow("app_details")));
                            lastDate = date;
                            lastId = id;
                        }
                        lastUsedTime = usedTime;
                    } while(weekCursor.moveToNext());
                }
            }
            catch(Exception exception)
            {
                Log.e("WeekDetailParser", "parse exception e = " + exception);
            }
            finally
            {
                // Closing in finally releases the cursor even when a row fails.
                weekCursor.close();
            }
        }
        if(todayCursor != null)
        {
            try
            {
                // Only the first row is read, and it is stored under todayStart. If the week
                // cursor also had a row for today, this row overwrites that day, while both still
                // add to the totals.
                if(todayCursor.getCount() > 0)
                {
                    todayCursor.moveToFirst();
                    long usedTime = todayCursor.getLong(todayCursor.getColumnIndexOrThrow("total_used_time"));
                    int screenOnTimes = todayCursor.getInt(todayCursor.getColumnIndexOrThrow("screen_on_times"));
                    int notifications = todayCursor.getInt(todayCursor.getColumnIndexOrThrow("notifications"));
                    Log.d("WeekDetailParser", "parse date = " + todayStart + " totalUsed = " + usedTime
                            + " takeupTimes = " + screenOnTimes + " notificationTimes = " + notifications);
                    if(maxUsedTime < usedTime)
                        maxUsedTime = usedTime;
                    totalUsedTime += usedTime;
                    totalScreenOnTimes += screenOnTimes;
                    totalNotifications += notifications;
                    Map<Long, Long> dailyUsedTimes = statistics.getDailyUsedTimes();
                    if(dailyUsedTimes.containsKey(todayStart))
                        dailyUsedTimes.put(todayStart, usedTime);
                    Map<Long, Integer> dailyScreenOnTimes = statistics.getDailyScreenOnTimes();
                    if(dailyScreenOnTimes.containsKey(todayStart))
                        dailyScreenOnTimes.put(todayStart, screenOnTimes);
                    Map<Long, Integer> dailyNotifications = statistics.getDailyNotifications();
                    if(dailyNotifications.containsKey(todayStart))
                        dailyNotifications.put(todayStart, notifications);
                    if(dayDetails.containsKey(todayStart))
                        dayDetails.put(todayStart, todayCursor.getString(todayCursor.getColumnIndexOrThrow("app_details")));
                }
            }
            catch(Exception exception)
            {
                Log.e("WeekDetailParser", "parse exception e = " + exception);
            }
            finally
            {
                todayCursor.close();
            }
        }
        statistics.setTotalUsedTime(totalUsedTime);
        statistics.setTotalScreenOnTimes(totalScreenOnTimes);
        statistics.setTotalNotifications(totalNotifications);
        statistics.setMaxDailyUsedTime(maxUsedTime);
        int dayIndex = 0;
        // The walk covers the same seven day starts, oldest first, so dayIndex 0 to 6 matches the
        // slots of the per-app arrays. A day without rows keeps "" and contributes no entries.
        for(long day = todayStart - 518400000L; day <= todayStart; day += 86400000L)
        {
            String details = dayDetails.get(day);
            Log.d("WeekDetailParser", "parse date = " + day + " oneDayString = " + (TextUtils.isEmpty(details) ? " empty " : details));
            parseDayEntries(details, statistics, dayIndex);
            dayIndex++;
        }
        return statistics;
    }
}
