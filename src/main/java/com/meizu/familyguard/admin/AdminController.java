/*
 * Keeps the app's device-admin component in line with the desired state held in isActive. The
 * lazily created singleton reads the current admin status when it is constructed. setIsActive
 * stores a new target and syncs at once, calling DevicePolicyManager's setActiveAdmin or
 * removeActiveAdmin through reflection. When the system reports the admin disabled, the state is
 * reapplied 200 ms later, so a true target activates it again.
 */
package com.meizu.familyguard.admin;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.meizu.common.util.ReflectUtils;
import com.meizu.flyme.policy.sdk.AppContextHolder;
import com.meizu.flyme.policy.sdk.AppLog;

public final class AdminController {

    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile AdminController instance;

    private DevicePolicyManager devicePolicyManager;

    private ComponentName adminComponent;

    private boolean isActive = false;


    public static AdminController getInstance() {
        if (instance == null) {
            synchronized (AdminController.class) {
                if (instance == null) {
                    instance = new AdminController();
                }
            }
        }
        return instance;
    }


    private AdminController() {
        devicePolicyManager = (DevicePolicyManager) AppContextHolder.getContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
        adminComponent = new ComponentName(AppContextHolder.getContext(), AdminReceiver.class);
        // Starts from the real status, so a sync before any setIsActive call leaves the admin as
        // it was found.
        isActive = isAdminActive();
    }

    private boolean isAdminActive() {
        return devicePolicyManager.isAdminActive(adminComponent);
    }

    /**
     * 除去设备管理
     */
    private void removeActiveAdmin2() {
        // Does nothing when the admin is already inactive; reflection failures are printed and
        // swallowed.
        if (isAdminActive()) {
            AppLog.info("AdminController", "removeActiveAdmin() called");
            try {
                if (devicePolicyManager != null && adminComponent != null) {
                    ReflectUtils.from(devicePolicyManager).method(
                            "removeActiveAdmin",
                            ComponentName.class).invoke(devicePolicyManager, adminComponent
                    );
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置设备管理
     */
    private void setAdminActive2() {
        // Skips activation when the admin is already active; the true argument is passed on to
        // setActiveAdmin.
        if (!isAdminActive()) {
            AppLog.info("AdminController", "setAdminActive() called");
            try {
                if (devicePolicyManager != null && adminComponent != null) {
                    ReflectUtils.from(devicePolicyManager).method(
                            "setActiveAdmin",
                            ComponentName.class, boolean.class).invoke(devicePolicyManager, adminComponent, true
                    );
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void syncAdminState() {
        if (isActive) {
            setAdminActive2();
        } else {
            removeActiveAdmin2();
        }
    }

    void onAdminDisabled(Intent intent) {
        AppLog.debug("AdminController", "onDisabled() called with: intent = [" + intent + "]");
        // The Handler binds to the calling thread's looper, so the sync runs on that thread 200 ms
        // after the callback instead of inside it.
        new Handler().postDelayed(() -> {
            getInstance().syncAdminState();
        }, 200);
    }

    void onAdminEnabled(Intent intent) {
        AppLog.debug("AdminController", "onEnabled() called with: intent = [" + intent + "]");
    }

    public void setIsActive(boolean isActive) {
        AppLog.info("AdminController", "setIsActive isActive = " + isActive);
        this.isActive = isActive;
        syncAdminState();
    }

    CharSequence onDisableRequested(Intent intent) {
        // Returning null means no warning text is shown when disabling is requested.
        return null;
    }
}
