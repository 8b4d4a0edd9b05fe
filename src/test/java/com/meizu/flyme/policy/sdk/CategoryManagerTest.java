/*
 * Tests CategoryManager's filing of launcher apps into categories against a local ServerStandIn
 * whose URL is put in the fg.server system property. setUp clears the static instance field of
 * three singletons by reflection so they are built anew for this application and server, installs
 * a game app and a system chat app with launcher entries, and registers a listener that logs every
 * change as "before" or "after", the type and the package list. Server state is set over HTTP by
 * admin, and manager calls run through onWorker on one worker thread. Tests cover filing from the
 * server, fallback when it is unreachable with a later retry, the cache used without it, removal,
 * and a removal made from inside a listener while another app is filed.
 */
package com.meizu.flyme.policy.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;

import com.meizu.digitalwellbeing.DigitalWellbeingDatabaseHolder;
import com.meizu.digitalwellbeing.server.data.Category;
import com.meizu.digitalwellbeing.server.net.category.CategoryRepository;
import com.meizu.digitalwellbeing.utils.PackageUtils;
import com.meizu.familyguard.stub.ServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** Filing launcher apps into categories: server, cache, fallback, and what listeners hear. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CategoryManagerTest {

    private static final String GAME = "com.example.game";
    private static final String CHAT = "com.example.chat";
    private static final String NEWS = "com.example.news";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One thread, so manager calls made through onWorker run one at a time in the order submitted.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Filled by the listener registered in setUp, one entry per changed category per callback.
     */
    private final List<String> heard = new ArrayList<>();
    private ServerStandIn server;
    private CategoryManager categories;

    @Before
    public void setUp() throws Exception {
        // Each class keeps a static field named instance; setting it to null makes the next
        // getInstance build a new one.
        for (Class<?> c : new Class<?>[]{DigitalWellbeingDatabaseHolder.class, PackageUtils.class, CategoryRepository.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        AppContextHolder.init(app);
        server = ServerStandIn.start(0);
        System.setProperty("fg.server", server.url());
        install(GAME, false);
        // CHAT is installed as a system app; the tests expect it filed under 9999.
        install(CHAT, true);
        // Called after both installs so the package list is asked for once both apps exist.
        PackageUtils.getInstance(app).requestPackages();
        categories = new CategoryManager(app);
        categories.addCategoryChangeListener(new CategoryManager.CategoryChangeListener() {
            @Override
            public void onBeforeCategoryChanged(List<Category> changed) {
                for (Category c : changed) heard.add("before " + c.getType() + " " + c.getPackages());
            }

            @Override
            public void onAfterCategoryChanged(List<Category> changed) {
                for (Category c : changed) heard.add("after " + c.getType() + " " + c.getPackages());
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        System.clearProperty("fg.server");
        CategoryRepositoryReset.reset(); // built on this test's server
    }

    @Test
    public void serverFilesAppsAndListenersHearBeforeAndAfter() throws Exception {
        admin("{\"pkg\":\"" + GAME + "\",\"cateId\":204}");
        onWorker(() -> { categories.reload(true); return null; });

        assertEquals(204, categories.getCategoryOfPackage(GAME).getType());
        assertEquals(9999, categories.getCategoryOfPackage(CHAT).getType());
        // The before callback sees 204 still empty and the after callback sees GAME in it.
        assertTrue(heard.toString(), heard.contains("before 204 []"));
        assertTrue(heard.toString(), heard.contains("after 204 [" + GAME + "]"));
    }

    @Test
    public void unreachableServerFallsBackAndIsAskedAgainLater() throws Exception {
        // Stopping the server first makes the first load fail, after which GAME gets the fallback
        // 9023.
        server.stop();
        onWorker(() -> { categories.reload(false); return null; });
        assertEquals(9023, categories.getCategoryOfPackage(GAME).getType());

        server = ServerStandIn.start(0);
        System.setProperty("fg.server", server.url());
        // The repository is cleared so it is built again on the new URL.
        CategoryRepositoryReset.reset();
        admin("{\"pkg\":\"" + GAME + "\",\"cateId\":338}");
        // A second load on the same manager reaches the server, so the fallback 9023 was not kept
        // as final and GAME becomes 338.
        onWorker(() -> { categories.reload(false); return null; });
        assertEquals(338, categories.getCategoryOfPackage(GAME).getType());
    }

    @Test
    public void cachedCategoryIsUsedWithoutTheServerAndRemovalEmptiesIt() throws Exception {
        admin("{\"pkg\":\"" + GAME + "\",\"cateId\":204}");
        onWorker(() -> { categories.reload(true); return null; });
        // With the server gone, a new manager still gets 204 from what the first load stored.
        server.stop();
        CategoryManager fresh = new CategoryManager(app);
        onWorker(() -> { fresh.reload(false); return null; });
        assertEquals(204, fresh.getCategoryOfPackage(GAME).getType());

        // Removal clears both the lookup by package and the package list of category 204.
        onWorker(() -> { categories.onPackageRemoved(GAME); return null; });
        assertNull(categories.getCategoryOfPackage(GAME));
        assertTrue(categories.getCategory(204).getPackages().isEmpty());
    }

    @Test
    public void aPackageRemovedWhileAnotherIsFiledStaysRemoved() throws Exception {
        onWorker(() -> { categories.reload(false); return null; });
        assertEquals(9999, categories.getCategoryOfPackage(CHAT).getType());
        // NEWS is installed after the load, so it is filed only by the resolve call below.
        install(NEWS, false);
        // While the new app's filing is announced, the chat app is removed on another thread.
        ExecutorService other = Executors.newSingleThreadExecutor();
        categories.addCategoryChangeListener(new CategoryManager.CategoryChangeListener() {
            // Set on the first callback so the removal runs only once however many before
            // callbacks follow.
            private boolean removed;

            @Override
            public void onBeforeCategoryChanged(List<Category> changed) {
                if (removed) return;
                removed = true;
                try {
                    // The worker thread waits inside the callback for the removal on another
                    // thread; if that removal had to wait for the worker, this times out after
                    // five seconds and fails the test.
                    other.submit(() -> categories.onPackageRemoved(CHAT)).get(5, TimeUnit.SECONDS);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }

            @Override
            public void onAfterCategoryChanged(List<Category> changed) {
            }
        });
        onWorker(() -> categories.resolveCategoryOfPackage(NEWS));

        assertEquals(9023, categories.getCategoryOfPackage(NEWS).getType());
        assertNull(categories.getCategoryOfPackage(CHAT));
        // The removal made mid-filing holds: CHAT stays unfiled and 9999 stays empty after the
        // NEWS filing ends.
        assertTrue(categories.getCategory(9999).getPackages().isEmpty());
    }

    /**
     * Registers both a package and a MAIN/LAUNCHER activity for it; system sets FLAG_SYSTEM in the
     * shared ApplicationInfo.
     */
    private void install(String pkg, boolean system) {
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = pkg;
        ai.enabled = true;
        ai.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = ai;
        shadowOf(app.getPackageManager()).installPackage(pi);
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = pkg + ".Main";
        ri.activityInfo.applicationInfo = ai;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), ri);
    }

    /** Gives the server stand-in its state. */
    private void admin(String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "admin/category").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }

    /** The manager works on the service's worker thread, where the database may be used. */
    private <T> T onWorker(Callable<T> call) throws Exception {
        // A failure on the worker comes back wrapped in ExecutionException; more than 20 seconds
        // throws TimeoutException.
        return worker.submit(call).get(20, TimeUnit.SECONDS);
    }

    /**
     * Used in tearDown and after a mid-test server restart, so the next repository is built on the
     * current server.
     */
    private static final class CategoryRepositoryReset {
        static void reset() throws Exception {
            Field f = CategoryRepository.class.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }
}
