/*
 * Registers one ClonePackageChangedReceiver for package install and removal broadcasts from every
 * user, calling the hidden Context.registerReceiverAsUser with UserHandle.ALL through reflection;
 * any failure is only logged as a warning.
 */
package com.meizu.digitalwellbeing.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.UserHandle;

import com.meizu.common.util.ReflectUtils;
import com.meizu.digitalwellbeing.server.limit.ClonePackageChangedReceiver;
import com.meizu.flyme.policy.sdk.AppLog;

public class ClonePackageReceiverUtils {
    private static final String TAG = "CPRU";

    public static final void registerClonePackageReceiver(Context context) {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.PACKAGE_ADDED");
            filter.addAction("android.intent.action.PACKAGE_REMOVED");
            // Package broadcasts carry a package: data URI, so without this scheme the filter
            // would match none of them.
            filter.addDataScheme("package");
            // With a null permission any sender may deliver, and with a null handler onReceive
            // runs on the main thread.
            ReflectUtils.forClass(Context.class).method("registerReceiverAsUser", BroadcastReceiver.class, UserHandle.class, IntentFilter.class, String.class, Handler.class)
                .invoke(context, new ClonePackageChangedReceiver(), (UserHandle) ReflectUtils.forClass(UserHandle.class).field("ALL").get(null), filter, null, null);
        } catch (Exception e) {
            AppLog.warn(TAG, e.getMessage());
        }
    }
}
