package com.meizu.flyme.policy.sdk;

/** Actions on the invite error screen, recorded through Analytics. */
public final class StatisticsUtil {
    private StatisticsUtil() {
    }

    public static void report(int action) {
        Analytics.onEvent("invite_error_action", new String[]{"action"}, action);
    }
}
