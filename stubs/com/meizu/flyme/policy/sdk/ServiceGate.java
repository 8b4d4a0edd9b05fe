// Stand-in for the device/service gate of the privacy-policy SDK (ServiceGate): device identity from the
// Android APIs, and the system switches a Flyme system would give. This system waives no consent check
// (isOpen/isEnabled are false, so the receivers stay behind DeviceCheck), is no demo device, and its Flyme
// version is the setting fg.flymeVersion (default 8, a system with the usage and limit features).
package com.meizu.flyme.policy.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

public final class ServiceGate {
    private static final String TAG = "ServiceGate";

    private ServiceGate() {
    }

    /** True only where the system itself enables the service without the consent dialog: never here. */
    public static boolean isOpen(Context context) {
        return false;
    }

    public static boolean isEnabled(Context context) {
        return isOpen(context);
    }

    /** Called when a receiver skips its work because the service is off. */
    public static void onClosed() {
        Log.i(TAG, "service closed, work skipped");
    }

    public static void onDisabled() {
        onClosed();
    }

    /** Whether this system lacks the provider callback: it has it. */
    public static boolean isUnsupported(Context context) {
        return false;
    }

    /** The system's provider callback needs nothing more from this app. */
    public static void handleProviderCallback() {
        Log.i(TAG, "provider callback");
    }

    public static boolean isDemoMachine() {
        return false;
    }

    /** Flyme major version (setting fg.flymeVersion, default 8); 0 would be a system without Flyme. */
    public static int getVersion() {
        return Integer.getInteger("fg.flymeVersion", 8);
    }

    public static int getSystemVersion() {
        return getVersion();
    }

    public static int getFlymeVersion() {
        return getVersion();
    }

    /** This app's version name, or "" when unknown. */
    public static String getAppVersion() {
        Context context = AppContextHolder.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return "";
        }
    }

    /** The device IMEI, or null when the system does not let this app read it. */
    @SuppressLint("MissingPermission")
    public static String getImei() {
        try {
            TelephonyManager tm = (TelephonyManager) AppContextHolder.getContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? null : tm.getImei();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The device serial number, or "" when the system does not let this app read it. */
    @SuppressLint("MissingPermission")
    public static String getSerialNumber() {
        try {
            return Build.getSerial();
        } catch (RuntimeException e) {
            return "";
        }
    }
}
