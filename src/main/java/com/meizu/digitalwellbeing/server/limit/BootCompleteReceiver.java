/*
 * On boot, sends command_id 0 to this app's own service through the action
 * "com.meizu.digitalwellbeing.dws". It skips this only when the policy gate is closed and the
 * device check also fails.
 */
package com.meizu.digitalwellbeing.server.limit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.meizu.flyme.policy.sdk.AppLog;
import com.meizu.flyme.policy.sdk.DeviceCheck;
import com.meizu.flyme.policy.sdk.ServiceGate;

public class BootCompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Work is skipped only when both checks fail; if either one passes, the boot command goes
        // through.
        if (!ServiceGate.isOpen(context)  && !DeviceCheck.isAllowed(context)){
            ServiceGate.onClosed();
            return;
        }
        // On API 24 and later only the direct-boot LOCKED_BOOT_COMPLETED is handled and
        // BOOT_COMPLETED is ignored. Below API 24 only BOOT_COMPLETED counts.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && "android.intent.action.LOCKED_BOOT_COMPLETED".equals(intent.getAction())) || (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && "android.intent.action.BOOT_COMPLETED".equals(intent.getAction()))) {
            AppLog.log("BootCompleteReceiver", "onReceive boot completed");
            Intent bootIntent = new Intent();
            bootIntent.setPackage(context.getPackageName());
            bootIntent.setAction("com.meizu.digitalwellbeing.dws");
            bootIntent.putExtra("command_id", 0);
            // From API 26 a background app cannot start a plain service, so startForegroundService
            // is used, and the target service must then call startForeground promptly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                context.startForegroundService(bootIntent);
            }else {
                context.startService(bootIntent);
            }

        }

    }
}
