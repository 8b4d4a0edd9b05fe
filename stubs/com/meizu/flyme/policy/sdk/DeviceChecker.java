// Stand-in for the restriction check of the privacy-policy SDK (DeviceChecker): the app is restricted
// while the user has not accepted the consent dialog (see DeviceCheck).
package com.meizu.flyme.policy.sdk;

import android.content.Context;

public final class DeviceChecker {
    private DeviceChecker() {
    }

    public static boolean isRestricted(Context context) {
        return !DeviceCheck.isCtaPassed(context);
    }
}
