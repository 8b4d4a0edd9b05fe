/*
 * Relays four scene-info alarm actions to the service. It copies all incoming extras and adds
 * command_id 11, 12, 13 or 14 for the LOCK, UNLOCK, NOTIFY and NOTIFY_ONLY actions. Any other
 * action returns without starting anything. There is no ServiceGate or DeviceCheck test.
 */
package com.meizu.digitalwellbeing.server.limit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.meizu.flyme.policy.sdk.AppLog;

public class TimeLimitApproachReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppLog.log("TLAR", "onReceive intent = " + intent.toString());
        Intent bootIntent = new Intent("com.meizu.digitalwellbeing.dws");
        // Extras are copied before the action is checked, so an unknown action builds the intent
        // and then drops it.
        bootIntent.putExtras(intent.getExtras());
        int cmd;
        if ("com.meizu.sceneinfo.DIGIT_WELLBEING_ALARM_LOCK".equals(intent.getAction())) {
            cmd = 11;
        } else if ("com.meizu.sceneinfo.DIGIT_WELLBEING_ALARM_UNLOCK".equals(intent.getAction())) {
            cmd = 12;
        } else if ("com.meizu.sceneinfo.DIGIT_WELLBEING_ALARM_NOTIFY".equals(intent.getAction())) {
            cmd = 13;
        }else if ("com.meizu.sceneinfo.DIGIT_WELLBEING_ALARM_NOTIFY_ONLY".equals(intent.getAction())){
            cmd = 14;
        }else {
            return;
        }
        // Set after putExtras, so a command_id among the incoming extras is overwritten.
        bootIntent.putExtra("command_id", cmd);
        bootIntent.setPackage(context.getApplicationContext().getPackageName());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(bootIntent);
        } else {
            context.startService(bootIntent);
        }
    }
}
