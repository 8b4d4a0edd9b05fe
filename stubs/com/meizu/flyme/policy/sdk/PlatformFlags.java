// Stand-in for the platform capability flags of the privacy-policy SDK (PlatformFlags): no Flyme package
// manager extension here; package suspending goes through the Android PackageManager.
package com.meizu.flyme.policy.sdk;

public final class PlatformFlags {
    public static boolean hasPackageManagerExt = false;
    public static boolean supportsSystemSuspend = true;

    private PlatformFlags() {
    }
}
