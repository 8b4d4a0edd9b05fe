package com.meizu.familyguard.ui.main;

import static com.meizu.familyguard.ui.usage.ChildUsageRows.RELATION;
import static com.meizu.familyguard.ui.limit.OwnPhoneLimitScreensTest.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.familyguard.ui.usage.ChildUsageRows;
import com.meizu.familyguard.ui.usage.FamilyUsageActivity;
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
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The health card on the parent's page of a linked child, from the child's usage the sync left in
 * the caches.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MasterHealthFragmentTest {
    private final ExecutorService io = Executors.newSingleThreadExecutor();
    private AppCompatActivity host;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        resetDatabase();
        RelationUser child = io.submit(() -> {
            ChildUsageRows.insert(FamilyGuardDatabase.getInstance());
            return FamilyGuardDatabase.getInstance().getBlackListUploadDao().getRelationUser(RELATION);
        }).get(10, TimeUnit.SECONDS);
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, MasterEntryContentFragment.newInstance(child)).commitNow();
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
    public void cardShowsTodaysUsageBatteryPickupsTopCategoriesAndManageOpensTheUsageScreen() throws Exception {
        until(() -> "40 min".equals(text(R.id.usage_time)) && legend().size() == 4);
        assertEquals("76 %", text(R.id.remaining_battery));
        assertEquals("23 times", text(R.id.pickup_times));
        // Top three categories of today, the rest summed.
        assertEquals(List.of("Games & video", "Social", "News", "Other"), legend());
        TextView manage = card().findViewById(R.id.button1);
        until(() -> host.getString(R.string.fg_master_health_manage).contentEquals(manage.getText()));

        manage.performClick();
        Intent usage = shadowOf(host).getNextStartedActivity();
        assertEquals(FamilyUsageActivity.class.getName(), usage.getComponent().getClassName());
        assertEquals(1, usage.getIntExtra("proxy", 0));
        assertEquals(RELATION, usage.getLongExtra("relationId", 0));
    }

    /** The health card among the cards of the child's page. */
    private View card() {
        Fragment page = host.getSupportFragmentManager().findFragmentById(android.R.id.content);
        return page.getChildFragmentManager().findFragmentByTag("MasterHealthFragment").getView();
    }

    private String text(int id) {
        return ((TextView) card().findViewById(id)).getText().toString();
    }

    private List<String> legend() {
        ViewGroup legend = card().findViewById(R.id.us_summary_explain_container);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < legend.getChildCount(); i++) {
            names.add(((TextView) legend.getChildAt(i).findViewById(R.id.explain_item_text)).getText().toString());
        }
        return names;
    }
}
