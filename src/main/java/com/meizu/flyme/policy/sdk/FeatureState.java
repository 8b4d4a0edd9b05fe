package com.meizu.flyme.policy.sdk;

import android.content.Context;

/** Whether each of the app's background features is running (2: the geofence watch), kept in the app's preferences. */
public class FeatureState {
    private static final String PREFS = "feature_state";

    public static void enable(Context context, int feature) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("feature_" + feature, true).apply();
    }

    public static void disable(Context context, int feature) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("feature_" + feature, false).apply();
    }
}
