/*
 * Feeds usage events into Robolectric's UsageStatsManager shadow and checks what DayDataSource
 * with DayDetailParser, and WeekDataSource with WeekDetailParser, compute from them. The checks
 * cover per-hour and per-day using times, per-package totals, notification counts and pickups.
 * Event times are placed relative to now and to today's start from DateTimeUtils.getDayStart.
 * assumeTrue skips a test when too little of today has passed for its events to fall inside today
 * without lying in the future.
 */
package com.meizu.flyme.policy.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import com.meizu.digitalwellbeing.utils.DateTimeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowUsageStatsManager;

/** Today's and the week's usage as the platform's usage events give it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UsageSourcesTest {

    private static final long MINUTE = 60_000L;
    private static final long HOUR = 60 * MINUTE;

    private Context context;
    private long todayStart;
    private long now;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        now = System.currentTimeMillis();
        todayStart = DateTimeUtils.getDayStart(now);
    }

    /**
     * Adds one event to the shadow; screen events pass a null package and class.
     */
    private void event(String pkg, String cls, int type, long time) {
        shadowOf((UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE)).addEvent(
                ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(pkg).setClass(cls)
                        .setTimeStamp(time).setEventType(type).build());
    }

    @Test
    public void useAcrossAnHourIsSplitBetweenTheHours() {
        // hour is the index of the last hour that began at least 5 minutes ago, so the pause at
        // boundary plus 5 minutes is not in the future. At 14:30 it is 14, which puts the events
        // at 13:50 and 14:05; at 14:03 it is 13.
        int hour = (int) ((now - 5 * MINUTE - todayStart) / HOUR);
        // hour 0 is refused because the resume, 10 minutes before the boundary, would then fall in
        // yesterday.
        assumeTrue("needs an hour of today before the last one", hour >= 1);
        long boundary = todayStart + hour * HOUR;
        event("a", "a.Main", UsageEvents.Event.ACTIVITY_RESUMED, boundary - 10 * MINUTE);
        event("a", "a.Main", UsageEvents.Event.ACTIVITY_PAUSED, boundary + 5 * MINUTE);

        HourStatsQuery query = new DayDetailParser().parse(new DayDataSource().load(context));

        // 10 minutes land in the hour before the boundary and 5 in the hour after it, 15 in all.
        assertEquals(10 * MINUTE, query.getUsingTimes()[hour - 1]);
        assertEquals(5 * MINUTE, query.getUsingTimes()[hour]);
        assertEquals(10 * MINUTE, query.getPackageUsingTimes().get("a")[hour - 1]);
        assertEquals(Long.valueOf(15 * MINUTE), query.getPackageUsingTimeSummary().get("a"));
    }

    @Test
    public void appCountsUntilItsLastActivityLeavesOrTheScreenGoesOff() {
        long start = now - 50 * MINUTE;
        assumeTrue("needs 50 minutes of today", start > todayStart);
        // Package a counts from its first resume until a.Two stops at +10, since a.One's pause at
        // +2 leaves a.Two in front. Package b counts from +20 until the screen goes off at +30,
        // and turning the screen on at +40 does not restart it without a new resume. The
        // notification at +41 counts once for b, and the single pickup matches the one
        // SCREEN_INTERACTIVE event.
        event("a", "a.One", UsageEvents.Event.ACTIVITY_RESUMED, start);
        event("a", "a.Two", UsageEvents.Event.ACTIVITY_RESUMED, start + MINUTE);
        event("a", "a.One", UsageEvents.Event.ACTIVITY_PAUSED, start + 2 * MINUTE);
        event("a", "a.Two", UsageEvents.Event.ACTIVITY_STOPPED, start + 10 * MINUTE);
        event("b", "b.Main", UsageEvents.Event.ACTIVITY_RESUMED, start + 20 * MINUTE);
        event(null, null, UsageEvents.Event.SCREEN_NON_INTERACTIVE, start + 30 * MINUTE);
        event(null, null, UsageEvents.Event.SCREEN_INTERACTIVE, start + 40 * MINUTE);
        event("b", "b.Main", UsageEvents.Event.NOTIFICATION_INTERRUPTION, start + 41 * MINUTE);

        HourStatsQuery query = new DayDetailParser().parse(new DayDataSource().load(context));

        assertEquals(Long.valueOf(10 * MINUTE), query.getPackageUsingTimeSummary().get("a"));
        assertEquals(Long.valueOf(10 * MINUTE), query.getPackageUsingTimeSummary().get("b"));
        assertEquals(Integer.valueOf(1), query.getPackageNotificationCounts().get("b"));
        assertEquals(1, sum(query.getPickupTimes()));
    }

    @Test
    public void weekPutsEachDayInItsSlotTodayLast() {
        // Slot 6 is today and slot 5 is yesterday: 20 minutes from yesterday's noon and 3 from
        // today make 23 in all. The notification one hour into the day six days back lands in slot
        // 0.
        long yesterdayNoon = todayStart - 12 * HOUR;
        event("a", "a.Main", UsageEvents.Event.ACTIVITY_RESUMED, yesterdayNoon);
        event("a", "a.Main", UsageEvents.Event.ACTIVITY_PAUSED, yesterdayNoon + 20 * MINUTE);
        event("a", "a.Main", UsageEvents.Event.NOTIFICATION_INTERRUPTION, todayStart - 6 * 24 * HOUR + HOUR);
        long start = now - 5 * MINUTE;
        assumeTrue("needs 5 minutes of today", start > todayStart);
        event("a", "a.Main", UsageEvents.Event.ACTIVITY_RESUMED, start);
        event("a", "a.Main", UsageEvents.Event.ACTIVITY_PAUSED, start + 3 * MINUTE);

        WeekStatistics week = new WeekDetailParser().parse(new WeekDataSource().load(context));

        assertArrayEquals(new long[]{0, 0, 0, 0, 0, 20 * MINUTE, 3 * MINUTE}, week.getUsingTimes());
        assertArrayEquals(new long[]{0, 0, 0, 0, 0, 20 * MINUTE, 3 * MINUTE}, week.getPackageUsingTimes().get("a"));
        assertEquals(Long.valueOf(23 * MINUTE), week.getPackageUsingTimeSummary().get("a"));
        assertArrayEquals(new int[]{1, 0, 0, 0, 0, 0, 0}, week.getNotificationTimes());
    }

    private static int sum(int[] values) {
        int total = 0;
        for (int v : values) {
            total += v;
        }
        return total;
    }
}
