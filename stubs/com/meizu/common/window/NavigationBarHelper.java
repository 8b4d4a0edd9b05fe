// Stand-in for Flyme's navigation bar helper (com.meizu.common.window.NavigationBarHelper): colour and
// icon style of the navigation bar, done with the plain platform calls.
package com.meizu.common.window;

import android.view.View;
import android.view.Window;

public final class NavigationBarHelper {
    private NavigationBarHelper() {
    }

    /** dark: a dark bar with light icons; color: the bar's colour. */
    public static void setNavigationBarStyle(Window window, boolean dark, int color) {
        window.setNavigationBarColor(color);
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        flags = dark ? flags & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR : flags | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        decor.setSystemUiVisibility(flags);
    }
}
