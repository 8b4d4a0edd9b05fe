/*
 * Drives a guardian's and a child's phone against one ServerStandIn inside a single process,
 * switching the local database between the two phones' copies of one relation. setUp starts the
 * server, points the app at it through system properties, and links the two accounts through
 * sign-in, invitation and acceptance. Each test then calls becomePhone to take one side, runs the
 * app's real services, tasks, push entry and screens, and checks what the other side ends up
 * storing or showing. Database and network calls go through bg on one worker thread, while
 * waitUntil idles the main looper between polls. tearDown closes the database and clears the
 * singletons so the next test starts empty.
 */
package com.meizu.familyguard.ui.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.fence.GeoFence;
import com.amap.api.fence.GeoFenceClient;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.model.Circle;
import com.amap.api.services.core.ServiceSettings;
import com.meizu.familyguard.db.DaoSupport;
import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.Account;
import com.meizu.familyguard.db.entity.LocationGeoFence;
import com.meizu.familyguard.db.entity.LocationGeoFenceNotifyUi;
import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.familyguard.notify.NotifyActivity;
import com.meizu.familyguard.push.PushUtils;
import com.meizu.familyguard.service.GeoFenceService;
import com.meizu.familyguard.service.LocationService;
import com.meizu.familyguard.stub.ServerStandIn;
import com.meizu.familyguard.task.GeoFenceEditTask;
import com.meizu.familyguard.task.RelationTask;
import com.meizu.familyguard.task.TaskService;
import com.meizu.familyguard.ui.common.RelationUtils;
import com.meizu.familyguard.ui.main.MasterEntryContentFragment;
import com.meizu.familyguard.ui.main.MasterLocationFragment;
import com.meizu.familyguard.ui.relation.Devices;
import com.meizu.flyme.policy.sdk.AppContextHolder;
import com.meizu.flyme.policy.sdk.DeviceCheck;
import com.meizu.flyme.policy.sdk.LimitApiService;
import com.meizu.flyme.policy.sdk.PushClient;
import com.meizu.flyme.policy.sdk.TimeFormatUtil;
import com.meizu.familyguard.utils.TextFormatUtils;
import com.meizu.sceneinfo.R;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Both phones of a relation through the server stand-in, one after the other in this process (the
 * database is switched between the child's and the guardian's view of the same relation): the
 * child's fix reaches the guardian's card and location screen; a fence the guardian adds reaches the
 * child's geofence service; the child crossing it becomes the guardian's enter/leave event; a fence
 * changed or deleted from the card's list changes or leaves the child's watched fences.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationFlowTest {
    /**
     * Phone numbers of the guardian and the child; signIn binds each to its device, and
     * becomePhone stores the one that matches the role.
     */
    private static final String PARENT = "13800000001";
    private static final String CHILD = "13800000002";
    // A place the geocode stand-in knows.
    private static final double LAT = 39.903740;
    private static final double LNG = 116.397827;

    private final ExecutorService io = Executors.newSingleThreadExecutor();
    private ServerStandIn server;
    private Application app;
    private FamilyGuardDatabase db;
    /**
     * Relation id returned by the server for the invitation; stored relations and server locations
     * are looked up by it.
     */
    private long relationId;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        // Clears the database and notify manager singletons first, so getInstance opens a new
        // database for this test.
        resetDatabase();
        db = FamilyGuardDatabase.getInstance();
        server = ServerStandIn.start(0);
        // Points the app at the server and sets the push interval to 0 through system properties,
        // which tearDown clears again.
        System.setProperty("fg.server", server.url());
        System.setProperty("fg.pushInterval", "0");
        // No push id left from the last test: the app sends it with every call, naming another device.
        PushClient.register(null, null);
        // Records privacy consent for the map and search SDKs before any screen or service below
        // uses them.
        MapsInitializer.updatePrivacyAgree(app, true);
        MapsInitializer.updatePrivacyShow(app, true, true);
        ServiceSettings.updatePrivacyAgree(app, true);
        // Fine location is granted so the location and geofence services can take fixes from the
        // shadow location manager.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Each test starts with a relation already linked on the server; its local copies come
        // later through becomePhone.
        relationId = link();
    }

    @After
    public void tearDown() throws Exception {
        // Stops the server and clears its properties, then closes the database on the worker
        // thread before the singletons are cleared, so nothing later reaches the closed instance.
        server.stop();
        System.clearProperty("fg.server");
        System.clearProperty("fg.pushInterval");
        bg(() -> {
            db.close();
            return null;
        });
        resetDatabase();
        io.shutdownNow();
    }

    private static void resetDatabase() throws Exception {
        Field field = FamilyGuardDatabase.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        field = GeoFenceNotifyManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    private <T> T bg(Callable<T> call) throws Exception {
        return io.submit(call).get(10, TimeUnit.SECONDS);
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The condition is checked before each wait, so one already true costs no idling;
        // otherwise the main looper runs its due tasks and the thread sleeps 20 ms to give the
        // worker and the server time, failing with "timed out" once 10 s have passed.
        // GeoFenceNotifyManagerTest uses it too.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private void onDevice(String imei) {
        // The shadow telephony manager now reports this device: onDevice("parent") gives IMEI
        // parent and subscriber id imsi-parent, the value link passes to the invitation call.
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setImei(imei);
        shadowOf(tm).setSubscriberId("imsi-" + imei);
    }

    private String lastSms(String phone, String regex) {
        // Only the newest SMS is searched, for text after "to <phone>: "; regex must hold one
        // group, whose match is returned, and a miss fails with the whole SMS list as message.
        List<String> sent = server.sentSms();
        Matcher m = Pattern.compile("to " + phone + ": .*?" + regex).matcher(sent.get(sent.size() - 1));
        assertTrue(sent.toString(), m.find());
        return m.group(1);
    }

    private void signIn(String imei, String phone) {
        // Each step blocks on its first result, so the code is read from the SMS sent for
        // requestCode before loginBySms uses it, and the phone is bound only after the login has
        // answered.
        onDevice(imei);
        LimitApiService api = LimitApiService.get();
        api.requestCode(phone).blockingFirst();
        api.loginBySms(phone, lastSms(phone, "sign-in code (\\d+)")).flatMap(e -> api.bindPhone(phone)).blockingFirst();
    }

    /** Both phones signed in, the parent invites the child as son, the child accepts. */
    private long link() {
        // Both accounts must exist before the invitation; the device is switched to the parent to
        // send it and to the child to accept, and the child's newest SMS then holds the invitation
        // text whose /ic/ part is the accept code.
        signIn("parent", PARENT);
        signIn("child", CHILD);
        onDevice("parent");
        // The invitation's response value is the relation id, parsed from text.
        long id = Long.parseLong(LimitApiService.get().inviteSalveByPhone("imsi-parent", PARENT, null, null, CHILD,
                51, 2, "kid", "dad").blockingFirst().value);
        onDevice("child");
        LimitApiService.get().acceptInvitation(true, lastSms(CHILD, "/ic/(\\w+)"), null, null, null, null, null).blockingFirst();
        return id;
    }

    /** This phone signed in, its copy of the relation as its relation sync stores it: role 1 on the guardian's phone, 0 on the child's. */
    private void becomePhone(String imei, int role) throws Exception {
        // Deletes only the relation, user and account rows, so fences and event rows stay; then
        // stores an account for this phone (type 1 for the guardian, 3 for the child) and runs
        // RelationTask to fetch this side's copy of the relation.
        onDevice(imei);
        bg(() -> {
            DaoSupport.update(db, "DELETE FROM `Relation`");
            DaoSupport.update(db, "DELETE FROM `User`");
            DaoSupport.update(db, "DELETE FROM `Account`");
            Account account = new Account(role == 1 ? 1 : 3, 1);
            account.phone = role == 1 ? PARENT : CHILD;
            account.imei = imei;
            db.getAccountDao().insert(account);
            return new RelationTask().run(null);
        });
    }

    /** Hands this phone's queued pushes to the app's push entry. */
    private void receivePushes(String imei) throws Exception {
        // Registers the app's push entry, then polls the server once on the worker thread so
        // queued pushes are handed to it.
        PushUtils.register(app);
        bg(PushClient::pollNow);
    }

    private RelationUser storedRelation() throws Exception {
        // Reads the relation as this phone stored it, keyed by the server's relation id.
        return bg(() -> db.getRelationDao().getRelationUser(relationId));
    }

    private void moveChild(double latitude, double longitude) {
        // A GPS fix at the given point, 35 m accurate and stamped now; idling the main looper
        // delivers it to registered listeners.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(35);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Child side: LocationService uploads one fix. Guardian side: the pushes bring it with the
     * geocoded address, and both the card and the location screen show it.
     */
    @Test
    public void aChildsFixReachesTheGuardiansCardAndLocationScreen() throws Exception {
        becomePhone("child", 0);
        // Created and given one start command before the fix is simulated.
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class,
                new Intent(app, LocationService.class)).create().startCommand(0, 1);
        moveChild(LAT, LNG);
        // Queries the server from the child's device until it holds at least one location for the
        // relation.
        waitUntil(() -> !LimitApiService.get().getLocations(relationId, 0).blockingFirst().value.isEmpty());
        // Destroyed before the database is switched to the guardian's copy.
        service.destroy();

        becomePhone("parent", 1);
        // The guardian's pushes carry the child's fix, stored with the address checked below.
        receivePushes("parent");
        String address = "北京市东城区东长安街天安门广场";
        assertEquals(address, bg(() -> db.getLocationContentDao().getLocations(relationId).get(0).address));

        RelationUser user = storedRelation();
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        // commitNow attaches the card at once, so its views can be searched right after.
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, MasterLocationFragment.newInstance(user)).commitNow();
        long time = bg(() -> db.getLocationContentDao().getLocations(relationId).get(0).timestamp);
        // The expected text is built from the stored fix's timestamp with the same string, time
        // format and digit spacing the card text is compared against.
        String shown = TextFormatUtils.spaceOutDigits(app.getString(R.string.fg_timeline_location_getting_time,
                TimeFormatUtil.format(app, time)));
        waitUntil(() -> shown.equals(((TextView) host.get().findViewById(R.id.text)).getText().toString()));

        LocationActivity screen = Robolectric.buildActivity(LocationActivity.class,
                LocationActivity.createIntent(app, user, 3)).setup().get();
        // The address is waited for before the first button is checked for being enabled.
        waitUntil(() -> address.equals(((TextView) screen.findViewById(R.id.text3)).getText().toString()));
        assertTrue(screen.findViewById(R.id.button1_container).isEnabled());
        // A refresh within a minute of the last fix is refused.
        screen.findViewById(R.id.update_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.fg_location_too_frequently), ShadowToast.getTextOfLatestToast());
    }

    /**
     * A fence stored on the guardian's phone and uploaded by the fence task is given to the
     * child's geofence client; the child moving into it gives a synced enter state (93), which the
     * guardian receives as an event, a notification and, on tap, the child's location screen.
     */
    @Test
    public void aFenceAddedByTheGuardianReachesTheChildAndItsCrossingComesBack() throws Exception {
        becomePhone("parent", 1);
        long serverId = guardianFence("school", LAT, 1);
        assertTrue(serverId > 0);

        ServiceController<GeoFenceService> service = childWatching(1);
        // The service's private GeoFenceClient is read by reflection; its fence's custom id is the
        // server id as text.
        GeoFenceClient client = (GeoFenceClient) field(service.get(), "geoFenceClient");
        assertEquals(String.valueOf(serverId), client.getAllGeoFence().get(0).getCustomId());

        moveChild(LAT + 0.001, LNG); // about 110 m from the centre: in
        // Waits until the child's last fence state is an enter (93) already marked synced, so the
        // server has the crossing before the phones are switched.
        waitUntil(() -> bg(() -> DaoSupport.number(db,
                "SELECT COUNT(*) FROM `LocationGeoFenceLastedState` WHERE `sync` = 1 AND `state` = 93")) == 1);
        service.destroy();

        becomePhone("parent", 1);
        // The notify manager is created before the pushes are handled, as in
        // GeoFenceNotifyManagerTest.
        GeoFenceNotifyManager.getInstance();
        receivePushes("parent");
        // First value of the dao's observable, read on the worker thread; the pushed event is its
        // first row.
        LocationGeoFenceNotifyUi event = bg(() -> db.getGeoFenceNotifyDao().observeAll().blockingFirst()).get(0);
        assertEquals(93, event.fenceType);
        assertEquals("school", event.fenceName);
        assertEquals(serverId, event.fenceId);

        // The guardian is told, and the tap opens the child's location screen.
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil(() -> shadowOf(nm).getAllNotifications().size() == 1);
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        // The title names the child as RelationUtils derives it from the stored relation, then the
        // fence.
        assertEquals(app.getString(R.string.fg_notify_geofence_enter, RelationUtils.getSlaveName(storedRelation()), "school"),
                notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Counts unread timeline rows; the new event is the only one.
        String shownEvents = "SELECT COUNT(*) FROM `TimelineState` WHERE `isIgnore` = 0";
        assertEquals(1, (long) bg(() -> DaoSupport.number(db, shownEvents)));
        // The notification's content intent is replayed into NotifyActivity as a tap would deliver
        // it.
        Robolectric.buildActivity(NotifyActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        waitUntil(() -> bg(() -> DaoSupport.number(db, shownEvents)) == 0); // the event is read
        // NotifyActivity then starts LocationActivity for this relation.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(LocationActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(relationId, RelationUtils.getRelationFromIntent(opened).id);
    }

    /** A fence on the guardian's phone, sent to the server by the app's fence task; its server id. */
    private long guardianFence(String name, double latitude, int serial) throws Exception {
        // Stored locally without a server id; the edit task uploads it and writes the server's id
        // back to the same row, which is then read by its local id.
        LocationGeoFence fence = new LocationGeoFence();
        fence.relationId = relationId;
        fence.name = name;
        fence.latitude = latitude;
        fence.longitude = LNG;
        fence.radius = 500;
        fence.enable = true;
        fence.serialNumber = serial;
        long id = bg(() -> db.getLocationGeoFenceDao().insert(fence));
        bg(() -> new GeoFenceEditTask().run(null));
        return bg(() -> db.getLocationGeoFenceDao().findById(id).blockingGet().serverId);
    }

    /** The child's phone with the fences the server's pushes give it, watched by its geofence service. */
    private ServiceController<GeoFenceService> childWatching(int fences) throws Exception {
        // The child's local fences are deleted first, so after the pushes it holds only what the
        // server sent.
        becomePhone("child", 0);
        bg(() -> DaoSupport.update(db, "DELETE FROM `LocationGeoFence`"));
        receivePushes("child");
        // Only created, not started; the wait below checks that its client ends up with exactly
        // this many fences.
        ServiceController<GeoFenceService> service = Robolectric.buildService(GeoFenceService.class).create();
        GeoFenceClient client = (GeoFenceClient) field(service.get(), "geoFenceClient");
        waitUntil(() -> client.getAllGeoFence().size() == fences);
        return service;
    }

    /** Taps the row of the named fence in the list and starts the editor it asks for, loaded. */
    private LocationGeoFenceActivity openFence(LocationGeoFenceListActivity list, String name) throws Exception {
        // Each check scans the bound rows and keeps the last one whose name matches and still has
        // an adapter position, which leaves out rows the RecyclerView is removing.
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        View[] row = new View[1];
        waitUntil(() -> {
            for (int i = 0; i < rows.getChildCount(); i++) {
                View child = rows.getChildAt(i);
                if (name.equals(((TextView) child.findViewById(R.id.text1)).getText().toString())
                        && rows.getChildAdapterPosition(child) != RecyclerView.NO_POSITION) {
                    row[0] = child;
                }
            }
            return row[0] != null;
        });
        row[0].performClick();
        // The row's click starts the editor through an intent that Robolectric only records, so
        // the editor is built from that intent.
        LocationGeoFenceActivity editor = Robolectric.buildActivity(LocationGeoFenceActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // The editor counts as loaded once its name field shows the fence's name.
        waitUntil(() -> name.equals(((TextView) editor.findViewById(R.id.text1)).getText().toString()));
        return editor;
    }

    /**
     * Guardian side: in the card's fence list, school is renamed to home and widened and park is
     * deleted; once the task service has sent both, the child's phone holds only the changed fence
     * under school's server id.
     */
    @Test
    public void aFenceChangedAndOneDeletedInTheCardsListReachTheChild() throws Exception {
        becomePhone("parent", 1);
        long school = guardianFence("school", LAT, 1);
        // A second fence 0.02 degrees further north, with its own serial number.
        guardianFence("park", LAT + 0.02, 2);

        // The card's safe-zone button opens the list.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, MasterLocationFragment.newInstance(storedRelation())).commitNow();
        TextView zones = host.get().findViewById(R.id.button1);
        // The check is against the English label itself.
        assertEquals("Safe zones", zones.getText().toString());
        zones.performClick();
        // The click only records the intent; the list is built from it.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(LocationGeoFenceListActivity.class.getName(), opened.getComponent().getClassName());
        LocationGeoFenceListActivity list = Robolectric.buildActivity(LocationGeoFenceListActivity.class, opened).setup().get();
        // The consent the app's start asks for, accepted: the app's background tasks run only then.
        DeviceCheck.showCta(list, null);
        // Idles so the consent dialog is shown before its positive button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        LocationGeoFenceActivity editor = openFence(list, "school");
        ((EditText) editor.findViewById(R.id.text1)).setText("home");
        ((SeekBar) editor.findViewById(R.id.seekbar)).setProgress(900); // 1200 m
        // Saving finishes the editor.
        editor.findViewById(R.id.button1).performClick();
        waitUntil(editor::isFinishing);

        LocationGeoFenceActivity park = openFence(list, "park");
        // Opened as a stored fence: the edit title, and the delete menu.
        assertEquals(app.getString(R.string.fg_location_geofence_edit), park.getSupportActionBar().getTitle().toString());
        // The delete menu item asks for a confirmation dialog, accepted in the next line.
        shadowOf(park).clickMenuItem(R.id.menu_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(park::isFinishing);
        // The app's task service sends both; the deleted fence's row goes once the server has it.
        TaskService[] tasks = new TaskService[1];
        String stored = "SELECT COUNT(*) FROM `LocationGeoFence`";
        waitUntil(() -> (tasks[0] = Devices.deliver(tasks[0])) != null && bg(() -> DaoSupport.number(db, stored)) == 1);

        ServiceController<GeoFenceService> service = childWatching(1);
        // The pushes give the child only the changed fence.
        assertEquals(1, (long) bg(() -> DaoSupport.number(db, stored)));
        GeoFence watched = ((GeoFenceClient) field(service.get(), "geoFenceClient")).getAllGeoFence().get(0);
        assertEquals(String.valueOf(school), watched.getCustomId());
        // The new radius reached the child's watched fence, and its server id stayed that of
        // school.
        assertEquals(1200, watched.getRadius(), 0);
        assertEquals("home", bg(() -> db.getLocationGeoFenceDao().findByServerId(school).get(0).name));
        service.destroy();
    }

    /**
     * Guardian side with no fix stored: the page card shows the getting text, a location request
     * is pushed to the child, and after the app's time-out with no answer the card shows the
     * failure text.
     */
    @Test
    public void theGuardiansPageCardAsksForAFixAndSaysWhenNoneCameInTime() throws Exception {
        becomePhone("parent", 1);
        // Every computation scheduler becomes this test scheduler, so its timers move only through
        // advanceTimeBy or triggerActions; the finally block restores the default.
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        try {
            ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
            // The guardian's page of the child, with its timeline, location and health cards.
            host.get().getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, MasterEntryContentFragment.newInstance(storedRelation())).commitNow();
            shadowOf(Looper.getMainLooper()).idle();
            // The text of the location card inside the page.
            TextView text = host.get().findViewById(R.id.location_container).findViewById(R.id.text);
            clock.advanceTimeBy(100, TimeUnit.MILLISECONDS); // the map comes up
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(app.getString(R.string.fg_timeline_location_getting), text.getText().toString());

            // No fix on the phone: the child is asked for one.
            List<Integer> childPushes = new java.util.concurrent.CopyOnWriteArrayList<>();
            // Registers the child's push id, so pushes addressed to it are polled here.
            PushClient.register("child", (type, message) -> childPushes.add(type));
            // Each check polls on the worker thread first; the comparison only lets the poll run
            // before the list is searched.
            waitUntil(() -> bg(PushClient::pollNow) >= 0 && childPushes.contains(ServerStandIn.PUSH_LOCATION_REQUEST));

            // Advances the test clock by the app's time-out, read as seconds, so the wait for a
            // fix ends without one.
            clock.advanceTimeBy(app.getResources().getInteger(R.integer.fg_location_time_out), TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(app.getString(R.string.fg_timeline_location_getting_fail), text.getText().toString());
        } finally {
            RxJavaPlugins.setComputationSchedulerHandler(null);
        }
    }

    /**
     * The card draws the stored fence on its map, and after the screen is paused and resumed it
     * still shows it exactly once.
     */
    @Test
    public void theCardsFencesStayOnItsMapWhenTheScreenComesBack() throws Exception {
        becomePhone("parent", 1);
        guardianFence("school", LAT, 1);
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        try {
            ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
            MasterLocationFragment card = MasterLocationFragment.newInstance(storedRelation());
            host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, card).commitNow();
            clock.advanceTimeBy(100, TimeUnit.MILLISECONDS); // the map comes up
            // The fence is drawn once the map has come up.
            waitUntil(() -> fenceCircles(card) == 1);

            // The user leaves the screen and comes back: the map is set up again.
            host.pause().resume();
            // Runs the tasks due after the resume without moving the clock.
            clock.triggerActions();
            shadowOf(Looper.getMainLooper()).idle();
            // Exactly one circle: after the resume the fence is neither lost nor drawn twice.
            assertEquals(1, fenceCircles(card));
        } finally {
            RxJavaPlugins.setComputationSchedulerHandler(null);
        }
    }

    /** The fence circles (500 m) on the card's map. */
    private static long fenceCircles(MasterLocationFragment card) throws Exception {
        // Reads the map's private overlays list by reflection and counts circles of radius 500,
        // the radius guardianFence gives each fence; other overlays are left out.
        AMap map = ((MapView) card.getView().findViewById(R.id.map)).getMap();
        return ((List<?>) field(map, "overlays")).stream()
                .filter(overlay -> overlay instanceof Circle && ((Circle) overlay).getRadius() == 500).count();
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, not its superclasses, so the
        // field must be declared there.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
