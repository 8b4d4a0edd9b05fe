package com.meizu.familyguard.ui.main;

import static com.meizu.digitalwellbeing.server.DwHarness.GAME;
import static com.meizu.digitalwellbeing.server.DwHarness.MINUTE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageEvents;
import android.content.ComponentName;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meizu.digitalwellbeing.server.DigitalWellbeingService;
import com.meizu.digitalwellbeing.server.DwHarness;
import com.meizu.digitalwellbeing.server.data.UsageInterval;
import com.meizu.digitalwellbeing.server.net.category.CategoryEntity;
import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.push.PushUtils;
import com.meizu.familyguard.ui.FamilyGuardActivity;
import com.meizu.familyguard.ui.RoleInfo;
import com.meizu.familyguard.ui.relation.Devices;
import com.meizu.familyguard.ui.usage.LimitSlaveClient;
import com.meizu.flyme.policy.sdk.LimitApiService;
import com.meizu.sceneinfo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The health card on the guardian's page of a linked child: the page asks the child's phone for
 * its usage, the child's phone answers with what its wellbeing service counted, and the card shows
 * the answer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class MasterHealthFragmentTest {
    public static final String READER = "com.example.reader";
    private static final long HOUR = 60 * MINUTE;
    private Devices devices;
    private DwHarness dw;

    @Before
    public void setUp() throws Exception {
        dw = new DwHarness();
        devices = new Devices();
        childsPhone(devices, dw);
    }

    @After
    public void tearDown() {
        devices.close();
    }

    @Test
    public void cardShowsTheChildsUsageOfTodayItsBatteryPickupsAndTopCategories() throws Exception {
        FamilyGuardActivity guardian = guardianGetsChildsUsage(devices, dw);
        devices.waitFor(() -> "3 min".equals(text(guardian, R.id.usage_time)) && legend(guardian).size() == 2);
        assertEquals("76 %", text(guardian, R.id.remaining_battery));
        assertEquals("3 times", text(guardian, R.id.pickup_times));
        assertEquals(List.of("Games & video", "Study"), legend(guardian));
        // The card's status says when the child's phone counted it.
        assertTrue(text(guardian, R.id.update_time_text).startsWith("Updated "));
    }

    /**
     * The child's phone: Game (a game to the server) in front for 2 minutes and then Reader (a
     * study app) for 1 minute, ending a minute ago, Game for 20 minutes yesterday, the screen
     * turned on three times, the battery at 76 %.
     */
    public static void childsPhone(Devices devices, DwHarness dw) throws InterruptedException {
        // The phones' day (DateTimeUtils: GMT+8) holds the last six minutes and the test's next three.
        long sinceDayStart = System.currentTimeMillis() - dw.todayStart();
        if (sinceDayStart < 6 * MINUTE || sinceDayStart > 24 * HOUR - 3 * MINUTE) {
            Thread.sleep((24 * HOUR + 6 * MINUTE - sinceDayStart) % (24 * HOUR));
        }
        long now = System.currentTimeMillis();
        dw.install(GAME, "Game").install(READER, "Reader")
                .use(GAME, now - 4 * MINUTE, now - 2 * MINUTE)
                .use(READER, now - 2 * MINUTE, now - MINUTE)
                .use(GAME, dw.todayStart() - 2 * HOUR, dw.todayStart() - 2 * HOUR + 20 * MINUTE);
        for (int i = 1; i <= 3; i++) {
            dw.event("android", UsageEvents.Event.SCREEN_INTERACTIVE, now - 5 * MINUTE + i * MINUTE);
        }
        shadowOf(devices.app.getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 76);
        devices.server.putCategory(GAME, CategoryEntity.GAME_VIDEO);
        devices.server.putCategory(READER, CategoryEntity.STUDY);
    }

    /**
     * The guardian links the child's phone by its QR code; the guardian's page of the child asks for
     * its usage; the child's phone answers; the guardian's phone takes the answer. Returns the
     * guardian's main screen.
     */
    public static FamilyGuardActivity guardianGetsChildsUsage(Devices devices, DwHarness dw) throws Exception {
        devices.launchSignedOutChild().pause().stop().destroy();
        devices.parent();
        devices.signIn(Devices.PARENT);
        long relationId = Long.parseLong(LimitApiService.get().inviteSalve("imsi-parent", Devices.PARENT, "imei-child",
                null, null, RoleInfo.ROLE_SON, RoleInfo.ROLE_FATHER, null, null, null).blockingFirst().value);
        devices.clearDatabase();
        guardianPage(devices).pause().stop().destroy();

        // The child's phone starts again, signs in by itself and finds the relation it is guarded in.
        devices.clearDatabase();
        childsWellbeingService(dw);
        devices.child();
        ActivityController<FamilyGuardActivity> child = devices.launch();
        devices.waitFor(() -> Devices.onIo(() -> FamilyGuardDatabase.getInstance().getRelationDao()
                .getRelationUser(relationId)) != null);
        PushUtils.register(devices.app);
        // Its wellbeing service read the week's usage only for the answer.
        devices.waitFor(() -> {
            devices.poll();
            return Devices.onIo(() -> dw.binder.queryUsageData(UsageInterval.WEEK.ordinal(), false)) != null;
        });
        child.pause().stop().destroy();

        devices.clearDatabase();
        FamilyGuardActivity guardian = guardianPage(devices).get();
        PushUtils.register(devices.app);
        devices.poll();
        return guardian;
    }

    /**
     * The child's phone runs its own wellbeing service, started after the consent (the guardian's
     * start gave it), which the app has not bound yet.
     */
    private static void childsWellbeingService(DwHarness dw) throws Exception {
        dw.bind();
        Intent bind = new Intent("com.meizu.digitalwellbeing.dws").setPackage(dw.app.getPackageName());
        shadowOf(dw.app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(dw.app, DigitalWellbeingService.class), dw.controller.get().onBind(bind));
        Field client = LimitSlaveClient.class.getDeclaredField("instance");
        client.setAccessible(true);
        client.set(null, null);
    }

    /** The guardian's phone, signed in: its start shows the page of the child it synced. */
    private static ActivityController<FamilyGuardActivity> guardianPage(Devices devices) {
        devices.signedInParent();
        ActivityController<FamilyGuardActivity> main = devices.launch();
        devices.waitFor(() -> main.get().findViewById(R.id.health_container) != null
                && main.get().findViewById(R.id.health_container).findViewById(R.id.usage_time) != null);
        return main;
    }

    static String text(FamilyGuardActivity guardian, int id) {
        return ((TextView) guardian.findViewById(R.id.health_container).findViewById(id)).getText().toString();
    }

    private static List<String> legend(FamilyGuardActivity guardian) {
        ViewGroup legend = guardian.findViewById(R.id.health_container).findViewById(R.id.us_summary_explain_container);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < legend.getChildCount(); i++) {
            View item = legend.getChildAt(i);
            names.add(((TextView) item.findViewById(R.id.explain_item_text)).getText().toString());
        }
        return names;
    }
}
