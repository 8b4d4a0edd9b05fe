// Stand-in for the window flag helper of Meizu's common library (com.meizu.common.util.WindowFlagUtils):
// lets the window draw the system bar backgrounds and sets light (dark-icon) status and navigation bars.
package com.meizu.common.util;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class WindowFlagUtils {
    public static void apply(Window window, boolean lightStatusBar, boolean lightNavigationBar) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        flags = lightStatusBar ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        flags = lightNavigationBar ? flags | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        decor.setSystemUiVisibility(flags);
    }
}
