package com.meizu.flyme.policy.sdk;

/**
 * Start-up hook FamilyGuardActivity runs once consent is given. The code names no work for it
 * beyond what the activity starts itself, so it does nothing.
 */
public final class StartupTasks {
    private StartupTasks() {
    }

    public static void run() {
    }
}
