/*
 * Drives this phone's limit screens end to end against the wellbeing service, and provides the
 * helpers that LimitScreenRulesTest imports. setUp registers the service's binder for the bind
 * intent, so the screens talk to the same service the tests read through dw.binder. The helpers
 * open a screen and wait for it to load, find preferences by resource key, poll the main looper,
 * and answer list and time dialogs. They also run the period editor by hand: the started intent is
 * taken, the editor is built from it, and its result is handed back to the screen.
 */
package com.meizu.familyguard.ui.limit;

import static com.meizu.digitalwellbeing.server.DwHarness.GAME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.TwoStatePreference;

import com.meizu.common.widget.TimePickerDialog;
import com.meizu.digitalwellbeing.server.DigitalWellbeingService;
import com.meizu.digitalwellbeing.server.DwHarness;
import com.meizu.digitalwellbeing.server.data.CategoryLimitInfo;
import com.meizu.digitalwellbeing.server.data.PackageLimitInfo;
import com.meizu.digitalwellbeing.server.data.RawPeriodInfo;
import com.meizu.digitalwellbeing.server.net.category.CategoryEntity;
import com.meizu.digitalwellbeing.utils.DateTimeUtils;
import com.meizu.sceneinfo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The limit screens of this phone, on the wellbeing service bound as Android binds it. */
@RunWith(RobolectricTestRunner.class)
public class OwnPhoneLimitScreensTest {
    private DwHarness dw;

    @Before
    public void setUp() throws Exception {
        dw = new DwHarness().install(GAME, "Game").acceptConsent().bind();
        Intent bind = new Intent("com.meizu.digitalwellbeing.dws").setPackage(dw.app.getPackageName());
        // The binder returned by the service's onBind is registered for this intent, so
        // bindService from a screen connects to it.
        shadowOf(dw.app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(dw.app, DigitalWellbeingService.class), dw.controller.get().onBind(bind));
    }

    /** Opens a limit screen and waits until it has loaded from the service (its period list is there). */
    public static <A extends FragmentActivity> ActivityController<A> open(Class<A> type, Intent intent) throws Exception {
        // setup runs the activity through create, start and resume. The wait then holds until the
        // fragment's view model has a period list, which open treats as loading being done.
        ActivityController<A> c = Robolectric.buildActivity(type, intent).setup();
        until(() -> fragment(c).viewModel.getPeriodList().getValue() != null);
        return c;
    }

