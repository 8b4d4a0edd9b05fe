/*
 * Reads the device name from the secure setting meizu_device_name, which is null when the setting
 * is absent.
 */
package com.meizu.digitalwellbeing.utils;

import android.content.Context;
import android.provider.Settings;

public class DeviceNameUtils {
    public static String getDeviceName(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), "meizu_device_name");
    }
}
