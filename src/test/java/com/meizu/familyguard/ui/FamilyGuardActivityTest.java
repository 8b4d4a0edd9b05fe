/*
 * Robolectric tests drive FamilyGuardActivity from the launcher intent through the consent dialog
 * to whichever fragment ends up in main_container, and the database rows seeded beforehand decide
 * which one. setUp empties every table, and addAccount writes raw User and Account rows before
 * launch, so the screen's choice depends only on what each test inserts. The public static helpers
 * onIo, waitFor and idle are shared with other test classes: onIo runs database work off the main
 * thread and joins it, while waitFor alternates idle with polling because results arrive from
 * other threads. The invite test points the app at a local ServerStandIn through the fg.server
 * system property and restores it afterwards.
 */
package com.meizu.familyguard.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.stub.ServerStandIn;
import com.meizu.familyguard.ui.common.ErrorFragment;
import com.meizu.familyguard.ui.common.InviteErrorActivity;
import com.meizu.familyguard.ui.main.MainUiInitFragment;
import com.meizu.familyguard.ui.main.MainUiMasterFragment;
import com.meizu.familyguard.ui.main.MainUiSalveFragment;
import com.meizu.familyguard.ui.main.SettingsActivity;
import com.meizu.flyme.policy.sdk.DeviceCheck;
import com.meizu.sceneinfo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/** The start: launcher intent → consent dialog → the screen the account state calls for. */
@RunWith(RobolectricTestRunner.class)
public class FamilyGuardActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Without this, an account left by an earlier test would change which screen appears after
        // consent.
        onIo(() -> FamilyGuardDatabase.getInstance().clearAllTables());
    }

    @Test
    public void launcherShowsConsentThenInitScreenWithItsButtonsAndMenu() {
        FamilyGuardActivity activity = launch();
        AlertDialog consent = consentDialog();
        assertFalse(DeviceCheck.isCtaPassed(app));

        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // waitForMain returns only once a fragment of this class sits in main_container, and fails
        // after about 5 s.
        Fragment main = waitForMain(activity, MainUiInitFragment.class);

        assertTrue(DeviceCheck.isCtaPassed(app));
        assertEquals(View.VISIBLE, main.getView().findViewById(R.id.button1).getVisibility());
        assertEquals(View.VISIBLE, main.getView().findViewById(R.id.button2).getVisibility());
        // The fake menu item is handed straight to the fragment, so no menu is inflated; the
        // started intent is then read from the shadow's queue of started activities.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_settings));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void decliningConsentClosesTheApp() {
        FamilyGuardActivity activity = launch();
        consentDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative click's effects are posted, so the looper is drained before isFinishing is
        // checked.
        idle();

        assertTrue(activity.isFinishing());
        assertFalse(DeviceCheck.isCtaPassed(app));
    }

    @Test
    public void signedInParentGetsThePager() {
        addAccount(1, "13800000001", null, 200);
        assertAccepted(MainUiMasterFragment.class);
    }

    @Test
    public void signedInChildGetsTheChildHome() {
        addAccount(0, null, "860000000000001", 200);
        assertAccepted(MainUiSalveFragment.class);
    }

    @Test
    public void serverErrorGetsTheErrorScreen() {
        // The same parent row with serverCode 500 instead of 200 yields ErrorFragment rather than
        // the pager.
        addAccount(1, "13800000001", null, 500);
        assertAccepted(ErrorFragment.class);
    }

    @Test
    public void expiredInviteLinkLeadsToTheInviteError() throws Exception {
        ServerStandIn server = ServerStandIn.start(0);
        System.setProperty("fg.server", server.url());
        try {
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            ActivityController<FamilyGuardActivity> controller = Robolectric.buildActivity(FamilyGuardActivity.class, launch).setup();
            idle();
            consentDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitForMain(controller.get(), MainUiInitFragment.class);

            controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://invite.example/ic/UNKNOWN1")));
            // A one-element array lets the lambda store the intent it finds, since a lambda can
            // only capture effectively final locals.
            Intent[] started = new Intent[1];
            waitFor(() -> (started[0] = shadowOf(controller.get()).getNextStartedActivity()) != null);
            assertEquals(InviteErrorActivity.class.getName(), started[0].getComponent().getClassName());
            // The default of 0 means a missing extra fails the check instead of throwing.
            assertEquals(4, started[0].getIntExtra("keyCode", 0));
        } finally {
            server.stop();
            System.clearProperty("fg.server");
        }
    }

    /**
     * Fails by timeout if any other fragment stays in main_container after consent is accepted.
     */
    private void assertAccepted(Class<? extends Fragment> expected) {
        FamilyGuardActivity activity = launch();
        consentDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForMain(activity, expected);
    }

    /** A signed-in user (Account status 1, current feature version) joined by phone (parent) or imei (child). */
    private static void addAccount(int role, String phone, String imei, int serverCode) {
        // Account.type follows the role: 1 for role 1, 3 for any other role; User.code is always
        // 200 and states 0.
        onIo(() -> {
            androidx.sqlite.db.SupportSQLiteDatabase db = FamilyGuardDatabase.getInstance().getOpenHelper().getWritableDatabase();
            db.execSQL("INSERT INTO User (role, phone, imei, serverCode, code, states) VALUES (?, ?, ?, ?, ?, ?)",
                    new Object[]{role, phone, imei, serverCode, 200, 0});
            db.execSQL("INSERT INTO Account (type, status, phone, imei, featureVersion) VALUES (?, ?, ?, ?, ?)",
                    new Object[]{role == 1 ? 1 : 3, 1, phone, imei, 3});
        });
    }

    /** Room refuses the main thread. */
    public static void onIo(Runnable work) {
        // Starting and joining makes the work synchronous for the caller; an interrupt while
        // joining becomes an AssertionError, so the test fails instead of carrying on with
        // half-written data.
        Thread thread = new Thread(work);
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private FamilyGuardActivity launch() {
        // The package's launcher intent makes the start look like a tap on the home-screen icon;
        // setup runs create through resume, and idle runs posted work such as showing the consent
        // dialog.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        FamilyGuardActivity activity = Robolectric.buildActivity(FamilyGuardActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static AlertDialog consentDialog() {
        // The latest dialog of the test; a missing or hidden consent prompt fails here instead of
        // at a button click.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static Fragment waitForMain(FamilyGuardActivity activity, Class<? extends Fragment> expected) {
        waitFor(() -> expected.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.main_container)));
        // The condition checked only the type; the fragment is looked up again to return it.
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /** Room answers on its own threads: pump the main looper until the condition holds (5 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        // Each round idles before checking, so a condition already met returns without sleeping;
        // otherwise it sleeps 20 ms, giving about 250 rounds before the 5000 ms deadline fails the
        // assertion.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void idle() {
        // Runs only tasks already queued on the main looper; it does not wait for other threads to
        // post theirs.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
