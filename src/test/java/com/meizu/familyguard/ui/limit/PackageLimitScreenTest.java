package com.meizu.familyguard.ui.limit;

import static com.meizu.digitalwellbeing.server.DwHarness.GAME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.preference.TwoStatePreference;

import com.meizu.digitalwellbeing.server.DigitalWellbeingService;
import com.meizu.digitalwellbeing.server.DwHarness;
import com.meizu.digitalwellbeing.server.data.PackageLimitInfo;
import com.meizu.sceneinfo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PackageLimitScreenTest {
    private DwHarness dw;

    private ActivityController<PackageLimitActivity> open() throws Exception {
        ActivityController<PackageLimitActivity> c = Robolectric.buildActivity(PackageLimitActivity.class,
                PackageLimitActivity.createIntent(dw.app, 0, GAME, "Game")).setup();
        until(() -> fragment(c).viewModel.getPeriodList().getValue() != null);
        return c;
    }

    private static BaseLimitFragment fragment(ActivityController<? extends android.app.Activity> c) {
        return (BaseLimitFragment) ((androidx.fragment.app.FragmentActivity) c.get()).getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
    }

    private static Preference pref(ActivityController<? extends android.app.Activity> c, int key) {
        return fragment(c).findPreference(c.get().getString(key));
    }

    private void until(Callable<Boolean> check) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (check.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private static ListView listIn(android.view.View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = listIn(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void pick(Preference list, int index) {
        list.performClick();
        ListView items = listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        items.performItemClick(null, index, index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aLimitSetOnTheScreenIsStoredByTheServiceAndShownAgain() throws Exception {
        dw = new DwHarness().install(GAME, "Game").acceptConsent().bind();
        Intent bindIntent = new Intent("com.meizu.digitalwellbeing.dws").setPackage(dw.app.getPackageName());
        shadowOf(dw.app).setComponentNameAndServiceForBindServiceForIntent(bindIntent,
                new ComponentName(dw.app, DigitalWellbeingService.class), dw.controller.get().onBind(bindIntent));

        ActivityController<PackageLimitActivity> screen = open();
        pref(screen, R.string.us_limit_enable_key).performClick();
        pick(pref(screen, R.string.us_work_day_limit_key), 3);
        pick(pref(screen, R.string.us_off_day_limit_key), 4);
        pick(pref(screen, R.string.us_limit_over_key), 1);
        screen.pause().stop().destroy();

        until(() -> {
            PackageLimitInfo info = dw.call(() -> dw.binder.getLimitedPackageInfo(true, GAME));
            return info != null && info.getWorkdayLimit() == 3_600_000L;
        });
        PackageLimitInfo info = dw.call(() -> dw.binder.getLimitedPackageInfo(true, GAME));
        assertEquals(7_200_000L, info.getOffDayLimit());
        assertTrue(info.isEnable());
        assertTrue(info.isNotifyOnly());

        PreferenceManager.getDefaultSharedPreferences(dw.app).edit().clear().commit();
        ActivityController<PackageLimitActivity> again = open();
        // Shown from what the service holds (the preferences' own store was cleared).
        until(() -> "1h".contentEquals(pref(again, R.string.us_work_day_limit_key).getSummary()));
        assertEquals("2h", pref(again, R.string.us_off_day_limit_key).getSummary().toString());
        assertTrue(((TwoStatePreference) pref(again, R.string.us_limit_enable_key)).isChecked());
        assertEquals("1", ((ListPreference) pref(again, R.string.us_limit_over_key)).getValue());
    }
}
