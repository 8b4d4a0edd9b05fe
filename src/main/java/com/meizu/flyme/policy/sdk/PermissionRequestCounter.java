/*
 * Counts permission requests per key in the default SharedPreferences and treats three or more as
 * the limit.
 */
package com.meizu.flyme.policy.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PermissionRequestCounter {

    public static int getRequestTimes(Context context, String key){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        boolean contains = sp.contains(key);
        int result = 0;
        // A missing key counts as 0.
        if (contains){
            result = sp.getInt(key, 0);
        }
        AppLog.log("RuntimePermissionUtils", "getPermissionRequestTimes result = " + result+" contains = "+contains);
        return result;
    }

    public static void incrementRequestTimes(Context context, String key){
        // Reads the current count and writes that count plus one. apply updates the in-memory
        // value at once and writes to disk in the background.
        int times = getRequestTimes(context, key) + 1;
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, times).apply();
    }

    public static boolean isRequestLimitReached(Context context, String key) {
        // A count of 0, 1 or 2 gives false; 3 or more gives true.
        return getRequestTimes(context, key) >= 3;
    }
}
