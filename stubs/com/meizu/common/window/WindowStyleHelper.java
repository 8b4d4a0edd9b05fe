// Stand-in for Flyme's window style helper (com.meizu.common.window.WindowStyleHelper): bar heights and
// light/dark status bar styles, done with the plain platform calls.
package com.meizu.common.window;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;

public final class WindowStyleHelper {
    private WindowStyleHelper() {
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
    }

    public static int getActionBarHeight(Context context) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return 0;
        }
        return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
    }

    /** Light bars: dark status bar icons. */
    public static void applyLightStyle(Activity activity) {
        setLightStatusBar(activity, true);
    }

    /** Dark bars: light status bar icons. */
    public static void applyDarkStyle(Activity activity) {
        setLightStatusBar(activity, false);
    }

    private static void setLightStatusBar(Activity activity, boolean light) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        flags = light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }
}
