/*
 * Drives a guardian's view of a linked child's usage: setUp gives a fresh DwHarness and Devices to
 * MasterHealthFragmentTest.childsPhone, and the test launches FamilyUsageActivity from the
 * guardian activity that MasterHealthFragmentTest.guardianGetsChildsUsage returns. The screen is
 * read only through UsageActivityTest's text helpers, with devices.waitFor polling until rows that
 * load in the background appear. Clicking rows checks the extras handed to the package and
 * category limit screens. Those screens are then driven with the OwnPhoneLimitScreensTest helpers,
 * and once LimitApiService holds both limits for the relation, a new usage screen built from the
 * same intent must show the limit labels.
 */
package com.meizu.familyguard.ui.usage;

import static com.meizu.digitalwellbeing.server.DwHarness.GAME;
import static com.meizu.familyguard.ui.main.MasterHealthFragmentTest.READER;
import static com.meizu.familyguard.ui.usage.UsageActivityTest.assertFollows;
import static com.meizu.familyguard.ui.usage.UsageActivityTest.clickText;
import static com.meizu.familyguard.ui.usage.UsageActivityTest.texts;
import static com.meizu.familyguard.ui.limit.OwnPhoneLimitScreensTest.open;
import static com.meizu.familyguard.ui.limit.OwnPhoneLimitScreensTest.pick;
import static com.meizu.familyguard.ui.limit.OwnPhoneLimitScreensTest.pref;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.meizu.digitalwellbeing.server.DwHarness;
import com.meizu.digitalwellbeing.server.net.category.CategoryEntity;
import com.meizu.familyguard.push.PushContentEntity;
import com.meizu.familyguard.ui.FamilyGuardActivity;
import com.meizu.familyguard.ui.limit.CategoryLimitActivity;
import com.meizu.familyguard.ui.limit.PackageLimitActivity;
import com.meizu.familyguard.ui.main.MasterHealthFragmentTest;
import com.meizu.familyguard.ui.relation.Devices;
import com.meizu.flyme.policy.sdk.LimitApiService;
import com.meizu.sceneinfo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;


/** The guardian's usage screen of a linked child, opened from the child's health card. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class FamilyUsageActivityTest {
    private Devices devices;
    private DwHarness dw;

    @Before
    public void setUp() throws Exception {
        dw = new DwHarness();
        devices = new Devices();
        MasterHealthFragmentTest.childsPhone(devices, dw);
    }

    @After
    public void tearDown() {
        // Runs after every test so the Devices set up in setUp does not outlive it.
        devices.close();
    }

    @Test
    public void childsUsageShowsByHourAndDayAndRowsOpenTheirLimitScreens() throws Exception {
        FamilyGuardActivity guardian = MasterHealthFragmentTest.guardianGetsChildsUsage(devices, dw);
        // blockingFirst waits for the first emission; the first relation listed for the parent is
        // the one the usage screen is opened for.
        long relationId = LimitApiService.get().getRelations(Devices.PARENT).blockingFirst().value.get(0).relationId;
        // Opened as the child's health card opens it.
        FamilyUsageActivity.launch(guardian, 1, relationId);
        // launch only starts an activity through the guardian screen, so Robolectric records the
        // intent instead of building the activity; the test builds it from this intent itself.
        Intent open = shadowOf(guardian).getNextStartedActivity();
        assertEquals(FamilyUsageActivity.class.getName(), open.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, which is what starts its
        // loading.
        FamilyUsageActivity screen = Robolectric.buildActivity(FamilyUsageActivity.class, open).setup().get();
        RecyclerView list = screen.listView;
        // Reader is the last app row expected, so once it shows, the rows checked below should be
        // in place.
        devices.waitFor(() -> texts(list).contains("Reader"));
        // 3min is the sum of the two category rows below, 2min + 1min; assertFollows allows other
        // texts in between.
        assertFollows(texts(list), "Screen time", "3min");
        assertFollows(texts(list), "Most used categories", "Games & video", "2min", "Study", "1min");
        assertFollows(texts(list), "Most used apps", "Game", "2min", "Reader", "1min");

        clickText(list, "Reader");
        Intent app = shadowOf(screen).getNextStartedActivity();
        assertEquals(PackageLimitActivity.class.getName(), app.getComponent().getClassName());
        assertEquals(READER, app.getExtras().getString("packageName"));
        assertEquals(relationId, app.getExtras().getLong("relationId"));
        clickText(list, "Study");
        Intent category = shadowOf(screen).getNextStartedActivity();
        assertEquals(CategoryLimitActivity.class.getName(), category.getComponent().getClassName());
        assertEquals(CategoryEntity.STUDY, category.getExtras().getInt("categoryId"));
        // The same 1 given as the second argument of launch comes back as the proxy extra of the
        // category screen.
        assertEquals(1, category.getExtras().getInt("proxy"));

        // The period tab is found from the activity's content root rather than the list.
        clickText(screen.findViewById(android.R.id.content), "Last 7 days");
        devices.waitFor(() -> texts(list).contains("Longest in one day: 20min") && texts(list).contains("Reader"));
        // 23min over seven days is about 3.3min, shown as Daily average 3min; Game's 22min plus
        // Reader's 1min make the 23min.
        assertFollows(texts(list), "Screen time", "23min", "Daily average 3min", "Longest in one day: 20min");
        assertFollows(texts(list), "Most used apps", "Game", "22min", "Reader", "1min");

        // The guardian limits Reader and the study apps from their rows; opened again, the screen marks them.
        ActivityController<PackageLimitActivity> appLimit = open(PackageLimitActivity.class, app);
        pref(appLimit, R.string.us_limit_enable_key).performClick();
        // Reader gets work-day entry 1, and the check at the end expects its row to read Limited.
        pick(pref(appLimit, R.string.us_work_day_limit_key), 1);
        // The app limit screen is taken to destroy before the category limit screen is opened.
        appLimit.pause().stop().destroy();
        ActivityController<CategoryLimitActivity> categoryLimit = open(CategoryLimitActivity.class, category);
        pref(categoryLimit, R.string.us_limit_enable_key).performClick();
        // Study gets entry 0, which the check at the end expects to read Blocked all day.
        pick(pref(categoryLimit, R.string.us_work_day_limit_key), 0);
        categoryLimit.pause().stop().destroy();
        devices.waitFor(() -> {
            // sent is null until something is stored; the category is matched by its JSON form,
            // e.g. "categoryId": followed by the STUDY id.
            PushContentEntity sent = LimitApiService.get().fetchLimits(relationId).blockingFirst().value;
            return sent != null && sent.content.contains(READER) && sent.content.contains("\"categoryId\":" + CategoryEntity.STUDY);
        });
        // The original intent carries the same relation and proxy, so the new screen reads the
        // same child with the limits now stored.
        RecyclerView again = Robolectric.buildActivity(FamilyUsageActivity.class, open).setup().get().listView;
        devices.waitFor(() -> texts(again).contains("Blocked all day"));
        // The new screen opens on today's figures again; each limited row shows its label between
        // its name and its time, while Game has no label.
        assertFollows(texts(again), "Games & video", "2min", "Study", "Blocked all day", "1min", "Game", "2min", "Reader", "Limited", "1min");
    }
}
