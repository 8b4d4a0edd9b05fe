/*
 * Returns the last known location from the best enabled provider for low power and coarse
 * accuracy, or null when neither location permission is granted or the lookup throws.
 */
package com.meizu.familyguard.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.util.Log;

public class LocationUtils {

    @SuppressLint("MissingPermission")
    public static Location getLocation(Context context) {
        boolean hasLocationPermission;
        // Before Android M, permissions are granted at install, so the runtime check is skipped;
        // from M on, either the fine or the coarse permission is enough.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasLocationPermission = context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        } else {
            hasLocationPermission = true;
        }
        if (!hasLocationPermission) {
            return null;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setPowerRequirement(Criteria.POWER_LOW);//低功耗
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);//模糊
        // With true, getBestProvider considers only enabled providers; a null result is logged,
        // and the lookup still goes ahead.
        String provider = locationManager.getBestProvider(criteria, true);
        if (provider == null) {
            Log.e("LocationUtils", "Location Manager provider is null.");
        }
        // Any exception from the lookup is logged and turned into null, the same result as a
        // provider that has no cached fix.
        try {
            Location location = locationManager.getLastKnownLocation(provider);
            Log.d("LocationUtils", "Location found:" + location);
            return location;
        } catch (Exception e) {
            Log.e("LocationUtils", "getLocation error: " + e.getMessage());
            return null;
        }
    }

}
