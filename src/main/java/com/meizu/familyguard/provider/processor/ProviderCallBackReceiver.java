/*
 * Forwards each broadcast to ServiceGate.handleProviderCallback, unless ServiceGate reports the
 * device as unsupported or DeviceChecker reports it as restricted, in which case it only logs.
 */
package com.meizu.familyguard.provider.processor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meizu.flyme.policy.sdk.AppLog;
import com.meizu.flyme.policy.sdk.DeviceChecker;
import com.meizu.flyme.policy.sdk.ServiceGate;

public class ProviderCallBackReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ServiceGate.isUnsupported(context) || DeviceChecker.isRestricted(context)) {
            AppLog.debug("PCBR", "not support");
        } else {
            ServiceGate.handleProviderCallback();
        }
    }
}
