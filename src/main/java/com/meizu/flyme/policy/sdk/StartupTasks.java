package com.meizu.flyme.policy.sdk;

import com.meizu.familyguard.FamilyGuardApp;

/**
 * Start-up hook FamilyGuardActivity runs once consent is given: the app's own setup, which
 * FamilyGuardApp.onCreate skips while consent is missing, runs in the same session (at most once).
 */
public final class StartupTasks {
    private StartupTasks() {
    }

    public static void run() {
        ((FamilyGuardApp) AppContextHolder.getApplication()).registerUserPresentReceiver();
    }
}
