package com.meizu.flyme.policy.sdk;

import android.content.Context;

/**
 * The context a screen inflates its layout with. The flags ask for the system's night and
 * large-text variants, which this build does not have: the context's own theme is used.
 */
public final class ThemeUtils {
    private ThemeUtils() {
    }

    public static Context createThemedContext(Context context, boolean night, boolean largeText) {
        return context;
    }
}
