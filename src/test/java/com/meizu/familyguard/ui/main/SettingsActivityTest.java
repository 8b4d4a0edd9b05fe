package com.meizu.familyguard.ui.main;

import static com.meizu.familyguard.ui.FamilyGuardActivityTest.idle;
import static com.meizu.familyguard.ui.FamilyGuardActivityTest.onIo;
import static com.meizu.familyguard.ui.FamilyGuardActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;

import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.stub.ServerStandIn;
import com.meizu.familyguard.ui.AboutWebViewActivity;
import com.meizu.familyguard.ui.FamilyGuardActivity;
import com.meizu.familyguard.ui.PrivacySettingsActivity;
import com.meizu.flyme.policy.sdk.DeviceCheck;
import com.meizu.flyme.policy.sdk.LimitApiService;
import com.meizu.sceneinfo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Settings and privacy, reached after the consent dialog: about/privacy open, log out and revoking consent sign out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private static final String PARENT = "13800000001";
    private Application app;
    private ServerStandIn server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = ServerStandIn.start(0);
        System.setProperty("fg.server", server.url());
        onIo(() -> FamilyGuardDatabase.getInstance().clearAllTables());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("fg.server");
    }

    @Test
    public void settingsOpenAboutAndPrivacy() {
        SettingsActivity settings = start(SettingsActivity.class);
        PreferenceFragmentCompat prefs = prefs(settings, "SettingPreferenceFragment");

        click(prefs, R.string.fg_about_key);
        assertEquals(AboutWebViewActivity.class.getName(), nextStarted(settings));
        click(prefs, R.string.fg_privacy_settings_key);
        assertEquals(PrivacySettingsActivity.class.getName(), nextStarted(settings));
    }

    @Test
    public void logOutSignsEveryAccountOut() {
        signedInParent();
        SettingsActivity settings = start(SettingsActivity.class);
        Button button = settings.findViewById(R.id.button);
        waitFor(() -> button.getText().toString().equals(settings.getString(R.string.fg_logout_account)));

        button.performClick();
        confirm();
        waitFor(() -> accountStatus() == -1);
    }

    @Test
    public void revokingConsentSignsOutAndBringsTheConsentBack() {
        signedInParent();
        PrivacySettingsActivity privacy = start(PrivacySettingsActivity.class);
        PreferenceFragmentCompat prefs = prefs(privacy, "PrivacySettingPreferenceFragment");

        click(prefs, R.string.fg_revoke_privacy_settings_key);
        confirm();
        waitFor(() -> accountStatus() == -1);
        assertFalse(DeviceCheck.isCtaPassed(app));
        assertTrue(privacy.isFinishing());
        // The task restarts at the privacy screen, with home shown over it.
        Intent home = shadowOf(privacy).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertEquals(PrivacySettingsActivity.class.getName(), nextStarted(privacy));

        // Without consent the privacy screen leads back to the consent dialog of the main screen.
        PrivacySettingsActivity again = Robolectric.buildActivity(PrivacySettingsActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(FamilyGuardActivity.class.getName(), nextStarted(again));
    }

    /** Consent given in its dialog, then the screen opened the way its menu entry opens it. */
    private <T extends Activity> T start(Class<T> screen) {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(FamilyGuardActivity.class, launch).setup();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        T activity = Robolectric.buildActivity(screen, new Intent(app, screen)).setup().get();
        idle();
        return activity;
    }

    /** A parent signed in on the server stand-in, with its account and user rows stored. */
    private void signedInParent() {
        LimitApiService api = LimitApiService.get();
        api.requestCode(PARENT).blockingFirst();
        List<String> sms = server.sentSms();
        Matcher code = Pattern.compile("sign-in code (\\d+)").matcher(sms.get(sms.size() - 1));
        assertTrue(code.find());
        api.loginBySms(PARENT, code.group(1)).blockingFirst();
        onIo(() -> {
            androidx.sqlite.db.SupportSQLiteDatabase db = FamilyGuardDatabase.getInstance().getOpenHelper().getWritableDatabase();
            db.execSQL("INSERT INTO User (role, phone, serverCode, code, states) VALUES (?, ?, ?, ?, ?)",
                    new Object[]{1, PARENT, 200, 200, 0});
            db.execSQL("INSERT INTO Account (type, status, phone, featureVersion) VALUES (?, ?, ?, ?)",
                    new Object[]{1, 1, PARENT, 3});
        });
    }

    private static int accountStatus() {
        int[] status = {0};
        onIo(() -> {
            try (android.database.Cursor c = FamilyGuardDatabase.getInstance()
                    .query("SELECT status FROM Account WHERE phone = ?", new Object[]{PARENT})) {
                status[0] = c.moveToFirst() ? c.getInt(0) : 0;
            }
        });
        return status[0];
    }

    private static PreferenceFragmentCompat prefs(FragmentActivity activity, String tag) {
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void click(PreferenceFragmentCompat prefs, int keyRes) {
        prefs.onPreferenceTreeClick(prefs.findPreference(prefs.getString(keyRes)));
        idle();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The last activity started. */
    private static String nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }
}
