/*
 * When the keyguard is dismissed (ACTION_USER_PRESENT), sends command_id 8 to this app's own
 * service, unless the ServiceGate is closed and DeviceCheck also fails. Any other action is
 * ignored.
 */
package com.meizu.digitalwellbeing.server.limit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.meizu.flyme.policy.sdk.AppLog;
import com.meizu.flyme.policy.sdk.DeviceCheck;
import com.meizu.flyme.policy.sdk.ServiceGate;

public class UserPresentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ServiceGate.isOpen(context)  && !DeviceCheck.isAllowed(context)){
            ServiceGate.onClosed();
            return;
        }
        if (TextUtils.equals(Intent.ACTION_USER_PRESENT, intent.getAction())) {
            AppLog.log("UserPresentReceiver", "onReceive UserPresentReceiver");
            Intent bootIntent = new Intent();
            bootIntent.setPackage(context.getPackageName());
            bootIntent.setAction("com.meizu.digitalwellbeing.dws");
            bootIntent.putExtra("command_id", 8);
            // Uses a foreground start from API 26, where background service starts are refused;
            // the service must then call startForeground.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(bootIntent);
            } else {
                context.startService(bootIntent);
            }
        }
    }
}
