package com.meizu.familyguard;

import android.provider.Settings;

/**
 * Robolectric creates this in place of the manifest's FamilyGuardApp (its "Test" name rule) for every
 * test and for the start launcher: the same app on a device that has finished its setup wizard
 * (Robolectric's settings start with DEVICE_PROVISIONED unset, where the app kills itself).
 */
public class TestFamilyGuardApp extends FamilyGuardApp {
    @Override
    public void onCreate() {
        Settings.Global.putInt(getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
        super.onCreate();
    }
}
