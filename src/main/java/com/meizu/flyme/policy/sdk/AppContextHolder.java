package com.meizu.flyme.policy.sdk;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application object for code that has no Context of its own. {@link #init} is called first
 * thing by the application (and by the digital-wellbeing service when it runs alone).
 */
public final class AppContextHolder {

    private static volatile Application sApplication;

    private AppContextHolder() {
    }

    public static void init(Application application) {
        sApplication = application;
    }

    public static Application get() {
        return sApplication;
    }

    public static Application getApplication() {
        return sApplication;
    }

    public static Context getContext() {
        return sApplication;
    }

    public static String getString(int resId, Object... formatArgs) {
        return sApplication.getString(resId, formatArgs);
    }

    /** Text of a value for log lines; "null" for none. */
    public static String toDisplayString(Object value) {
        return String.valueOf(value);
    }
}
