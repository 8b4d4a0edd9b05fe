/*
 * Runs the settings and privacy screens on the device that Devices sets up as the parent, opening
 * each activity directly and driving its preference fragment by key. signedInGuardian goes through
 * the login screen with a code read from the server's SMS. guardianStatus reads the guardian's
 * account row through Devices.onIo, and sign-out is taken as that status reaching -1. Clicks and
 * dialog confirmations each drain pending UI work with idle, and background outcomes are awaited
 * with devices.waitFor. Started activities are checked through Robolectric's record of started
 * intents, where each read consumes the next one.
 */
package com.meizu.familyguard.ui.main;

import static com.meizu.familyguard.ui.relation.Devices.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;

import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.Account;
import com.meizu.familyguard.login.LoginActivity;
import com.meizu.familyguard.ui.AboutWebViewActivity;
import com.meizu.familyguard.ui.FamilyGuardActivity;
import com.meizu.familyguard.ui.PrivacySettingsActivity;
import com.meizu.familyguard.ui.relation.Devices;
import com.meizu.flyme.policy.sdk.DeviceCheck;
import com.meizu.sceneinfo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Settings and privacy, reached after the consent dialog: about/privacy open, a guardian signed in from the app logs out, and revoking consent signs it out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private static final String PARENT = Devices.PARENT;
    private Devices devices;
    private Application app;

    @Before
    public void setUp() throws Exception {
        devices = new Devices();
        devices.parent();
        // app is the application of the device Devices prepared.
        app = devices.app;
    }

    @After
    public void tearDown() {
        devices.close();
    }

    @Test
    public void settingsOpenAboutAndPrivacy() {
        // The main screen is launched before settings is opened.
        devices.launch();
        SettingsActivity settings = open(SettingsActivity.class);
        PreferenceFragmentCompat prefs = prefs(settings, "SettingPreferenceFragment");

        // Each check consumes the next started intent, so the two asserts see the about screen and
        // then the privacy screen.
        click(prefs, R.string.fg_about_key);
        assertEquals(AboutWebViewActivity.class.getName(), nextStarted(settings));
        click(prefs, R.string.fg_privacy_settings_key);
        assertEquals(PrivacySettingsActivity.class.getName(), nextStarted(settings));
    }

    @Test
    public void aGuardianLogsOut() {
        signedInGuardian();
        SettingsActivity settings = open(SettingsActivity.class);
        Button button = settings.findViewById(R.id.button);
        // The test waits until the button is visible and carries the logout label before clicking
        // it.
        devices.waitFor(() -> button.getVisibility() == View.VISIBLE
                && button.getText().toString().equals(settings.getString(R.string.fg_logout_account)));

        button.performClick();
        confirm();
        // A status of -1 in the guardian's account row marks the sign-out.
        devices.waitFor(() -> guardianStatus() == -1);
    }

    @Test
    public void revokingConsentSignsTheGuardianOutAndBringsTheConsentBack() {
        signedInGuardian();
        PrivacySettingsActivity privacy = open(PrivacySettingsActivity.class);
        PreferenceFragmentCompat prefs = prefs(privacy, "PrivacySettingPreferenceFragment");

        click(prefs, R.string.fg_revoke_privacy_settings_key);
        confirm();
        devices.waitFor(() -> guardianStatus() == -1);
        // Revoking consent also clears the consent check.
        assertFalse(DeviceCheck.isCtaPassed(app));
        assertTrue(privacy.isFinishing());
        // The task restarts at the privacy screen, with home shown over it.
        Intent home = shadowOf(privacy).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        // The home intent is read first, then the privacy screen started after it.
        assertEquals(PrivacySettingsActivity.class.getName(), nextStarted(privacy));

        // Without consent the privacy screen leads back to the consent dialog of the main screen.
        PrivacySettingsActivity again = Robolectric.buildActivity(PrivacySettingsActivity.class).setup().get();
        // A new privacy screen with no consent finishes at once and starts the main screen.
        assertTrue(again.isFinishing());
        assertEquals(FamilyGuardActivity.class.getName(), nextStarted(again));
    }

    /** The screen opened the way its menu entry opens it. */
    private <T extends Activity> T open(Class<T> screen) {
        // Opens the screen with an explicit intent to its class, then drains pending work.
        T activity = Robolectric.buildActivity(screen, new Intent(app, screen)).setup().get();
        idle();
        return activity;
    }

    /**
     * The guardian signs in as a user does: the app started signed out (so the device's own
     * account row comes first), then phone and SMS code; the home turns to the guardian's.
     */
    private void signedInGuardian() {
        FamilyGuardActivity main = devices.launch().get();
        // Sign-in starts only once the device is signed out and the start's sign-in step is done.
        devices.waitFor(() -> devices.deviceSignedOut() && devices.startSignInDone());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, LoginActivity.createIntent(app, true, null)).setup().get();
        ((EditText) login.findViewById(R.id.input_phone)).setText(PARENT);
        login.findViewById(R.id.get_code).performClick();
        // get_code makes the server send the SMS, and the code is then pulled from it by the
        // pattern.
        devices.waitFor(() -> devices.server.sentSms().size() > 0);
        ((EditText) login.findViewById(R.id.code)).setText(devices.sms(PARENT, "sign-in code (\\d+)"));
        login.findViewById(R.id.submit).performClick();
        // Sign-in counts as done when the main screen shows MainUiMasterFragment.
        devices.waitFor(() -> Devices.main(main) instanceof MainUiMasterFragment);
    }

    private static int guardianStatus() {
        // The query runs through Devices.onIo; a missing row would throw NullPointerException on
        // status.
        return Devices.onIo(() -> FamilyGuardDatabase.getInstance().getAccountDao().findByPhone(PARENT, Account.GROUP_A_TYPES)).status;
    }

    private static PreferenceFragmentCompat prefs(FragmentActivity activity, String tag) {
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void click(PreferenceFragmentCompat prefs, int keyRes) {
        // Calls the fragment's click handler directly with the preference found by its key string,
        // then drains.
        prefs.onPreferenceTreeClick(prefs.findPreference(prefs.getString(keyRes)));
        idle();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The last activity started. */
    private static String nextStarted(Activity activity) {
        // Consumes the next started intent; if none was started, the call chain throws
        // NullPointerException.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }
}
