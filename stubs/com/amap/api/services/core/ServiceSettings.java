// Stand-in for AMap's search SDK (not served here), written from this app's calls only.
package com.amap.api.services.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.amap.api.maps.MapsInitializer;

/**
 * The privacy consent of the search part, kept with the map part's: searches may be made once the
 * privacy text was shown (here or through MapsInitializer.updatePrivacyShow, one store) and the user agreed here.
 */
public class ServiceSettings {
    private ServiceSettings() {
    }

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        MapsInitializer.updatePrivacyShow(context, isContains, isShow);
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        prefs(context).edit().putBoolean("search_agreed", isAgree).apply();
    }

    /** Stand-in internal: throws unless searches may be made. */
    public static void checkPrivacy(Context context) throws AMapException {
        SharedPreferences prefs = prefs(context);
        if (!prefs.getBoolean("shown", false) || !prefs.getBoolean("contains", false)
                || !prefs.getBoolean("search_agreed", false)) {
            throw new AMapException("privacy not agreed");
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(MapsInitializer.PREFS, Context.MODE_PRIVATE);
    }
}
