package com.meizu.flyme.policy.sdk;

/**
 * Log line of a push-triggered step: 2 login refresh, 3 anti-support relation.
 */
final class PushLogger {

    static void log(int event, String detail) {
        AppLog.debug("Push", "event " + event + ": " + detail);
    }
}
