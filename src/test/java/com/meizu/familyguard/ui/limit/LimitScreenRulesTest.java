/*
 * Checks the rules of the per-app limit screen against a bound wellbeing service. It covers custom
 * durations that are not list entries, the clock picker for a custom limit, when the limit-over
 * choice is enabled, the ten-period cap on the add row, the period editor's checks and day type,
 * and that nothing is stored when the screen has no service. Tests seed or read the service
 * through dw.binder and drive the screen with helpers imported from OwnPhoneLimitScreensTest. They
 * read back what the service holds after the screen is destroyed or the editor returns.
 */
package com.meizu.familyguard.ui.limit;

import static com.meizu.digitalwellbeing.server.DwHarness.GAME;
import static com.meizu.digitalwellbeing.server.DwHarness.MINUTE;
import static com.meizu.familyguard.ui.limit.OwnPhoneLimitScreensTest.editPeriod;
import static com.meizu.familyguard.ui.limit.OwnPhoneLimitScreensTest.editorRow;
import static com.meizu.familyguard.ui.limit.OwnPhoneLimitScreensTest.open;
import static com.meizu.familyguard.ui.limit.OwnPhoneLimitScreensTest.periodRows;
import static com.meizu.familyguard.ui.limit.OwnPhoneLimitScreensTest.pickTime;
import static com.meizu.familyguard.ui.limit.OwnPhoneLimitScreensTest.pref;
import static com.meizu.familyguard.ui.limit.OwnPhoneLimitScreensTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.meizu.common.widget.TimePickerDialog;
import com.meizu.digitalwellbeing.server.DigitalWellbeingService;
import com.meizu.digitalwellbeing.server.DwHarness;
import com.meizu.digitalwellbeing.server.data.RawPeriodInfo;
import com.meizu.digitalwellbeing.server.data.UsageInterval;
import com.meizu.sceneinfo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The rules of the limit screens and the period editor on this phone's service. */
@RunWith(RobolectricTestRunner.class)
public class LimitScreenRulesTest {
    /**
     * Index of the DAY interval, passed as the first argument of setPackageLimitTime when a limit
     * is seeded.
     */
    private static final int DAY = UsageInterval.DAY.ordinal();

    /**
     * Installs the game, accepts consent and binds the harness, then registers the service's own
     * binder for the bind intent. The screen's bindService then reaches the same service the test
     * reads through dw.binder.
     */
    private DwHarness bound() throws Exception {
        DwHarness dw = new DwHarness().install(GAME, "Game").acceptConsent().bind();
        Intent bind = new Intent("com.meizu.digitalwellbeing.dws").setPackage(dw.app.getPackageName());
        // withoutTheServiceTheScreenStoresNothing builds its harness without this registration, so
        // there the screen gets no binder.
        shadowOf(dw.app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(dw.app, DigitalWellbeingService.class), dw.controller.get().onBind(bind));
        return dw;
    }

    private static ActivityController<PackageLimitActivity> openGame(DwHarness dw) throws Exception {
        return open(PackageLimitActivity.class, PackageLimitActivity.createIntent(dw.app, 0, GAME, "Game"));
    }

    @Test
    public void aLimitOffTheListShowsItsDurationAndSurvivesASave() throws Exception {
        DwHarness dw = bound();
        // Seeds a workday limit of 90 minutes and an off-day limit of 45 minutes, as the later
        // reads of getWorkdayLimit and getOffDayLimit confirm; 90 minutes shows as 1h30min.
        dw.call(() -> dw.binder.setPackageLimitTime(DAY, GAME, 90 * MINUTE, 45 * MINUTE, true, false));
        ActivityController<PackageLimitActivity> screen = openGame(dw);
        until(() -> "1h30min".contentEquals(pref(screen, R.string.us_work_day_limit_key).getSummary()));
        // A duration that is not one of the list's entries leaves the list value at "-1", while
        // the summary still shows the stored time.
        assertEquals("-1", ((ListPreference) pref(screen, R.string.us_work_day_limit_key)).getValue());
        assertEquals("45min", pref(screen, R.string.us_off_day_limit_key).getSummary().toString());

        // The 300 ms sleep gives the screen's teardown work time to finish before the service is
        // read. The service must still hold 90 and 45 minutes rather than some list entry.
        screen.pause().stop().destroy();
        Thread.sleep(300);
        assertEquals(90 * MINUTE, dw.call(() -> dw.binder.getLimitedPackageInfo(true, GAME)).getWorkdayLimit());
        assertEquals(45 * MINUTE, dw.call(() -> dw.binder.getLimitedPackageInfo(true, GAME)).getOffDayLimit());
    }

