/*
 * Tests the own-phone usage screen against a DwHarness that installs apps, records usage sessions
 * and binds the wellbeing service, whose binder is handed to Robolectric so the activity's
 * bindService reaches it. A second test leaves the service unregistered and checks the list stays
 * empty on both tabs. The static helpers at the end are shared with FamilyUsageActivityTest: texts
 * flattens the visible TextViews of a view tree, parent before children, assertFollows checks an
 * ordered subsequence of that list, and clickText climbs from a matching text to the nearest
 * clickable view and drains the main looper.
 */
package com.meizu.familyguard.ui.usage;

import static com.meizu.digitalwellbeing.server.DwHarness.GAME;
import static com.meizu.digitalwellbeing.server.DwHarness.MINUTE;
import static com.meizu.familyguard.ui.limit.OwnPhoneLimitScreensTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meizu.digitalwellbeing.server.DigitalWellbeingService;
import com.meizu.digitalwellbeing.server.DwHarness;
import com.meizu.familyguard.ui.limit.PackageLimitActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class UsageActivityTest {
    static final String READER = "com.example.reader";

    @Test
    public void ownPhoneShowsTodayByHourAndTheLastSevenDaysPerAppAndCategory() throws Exception {
        // Truncates now to the start of its hour and steps back two; at 14:25 this gives 12:00, so
        // the sessions 12:00–12:30 and 13:10–13:20 both end before 14:00.
        long hour = System.currentTimeMillis() / 3_600_000L * 3_600_000L - 2 * 3_600_000L;
        DwHarness dw = new DwHarness();
        // assumeTrue skips rather than fails when the first session would start before todayStart,
        // as it would just after midnight.
        assumeTrue("needs two past hours of today", hour >= dw.todayStart());
        dw.install(GAME, "Game").install(READER, "Reader").acceptConsent()
                .use(GAME, hour, hour + 30 * MINUTE).use(READER, hour + 70 * MINUTE, hour + 80 * MINUTE).bind();
        // Maps this action, limited to the app's package, to the service's onBind binder so a
        // matching bindService from the screen connects; the second test leaves this out.
        Intent bindIntent = new Intent("com.meizu.digitalwellbeing.dws").setPackage(dw.app.getPackageName());
        shadowOf(dw.app).setComponentNameAndServiceForBindServiceForIntent(bindIntent,
                new ComponentName(dw.app, DigitalWellbeingService.class), dw.controller.get().onBind(bindIntent));

        // The proxy extra is 0 here; the second test sends none.
        ActivityController<UsageActivity> screen = Robolectric.buildActivity(UsageActivity.class,
                new Intent(dw.app, UsageActivity.class).putExtra("proxy", 0)).setup();
        RecyclerView list = screen.get().listView;
        until(() -> texts(list).contains("Reader"));
        List<String> today = texts(list);
        // Screen time by hour: 30 min in one hour, 10 in the next; total and the longest hour.
        assertFollows(today, "Screen time", "40min", "Longest: 30min");
        // Both apps fall in the single category Other, so its 40min equals the whole screen time.
        assertFollows(today, "Most used categories", "Other", "40min");
        assertFollows(today, "Most used apps", "Game", "30min", "Reader", "10min");

        clickText(screen.get().findViewById(android.R.id.content), "Last 7 days");
        until(() -> texts(list).contains("Longest in one day: 40min"));
        List<String> week = texts(list);
        // 40min over seven days is about 5.7min, shown as 6min, so the average counts all seven
        // days though all use falls on one.
        assertFollows(week, "Screen time", "40min", "Daily average 6min", "Longest in one day: 40min");
        assertFollows(week, "Most used apps", "Game", "30min", "Reader", "10min");

        // On a Flyme 8 system an app's row opens its limit screen.
        clickText(list, "Reader");
        Intent limit = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(PackageLimitActivity.class.getName(), limit.getComponent().getClassName());
        assertEquals(READER, limit.getStringExtra("packageName"));
    }

    @Test
    public void withoutTheWellbeingServiceTheScreenStaysEmpty() throws Exception {
        // No bind and no binder registration, so the screen has no service to reach.
        DwHarness dw = new DwHarness().install(GAME, "Game").acceptConsent();
        ActivityController<UsageActivity> screen = Robolectric.buildActivity(UsageActivity.class,
                new Intent(dw.app, UsageActivity.class)).setup();
        // The sleep gives any background loading time, and idling runs what it posted, so the
        // empty list below is not just a list not yet loaded.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, screen.get().listView.getAdapter().getItemCount());
        clickText(screen.get().findViewById(android.R.id.content), "Last 7 days");
        assertEquals(0, screen.get().listView.getAdapter().getItemCount());
        // Ends the activity's lifecycle after the checks.
        screen.pause().stop().destroy();
    }

    /** The texts appear in this order (other texts may come between). */
    static void assertFollows(List<String> texts, String... expected) {
        // at is the index in the full list from which the next search starts.
        int at = 0;
        for (String e : expected) {
            // indexOf on the sublist is relative, so at is added back; a miss gives -1 + at, which
            // is not negative once at > 0, hence the check below also compares the text at that
            // index.
            at = texts.subList(at, texts.size()).indexOf(e) + at;
            assertTrue(e + " in order in " + texts, at >= 0 && texts.get(at).equals(e));
            // Steps past the match so the next expected text must come strictly later.
            at++;
        }
    }

    /** Taps the text's row (the nearest view that takes clicks). */
    static void clickText(View root, String text) {
        List<View> found = new ArrayList<>();
        // Matches are gathered parent before children, so the first one is the earliest in the
        // tree.
        find(root, text, found);
        assertTrue(text + " shown", !found.isEmpty());
        View target = found.get(0);
        // Climbs to the first ancestor with a click listener; if none has one, the climb stops at
        // the root and that is clicked.
        while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        target.performClick();
        // Idling runs work the click posted to the main thread, such as starting another activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void find(View view, String text, List<View> out) {
        // contentEquals compares the characters of any CharSequence, so styled text matches too.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), text, out);
            }
        }
    }

    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Only the view's own visibility is checked, so a visible TextView inside a hidden group
        // is still listed.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(String.valueOf(((TextView) view).getText()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
