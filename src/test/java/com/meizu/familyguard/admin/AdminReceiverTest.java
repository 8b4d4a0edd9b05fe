package com.meizu.familyguard.admin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.meizu.flyme.policy.sdk.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDevicePolicyManager;

import java.time.Duration;

/**
 * The device admin of a linked child's phone: when the user turns it off, the receiver (reached
 * through its manifest entry) turns it back on 200 ms later; once unlinked it stays off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = AdminReceiverTest.SystemDevicePolicyManager.class)
public class AdminReceiverTest {

    /** The system side of the hidden call a system-signed app may make (Robolectric has no service behind it). */
    @Implements(DevicePolicyManager.class)
    public static class SystemDevicePolicyManager extends ShadowDevicePolicyManager {
        @Implementation
        protected void setActiveAdmin(ComponentName admin, boolean refreshing) {
            setActiveAdmin(admin);
        }
    }

    @Test
    public void disabledAdminIsReappliedOnlyWhileWanted() {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(app, AdminReceiver.class);

        AdminController.getInstance().setIsActive(true);
        assertTrue(dpm.isAdminActive(admin));

        // The user disables it: the system drops it and tells the receiver.
        Intent request = new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLE_REQUESTED).setComponent(admin);
        assertNull(new AdminReceiver().onDisableRequested(app, request));
        dpm.removeActiveAdmin(admin);
        assertFalse(dpm.isAdminActive(admin));
        app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dpm.isAdminActive(admin));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(dpm.isAdminActive(admin));

        // Unlinked: turned off, and a later disable does not bring it back.
        AdminController.getInstance().setIsActive(false);
        assertFalse(dpm.isAdminActive(admin));
        app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(dpm.isAdminActive(admin));
    }
}
