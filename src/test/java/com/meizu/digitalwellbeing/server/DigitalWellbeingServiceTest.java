/*
 * Exercises the wellbeing service end to end under Robolectric. Each test gets a fresh DwHarness
 * with one installed app, records usage events, usually accepts consent, binds, and then calls the
 * binder from a background thread. The usage watches and alarms the service registers are read
 * back from Robolectric's shadows and fired by hand through trigger and fireAlarmAt. Each of those
 * then runs the main looper and hands any queued service starts to the service. Suspension is read
 * from the package manager only after flushSuspensions, because suspensions are sent in a later
 * batch. Assumptions skip tests whose spans would not fit inside today.
 */
package com.meizu.digitalwellbeing.server;

import static com.meizu.digitalwellbeing.server.DwHarness.GAME;
import static com.meizu.digitalwellbeing.server.DwHarness.MINUTE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;

import com.meizu.digitalwellbeing.DigitalWellbeingDatabaseHolder;
import com.meizu.digitalwellbeing.server.data.DataToken;
import com.meizu.digitalwellbeing.server.data.NotificationTimesStats;
import com.meizu.digitalwellbeing.server.data.PackageUsingTimeStats;
import com.meizu.digitalwellbeing.server.data.RawPeriodInfo;
import com.meizu.digitalwellbeing.server.data.UsageInterval;
import com.meizu.digitalwellbeing.server.limit.data.room.PackageLimit;
import com.meizu.digitalwellbeing.server.limit.data.room.PackageLimitDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The service runs in the process Android starts for it; the app's own start-up is not needed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DigitalWellbeingServiceTest {

    /**
     * The binder calls take the query range as this integer ordinal, not as the enum.
     */
    private static final int DAY = UsageInterval.DAY.ordinal();

    private DwHarness dw;
    /**
     * Captured once in setUp so that from and the period windows are all measured from the same
     * instant.
     */
    private long now;
    /** Start of a span of today that ends before now and is long enough for the tests. */
    private long from;

    @Before
    public void setUp() throws Exception {
        now = System.currentTimeMillis();
        // The latest usage any test records ends at from + 42 minutes, which is still 33 minutes
        // before now.
        from = now - 75 * MINUTE;
        // A throwaway harness is built only to read the start of today; building one also resets
        // the singletons, so the harness the tests use is made after the check.
        assumeTrue("needs 75 minutes of today", from > new DwHarness().todayStart());
        // GAME is the only app with usage in these tests, so it is the only row the stats can
        // return.
        dw = new DwHarness().install(GAME, "Game");
    }

    @Test
    public void bindingGivesTodaysUsageOfTheEventsGiven() throws Exception {
        dw.acceptConsent().use(GAME, from, from + 30 * MINUTE);
        // The interruption at from + 40 minutes comes after the pause at from + 30 minutes, so it
        // adds a notification without changing the usage time.
        dw.event(GAME, UsageEvents.Event.NOTIFICATION_INTERRUPTION, from + 40 * MINUTE);
        dw.bind();

        // The stats calls accept a token only from queryUsageData; the last test shows that a
        // hand-built token is refused.
        DataToken token = dw.call(() -> dw.binder.queryUsageData(DAY, true));
        PackageUsingTimeStats[] apps = dw.call(() -> dw.binder.getPackagesUsingTimeStats(DAY, token));
        NotificationTimesStats[] hours = dw.call(() -> dw.binder.getPhoneNotificationTimesStats(DAY, token));

        assertEquals(1, apps.length);
        assertEquals(GAME, apps[0].getPackageName());
        // 30 minutes is exactly the span from the resume event to the pause event.
        assertEquals(30 * MINUTE, apps[0].getUsingTime());
        int notifications = 0;
        for (NotificationTimesStats hour : hours) {
            notifications += hour.getNotificationTimes();
        }
        // There is one bucket per hour of the day; summing all of them counts the single
        // notification whichever hour it fell in.
        assertEquals(24, hours.length);
        assertEquals(1, notifications);
    }

    @Test
    public void packageLimitWarnsThenSuspendsOnceUsagePassesIt() throws Exception {
        dw.acceptConsent().use(GAME, from, from + 30 * MINUTE).bind();
        // 1.5 minutes left: a one-minute warning watch and an end watch.
        assertTrue(dw.call(() -> dw.binder.setPackageLimitTime(DAY, GAME, 31 * MINUTE + 30_000, 31 * MINUTE + 30_000, true, false)));
        // Sorting by time limit puts the shorter watch first, and the test treats that one as the
        // warning.
        List<ShadowUsageStatsManager.AppUsageObserver> watches = watches();
        assertEquals(2, watches.size());
        NotificationManager notifications = (NotificationManager) dw.app.getSystemService(Context.NOTIFICATION_SERVICE);

        // No notification exists beforehand, so the one checked next can only come from the
        // warning watch.
        assertNull(shadowOf(notifications).getNotification(0));
        trigger(watches.get(0));
        assertNotNull(shadowOf(notifications).getNotification(0));
        dw.flushSuspensions();
        // A warning alone leaves the app usable.
        assertFalse(dw.isSuspended(GAME));

        // Two more minutes bring usage to 32 minutes, which is past the 31.5-minute limit.
        dw.use(GAME, from + 40 * MINUTE, from + 42 * MINUTE);
        Thread.sleep(1100); // the service reads usage again once its copy is a second old
        // When the end watch fires, the service reads usage again, finds 32 > 31.5 minutes and
        // suspends the app.
        trigger(watches.get(1));
        dw.flushSuspensions();
        assertTrue(dw.isSuspended(GAME));
    }

    @Test
    public void periodWindowLocksAndUnlocksThroughItsAlarms() throws Exception {
        // Periods are offsets from the start of today; this one begins 10 minutes from now, so its
        // alarm still lies ahead.
        long start = now + 10 * MINUTE - dw.todayStart();
        long end = start + 10 * MINUTE;
        // A window that crosses midnight would put its end alarm on another day, where fireAlarmAt
        // would not find it.
        assumeTrue("window must stay within today", end < 24 * 60 * MINUTE);
        dw.acceptConsent().bind();
        // The period info is set up first, then a period is added, then the limit is switched on.
        assertNotNull(dw.call(() -> dw.binder.initPackagePeriodLimitInfo(GAME, -1, false)));
        assertTrue(dw.call(() -> dw.binder.addPackagePeriod(GAME, new RawPeriodInfo(0, start, end), -1)) > 0);
        assertNotNull(dw.call(() -> dw.binder.setPackagePeriodLimit(GAME, true, false)));

        // fireAlarmAt needs an alarm at exactly this millisecond, so it also checks that the
        // service scheduled the lock at the window's start.
        fireAlarmAt(dw.todayStart() + start);
        dw.flushSuspensions();
        assertTrue(dw.isSuspended(GAME));

        fireAlarmAt(dw.todayStart() + end);
        dw.flushSuspensions();
        assertFalse(dw.isSuspended(GAME));
    }

    @Test
    public void periodInsideAnOvernightPeriodKeepsTheOvernightStart() throws Exception {
        long start = now + 10 * MINUTE - dw.todayStart();
        // start must be over an hour into today so that start - 60 minutes is still a valid
        // offset, and the short window must end before midnight.
        assumeTrue("both windows must start today", start > 60 * MINUTE && start + 10 * MINUTE < 24 * 60 * MINUTE);
        dw.acceptConsent().bind();
        assertNotNull(dw.call(() -> dw.binder.initPackagePeriodLimitInfo(GAME, -1, false)));
        // Overnight until an hour before it starts again, and a short window in its evening part.
        assertTrue(dw.call(() -> dw.binder.addPackagePeriod(GAME, new RawPeriodInfo(0, start, start - 60 * MINUTE), -1)) > 0);
        // If start is 20:00, the overnight period runs from 20:00 to 19:00 the next day, and this
        // window runs from 20:05 to 20:10 inside it.
        assertTrue(dw.call(() -> dw.binder.addPackagePeriod(GAME, new RawPeriodInfo(0, start + 5 * MINUTE, start + 10 * MINUTE), -1)) > 0);
        assertNotNull(dw.call(() -> dw.binder.setPackagePeriodLimit(GAME, true, false)));

        // The lock still comes at the overnight start (20:00 in the example), not at the inner
        // window's later start.
        fireAlarmAt(dw.todayStart() + start);
        dw.flushSuspensions();
        assertTrue(dw.isSuspended(GAME));
    }

    @Test
    @Config(shadows = SystemUsageStatsManager.class)
    public void limitWithUnderAMinuteLeftSuspendsOnceUsagePassesIt() throws Exception {
        dw.acceptConsent().use(GAME, from, from + 30 * MINUTE).bind();
        // 45 seconds left: less than the shortest watch the system takes.
        assertTrue(dw.call(() -> dw.binder.setPackageLimitTime(DAY, GAME, 30 * MINUTE + 45_000, 30 * MINUTE + 45_000, true, false)));
        List<ShadowUsageStatsManager.AppUsageObserver> watches = watches();
        // The shadow throws for any watch under a minute, so the one registered watch has a limit
        // of at least a minute and not the 45 seconds that remain.
        assertEquals(1, watches.size());
        dw.flushSuspensions();
        // 30 minutes of use is still under the 30.75-minute limit.
        assertFalse(dw.isSuspended(GAME));

        // Usage now totals 32 minutes, which is past 30.75.
        dw.use(GAME, from + 40 * MINUTE, from + 42 * MINUTE);
        Thread.sleep(1100); // the service reads usage again once its copy is a second old
        // Only one watch exists, so firing it is what makes the service read usage again and
        // suspend.
        trigger(watches.get(0));
        dw.flushSuspensions();
        assertTrue(dw.isSuspended(GAME));
    }

    @Test
    public void nextDayLiftsYesterdaysSuspension() throws Exception {
        dw.acceptConsent().use(GAME, from, from + 30 * MINUTE).bind();
        // 30 minutes already used against a 10-minute limit means the app is suspended as soon as
        // the limit is set.
        assertTrue(dw.call(() -> dw.binder.setPackageLimitTime(DAY, GAME, 10 * MINUTE, 10 * MINUTE, true, false)));
        dw.flushSuspensions();
        assertTrue(dw.isSuspended(GAME));

        // A day passes: the limit was last handled yesterday and today has no usage yet.
        long yesterday = now - 24 * 60 * MINUTE;
        // commit writes synchronously, so the value is stored before the broadcast below is
        // handled.
        dw.app.getSharedPreferences("limit", Context.MODE_PRIVATE).edit().putLong("last_handle_time", yesterday).commit();
        // The row is read and updated through dw.call because Room by default refuses queries on
        // the main thread.
        dw.call(() -> {
            PackageLimitDao dao = DigitalWellbeingDatabaseHolder.getInstance(dw.app).getDatabase().getPackageLimitDao();
            PackageLimit limit = dao.findByPackageAndAdmin(GAME, -1);
            limit.setLastHandleTime(yesterday);
            dao.update(limit);
            return null;
        });
        // Clears the recorded usage events, so a fresh read of today finds no usage.
        ShadowUsageStatsManager.reset();
        Thread.sleep(1100); // the service reads usage again once its copy is a second old

        // The broadcast is limited to this app's package; idleMain runs its receiver and
        // deliverStarts passes the start that receiver queued on to the service.
        dw.app.sendBroadcast(new Intent("com.meizu.digitalwellbeing.action.next_day").setPackage(dw.app.getPackageName()));
        dw.idleMain();
        dw.deliverStarts();
        dw.flushSuspensions();
        assertFalse(dw.isSuspended(GAME));
    }

    @Test(expected = IllegalArgumentException.class)
    public void usageTokenOfAnotherServiceIsRefused() throws Exception {
        dw.acceptConsent().bind();
        // This call is made directly rather than through dw.call, so the IllegalArgumentException
        // reaches the test unwrapped instead of inside an ExecutionException.
        dw.binder.getPhoneUsingTimeStats(DAY, new DataToken(0, now, 42));
    }

    @Test
    public void notifyOnlyLimitNeverSuspendsAndTurningALimitOffLiftsIt() throws Exception {
        dw.acceptConsent().use(GAME, from, from + 30 * MINUTE).bind();
        // The last argument set to true makes the limit notify only: 30 minutes of use against 10
        // still suspends nothing.
        assertTrue(dw.call(() -> dw.binder.setPackageLimitTime(DAY, GAME, 10 * MINUTE, 10 * MINUTE, true, true)));
        dw.flushSuspensions();
        assertFalse(dw.isSuspended(GAME));

        // The same limit with that flag false suspends the app.
        assertTrue(dw.call(() -> dw.binder.setPackageLimitTime(DAY, GAME, 10 * MINUTE, 10 * MINUTE, true, false)));
        dw.flushSuspensions();
        assertTrue(dw.isSuspended(GAME));

        // With the enabling flag false, the limit is off and the suspension is lifted.
        assertTrue(dw.call(() -> dw.binder.setPackageLimitTime(DAY, GAME, 10 * MINUTE, 10 * MINUTE, false, false)));
        dw.flushSuspensions();
        assertFalse(dw.isSuspended(GAME));
    }

    @Test
    public void commandsBeforeConsentAreDropped() throws Exception {
        // No acceptConsent here, so the service runs without consent.
        dw.bind();
        // The command is handed to the service directly, skipping the receivers that would also
        // check for consent.
        dw.controller.withIntent(new Intent("com.meizu.digitalwellbeing.dws").putExtra("command_id", 4)).startCommand(0, 1);
        dw.idleWorker();
        // No alarm was scheduled, which shows the command had no effect.
        assertNull(shadowOf((AlarmManager) dw.app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
    }

    /** The system side of usage watches: like the platform, it takes none under a minute. */
    @Implements(UsageStatsManager.class)
    public static class SystemUsageStatsManager extends ShadowUsageStatsManager {
        @Implementation
        @Override
        protected void registerAppUsageObserver(int observerId, String[] packages, long timeLimit,
                TimeUnit timeUnit, PendingIntent callbackIntent) {
            // The limit is converted to milliseconds first, so the check holds for any unit: 45
            // seconds throws, and 60 000 ms passes.
            if (timeUnit.toMillis(timeLimit) < 60_000L) {
                throw new IllegalArgumentException("Time limit must be >= 60000ms");
            }
            // Limits of a minute or more are recorded just as the stock shadow records them.
            super.registerAppUsageObserver(observerId, packages, timeLimit, timeUnit, callbackIntent);
        }
    }

    private List<ShadowUsageStatsManager.AppUsageObserver> watches() {
        // The list is copied so sorting does not change the shadow's own collection; it is sorted
        // by ascending time limit.
        List<ShadowUsageStatsManager.AppUsageObserver> list = new ArrayList<>(usageStats().getRegisteredAppUsageObservers());
        list.sort((a, b) -> Long.compare(a.getTimeLimit(), b.getTimeLimit()));
        return list;
    }

    private void trigger(ShadowUsageStatsManager.AppUsageObserver watch) {
        // Fires the watch as if usage had reached its limit; the callback is then run on the main
        // looper and the resulting start requests go to the service.
        usageStats().triggerRegisteredAppUsageObserver(watch.getObserverId(), watch.getTimeLimit());
        dw.idleMain();
        dw.deliverStarts();
    }

    private ShadowUsageStatsManager usageStats() {
        return shadowOf((UsageStatsManager) dw.app.getSystemService(Context.USAGE_STATS_SERVICE));
    }

    /**
     * Sends every scheduled alarm whose trigger time equals time exactly and that has a
     * PendingIntent, skipping listener-only alarms. It fails if none matched, then runs the work
     * those alarms caused.
     */
    private void fireAlarmAt(long time) throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) dw.app.getSystemService(Context.ALARM_SERVICE));
        boolean fired = false;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.getTriggerAtMs() == time && alarm.operation != null) {
                alarm.operation.send();
                fired = true;
            }
        }
        assertTrue("no alarm at " + time, fired);
        dw.idleMain();
        dw.deliverStarts();
    }
}
