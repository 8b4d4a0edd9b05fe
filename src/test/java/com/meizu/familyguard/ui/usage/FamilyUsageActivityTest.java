package com.meizu.familyguard.ui.usage;

import static com.meizu.familyguard.ui.usage.UsageActivityTest.assertFollows;
import static com.meizu.familyguard.ui.usage.UsageActivityTest.clickText;
import static com.meizu.familyguard.ui.usage.UsageActivityTest.texts;
import static com.meizu.familyguard.ui.limit.OwnPhoneLimitScreensTest.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.ui.limit.CategoryLimitActivity;
import com.meizu.familyguard.ui.limit.PackageLimitActivity;
import com.meizu.flyme.policy.sdk.AppContextHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w400dp-h4000dp")
public class FamilyUsageActivityTest {
    private final ExecutorService io = Executors.newSingleThreadExecutor();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        resetDatabase();
        io.submit(() -> ChildUsageRows.insert(FamilyGuardDatabase.getInstance())).get(10, TimeUnit.SECONDS);
    }

    @After
    public void tearDown() throws Exception {
        io.submit(() -> FamilyGuardDatabase.getInstance().close()).get(10, TimeUnit.SECONDS);
        resetDatabase();
        io.shutdownNow();
    }

    private static void resetDatabase() throws Exception {
        Field field = FamilyGuardDatabase.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    @Test
    public void childsSyncedUsageShowsByHourAndDayAndRowsOpenTheirLimitScreens() throws Exception {
        Intent open = new Intent(app, FamilyUsageActivity.class).putExtra("proxy", 1).putExtra("relationId", ChildUsageRows.RELATION);
        FamilyUsageActivity screen = Robolectric.buildActivity(FamilyUsageActivity.class, open).setup().get();
        RecyclerView list = screen.listView;
        until(() -> texts(list).contains("Reader"));
        assertFollows(texts(list), "Screen time", "40min", "Longest: 30min");
        assertFollows(texts(list), "Most used categories", "Games & video", "25min", "Social", "10min", "News", "4min");
        assertFollows(texts(list), "Most used apps", "Game", "30min", "Reader", "10min");

        clickText(list, "Reader");
        Intent app = shadowOf(screen).getNextStartedActivity();
        assertEquals(PackageLimitActivity.class.getName(), app.getComponent().getClassName());
        assertEquals(ChildUsageRows.READER, app.getExtras().getString("packageName"));
        assertEquals(ChildUsageRows.RELATION, app.getExtras().getLong("relationId"));
        clickText(list, "Social");
        Intent category = shadowOf(screen).getNextStartedActivity();
        assertEquals(CategoryLimitActivity.class.getName(), category.getComponent().getClassName());
        assertEquals(106, category.getExtras().getInt("categoryId"));
        assertEquals(1, category.getExtras().getInt("proxy"));

        clickText(screen.findViewById(android.R.id.content), "Last 7 days");
        until(() -> texts(list).contains("Longest in one day: 40min") && texts(list).contains("Reader"));
        assertFollows(texts(list), "Screen time", "1h", "Daily average 9min", "Longest in one day: 40min");
        assertFollows(texts(list), "Most used apps", "Game", "45min", "Reader", "15min");
    }

    @Test
    public void syncedLimitsMarkTheirAppAndCategoryRows() throws Exception {
        io.submit(() -> {
            androidx.sqlite.db.SupportSQLiteDatabase sql = FamilyGuardDatabase.getInstance().getOpenHelper().getWritableDatabase();
            sql.execSQL("INSERT INTO PackageLimitCache (packageLimitId, packageName, workdayLimit, offDayLimit, notifyOnly, state, enable,"
                    + " interval, lastHandleTime, relationId, version) VALUES (1, ?, 3600000, 3600000, 0, 0, 1, 1, 0, ?, 1)",
                    new Object[]{ChildUsageRows.READER, ChildUsageRows.RELATION});
            sql.execSQL("INSERT INTO CategoryLimitCache (categoryLimitId, categoryId, workdayLimit, offDayLimit, enable, notifyOnly, state,"
                    + " interval, lastHandleTime, relationId, version) VALUES (1, 103, 0, 0, 1, 0, 0, 1, 0, ?, 1)",
                    new Object[]{ChildUsageRows.RELATION});
            // A period limit that is off marks nothing.
            sql.execSQL("INSERT INTO PeriodLimitCache (periodLimitId, type, packageName, categoryId, notifyOnly, enable, remoteVersion,"
                    + " relationId) VALUES (1, 0, ?, -1, 0, 0, 1, ?)", new Object[]{ChildUsageRows.GAME, ChildUsageRows.RELATION});
        }).get(10, TimeUnit.SECONDS);
        Intent open = new Intent(app, FamilyUsageActivity.class).putExtra("proxy", 1).putExtra("relationId", ChildUsageRows.RELATION);
        FamilyUsageActivity screen = Robolectric.buildActivity(FamilyUsageActivity.class, open).setup().get();
        until(() -> texts(screen.listView).contains("Reader"));

        assertFollows(texts(screen.listView), "Games & video", "25min", "Social", "10min", "News", "Blocked all day", "4min",
                "Game", "30min", "Reader", "Limited", "10min");
    }
}
