package com.meizu.flyme.policy.sdk;

/** Actions on the role choice screen, recorded through Analytics. */
public final class UsageStats {
    private UsageStats() {
    }

    public static void reportRoleMainAction(int action) {
        Analytics.onEvent("role_main_action", new String[]{"action"}, action);
    }
}
