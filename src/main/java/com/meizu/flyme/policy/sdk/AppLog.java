package com.meizu.flyme.policy.sdk;

import android.util.Log;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Log wrapper with a level gate. A tag logs a level when the tag was registered at that level or lower,
 * when the platform's log property of the tag allows it (setprop log.tag.TAG), or when the level is above
 * the app-wide {@link #logLevel}.
 */
public final class AppLog {

    public static final int VERBOSE = Log.VERBOSE;
    public static final int DEBUG = Log.DEBUG;
    public static final int INFO = Log.INFO;
    public static final int WARN = Log.WARN;
    public static final int ERROR = Log.ERROR;

    /** Level of step-by-step detail lines. */
    public static final int DETAIL = Log.VERBOSE;
    /** Level of flow (begin/end, dividers) lines. */
    public static final int FLOW = Log.DEBUG;
    /** Level a tag gets when it is initialised without its own choice. */
    public static final int DEFAULT_LEVEL = Log.INFO;
    /** Level at which a tag's debug output counts as on. */
    public static final int debugEnabled = Log.DEBUG;

    public static final boolean enabled = true;
    public static final boolean defaultEnabled = false;
    /** Whether method enter/exit lines are written. */
    public static volatile boolean traceEnabled = false;

    /** App-wide level: anything above it is written whatever the tag. */
    public static volatile int logLevel = Log.DEBUG;

    private static final ConcurrentHashMap<String, Integer> sTagLevels = new ConcurrentHashMap<>();

    private AppLog() {
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void register(String tag, int level) {
        sTagLevels.put(tag, level);
    }

    public static void register(String tag, boolean on) {
        sTagLevels.put(tag, on ? VERBOSE : DEFAULT_LEVEL);
    }

    public static void initTag(String tag, int level) {
        sTagLevels.putIfAbsent(tag, level);
    }

    public static void setTagEnabled(String tag, boolean on) {
        register(tag, on);
    }

    public static boolean isLoggable(String tag, int level) {
        Integer tagLevel = sTagLevels.get(tag);
        if (tagLevel != null && level >= tagLevel) {
            return true;
        }
        try {
            return Log.isLoggable(tag, level);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public static boolean isEnabled(String tag, int level) {
        return isLoggable(tag, level);
    }

    public static boolean isTagEnabled(String tag, int level) {
        return isLoggable(tag, level);
    }

    private static boolean shouldLog(String tag, int level) {
        return level > logLevel || isLoggable(tag, level);
    }

    private static void write(int level, String tag, String msg, Throwable tr) {
        if (!shouldLog(tag, level)) {
            return;
        }
        String text = msg == null ? "" : msg;
        if (tr != null) {
            text = text + '\n' + Log.getStackTraceString(tr);
        }
        Log.println(level, tag, text);
    }

    public static void log(String tag, String msg) {
        write(DEBUG, tag, msg, null);
    }

    public static void d(String tag, String msg) {
        write(DEBUG, tag, msg, null);
    }

    public static void debug(String tag, String msg) {
        write(DEBUG, tag, msg, null);
    }

    public static void i(String tag, String msg) {
        write(INFO, tag, msg, null);
    }

    public static void info(String tag, String msg) {
        write(INFO, tag, msg, null);
    }

    public static void warn(String tag, String msg) {
        write(WARN, tag, msg, null);
    }

    public static void warn(String tag, Throwable tr) {
        write(WARN, tag, null, tr);
    }

    public static void warn(String tag, String msg, Throwable tr) {
        write(WARN, tag, msg, tr);
    }

    public static void error(String tag, String msg) {
        write(ERROR, tag, msg, null);
    }

    public static void error(String tag, Throwable tr) {
        write(ERROR, tag, null, tr);
    }

    public static void error(String tag, String msg, Throwable tr) {
        write(ERROR, tag, msg, tr);
    }

    public static void exception(String tag, String msg, Throwable tr) {
        write(ERROR, tag, msg, tr);
    }

    public static void logError(String tag, Throwable tr) {
        write(ERROR, tag, null, tr);
    }
}