    static BaseLimitFragment fragment(ActivityController<? extends FragmentActivity> c) {
        // The limit fragment is the one placed in android.R.id.content; the cast fails if a
        // different fragment is there.
        return (BaseLimitFragment) c.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    public static Preference pref(ActivityController<? extends FragmentActivity> c, int key) {
        // Keys are string resources, resolved through the activity before the lookup; null comes
        // back if the fragment has no such preference.
        return fragment(c).findPreference(c.get().getString(key));
    }

    /** Runs the main looper until the check holds (10 s at most). */
    public static void until(Callable<Boolean> check) throws Exception {
        // The check runs after each idle, so work already posted to the main looper is done first.
        // The timeout is tested only after a failed check, and the 20 ms sleep lets other threads
        // progress between passes.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (check.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private static boolean labelShown(View view, String text) {
        // Depth-first search for a TextView whose text equals the label; contentEquals compares
        // against any CharSequence, styled text included.
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (labelShown(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    static <V extends View> V find(View view, Class<V> type) {
        // Returns the first match in depth-first order, testing the view itself first, or null if
        // nothing matches.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps a list row and then the entry at index in the dialog it opens. */
    public static void pick(Preference list, int index) {
        list.performClick();
        // The row's dialog is taken as the latest one shown. Its ListView gets the click at
        // position index, with no item view and the index as id.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).performItemClick(null, index, index);
        // Idling lets the list preference apply the choice and update its summary before the
        // caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a time row of the period editor and sets the time in the picker. */
    static void pickTime(Preference row, int hour, int minute) {
        row.performClick();
        // Expects the row to have opened a TimePickerDialog; the positive button commits the time
        // and the idle lets the row update.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.getTimePicker().setHour(hour);
        picker.getTimePicker().setMinute(minute);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<Preference> periodRows(ActivityController<? extends FragmentActivity> c) {
        PreferenceCategory category = (PreferenceCategory) pref(c, R.string.us_limit_period_category_key);
        List<Preference> rows = new ArrayList<>();
        for (int i = 0; i < category.getPreferenceCount(); i++) {
            String key = category.getPreference(i).getKey();
            // Only children whose key starts with RawPeriod_ count as period rows; other children,
            // and those with no key, are skipped.
            if (key != null && key.startsWith("RawPeriod_")) rows.add(category.getPreference(i));
        }
        return rows;
    }

    static Preference row(ActivityController<? extends FragmentActivity> c, String title) {
        for (Preference row : periodRows(c)) {
            // Returns the first period row with exactly this title, or null, which the tests use
            // to wait for a row to appear or vanish.
            if (title.contentEquals(row.getTitle())) return row;
        }
        return null;
    }

    static String title(long start, long end) {
        // Builds the label a period row is expected to show, from two times of day in milliseconds
        // joined by " - ".
        return DateTimeUtils.formatTimeOfDay(start) + " - " + DateTimeUtils.formatTimeOfDay(end);
    }

    /** Taps a row that opens the period editor, runs the editor like a user and hands its result back. */
    static void editPeriod(ActivityController<? extends FragmentActivity> screen, Preference row,
                                   java.util.function.Consumer<ActivityController<EditPeriodPopupLiteActivity>> user) {
        row.performClick();
        // Robolectric records the started activity instead of launching it, so the request is
        // taken from the shadow and the editor is built from its intent. Pausing the screen
        // mirrors it leaving the foreground.
        ShadowActivity.IntentForResult request = shadowOf(screen.get()).getNextStartedActivityForResult();
        screen.pause();
        ActivityController<EditPeriodPopupLiteActivity> editor =
                Robolectric.buildActivity(EditPeriodPopupLiteActivity.class, request.intent).setup();
        user.accept(editor);
        // The callback must leave the editor finishing. Its result code and intent then go back to
        // the screen as an activity result before the screen resumes.
        assertTrue(editor.get().isFinishing());
        shadowOf(screen.get()).receiveResult(request.intent, shadowOf(editor.get()).getResultCode(),
                shadowOf(editor.get()).getResultIntent());
        screen.resume();
    }

    static Preference editorRow(ActivityController<EditPeriodPopupLiteActivity> editor, int key) {
        // The editor's preferences live in the fragment tagged EditPeriodPreferenceFragment.
        PreferenceFragmentCompat f = (PreferenceFragmentCompat) editor.get().getSupportFragmentManager()
                .findFragmentByTag("EditPeriodPreferenceFragment");
        return f.findPreference(editor.get().getString(key));
    }

    static void save(ActivityController<EditPeriodPopupLiteActivity> editor) {
        // Save is a button in the action bar's custom view, not a menu item.
        editor.get().getSupportActionBar().getCustomView().findViewById(R.id.us_menu_save).performClick();
    }

    @Test
    public void aPackageLimitSetOnTheScreenIsStoredByTheServiceAndShownAgain() throws Exception {
        ActivityController<PackageLimitActivity> screen = open(PackageLimitActivity.class,
                PackageLimitActivity.createIntent(dw.app, 0, GAME, "Game"));
        pref(screen, R.string.us_limit_enable_key).performClick();
        // Index 3 of the workday list and index 4 of the off-day list store 3,600,000 and
        // 7,200,000 ms, which are one and two hours. Index 1 of the over list makes the limit
        // notify-only.
        pick(pref(screen, R.string.us_work_day_limit_key), 3);
        pick(pref(screen, R.string.us_off_day_limit_key), 4);
        pick(pref(screen, R.string.us_limit_over_key), 1);
        screen.pause().stop().destroy();

        // Polls until the workday limit reaches the service after teardown, then checks the other
        // fields.
        until(() -> {
            PackageLimitInfo info = dw.call(() -> dw.binder.getLimitedPackageInfo(true, GAME));
            return info != null && info.getWorkdayLimit() == 3_600_000L;
        });
        PackageLimitInfo info = dw.call(() -> dw.binder.getLimitedPackageInfo(true, GAME));
        assertEquals(7_200_000L, info.getOffDayLimit());
        assertTrue(info.isEnable());
        assertTrue(info.isNotifyOnly());

        // With the default shared preferences cleared, the reopened screen can only show what it
        // reads back from the service.
        PreferenceManager.getDefaultSharedPreferences(dw.app).edit().clear().commit();
        ActivityController<PackageLimitActivity> again = open(PackageLimitActivity.class,
                PackageLimitActivity.createIntent(dw.app, 0, GAME, "Game"));
        // Shown from what the service holds (the preferences' own store was cleared).
        until(() -> "1h".contentEquals(pref(again, R.string.us_work_day_limit_key).getSummary()));
        assertEquals("2h", pref(again, R.string.us_off_day_limit_key).getSummary().toString());
        assertTrue(((TwoStatePreference) pref(again, R.string.us_limit_enable_key)).isChecked());
        // The over choice comes back as value "1", matching isNotifyOnly.
        assertEquals("1", ((ListPreference) pref(again, R.string.us_limit_over_key)).getValue());
    }

    @Test
    public void aCategoryLimitSetOnTheScreenIsStoredByTheServiceAndShownAgain() throws Exception {
        Intent intent = CategoryLimitActivity.createIntent(dw.app, 0, CategoryEntity.OTHER, "Other");
        ActivityController<CategoryLimitActivity> screen = open(CategoryLimitActivity.class, intent);
        // The category's apps are listed under the limits, each with its label.
        PreferenceCategory apps = fragment(screen).findPreference("category_packages");
        until(() -> apps.getPreferenceCount() == 2); // the game and this app
        // Scrolls to the last app row, then measures the decor view on each pass before searching
        // it for the label Game.
        fragment(screen).scrollToPreference(apps.getPreference(1));
        until(() -> {
            screen.get().getWindow().getDecorView().measure(0, 0);
            return labelShown(screen.get().getWindow().getDecorView(), "Game");
        });
        pref(screen, R.string.us_limit_enable_key).performClick();
        // Index 1 of the workday list stores 900,000 ms, which is 15 minutes and is shown again as
        // 15min.
        pick(pref(screen, R.string.us_work_day_limit_key), 1);
        screen.pause().stop().destroy();

        until(() -> {
            CategoryLimitInfo info = dw.call(() -> dw.binder.getLimitedCategoryInfo(true, CategoryEntity.OTHER));
            return info != null && info.getWorkdayLimit() == 900_000L;
        });
        assertTrue(dw.call(() -> dw.binder.getLimitedCategoryInfo(true, CategoryEntity.OTHER)).isEnable());

        PreferenceManager.getDefaultSharedPreferences(dw.app).edit().clear().commit();
        ActivityController<CategoryLimitActivity> again = open(CategoryLimitActivity.class, intent);
        until(() -> "15min".contentEquals(pref(again, R.string.us_work_day_limit_key).getSummary()));
        assertTrue(((TwoStatePreference) pref(again, R.string.us_limit_enable_key)).isChecked());
    }

    @Test
    public void aPeriodAddedEditedAndDeletedInTheEditorShowsInTheList() throws Exception {
        ActivityController<PackageLimitActivity> screen = open(PackageLimitActivity.class,
                PackageLimitActivity.createIntent(dw.app, 0, GAME, "Game"));
        until(() -> periodRows(screen).size() == 1); // the default period the service was given on first load
        // The period limit switch is turned on before the add row is tapped.
        pref(screen, R.string.us_period_limit_enable_key).performClick();

        // The add row opens the editor for a new period; 13:00 to 14:00 is picked and saved,
        // giving a second row.
        editPeriod(screen, pref(screen, R.string.us_add_period_key), editor -> {
            pickTime(editorRow(editor, R.string.us_edit_period_start_preference_key), 13, 0);
            pickTime(editorRow(editor, R.string.us_edit_period_end_preference_key), 14, 0);
            save(editor);

        });
        // 13 × 3,600,000 and 14 × 3,600,000 ms are 13:00 and 14:00; the test waits until a row
        // with that title appears.
        until(() -> row(screen, title(13 * 3_600_000L, 14 * 3_600_000L)) != null);
        assertEquals(2, periodRows(screen).size());

        editPeriod(screen, row(screen, title(13 * 3_600_000L, 14 * 3_600_000L)), editor -> {
            pickTime(editorRow(editor, R.string.us_edit_period_end_preference_key), 15, 30);
            save(editor);
        });
        // 15 × 3,600,000 + 1,800,000 ms is 15:30. The count staying at two shows the edit replaced
        // the period rather than adding one.
        String edited = title(13 * 3_600_000L, 15 * 3_600_000L + 1_800_000L);
        until(() -> row(screen, edited) != null);
        assertEquals(2, periodRows(screen).size());

        editPeriod(screen, row(screen, edited), editor -> {
            editorRow(editor, R.string.us_delete_period_key).performClick();
            // Item 0 of the dialog Delete opens removes the period; afterwards one row is left,
            // both on screen and in the service.
            find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).performItemClick(null, 0, 0);
        });
        until(() -> row(screen, edited) == null);
        assertEquals(1, periodRows(screen).size());
        RawPeriodInfo[] stored = dw.call(() -> dw.binder.getPackageRawPeriod(GAME, -1));
        assertEquals(1, stored.length);
    }
}
