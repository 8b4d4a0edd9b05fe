// Stand-in for the system capability flag of the privacy-policy SDK (SystemInfo): no Flyme package
// manager extension here.
package com.meizu.flyme.policy.sdk;

public final class SystemInfo {
    public static boolean usePackageManagerExt = false;

    private SystemInfo() {
    }
}
