/*
 * Reacts to phone-state broadcasts by sending the other party's number to TaskService for
 * identification once the call returns to idle. It does this at most once per number every ten
 * seconds. The per-number time map is static, so all receiver instances share it.
 */
package com.meizu.familyguard.identify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.meizu.familyguard.task.TaskService;
import com.meizu.flyme.policy.sdk.DeviceCheck;
import com.meizu.flyme.policy.sdk.ServiceGate;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PhoneStateReceiver extends BroadcastReceiver {
    private static Map<String, Long> recentNumberTimes = new ConcurrentHashMap<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        // The receiver stops only when both the service gate is off and isCtaPassed is false;
        // either one being true is enough to go on.
        if (!ServiceGate.isEnabled(context) && !DeviceCheck.isCtaPassed(context)) {
            ServiceGate.onDisabled();
            return;
        }

        String action = intent.getAction();
        if (!TextUtils.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED, action)) {
            return;
        }
        String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        if (TextUtils.isEmpty(number)) {
            return;
        }
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (!TextUtils.equals(state, TelephonyManager.EXTRA_STATE_IDLE)) {
            return;
        }

        Long lastTimeMillis = recentNumberTimes.get(number);
        long now = System.currentTimeMillis();
        // Example: an idle broadcast at 0 ms identifies the number. Another at 5000 ms is skipped
        // and leaves the stored time at 0. At 12000 ms the gap is 12000, so the number is
        // identified again.
        if (lastTimeMillis == null || (now - lastTimeMillis) >= 10000) {
            recentNumberTimes.put(number, System.currentTimeMillis());
            TaskService.identifyPhone(context, number);
        }
    }
}
