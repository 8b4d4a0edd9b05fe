/*
 * Drives the fence editor and the POI search screen under Robolectric against a new
 * FamilyGuardDatabase, and checks GeoFenceNameAllocator directly. Seeding and reading back go
 * through a single-thread executor, with a user, a relation keyed 5 and one last location. Each
 * test then builds its activity and acts on its views through synthetic touches, clicks and a
 * delivered activity result. It asserts only after polling with waitUntil or draining the main
 * looper. setUp clears the database singleton before creating it, and tearDown closes it on the
 * worker and clears it again, so each test starts from an empty store.
 */
package com.meizu.familyguard.ui.location;

import static com.meizu.familyguard.ui.location.LocationFlowTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.MapsInitializer;
import com.amap.api.services.core.LocalPlaces;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.ServiceSettings;
import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.LocationContent;
import com.meizu.familyguard.db.entity.LocationGeoFence;
import com.meizu.familyguard.db.entity.Relation;
import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.familyguard.db.entity.User;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The guardian's fence editor: a new fence starts at the child's last fix, a map tap moves it and
 * reverse geocoding names the place, a POI picked in the search fills the name, the radius slider
 * spans 300 to 2000 m, and saving stores the fence; the fence list numbers new fences 1 to 5.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationGeoFenceActivityTest {
    /**
     * Single worker for the test's own database calls made through bg; tearDown stops it with
     * shutdownNow.
     */
    private final ExecutorService io = Executors.newSingleThreadExecutor();
    private Application app;
    private FamilyGuardDatabase db;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The context holder is initialised and the singleton cleared before getInstance below, so
        // the database it returns is one this test created.
        AppContextHolder.init(app);
        resetDatabase();
        db = FamilyGuardDatabase.getInstance();
        // The map and search SDKs get privacy agreement here, before any test builds an activity
        // that uses them.
        MapsInitializer.updatePrivacyAgree(app, true);
        MapsInitializer.updatePrivacyShow(app, true, true);
        ServiceSettings.updatePrivacyAgree(app, true);
    }

    @After
    public void tearDown() throws Exception {
        // Closing runs on the worker like every other database call and waits at most 10 s.
        bg(() -> {
            db.close();
            return null;
        });
        // Clearing after close keeps the next test's getInstance from handing back the closed
        // database.
        resetDatabase();
        io.shutdownNow();
    }

    /**
     * Sets the private static field instance of FamilyGuardDatabase to null by reflection; if that
     * field is renamed, getDeclaredField throws NoSuchFieldException and setUp fails.
     */
    private static void resetDatabase() throws Exception {
        Field field = FamilyGuardDatabase.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Submits call to the worker and blocks on it; a thrown exception comes back as
     * ExecutionException and a call over 10 s as TimeoutException, and either one fails the test.
     */
    private <T> T bg(Callable<T> call) throws Exception {
        return io.submit(call).get(10, TimeUnit.SECONDS);
    }

    /** A guardian's linked relation with the child's last fix. */
    private RelationUser guardianWithChildAt(double latitude, double longitude) throws Exception {
        // Insert order matters: the user row supplies the relation's userId, and the location row
        // points at the relation through relationId 5, the same key getRelationUser reads back.
        return bg(() -> {
            User user = new User();
            user.role = 1;
            user.phone = "13800000001";
            Relation relation = new Relation();
            // Key 5 is also what the first test uses to look up the saved fence.
            relation.recordId = 5L;
            relation.userId = db.getUserDao().insertUser(user);
            relation.phone = "13800000002";
            relation.status = 1;
            db.getRelationDao().insertAll(Collections.singletonList(relation));
            LocationContent fix = new LocationContent();
            fix.relationId = 5L;
            fix.latitude = latitude;
            fix.longitude = longitude;
            fix.address = "last fix";
            fix.timestamp = System.currentTimeMillis();
            db.getLocationContentDao().insertAll(Collections.singletonList(fix));
            return db.getRelationDao().getRelationUser(5L);
        });
    }

    /**
     * A down at now and an up 50 ms later at the same point, dispatched straight to the view so
     * its own touch handling sees a tap.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Reads a TextView's current text by id; the cast fails if the id names another kind of view.
     */
    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void tapPoiRadiusAndSaveFillTheNewFence() throws Exception {
        RelationUser user = guardianWithChildAt(39.9030, 116.3970);
        // The last argument, 2, is the serial number the saved fence is expected to carry at the
        // end of this test.
        LocationGeoFenceActivity editor = Robolectric.buildActivity(LocationGeoFenceActivity.class,
                LocationGeoFenceActivity.createIntent(app, user, 0, 2)).setup().get();
        // The editor fills the address from the stored location asynchronously, so the test polls
        // for it; the radius label starts at 1000 m.
        waitUntil(() -> "last fix".equals(text(editor, R.id.text2)));
        assertEquals(app.getString(R.string.fg_location_geofence_meter, 1000), text(editor, R.id.text3));

        // A tap names the tapped point through reverse geocoding (the district of the nearest place).
        View map = editor.findViewById(R.id.map);
        // Taps the centre of the map view.
        tap(map, map.getWidth() / 2f, map.getHeight() / 2f);
        waitUntil(() -> text(editor, R.id.text2).startsWith("北京市东城区"));

        // The POI picked in the search screen comes back in key_data and fills the empty name.
        PoiItem poi = LocalPlaces.search("故宫").get(0);
        // The address row starts LocationPoiActivity for a result; receiveResult then delivers the
        // chosen POI as if that screen had returned it.
        editor.findViewById(R.id.text2_container).performClick();
        Intent search = shadowOf(editor).getNextStartedActivity();
        assertEquals(LocationPoiActivity.class.getName(), search.getComponent().getClassName());
        shadowOf(editor).receiveResult(search, Activity.RESULT_OK,
                new Intent().putExtra("key_data", poi));
        // Draining the main looper lets the result handler run before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(poi.getTitle(), text(editor, R.id.text1));
        // The address becomes a fixed area prefix followed by the POI title.
        assertEquals("北京市北京市东城区" + poi.getTitle(), text(editor, R.id.text2));

        SeekBar radius = editor.findViewById(R.id.seekbar);
        // Progress 0 maps to the 300 m minimum and getMax() to 2000 m; the label is checked right
        // after each setProgress, with no draining.
        radius.setProgress(0);
        assertEquals(app.getString(R.string.fg_location_geofence_meter, 300), text(editor, R.id.text3));
        radius.setProgress(radius.getMax());
        assertEquals(app.getString(R.string.fg_location_geofence_meter, 2000), text(editor, R.id.text3));

        // Saving finishes the editor, and only after that is the fence read from the database.
        editor.findViewById(R.id.button1).performClick();
        waitUntil(editor::isFinishing);
        LocationGeoFence saved = bg(() -> db.getLocationGeoFenceDao().findByRelationIds(Collections.singleton(5L)).get(0));
        assertEquals(2000, saved.radius);
        assertEquals(poi.getTitle(), saved.name);
        assertEquals(2, saved.serialNumber);
        assertEquals(poi.getLatLonPoint().getLatitude(), saved.latitude, 0);
        // serverId stays 0 on a fence saved by the editor.
        assertEquals(0, saved.serverId);
    }

    @Test
    public void aNameTypedBeforeTheFirstPointIsKept() throws Exception {
        RelationUser user = guardianWithChildAt(39.9030, 116.3970);
        // No fix of the child is known yet.
        bg(() -> {
            // Raw SQL empties the location table after the relation exists, so the editor opens
            // with no known position.
            db.getOpenHelper().getWritableDatabase().execSQL("DELETE FROM LocationContent");
            return null;
        });
        LocationGeoFenceActivity editor = Robolectric.buildActivity(LocationGeoFenceActivity.class,
                LocationGeoFenceActivity.createIntent(app, user, 0, 2)).setup().get();
        ((TextView) editor.findViewById(R.id.text1)).setText("School");
        View map = editor.findViewById(R.id.map);
        // This tap sets the first point; the name entered before it must still be there
        // afterwards.
        tap(map, map.getWidth() / 2f, map.getHeight() / 2f);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("School", text(editor, R.id.text1));
    }

    @Test
    public void clearingTheSearchBeforeItsResultLeavesTheListEmpty() {
        // Built with no extras; the search field and its clear icon live in the window's decor
        // view.
        LocationPoiActivity search = Robolectric.buildActivity(LocationPoiActivity.class).setup().get();
        View window = search.getWindow().getDecorView();
        ((TextView) window.findViewById(R.id.mc_search_edit)).setText("故宫");
        // The user clears the field before the search has answered.
        window.findViewById(R.id.mc_search_icon_input_clear).performClick();
        // After the posted work runs, the list must hold no items and the empty view must be
        // visible.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((RecyclerView) search.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, search.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void fenceNumbersAreTheLowestFreeOfOneToFive() {
        GeoFenceNameAllocator allocator = new GeoFenceNameAllocator();
        List<LocationGeoFence> fences = new ArrayList<>();
        // With no fences, 1 is the lowest free number.
        allocator.refresh(fences);
        assertEquals(1, allocator.getNextIndex());
        // With 1, 2 and 4 taken, the lowest free number is 3.
        for (int serial : new int[] {1, 2, 4}) {
            LocationGeoFence fence = new LocationGeoFence();
            fence.serialNumber = serial;
            fences.add(fence);
        }
        allocator.refresh(fences);
        assertEquals(3, allocator.getNextIndex());
        // Adding 3 and 5 fills all five numbers, so none is left, and getIndexName(6) gives null
        // for a number past the range.
        for (int serial : new int[] {3, 5}) {
            LocationGeoFence fence = new LocationGeoFence();
            fence.serialNumber = serial;
            fences.add(fence);
        }
        allocator.refresh(fences);
        assertFalse(allocator.hasNextIndex());
        assertEquals(null, GeoFenceNameAllocator.getIndexName(6));
    }
}
