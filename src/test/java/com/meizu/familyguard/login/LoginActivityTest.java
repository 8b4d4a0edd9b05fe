/*
 * Sign-in tests that run FamilyGuardActivity and LoginActivity under Robolectric through a Devices
 * helper, which each test gets fresh from setUp (already past parent()) and which tearDown closes.
 * The phone path opens the login screen from the init fragment, reads the six-digit code back from
 * the SMS the server recorded, submits it, and checks both the result and the main fragment that
 * follows. A wrong code leaves the screen open with an AlertDialog and no account. The resend
 * countdown is driven by a TestScheduler installed as the computation scheduler. The SIM tests
 * give the app one active subscription with an IMSI and check the stored account's type and status
 * and which main fragment appears.
 */
package com.meizu.familyguard.login;

import static com.meizu.familyguard.ui.relation.Devices.PARENT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.Account;
import com.meizu.familyguard.ui.FamilyGuardActivity;
import com.meizu.familyguard.ui.main.MainUiInitFragment;
import com.meizu.familyguard.ui.main.MainUiMasterFragment;
import com.meizu.familyguard.ui.main.MainUiNewFeatureFragment;
import com.meizu.familyguard.ui.relation.Devices;
import com.meizu.familyguard.ui.relation.MasterAddSalveActivity;
import com.meizu.sceneinfo.R;

import androidx.lifecycle.MutableLiveData;

import io.reactivex.disposables.Disposable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.lang.reflect.Field;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

