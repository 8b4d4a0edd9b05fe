/*
 * Drives GeoFenceService inside Robolectric against a real FamilyGuardDatabase. Each test stores a
 * relation and its fences on a background executor, creates the service and waits until it has
 * registered a location listener. It then feeds GPS fixes through the shadow LocationManager and
 * polls the LocationGeoFenceState table for the recorded state. The database singleton is cleared
 * by reflection before and after each test, so every test opens its own instance, and the service
 * is destroyed before that instance is closed.
 */
package com.meizu.familyguard.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.amap.api.maps.MapsInitializer;
import com.amap.api.services.core.ServiceSettings;
import com.meizu.familyguard.db.DaoSupport;
import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.LocationGeoFence;
import com.meizu.familyguard.db.entity.Relation;
import com.meizu.familyguard.db.entity.User;
import com.meizu.flyme.policy.sdk.AppContextHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

// The child's side: fences of the bound relation go to the AMap geofence client, and the device's
// position crossing one is recorded as 93 (in) / 94 (out).
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GeoFenceServiceTest {
    /**
     * Centre of every fence here. One thousandth of a degree of latitude is about 111 m, so LAT +
     * 0.001 lies inside the 500 m radius, LAT + 0.01 (about 1.1 km) lies outside it, and LAT +
     * 0.05 is about 5.5 km away.
     */
    private static final double LAT = 39.9037;
    private static final double LNG = 116.3978;

    /**
     * A single thread, so database calls from the test run one at a time and in the order they
     * were submitted.
     */
    private final ExecutorService io = Executors.newSingleThreadExecutor();
    private Application app;
    private FamilyGuardDatabase db;
    private ServiceController<GeoFenceService> service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        // Clears any singleton left by an earlier test, so getInstance below opens a new database.
        resetDatabase();
        db = FamilyGuardDatabase.getInstance();
        // FamilyGuardApp.initAMapPrivacy makes these calls once the user has agreed; FamilyGuardApp
        // is not in the build yet.
        MapsInitializer.updatePrivacyAgree(app, true);
        MapsInitializer.updatePrivacyShow(app, true, true);
        ServiceSettings.updatePrivacyAgree(app, true);
        // Without this permission the service could not register for location updates, and
        // waitForFenceWatch would time out.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() throws Exception {
        // Null when a test failed before startService. The service goes first so it stops watching
        // before its database is closed.
        if (service != null) {
            service.destroy();
        }
        bg(() -> {
            db.close();
            return null;
        });
        // Clearing the field keeps the next test from getting the closed instance. The executor is
        // shut down only after that, since bg still needs it.
        resetDatabase();
        io.shutdownNow();
    }

    private static void resetDatabase() throws Exception {
        // Writes null into the private static field through reflection; a renamed field makes this
        // throw NoSuchFieldException.
        Field field = FamilyGuardDatabase.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Room refuses queries on the main thread, which is the test thread here. */
    private <T> T bg(Callable<T> call) throws Exception {
        // Waits at most 10 seconds. A slow query ends in TimeoutException, and a failing one in
        // ExecutionException wrapping its cause.
        return io.submit(call).get(10, TimeUnit.SECONDS);
    }

    private void addChildWithFence(long relationId, long serverId) throws Exception {
        // The user's generated id becomes the relation's userId. The fence's relationId equals the
        // relation's recordId, which ties the fence to this relation.
        bg(() -> {
            User user = new User();
            user.role = 0;
            user.phone = "13500000000";
            Relation relation = new Relation();
            relation.recordId = relationId;
            relation.userId = db.getUserDao().insertUser(user);
            relation.phone = "13900000000";
            db.getRelationDao().insertAll(Collections.singletonList(relation));
            LocationGeoFence fence = new LocationGeoFence();
            fence.serverId = serverId;
            fence.relationId = relationId;
            fence.name = "school";
            fence.latitude = LAT;
            fence.longitude = LNG;
            fence.radius = 500;
            fence.enable = true;
            return db.getLocationGeoFenceDao().insert(fence);
        });
    }

    private void startService() {
        service = Robolectric.buildService(GeoFenceService.class).create();
    }

    private LocationManager locationManager() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    private void moveDevice(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        // Delivers the fix to every listener the service registered. Idling the main looper then
        // runs whatever the callback posted there.
        shadowOf(locationManager()).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last event recorded for the fence, or -1 when it has none. */
    private long fenceState(long serverId) throws Exception {
        // Takes the largest state among the fence's rows, not the newest, so after 93 and then 94
        // it reads 94. IFNULL turns an empty result into -1.
        return bg(() -> DaoSupport.number(db,
                "SELECT IFNULL(MAX(`state`), -1) FROM `LocationGeoFenceState` WHERE `id` = ?", serverId));
    }

    private void waitUntil(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for up to 10 seconds, idling the main looper each round so callbacks
        // the service posted run before the next check.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private void waitForFenceWatch() throws Exception {
        // A registered listener shows the service has begun watching; a fix sent before that would
        // go unseen.
        waitUntil(() -> !shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void aChildCrossingItsFenceRecordsEnterThenLeave() throws Exception {
        addChildWithFence(7L, 31L);
        startService();
        waitForFenceWatch();

        moveDevice(LAT + 0.001, LNG); // about 110 m from the centre
        waitUntil(() -> fenceState(31L) == 93);

        moveDevice(LAT + 0.01, LNG); // about 1.1 km away
        waitUntil(() -> fenceState(31L) == 94);
    }

    @Test
    public void aDisabledFenceIsDroppedWithItsStateAndNoLongerFires() throws Exception {
        addChildWithFence(7L, 31L);
        startService();
        waitForFenceWatch();
        moveDevice(LAT, LNG);
        waitUntil(() -> fenceState(31L) == 93);

        // Changes the row directly and leaves the service to notice the change on its own.
        bg(() -> DaoSupport.update(db, "UPDATE `LocationGeoFence` SET `enable` = 0 WHERE `serverId` = ?", 31L));
        // The service is expected to drop the fence's state rows and then, with no fence left, its
        // location listener.
        waitUntil(() -> fenceState(31L) == -1);
        waitUntil(() -> shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());

        moveDevice(LAT + 0.01, LNG);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, fenceState(31L));
    }

    @Test
    public void onlyTheBoundRelationsFencesAreWatched() throws Exception {
        addChildWithFence(7L, 31L);
        bg(() -> {
            LocationGeoFence other = new LocationGeoFence();
            other.serverId = 32L;
            // Relation 8 has no Relation row, so only relation 7 is bound.
            other.relationId = 8L;
            other.name = "park";
            other.latitude = LAT + 0.05;
            other.longitude = LNG;
            other.radius = 500;
            other.enable = true;
            return db.getLocationGeoFenceDao().insert(other);
        });
        startService();
        waitForFenceWatch();

        // The first fix is inside fence 32 and 5.5 km from fence 31; the second is at fence 31's
        // centre. Waiting for 31 to reach 93 shows both fixes were handled, so the -1 for fence 32
        // means something.
        moveDevice(LAT + 0.05, LNG); // inside the other relation's fence
        moveDevice(LAT, LNG);
        waitUntil(() -> fenceState(31L) == 93);
        assertEquals(-1, fenceState(32L));
    }
}
