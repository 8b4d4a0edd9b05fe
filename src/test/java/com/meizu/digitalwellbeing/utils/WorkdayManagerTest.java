/*
 * Checks that the workday calendar fetched from the server is applied and stored, and that a new
 * WorkdayManager still answers from the stored rows once the server is gone. setUp clears the
 * singletons, points the fg.server property at the server and posts two adjustments for coming
 * days in GMT+8. tearDown stops the server and clears the property and the singletons again. The
 * results are written from a background thread, so the test polls with waitFor instead of
 * asserting once.
 */
package com.meizu.digitalwellbeing.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.meizu.digitalwellbeing.DigitalWellbeingDatabaseHolder;
import com.meizu.digitalwellbeing.server.net.workday.WorkdayRepository;
import com.meizu.familyguard.stub.ServerStandIn;
import com.meizu.flyme.policy.sdk.AppContextHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/** The workday calendar comes from the server and is kept for the next start. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WorkdayManagerTest {

    /**
     * One day in milliseconds.
     */
    private static final long DAY = 24 * 3600_000L;

    private final Application app = RuntimeEnvironment.getApplication();
    private ServerStandIn server;
    private long swappedDay;
    private long holiday;

    @Before
    public void setUp() throws Exception {
        // Clears any instances left by an earlier test so that this one starts with no cached
        // calendar or database.
        reset();
        AppContextHolder.init(app);
        server = ServerStandIn.start(0);
        // Read as the base address for the workday requests.
        System.setProperty("fg.server", server.url());
        // Noon of a coming Saturday made a workday, and of a coming Wednesday made a holiday.
        swappedDay = comingNoon(java.util.Calendar.SATURDAY);
        holiday = comingNoon(java.util.Calendar.WEDNESDAY);
        // Status 2 marks the Saturday and status 1 the Wednesday; the assertions read 2 as a
        // workday and 1 as a day off.
        workday(swappedDay, 2);
        workday(holiday, 1);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        System.clearProperty("fg.server");
        reset();
    }

    @Test
    public void serverCalendarDecidesWorkdaysAndIsKeptForTheNextStart() throws Exception {
        WorkdayManager.getInstance().updateWorkdays();
        // The days are put one by one on the io thread: wait for both.
        waitFor(() -> WorkdayManager.getInstance().isWorkday(swappedDay) && !WorkdayManager.getInstance().isWorkday(holiday));
        // Both adjustments must be stored before the server is stopped, or the second half could
        // only read part of them.
        waitFor(() -> storedDays() == 2);

        // With the server stopped and the instance cleared, the new manager can only use what was
        // stored.
        server.stop();
        Field f = WorkdayManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        WorkdayManager.getInstance().updateWorkdays();
        waitFor(() -> WorkdayManager.getInstance().isWorkday(swappedDay) && !WorkdayManager.getInstance().isWorkday(holiday));
        // Still two rows: the restart added no duplicate rows.
        assertEquals(2, storedDays());
    }

    private static long comingNoon(int dayOfWeek) {
        java.util.Calendar c = java.util.Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        // Starts at noon two days after today's start and moves forward a day at a time, so the
        // result is 2 to 8 days ahead. If today is Monday, it begins on Wednesday noon, returns
        // that for WEDNESDAY, and reaches Saturday after three steps.
        c.setTimeInMillis(DateTimeUtils.getTodayStart() + 2 * DAY + DAY / 2);
        while (c.get(java.util.Calendar.DAY_OF_WEEK) != dayOfWeek) {
            c.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        return c.getTimeInMillis();
    }

    private void workday(long dayStart, int status) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // The date is formatted in GMT+8, the zone comingNoon uses, so noon falls on the intended
        // calendar day.
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "admin/workday").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"date\":\"" + format.format(dayStart) + "\",\"status\":" + status + "}").getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 200 fails setUp before a test runs.
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }

    /** Rows in the workday table, read off the main thread as Room asks. */
    private int storedDays() {
        try {
            // The count runs on a separate thread and is awaited, because Room refuses main-thread
            // queries by default.
            return java.util.concurrent.Executors.newSingleThreadExecutor().submit(() ->
                    DigitalWellbeingDatabaseHolder.getInstance(app).getDatabase().getWorkdayAdjustDao().getAll().size()).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Checks up to 100 times, 100 ms apart (about 10 seconds), then asserts once more so a
        // late success still passes.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void reset() throws Exception {
        // Clears the static instance field of each class, so the next getInstance starts afresh.
        for (Class<?> c : new Class<?>[]{DigitalWellbeingDatabaseHolder.class, WorkdayManager.class, WorkdayRepository.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }
}
