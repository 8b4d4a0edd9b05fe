/*
 * Tests the consent gate kept by DeviceCheck through CtaAwareActivity screens built with
 * Robolectric. showConsent checks that a dialog is wanted, shows it with answers::add as the
 * callback, and checks its message and that no second dialog is wanted while it is up; click taps
 * a button and drains the main looper so the callbacks have run. Every answer passed to a callback
 * lands in answers in order, and the tests compare that list, while the stored choice is read from
 * the device_check shared preferences.
 */
package com.meizu.flyme.policy.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.meizu.familyguard.ui.CtaAwareActivity;
import com.meizu.sceneinfo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The consent gate: nothing passes it until the user taps Agree in its dialog; the answer is
 * stored and handed to the screen; Disagree keeps it closed; withdrawing clears it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceCheckTest {
    /**
     * Collects every value the consent and confirm callbacks receive, in the order given.
     */
    private final List<Boolean> answers = new ArrayList<>();

    private CtaAwareActivity open() {
        ActivityController<CtaAwareActivity> controller = Robolectric.buildActivity(CtaAwareActivity.class).setup();
        // Idling runs what the activity posted while starting, before the test looks at it.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private AlertDialog showConsent(CtaAwareActivity activity) {
        assertTrue(DeviceCheck.shouldShowCta(activity));
        DeviceCheck.showCta(activity, answers::add);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.mz_cta_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse("no second dialog while one is up", DeviceCheck.shouldShowCta(activity));
        return (AlertDialog) dialog;
    }

    private void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void acceptPassesAndIsStored() {
        Application app = RuntimeEnvironment.getApplication();
        // Before any answer every check is closed: not passed, no permission, restricted, and the
        // service gate neither open nor enabled.
        assertFalse(DeviceCheck.isCtaPassed(app));
        assertFalse(DeviceCheck.isPermissionGranted(app));
        assertTrue(DeviceChecker.isRestricted(app));
        assertFalse("no system switch opens the receivers", ServiceGate.isOpen(app) || ServiceGate.isEnabled(app));

        CtaAwareActivity activity = open();
        AlertDialog dialog = showConsent(activity);
        // Showing the dialog alone does not pass the gate; only the tap below does.
        assertFalse(DeviceCheck.isCtaPassed(app));
        click(dialog, DialogInterface.BUTTON_POSITIVE);

        assertFalse(dialog.isShowing());
        assertEquals(List.of(true), answers);
        assertTrue(activity.isCtaAccepted());
        assertTrue(DeviceCheck.isCtaPassed(app));
        assertTrue(DeviceCheck.isAllowed(app) && DeviceCheck.isCtaPrepared(app) && !DeviceChecker.isRestricted(app));
        // The choice is stored as 1 under cta_choice; getInt's default of 0 means no choice
        // stored.
        assertEquals(1, app.getSharedPreferences("device_check", 0).getInt("cta_choice", 0));

        // A later screen starts behind the stored answer: no dialog, its copy is brought up to date.
        CtaAwareActivity next = open();
        assertFalse(DeviceCheck.shouldShowCta(next));
        // The new screen's own copy is not yet marked accepted, so it needs a refresh; after
        // refreshCta it does not.
        assertTrue(DeviceCheck.needsCtaRefresh(next));
        DeviceCheck.refreshCta(next);
        assertTrue(next.isCtaAccepted());
        assertFalse(DeviceCheck.needsCtaRefresh(next));
    }

    @Test
    public void declineKeepsTheGateClosed() {
        CtaAwareActivity activity = open();
        click(showConsent(activity), DialogInterface.BUTTON_NEGATIVE);

        assertEquals(List.of(false), answers);
        assertFalse(activity.isCtaAccepted());
        assertFalse(DeviceCheck.isCtaPassed(activity));
        // Declining stores no pass, so a newly opened screen wants the dialog again.
        assertTrue("asked again next time", DeviceCheck.shouldShowCta(open()));
    }

    @Test
    public void withdrawClearsTheConsent() {
        CtaAwareActivity activity = open();
        click(showConsent(activity), DialogInterface.BUTTON_POSITIVE);

        DeviceCheck.confirm(activity, answers::add);
        shadowOf(Looper.getMainLooper()).idle();
        // Negative in the confirm dialog cancels the withdrawal and gives false to the callback.
        click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue("cancelled: consent kept", DeviceCheck.isCtaPassed(activity));

        DeviceCheck.confirm(activity, answers::add);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog revoke = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(revoke);
        click(revoke, DialogInterface.BUTTON_POSITIVE);

        // true from the first Agree, false from the cancelled confirm, true from the confirmed
        // withdrawal.
        assertEquals(List.of(true, false, true), answers);
        assertFalse(DeviceCheck.isCtaPassed(activity));
        assertFalse(activity.isCtaAccepted());
        // With the consent cleared, the same screen wants the consent dialog again.
        assertTrue(DeviceCheck.shouldShowCta(activity));
    }
}
