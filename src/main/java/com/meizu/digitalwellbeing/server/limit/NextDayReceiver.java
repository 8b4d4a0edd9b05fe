/*
 * Defers the new-day work in two steps. A DATE_CHANGED broadcast arms an alarm two minutes ahead
 * that delivers the app's own next_day action back to this receiver. Only that second delivery
 * sends command_id 4 to the service. Both deliveries first pass the ServiceGate and DeviceCheck
 * test.
 */
package com.meizu.digitalwellbeing.server.limit;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.meizu.flyme.policy.sdk.AppLog;
import com.meizu.flyme.policy.sdk.DeviceCheck;
import com.meizu.flyme.policy.sdk.ServiceGate;

import java.util.concurrent.TimeUnit;

/**
 * 日期变更后发送“新的一天”指令
 */
public class NextDayReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ServiceGate.isOpen(context)  && !DeviceCheck.isAllowed(context)){
            ServiceGate.onClosed();
            return;
        }
        if (TextUtils.equals(Intent.ACTION_DATE_CHANGED, intent.getAction())) {
            //下一天的计数动作在2分钟后执行
            AppLog.log(TAG,"ACTION_DATE_CHANGED");
            Intent nextDayIntent = new Intent("com.meizu.digitalwellbeing.action.next_day");
            nextDayIntent.setPackage(context.getApplicationContext().getPackageName());
            // The request code (0) and the intent are the same every time, so FLAG_UPDATE_CURRENT
            // reuses one PendingIntent and AlarmManager replaces any pending alarm; two date
            // changes close together therefore yield a single next_day. FLAG_IMMUTABLE is required
            // for PendingIntents from API 31.
            PendingIntent nextDayPending = PendingIntent.getBroadcast(context, 0, nextDayIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The alarm counts elapsed time since boot, so a wall-clock change during the two
            // minutes does not move it, and the WAKEUP type lets it wake the device. set() is
            // inexact from API 19, so two minutes is a minimum.
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + TimeUnit.MINUTES.toMillis(2L), nextDayPending);
        } else if (TextUtils.equals("com.meizu.digitalwellbeing.action.next_day", intent.getAction())) {
            AppLog.log(TAG,"NEXT_DAY_ACTION");
            sendNextDayCommand(context);
        }
    }

    /**
     * Builds an explicit command_id 4 intent for this app's own service from the receiver's
     * Context, passed in as content.
     */
    private void sendNextDayCommand(Context content){
        Intent bootIntent = new Intent("com.meizu.digitalwellbeing.dws");

        bootIntent.putExtra("command_id", 4);
        bootIntent.setPackage(content.getApplicationContext().getPackageName());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            content.startForegroundService(bootIntent);
        } else {
            content.startService(bootIntent);
        }
    }

    private static final String TAG = "NextDayReceiver";
}
