/*
 * Sets or clears the light status-bar and light navigation-bar flags on an activity's decor view.
 * Each public method goes through setFlag, which reads the current system UI visibility and writes
 * it back with only one bit changed.
 */
package com.meizu.flyme.policy.sdk;

import android.app.Activity;
import android.view.View;

/**
 * Dark system bar icons (light bars) for a screen, for the status bar, the navigation bar or both.
 */
public final class ActivityStyleUtils {
    private ActivityStyleUtils() {
    }

    public static void applyStyle(Activity activity, boolean lightStatusBar, boolean lightNavigationBar) {
        applyStatusStyle(activity, lightStatusBar);
        applyNavigationStyle(activity, lightNavigationBar);
    }

    public static void applyStatusStyle(Activity activity, boolean light) {
        setFlag(activity, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, light);
    }

    public static void applyNavigationStyle(Activity activity, boolean light) {
        setFlag(activity, View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, light);
    }

    /**
     * Read-modify-write keeps every other visibility bit as it was: with flags A|B, clearing B
     * leaves A, and setting an already-set bit changes nothing.
     */
    private static void setFlag(Activity activity, int flag, boolean on) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(on ? flags | flag : flags & ~flag);
    }
}
