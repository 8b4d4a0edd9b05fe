/*
 * Broadcast receiver that dispatches on the incoming intent's action, with a single case for the
 * battery-changed broadcast.
 */
package com.meizu.familyguard.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BatteryBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()){
            case Intent.ACTION_BATTERY_CHANGED:
                break;

        }
    }
}
