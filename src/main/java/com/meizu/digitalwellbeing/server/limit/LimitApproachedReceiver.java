/*
 * Turns a limit_approached broadcast into a command_id 3 request to the app's service, copying the
 * package list, reason, type, id, limit time and category id one by one. Unlike most of these
 * receivers, it does not check ServiceGate or DeviceCheck. Missing extras become 0 or null instead
 * of being rejected.
 */
package com.meizu.digitalwellbeing.server.limit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.meizu.digitalwellbeing.utils.LogUtil;
import com.meizu.flyme.policy.sdk.AppLog;

public class LimitApproachedReceiver extends BroadcastReceiver {

    private static final String TAG = "LimitApproachedReceiver";
    /**
     * Set to true in the static block, so the log call in onReceive always runs; whether the tag
     * actually prints is left to AppLog.
     */
    private static final boolean debugLog;

    static {
        AppLog.setTagEnabled(TAG, AppLog.defaultEnabled);
        debugLog = true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (TextUtils.equals("com.meizu.digitalwellbeing.action.limit_approached", intent.getAction())) {
            // This is null if the sender left it out, and it is forwarded as is.
            String[] packages = intent.getStringArrayExtra("packages");
            int reason = intent.getIntExtra("reason", 0);
            int type = intent.getIntExtra("type", 0);
            int observerId = intent.getIntExtra("id", 0);
            long limitTime = intent.getLongExtra("limit_time", 0L);
            int categoryId = intent.getIntExtra("category_id", 0);
            // Used only in the log line below; the service never receives it.
            long startLimitTime = intent.getLongExtra("start_watch_time", 0L);

            Intent notificationIntent = new Intent("com.meizu.digitalwellbeing.dws");
            notificationIntent.putExtra("command_id", 3);
            // Keeping the intent explicit to this package is required, because starting a service
            // with an implicit intent is rejected from API 21.
            notificationIntent.setPackage(context.getPackageName());
            notificationIntent.putExtra("packages", packages);
            notificationIntent.putExtra("reason", reason);
            notificationIntent.putExtra("type", type);
            notificationIntent.putExtra("id", observerId);
            notificationIntent.putExtra("limit_time", limitTime);
            notificationIntent.putExtra("category_id", categoryId);

            // Uses a foreground start from API 26, because background service starts are refused
            // there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(notificationIntent);
            } else {
                context.startService(notificationIntent);
            }

            if (debugLog) {
                AppLog.log(TAG, "onReceive reason = " + reason +
                        " type = " + type +
                        "observerId = " + observerId +
                        " limitTime = " + limitTime +
                        " startLimitTime = " + startLimitTime +
                        " categoryId = " + categoryId +
                        " packages = " + LogUtil.toLogString(packages));
            }
        }
    }
}
