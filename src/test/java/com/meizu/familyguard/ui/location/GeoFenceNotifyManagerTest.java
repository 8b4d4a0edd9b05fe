/*
 * Checks how the guardian-side notify manager turns stored child fence events into notifications,
 * using Robolectric and a real database instance. setUp clears the database and manager
 * singletons, stores one guardian user, one relation with the child's role name and one enabled
 * fence, and only then creates the manager. Each event is then written through the notify dao with
 * childEvent. Database work runs on one worker thread through bg, and results are awaited with
 * LocationFlowTest.waitUntil, which idles the main looper between checks. tearDown closes the
 * database on that thread and clears the singletons again.
 */
package com.meizu.familyguard.ui.location;

import static com.meizu.familyguard.ui.location.LocationFlowTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.meizu.familyguard.db.DaoSupport;
import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.LocationGeoFence;
import com.meizu.familyguard.db.entity.Relation;
import com.meizu.familyguard.db.entity.TimedSwitch;
import com.meizu.familyguard.db.entity.User;
import com.meizu.familyguard.notify.NotifyActivity;
import com.meizu.flyme.policy.sdk.AppContextHolder;
import com.meizu.sceneinfo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The guardian's phone: the child's last fence event (93 entered, 94 left) becomes a notification.
 * An enter is told once; a leave stays until the guardian ignores it, which keeps the child.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GeoFenceNotifyManagerTest {
    /**
     * Record id of the stored relation; the fence points at it through relationId, and the last
     * assertion reads the relation back by it.
     */
    private static final long RELATION = 5L;
    /**
     * Server id of the stored fence.
     */
    private static final long FENCE = 41L;

    /**
     * One worker thread for every database call, so they all run off the main looper in the order
     * they are submitted.
     */
    private final ExecutorService io = Executors.newSingleThreadExecutor();
    private Application app;
    private FamilyGuardDatabase db;
    private NotificationManager nm;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        // Clears leftover singletons before getInstance, so this test opens a new database rather
        // than the one the previous test closed.
        reset();
        db = FamilyGuardDatabase.getInstance();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The user row goes first because its generated id becomes the relation's userId; the
        // titles checked below use the relation's role name "kid" and the fence name "school".
        bg(() -> {
            User user = new User();
            user.role = 1;
            user.phone = "13800000001";
            Relation relation = new Relation();
            relation.recordId = RELATION;
            relation.userId = db.getUserDao().insertUser(user);
            relation.phone = "13800000002";
            relation.status = 1;
            relation.type = 51;
            relation.slaveRoleName = "kid";
            db.getRelationDao().insertAll(Collections.singletonList(relation));
            LocationGeoFence fence = new LocationGeoFence();
            fence.serverId = FENCE;
            fence.relationId = RELATION;
            fence.name = "school";
            fence.radius = 500;
            fence.enable = true;
            return db.getLocationGeoFenceDao().insert(fence);
        });
        // Created after the rows exist and before any event is stored.
        GeoFenceNotifyManager.getInstance();
    }

    @After
    public void tearDown() throws Exception {
        // Closed on the worker thread like every other database call; only then are the singletons
        // cleared, so the next setUp builds fresh ones.
        bg(() -> {
            db.close();
            return null;
        });
        reset();
        io.shutdownNow();
    }

    private static void reset() throws Exception {
        // Sets the static instance field of both classes to null by reflection; getDeclaredField
        // throws NoSuchFieldException if either class lacks that field.
        for (Class<?> type : new Class<?>[] {FamilyGuardDatabase.class, GeoFenceNotifyManager.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    private <T> T bg(Callable<T> call) throws Exception {
        // Blocks the test until the worker finishes the call; a call still running after 10 s
        // throws TimeoutException, and a failing call comes back as ExecutionException.
        return io.submit(call).get(10, TimeUnit.SECONDS);
    }

    /** What the location push handler stores for the child's event. */
    private void childEvent(int type, long eventId) throws Exception {
        // Fills the row the notify dao stores: time carries the event id (1 for the enter, 2 for
        // the leave) and type the fence event code.
        TimedSwitch event = new TimedSwitch();
        event.id = RELATION;
        event.relationId = FENCE;
        event.time = eventId;
        event.type = type;
        bg(() -> db.getGeoFenceNotifyDao().insert(event));
    }

    private Notification shownWithTitle(String title) throws Exception {
        // Passes only while exactly one notification is showing and it has this title, so a later
        // event must take the place of the earlier one rather than add a second.
        waitUntil(() -> {
            List<Notification> shown = shadowOf(nm).getAllNotifications();
            return shown.size() == 1 && title.equals(shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        });
        return shadowOf(nm).getAllNotifications().get(0);
    }

    private long ignoredEvents() throws Exception {
        // Counts events already marked ignored, which this test reads as handled.
        return bg(() -> DaoSupport.number(db, "SELECT COUNT(*) FROM `LocationGeoFenceNotify` WHERE `isIgnore` = 1"));
    }

    /**
     * An enter (93) shows with one action and is marked ignored at once; a leave (94) then takes
     * the only slot with an ignore action first, and the ignored count is back at 0 until that
     * action is used.
     */
    @Test
    public void anEnterIsToldOnceAndALeaveReplacesItUntilIgnored() throws Exception {
        childEvent(93, 1);
        Notification enter = shownWithTitle(app.getString(R.string.fg_notify_geofence_enter, "kid", "school"));
        assertEquals(1, enter.actions.length);
        waitUntil(() -> ignoredEvents() == 1); // handled: not told again

        childEvent(94, 2);
        Notification leave = shownWithTitle(app.getString(R.string.fg_notify_geofence_exit, "kid", "school"));
        assertEquals(app.getString(R.string.fg_notify_action_ignore), leave.actions[0].title.toString());
        assertEquals(0, ignoredEvents()); // kept until the guardian answers

        // Replays the ignore action as the system would: the pending intent's saved intent starts
        // NotifyActivity, and idling the main looper lets it clear the notification.
        Robolectric.buildActivity(NotifyActivity.class, shadowOf(leave.actions[0].actionIntent).getSavedIntent()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        waitUntil(() -> ignoredEvents() == 1);
        // The ignore only marks the event: the relation row is still stored under the same id.
        assertEquals(RELATION, bg(() -> db.getRelationDao().getRelationUser(RELATION)).id);
    }
}
