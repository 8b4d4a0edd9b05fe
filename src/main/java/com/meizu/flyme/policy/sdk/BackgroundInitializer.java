package com.meizu.flyme.policy.sdk;

/**
 * Last step of the application's background start-up (FamilyGuardApp.processBackgroundTask).
 * The code names no work for it beyond the steps run before it, so it does nothing.
 */
public final class BackgroundInitializer {
    private BackgroundInitializer() {
    }

    public static void init() {
    }
}