    @Test
    public void aCustomLimitIsPickedOnTheClockFromTheCurrentOne() throws Exception {
        DwHarness dw = bound();
        ActivityController<PackageLimitActivity> screen = openGame(dw);
        ListPreference offDay = (ListPreference) pref(screen, R.string.us_off_day_limit_key);
        // The last entry of the off-day list is the custom choice, which opens a clock dialog
        // instead of setting a value.
        OwnPhoneLimitScreensTest.pick(offDay, offDay.getEntries().length - 1);
        TimePickerDialog clock = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(1, clock.getTimePicker().getHour()); // the off-day default, 60 minutes
        assertEquals(0, clock.getTimePicker().getMinute());
        // 2 hours and 45 minutes is 2 × 60 + 45 = 165 minutes, the value later expected from the
        // service.
        clock.getTimePicker().setHour(2);
        clock.getTimePicker().setMinute(45);
        clock.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2h45min", offDay.getSummary().toString());
        // As with a seeded custom limit, a time picked on the clock keeps the list value at "-1".
        assertEquals("-1", offDay.getValue());

        // Turns the limit on before teardown; until then polls the service until it reports a
        // limit for the game.
        pref(screen, R.string.us_limit_enable_key).performClick();
        screen.pause().stop().destroy();
        until(() -> dw.call(() -> dw.binder.getLimitedPackageInfo(true, GAME)) != null);
        assertEquals(165 * MINUTE, dw.call(() -> dw.binder.getLimitedPackageInfo(true, GAME)).getOffDayLimit());
    }

    @Test
    public void theLimitOverChoiceIsOnlyOfferedWhileALimitIsOn() throws Exception {
        DwHarness dw = bound();
        ActivityController<PackageLimitActivity> screen = openGame(dw);
        Preference over = pref(screen, R.string.us_limit_over_key);
        // With both the limit switch and the period limit switch off, the over choice is disabled;
        // turning either one on enables it.
        assertFalse(over.isEnabled());
        pref(screen, R.string.us_limit_enable_key).performClick();
        assertTrue(over.isEnabled());
        pref(screen, R.string.us_limit_enable_key).performClick();
        assertFalse(over.isEnabled());
        pref(screen, R.string.us_period_limit_enable_key).performClick();
        assertTrue(over.isEnabled());
    }

