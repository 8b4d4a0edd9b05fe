// Stand-in for AMap's map SDK (not served here), written from this app's calls only.
package com.amap.api.maps;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The privacy consent of the map and geofence parts. It is kept in the app's storage: the map
 * draws, and fences are added, only once the privacy text was shown (and holds the map terms) and
 * the user agreed.
 */
public final class MapsInitializer {
    /** Stand-in internal: the store shared with the search part's ServiceSettings. */
    public static final String PREFS = "amap_privacy";

    private MapsInitializer() {
    }

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        prefs(context).edit().putBoolean("contains", isContains).putBoolean("shown", isShow).apply();
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        prefs(context).edit().putBoolean("map_agreed", isAgree).apply();
    }

    /** Stand-in internal: whether the map and geofence parts may run. */
    public static boolean isPrivacyAgreed(Context context) {
        SharedPreferences prefs = prefs(context);
        return prefs.getBoolean("shown", false) && prefs.getBoolean("contains", false)
                && prefs.getBoolean("map_agreed", false);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
