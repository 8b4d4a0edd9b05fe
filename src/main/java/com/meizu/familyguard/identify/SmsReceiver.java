/*
 * Hands the parse_defraud string extra of each broadcast to TaskService for SMS identification,
 * after a gate that stops only when both the service gate and isCtaPassed fail. A missing extra is
 * passed on as null.
 */
package com.meizu.familyguard.identify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meizu.familyguard.task.TaskService;
import com.meizu.flyme.policy.sdk.DeviceCheck;
import com.meizu.flyme.policy.sdk.ServiceGate;

public class SmsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ServiceGate.isEnabled(context) && !DeviceCheck.isCtaPassed(context)) {
            ServiceGate.onDisabled();
            return;
        }

        String parseDefraud = intent.getStringExtra("parse_defraud");
        TaskService.identifySms(context, parseDefraud);
    }
}