    @Test
    public void tenPeriodsCloseTheAddRowUntilOneIsDeleted() throws Exception {
        DwHarness dw = bound();
        // Sets up period limits for the game before any period is added; the -1 matches the one
        // passed to addPackagePeriod and getPackageRawPeriod.
        dw.call(() -> dw.binder.initPackagePeriodLimitInfo(GAME, -1, false));
        for (int i = 0; i < 10; i++) {
            // Each period starts on hour i, counting 60 × MINUTE as an hour, and lasts 30 minutes.
            // For example, i = 3 gives 180 to 210 minutes, so the ten periods never overlap.
            long start = i * 60 * MINUTE;
            dw.call(() -> dw.binder.addPackagePeriod(GAME, new RawPeriodInfo(0, start, start + 30 * MINUTE), -1));
        }
        ActivityController<PackageLimitActivity> screen = openGame(dw);
        Preference add = pref(screen, R.string.us_add_period_key);
        until(() -> periodRows(screen).size() == 10);
        // At ten periods the add row is disabled and its title switches to the max-period text.
        assertFalse(add.isEnabled());
        assertEquals(dw.app.getString(R.string.us_max_period_title), add.getTitle().toString());

        // The period limit switch is turned on before a row is tapped, as in the other tests that
        // open the editor.
        pref(screen, R.string.us_period_limit_enable_key).performClick();
        editPeriod(screen, periodRows(screen).get(0), editor -> {
            // Clicking item 0 of the list dialog that Delete opens removes the period, as the row
            // count then drops to 9.
            editorRow(editor, R.string.us_delete_period_key).performClick();
            OwnPhoneLimitScreensTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                    android.widget.ListView.class).performItemClick(null, 0, 0);
        });
        until(() -> periodRows(screen).size() == 9);
        // With nine periods the add row is enabled again and gets its normal title back.
        assertTrue(add.isEnabled());
        assertEquals(dw.app.getString(R.string.us_add_period), add.getTitle().toString());
    }

    @Test
    public void theEditorRejectsAnEmptyPeriodAndSavesOnlyAChange() throws Exception {
        DwHarness dw = bound();
        ActivityController<PackageLimitActivity> screen = openGame(dw);
        until(() -> periodRows(screen).size() == 1);
        pref(screen, R.string.us_period_limit_enable_key).performClick();
        // The default period, which the test expects to be the single row present on first load.
        RawPeriodInfo only = RawPeriodInfo.getDefault();
        editPeriod(screen, periodRows(screen).get(0), editor -> {
            // The only period can't be deleted, and nothing changed yet: Save is off.
            assertFalse(editorRow(editor, R.string.us_delete_period_key).isVisible());
            View save = editor.get().getSupportActionBar().getCustomView().findViewById(R.id.us_menu_save);
            assertFalse(save.isEnabled());

            Preference start = editorRow(editor, R.string.us_edit_period_start_preference_key);
            CharSequence before = start.getSummary();
            // Whole hour of the default period's end, counting 60 × MINUTE as an hour. An end at
            // 10 hours gives 10, so picking 10:00 as the start makes start equal end.
            int endHour = (int) (only.getEnd() / (60 * MINUTE));
            pickTime(start, endHour, 0);
            // The empty period is refused with a dialog titled with the invalid-time text, the
            // start summary stays as it was, and Save stays off.
            assertEquals(dw.app.getString(R.string.us_period_time_invalidat),
                    shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
            assertEquals(before, start.getSummary());
            assertFalse(save.isEnabled());

            // Moving the end one hour later is a real change, which enables Save.
            pickTime(editorRow(editor, R.string.us_edit_period_end_preference_key), endHour + 1, 0);
            assertTrue(save.isEnabled());
            // Cancel closes the editor without saving, so the stored end must still be the default
            // one.
            editor.get().getSupportActionBar().getCustomView().findViewById(R.id.us_menu_cancel).performClick();
        });
        // The sleep and idle give the cancelled result time to reach the screen before the stored
        // period is read.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(only.getEnd(), dw.call(() -> dw.binder.getPackageRawPeriod(GAME, -1))[0].getEnd());
    }

    @Test
    public void aPeriodForDaysOffKeepsItsDayType() throws Exception {
        DwHarness dw = bound();
        ActivityController<PackageLimitActivity> screen = openGame(dw);
        until(() -> periodRows(screen).size() == 1);
        pref(screen, R.string.us_period_limit_enable_key).performClick();
        editPeriod(screen, periodRows(screen).get(0), editor -> {
            editorRow(editor, R.string.us_week_day_type_key).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
            shadowOf(Looper.getMainLooper()).idle();
            OwnPhoneLimitScreensTest.save(editor);
        });
        String[] types = dw.app.getResources().getStringArray(R.array.us_weekday_type);
        // The row summary shows the third entry of us_weekday_type and the service stores type 2,
        // so the dialog index is stored as the type number.
        until(() -> types[2].contentEquals(periodRows(screen).get(0).getSummary()));
        assertEquals(2, dw.call(() -> dw.binder.getPackageRawPeriod(GAME, -1))[0].getWeekDayType());
    }

    @Test
    public void withoutTheServiceTheScreenStoresNothing() throws Exception {
        // Same harness as bound() but without registering the service binder, so the screen cannot
        // reach the service.
        DwHarness dw = new DwHarness().install(GAME, "Game").acceptConsent().bind();
        // Built directly rather than through open, which waits for the period list loaded from the
        // service.
        ActivityController<PackageLimitActivity> screen = Robolectric.buildActivity(PackageLimitActivity.class,
                PackageLimitActivity.createIntent(dw.app, 0, GAME, "Game")).setup();
        shadowOf(Looper.getMainLooper()).idle();
        pref(screen, R.string.us_limit_enable_key).performClick();
        screen.pause().stop().destroy();
        Thread.sleep(300);
        // Even with the limit switch turned on and the screen destroyed, the service holds no
        // limit for the game.
        assertNull(dw.call(() -> dw.binder.getLimitedPackageInfo(true, GAME)));
    }
}
