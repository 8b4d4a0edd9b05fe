/*
 * Forwards the system's device-admin callbacks for disable requests, disabling and enabling to the
 * AdminController singleton. That singleton holds the desired admin state and reacts to each
 * event. The Context argument is not passed on.
 */
package com.meizu.familyguard.admin;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

public class AdminReceiver extends DeviceAdminReceiver {

    @Override
    public CharSequence onDisableRequested(Context context, Intent intent) {
        return AdminController.getInstance().onDisableRequested(intent);
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        AdminController.getInstance().onAdminDisabled(intent);
    }

    @Override
    public void onEnabled(Context context, Intent intent) {
        AdminController.getInstance().onAdminEnabled(intent);
    }
}
