package com.meizu.flyme.policy.sdk;

import android.graphics.Color;
import android.view.Window;
import android.view.WindowManager;

/**
 * Window set-up shared by the screens: the window draws its own white status and navigation bar
 * backgrounds. The five names are the one action under the names the screens call.
 */
public final class WindowUtils {
    private WindowUtils() {
    }

    public static void setup(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.WHITE);
        window.setNavigationBarColor(Color.WHITE);
    }

    public static void applyStyle(Window window) {
        setup(window);
    }

    public static void applyWindowStyle(Window window) {
        setup(window);
    }

    public static void applyDecorLayout(Window window) {
        setup(window);
    }

    public static void setupSystemBars(Window window) {
        setup(window);
    }
}
