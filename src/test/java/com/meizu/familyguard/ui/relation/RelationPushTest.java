package com.meizu.familyguard.ui.relation;

import static com.meizu.familyguard.ui.relation.Devices.PARENT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.meizu.familyguard.admin.AdminController;
import com.meizu.familyguard.admin.AdminReceiver;
import com.meizu.familyguard.admin.AdminReceiverTest;
import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.familyguard.notify.NotifyActivity;
import com.meizu.familyguard.ui.FamilyGuardActivity;
import com.meizu.familyguard.ui.main.SettingsActivity;
import com.meizu.flyme.policy.sdk.Analytics;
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
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import io.reactivex.Scheduler;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/**
 * Two phones linked through their apps, one after the other in this process: what one side does
 * reaches the other as a push through the push stand-in, and that phone's app answers it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdminReceiverTest.SystemDevicePolicyManager.class)
public class RelationPushTest {
    private static final String CALLER = "13912345678";
    /** The app's io scheduler with its work counted, so a phone switch can wait for it (also ChildLimitTest's). */
    private static final AtomicInteger BUSY = new AtomicInteger();
    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    public static final Scheduler IO = Schedulers.from(task -> {
        BUSY.incrementAndGet();
        POOL.execute(() -> {
            try {
                task.run();
            } finally {
                BUSY.decrementAndGet();
            }
        });
    });
    private Devices devices;
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private long relationId;

    @Before
    public void setUp() throws Exception {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> IO);
        // The device admin controller, a singleton, keeps the policy manager of the app it was made in.
        Field admin = AdminController.class.getDeclaredField("instance");
        admin.setAccessible(true);
        admin.set(null, null);
        devices = new Devices();
        screens.add(LinkingTest.linkThroughTheApp(devices));
        relationId = LinkingTest.relations(PARENT).get(0).relationId;
    }

    @After
    public void tearDown() {
        devices.close();
        RxJavaPlugins.reset();
    }

    @Test
    public void limitManagementIsRefusedAskedAgainAndGrantedWithDeviceAdmin() {
        // The guardian asks from its home: the health card's permission button, confirmed.
        parentPhone();
        ActivityController<FamilyGuardActivity> home = Robolectric.buildActivity(FamilyGuardActivity.class,
                devices.app.getPackageManager().getLaunchIntentForPackage(devices.app.getPackageName())).setup();
        screens.add(home);
        TextView[] ask = new TextView[1];
        devices.waitFor(() -> home.get().findViewById(R.id.health_container) != null
                && devices.app.getString(R.string.fg_master_health_permission).contentEquals(
                (ask[0] = home.get().findViewById(R.id.health_container).findViewById(R.id.button1)).getText()));
        ask[0].performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        childPhone();
        receive();
        tap(notice("asks to manage app use"), 0);
        parentPhone();
        receive();
        Notification refused = notice("refused app limits");
        assertEquals(devices.app.getString(R.string.fg_notify_action_request_again), refused.actions[0].title.toString());
        tap(refused, 0);

        childPhone();
        receive();
        tap(notice("asks to manage app use"), 1);
        DevicePolicyManager dpm = devices.app.getSystemService(DevicePolicyManager.class);
        devices.waitFor(() -> dpm.isAdminActive(new ComponentName(devices.app, AdminReceiver.class)));
        parentPhone();
        receive();
        notice("allowed app limits");
        assertEquals(1, Devices.onIo(() -> FamilyGuardDatabase.getInstance().getPermissionDao().get(relationId)).kind);
    }

    @Test
    public void aNumberTheGuardianBlocksReachesTheChildsBlacklist() {
        LimitApiService.get().upload(relationId, 8, "{\"number\":\"" + CALLER + "\",\"tag\":\"fraud\",\"duration\":95,"
                + "\"phoneConfig\":{\"behavior\":1,\"noticeLevel\":2}}").blockingFirst();
        parentPhone();
        receive();
        tap(notice(devices.app.getString(R.string.fg_timeline_blacklist)), 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        devices.waitFor(() -> LimitApiService.get().getBlackList(relationId, 0).blockingFirst().value.stream()
                .anyMatch(entry -> CALLER.equals(entry.phone)));

        List<ContentProviderOperation> before = systemBlacklist();
        childPhone();
        receive();
        devices.waitFor(() -> Devices.onIo(() -> FamilyGuardDatabase.getInstance().getBlackListDao().isBlacklisted(relationId, CALLER)));
        // The system blacklist's last batch is the child's.
        devices.waitFor(() -> systemBlacklist() != before && systemBlacklist().stream().anyMatch(op -> op.isInsert()
                && op.resolveValueBackReferences(new ContentProviderResult[0], 0).getAsString("address").endsWith(CALLER.substring(3))));
    }

    @Test
    public void theChildsQuitRequestIsRefusedThenAcceptedByTheGuardian() {
        askToQuit();
        parentPhone();
        receive();
        tap(notice("wants to leave"), 0);
        childPhone();
        receive();
        notice("refused your request");

        askToQuit();
        parentPhone();
        receive();
        tap(notice("wants to leave"), 1);
        childPhone();
        receive();
        notice(devices.app.getString(R.string.fg_timeline_anti_quit_accept));
        devices.waitFor(() -> stored() == null);
        assertTrue(LinkingTest.relations(PARENT).isEmpty());
    }

    @Test
    public void aRemoteSupportRoomOpensTheAssistanceAppOnTheOtherPhone() {
        receive(); // the child's phone is online
        parentPhone();
        String room = "{\"roomId\":\"r-1\",\"statusCode\":200,\"helper\":{\"phone\":\"10" + PARENT.substring(2)
                + "\"},\"patienter\":{\"phone\":\"10" + Devices.CHILD.substring(2) + "\"}}";
        // The remote-assistance app has opened the room on the guardian's phone.
        devices.app.sendBroadcast(new Intent("com.meizu.familyguard.action.REMOTE_SUPPORT").setPackage(devices.app.getPackageName())
                .putExtra("remote_data_key", room));
        devices.waitFor(() -> Analytics.getEvents().stream().anyMatch(e -> e.startsWith("remote_request") && e.endsWith("result=1")));

        childPhone();
        receive();
        Notification notice = notice(devices.app.getString(R.string.fg_remote_support));
        for (Intent earlier = shadowOf(devices.app).getNextStartedActivity(); earlier != null;
                earlier = shadowOf(devices.app).getNextStartedActivity()) {
            assertFalse(earlier.getAction(), String.valueOf(earlier.getAction()).startsWith("com.meizu.remotecooperation"));
        }
        tap(notice.contentIntent);
        Intent started = shadowOf(devices.app).getNextStartedActivity();
        assertEquals("com.meizu.remotecooperation.action.START_PATIENTER", started.getAction());
        assertTrue(started.getStringExtra("breakingscam_data_key").contains("\"roomId\":\"r-1\""));
    }

    @Test
    public void aMalformedMessageDoesNotLoseTheOnesQueuedAfterIt() {
        // A relation confirmation whose content the app can't read, then the child's quit request.
        LimitApiService.get().upload(relationId, 2, "{not json").blockingFirst();
        askToQuit();
        parentPhone();
        receive();
        notice("wants to leave");
    }

    /** The last batch the app applied to the system blacklist. */
    private List<ContentProviderOperation> systemBlacklist() {
        return shadowOf(devices.app.getContentResolver()).getContentProviderOperations("blackList");
    }

    /** The child's Settings: "Remove relation", confirmed; for a child it asks the guardian. */
    private void askToQuit() {
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        screens.add(settings);
        devices.waitFor(() -> settings.get().findViewById(R.id.button).isShown() && stored() != null);
        settings.get().findViewById(R.id.button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(1, LinkingTest.relations(PARENT).size());
    }

    /**
     * Waits until the app's background work (the io scheduler: server calls, syncs) has run out, so
     * nothing this phone started goes out under the other phone's identity.
     */
    private void settle() {
        devices.waitFor(ioRanOut());
    }

    /** Whether the app's io work has run out, at three checks in a row (a fresh count each call). */
    public static BooleanSupplier ioRanOut() {
        int[] idle = {0};
        return () -> (idle[0] = BUSY.get() == 0 ? idle[0] + 1 : 0) >= 3;
    }

    /** This phone's app takes the pushes queued for this phone (it registers its push at start). */
    private void receive() {
        devices.poll();
    }

    /** The guardian's phone, once what this phone started is done. */
    private void parentPhone() {
        settle();
        closeScreens();
        devices.switchTo("imei-parent", "imsi-parent");
    }

    /** The child's phone, once what this phone started is done. */
    private void childPhone() {
        settle();
        closeScreens();
        devices.switchTo("imei-child", "imsi-child");
    }

    private void closeScreens() {
        for (ActivityController<? extends Activity> screen : screens) {
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        screens.clear();
    }

    private RelationUser stored() {
        return Devices.onIo(() -> FamilyGuardDatabase.getInstance().getRelationDao().getRelationUser(relationId));
    }

    /** The notification whose title (or first action) holds the text, once it is posted. */
    private Notification notice(String text) {
        NotificationManager manager = devices.app.getSystemService(NotificationManager.class);
        Notification[] found = new Notification[1];
        devices.waitFor(() -> {
            for (Notification n : shadowOf(manager).getAllNotifications()) {
                CharSequence title = shadowOf(n).getContentTitle();
                if ((title != null && title.toString().contains(text))
                        || (n.actions != null && n.actions.length > 0 && text.contentEquals(n.actions[0].title))) {
                    found[0] = n;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Taps the notification's action as the user would. */
    private void tap(Notification notification, int action) {
        tap(notification.actions[action].actionIntent);
    }

    private void tap(PendingIntent pending) {
        screens.add(Robolectric.buildActivity(NotifyActivity.class, shadowOf(pending).getSavedIntent()).setup());
        Devices.idle();
    }
}
