package com.meizu.flyme.policy.sdk;

/** Usage events of the master selection screen, recorded through Analytics. */
public final class ActivityTracker {
    private ActivityTracker() {
    }

    public static void reportMasterSelect() {
        Analytics.onEvent("master_select_show", null);
    }
}
