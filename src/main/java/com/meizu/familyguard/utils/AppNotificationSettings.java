/*
 * Opens the system notification settings screen for one app, passing the package name, uid and a
 * screen title as extras and starting it with an options bundle that holds a window mode value.
 */
package com.meizu.familyguard.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

public class AppNotificationSettings {

    public static void openAppNotificationSettings(Context context, String packageName, int uid, String title) {
        Intent intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
        // Android O and later read the package from the public provider extra; earlier releases
        // read the plain key.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            intent.putExtra("app_package", packageName);
        } else {
            intent.putExtra("android.provider.extra.APP_PACKAGE", packageName);
        }
        intent.putExtra("app_uid", uid);
        intent.putExtra(":settings:show_fragment_title", title);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Bundle bundle = new Bundle();
        bundle.putInt("start_windowmode", -2);
        context.startActivity(intent, bundle);
    }
}
