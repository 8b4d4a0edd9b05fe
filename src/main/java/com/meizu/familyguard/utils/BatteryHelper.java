/*
 * Lazily created single instance that reads battery figures from the system BatteryManager into a
 * BatteryInfo and registers receivers for battery broadcasts. Both paths use the context from
 * AppContextHolder, which must already hold a context when getInstance first runs.
 */
package com.meizu.familyguard.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;

import com.meizu.digitalwellbeing.server.data.BatteryInfo;
import com.meizu.flyme.policy.sdk.AppContextHolder;

public final class BatteryHelper {
    private BatteryManager batteryManager;

    private static BatteryHelper instance;

    private BatteryHelper() {
        batteryManager = (BatteryManager) AppContextHolder.getContext().getApplicationContext().getSystemService(Context.BATTERY_SERVICE);
    }

    public static BatteryHelper getInstance() {
        if (instance == null) {
            instance = new BatteryHelper();
        }
        return instance;
    }


    /**
     * Builds a new BatteryInfo from live property reads on every call; nothing is cached.
     */
    public BatteryInfo getBatteryInfo() {
        BatteryInfo batteryInfo = new BatteryInfo();

        // The status property is only queried on API 26 and later; older releases report 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 当前电池状态
            batteryInfo.status = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS);
        } else {
            batteryInfo.status = 0;
        }
        // 当前电池百分比（%）
        batteryInfo.capacity = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        // 平均电流（微安）
        batteryInfo.averageCurrent = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE);
        // 当前电池电量（微安小时）
        batteryInfo.chargeCounter = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER);

        return batteryInfo;
    }

    /**
     * Registers the receiver on the held context for the battery changed, low and okay actions.
     * Battery-changed is a sticky broadcast, so the receiver gets the current state right after
     * registering.
     */
    public void registerReceiver2(BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_BATTERY_LOW);
        filter.addAction(Intent.ACTION_BATTERY_OKAY);
        AppContextHolder.getContext().registerReceiver(receiver, filter);
    }
}
