package com.meizu.flyme.policy.sdk;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Heights of the system bars and of the action bar, in pixels, for laying views out below or above
 * them.
 */
public final class SystemBarUtils {
    private SystemBarUtils() {
    }

    public static int getStatusBarHeight(Context context) {
        return systemDimen(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return systemDimen(context, "navigation_bar_height");
    }

    /** The theme's action bar height (actionBarSize). */
    public static int getActionBarHeight(Context context) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }

    private static int systemDimen(Context context, String name) {
        Resources res = context.getResources();
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