/** Sign-in by phone and SMS code from the init screen, and by the SIM. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class LoginActivityTest {
    /**
     * Replaced before each test. Its app, server, launch and wait helpers are what every test
     * below works through.
     */
    private Devices devices;

    @Before
    public void setUp() throws Exception {
        devices = new Devices();
        // Every test starts from this state. The SIM sign-in test calls parent() again after
        // linkByPhone.
        devices.parent();
    }

    @After
    public void tearDown() throws Exception {
        devices.close();
        // Removes the TestScheduler hook installed by the countdown test, so later tests get real
        // computation schedulers again.
        RxJavaPlugins.setComputationSchedulerHandler(null);
        // The code countdown is kept for the whole process: the next test's screen starts without one.
        Field countdown = LoginViewModel.class.getDeclaredField("countdownSubscription");
        // Both fields are static and are read and written with a null receiver, so a countdown
        // outlives the activity that started it. An empty Optional means no countdown was started,
        // and nothing is disposed.
        countdown.setAccessible(true);
        ((Optional<Disposable>) countdown.get(null)).ifPresent(Disposable::dispose);
        // A new MutableLiveData holds no value and has none of this test's observers, so the next
        // screen does not show seconds left over from this test.
        Field seconds = LoginViewModel.class.getDeclaredField("countdownSeconds");
        seconds.setAccessible(true);
        seconds.set(null, new MutableLiveData<Long>());
    }

    @Test
    public void phoneAndSmsCodeSignInLeadsToTheParentScreens() {
        FamilyGuardActivity main = devices.launch().get();
        // The click below needs the init fragment in place and the start of sign-in finished.
        // Clicking earlier could hit another fragment.
        devices.waitFor(() -> Devices.main(main) instanceof MainUiInitFragment && devices.startSignInDone());
        Fragment init = Devices.main(main);
        init.getView().findViewById(R.id.button1).performClick();
        // getNextStartedActivityForResult removes the entry it returns, so the one-slot array
        // keeps the first non-null result that the polling lambda sees.
        ShadowActivity.IntentForResult[] login = new ShadowActivity.IntentForResult[1];
        devices.waitFor(() -> (login[0] = shadowOf(main).getNextStartedActivityForResult()) != null);
        assertEquals(LoginActivity.class.getName(), login[0].intent.getComponent().getClassName());

        // Robolectric only records started activities, so the login screen is built by hand from
        // the captured intent.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, login[0].intent).setup().get();
        ((EditText) activity.findViewById(R.id.input_phone)).setText(PARENT);
        activity.findViewById(R.id.get_code).performClick();
        devices.waitFor(() -> devices.server.sentSms().size() > 0);
        ((EditText) activity.findViewById(R.id.code)).setText(devices.sms(PARENT, "sign-in code (\\d+)"));
        activity.findViewById(R.id.submit).performClick();
        devices.waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        devices.waitFor(() -> Devices.main(main) instanceof MainUiMasterFragment);
        // The result is not delivered back by Robolectric, so it is handed to the init fragment
        // with request code 1000. The fragment then starts MasterAddSalveActivity, which the
        // application shadow records.
        init.onActivityResult(1000, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        assertEquals(MasterAddSalveActivity.class.getName(), shadowOf(devices.app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWrongCodeShowsTheErrorAndSignsNobodyIn() {
        devices.launch();
        // The login screen is opened directly, without going through the init screen.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, LoginActivity.createIntent(devices.app, true, null))
                .setup().get();
        ((EditText) activity.findViewById(R.id.input_phone)).setText(PARENT);
        activity.findViewById(R.id.get_code).performClick();
        devices.waitFor(() -> devices.server.sentSms().size() > 0);
        String code = devices.sms(PARENT, "sign-in code (\\d+)");
        ((EditText) activity.findViewById(R.id.code)).setText(code.equals("000000") ? "111111" : "000000");
        activity.findViewById(R.id.submit).performClick();

        devices.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
        // A rejected code must not store an account for the number.
        assertNull(simAccount());
        // The code is still good for another try.
        ((EditText) activity.findViewById(R.id.code)).setText(code);
        activity.findViewById(R.id.submit).performClick();
        devices.waitFor(activity::isFinishing);
        // A code sign-in stores type 2, while the SIM sign-in below stores type 1.
        assertEquals(2, simAccount().type);
    }

    @Test
    public void anotherCodeCanBeAskedForSixtySecondsLater() {
        devices.launch();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, LoginActivity.createIntent(devices.app, true, null))
                .setup().get();
        TextView getCode = activity.findViewById(R.id.get_code);
        ((EditText) activity.findViewById(R.id.input_phone)).setText(PARENT);
        assertTrue(getCode.isEnabled());
        TestScheduler clock = new TestScheduler();
        // Every computation scheduler now returns this clock, so the countdown only moves when the
        // test advances it.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        getCode.performClick();
        // the countdown starts (its first tick) once the server has answered
        devices.waitFor(() -> {
            // triggerActions runs the tick due at time zero, and idle runs the main-thread work
            // that updates the button.
            clock.triggerActions();
            Devices.idle();
            return devices.server.sentSms().size() > 0 && !getCode.isEnabled();
        });

        // After 59 of 60 seconds one is left, so the label reads "1s" and the button stays
        // disabled.
        clock.advanceTimeBy(59, TimeUnit.SECONDS);
        Devices.idle();
        assertFalse(getCode.isEnabled());
        assertEquals("1s", getCode.getText().toString());
        // The 60th second ends the countdown, re-enabling the button with the regain label.
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        Devices.idle();
        assertTrue(getCode.isEnabled());
        assertEquals(activity.getString(R.string.fg_login_regain_code), getCode.getText().toString());
    }

    @Test
    public void theSimOfASignedInNumberWithAChildSignsInByItself() {
        // The relation is made first, then the parent state is set up again for the device that
        // detects the SIM.
        devices.linkByPhone();
        devices.parent();
        sim("imsi-parent");
        FamilyGuardActivity main = devices.launch().get();
        // A number found by its SIM first gets the feature page; its start button opens the pager.
        devices.waitFor(() -> Devices.main(main) instanceof MainUiNewFeatureFragment);
        // The feature page's start button must be pressed before the pager fragment appears.
        Devices.main(main).getView().findViewById(R.id.button1).performClick();
        devices.waitFor(() -> Devices.main(main) instanceof MainUiMasterFragment);
        assertEquals(1, simAccount().type);
        // Compare with status 0 in the next test, where the number has no relations.
        assertEquals(1, simAccount().status);
    }

    @Test
    public void theSimOfANumberWithoutRelationsStaysSignedOut() {
        devices.signIn(PARENT);
        sim("imsi-parent");
        FamilyGuardActivity main = devices.launch().get();
        devices.waitFor(() -> simAccount() != null && shadowOf(devices.app).peekNextStartedService() == null);
        devices.waitFor(() -> true);
        // The account is stored, but with status 0, and the app stays on the init fragment.
        assertEquals(0, simAccount().status);
        assertTrue(Devices.main(main) instanceof MainUiInitFragment);
    }

    private static Account simAccount() {
        // The lookup goes through Devices.onIo. It returns null until an account with PARENT's
        // number and a type in GROUP_A_TYPES exists.
        return Devices.onIo(() -> FamilyGuardDatabase.getInstance().getAccountDao().findByPhone(PARENT, Account.GROUP_A_TYPES));
    }

    /** One active SIM with the IMSI. */
    private void sim(String imsi) {
        Application app = devices.app;
        // Without READ_PHONE_STATE the app could not read subscriptions or the subscriber id.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).buildSubscriptionInfo());
        TelephonyManager sim = app.getSystemService(TelephonyManager.class);
        // Subscription id 1 resolves back to this same TelephonyManager, so the per-subscription
        // lookup finds the IMSI set next.
        shadowOf(sim).setTelephonyManagerForSubscriptionId(1, sim);
        shadowOf(sim).setSubscriberId(imsi);
    }
}
