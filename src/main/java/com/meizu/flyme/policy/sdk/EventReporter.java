package com.meizu.flyme.policy.sdk;

/** Results of the health and location requests, recorded through Analytics. */
public final class EventReporter {
    private EventReporter() {
    }

    public static void reportHealthResult(long userId, int result) {
        Analytics.onEvent("health_result", new String[]{"user", "result"}, userId, result);
    }

    public static void reportLocationResult(long userId, int result) {
        Analytics.onEvent("location_result", new String[]{"user", "result"}, userId, result);
    }
}
