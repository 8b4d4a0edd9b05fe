package com.meizu.digitalwellbeing.server.limit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.meizu.familyguard.ui.relation.Devices;
import com.meizu.flyme.policy.sdk.DeviceCheck;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Each system event reaches the wellbeing service as its command, once the user has consented. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The app started from its launcher, "Agree" tapped: user present is registered in that same session. */
    @Test
    public void bootUserPresentAndNextDayStartTheServiceWithTheirCommands() throws Exception {
        Devices devices = new Devices();
        devices.launch();
        while (shadowOf(app).getNextStartedService() != null) {
            // the start's own service calls
        }
        app.sendBroadcast(new Intent("android.intent.action.LOCKED_BOOT_COMPLETED"));
        assertEquals(0, nextCommand().getIntExtra("command_id", -1));
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        assertEquals(8, nextCommand().getIntExtra("command_id", -1));
        app.sendBroadcast(new Intent("com.meizu.digitalwellbeing.action.next_day").setPackage(app.getPackageName()));
        assertEquals(4, nextCommand().getIntExtra("command_id", -1));
        devices.close();
    }

    @Test
    public void packageChangesCarryThePackage() throws Exception {
        acceptConsent();
        // Robolectric matches no manifest filter with a data scheme: the receiver is registered with the manifest's filter
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        app.registerReceiver(new PackageChangedReceiver(), filter);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        Intent added = awaitCommand();
        assertEquals(1, added.getIntExtra("command_id", -1));
        assertEquals("com.example.game", added.getStringExtra("packageName"));
        // an update of the game removes it only to replace it: no removal reaches the service
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.game"))
                .putExtra(Intent.EXTRA_REPLACING, true));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + app.getPackageName())));
        assertEquals(9, awaitCommand().getIntExtra("command_id", -1));
        assertNull(nextCommand());
    }

    @Test
    public void withoutConsentNothingIsStarted() {
        app.sendBroadcast(new Intent("android.intent.action.LOCKED_BOOT_COMPLETED"));
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        assertNull(nextCommand());
    }

    private void acceptConsent() {
        ActivityController<AppCompatActivity> screen = Robolectric.buildActivity(AppCompatActivity.class);
        screen.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        DeviceCheck.showCta(screen.setup().get(), null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextCommand() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        do {
            // the app's own background start (TaskService) may start services in between
            intent = shadowOf(app).getNextStartedService();
        } while (intent != null && !"com.meizu.digitalwellbeing.dws".equals(intent.getAction()));
        if (intent != null) {
            assertEquals(app.getPackageName(), intent.getPackage());
        }
        return intent;
    }

    /** Package changes are handed on from a background thread. */
    private Intent awaitCommand() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Intent intent = nextCommand();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(50);
        }
        Intent intent = nextCommand();
        assertNotNull(intent);
        return intent;
    }
}
