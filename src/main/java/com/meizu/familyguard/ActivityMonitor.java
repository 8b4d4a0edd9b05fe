package com.meizu.familyguard;

import android.app.Activity;

/**
 * Counts the app's started activities (fed by the lifecycle callbacks of FamilyGuardApp): the app
 * is in the foreground while at least one is started.
 */
public final class ActivityMonitor {
    private static final ActivityMonitor INSTANCE = new ActivityMonitor();

    private int startedCount;

    private ActivityMonitor() {
    }

    public static ActivityMonitor getInstance() {
        return INSTANCE;
    }

    public synchronized void onActivityStarted(Activity activity) {
        startedCount++;
    }

    public synchronized void onActivityStopped(Activity activity) {
        if (startedCount > 0) {
            startedCount--;
        }
    }

    public synchronized boolean isInForeground() {
        return startedCount > 0;
    }
}
