/*
 * Every public logging method ends in write, which asks the current filter before printing through
 * android.util.Log, so one installed filter controls every tag and level. The flow markers name
 * their calling method by reading the stack. toLogString sends values to the array, collection and
 * map formatters, which call it again for each element, so nested values are expanded.
 */
package com.meizu.digitalwellbeing.utils;

import android.app.usage.UsageEvents;
import android.util.Log;

import com.meizu.flyme.policy.sdk.AppLog;

import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Logging helpers of the digital-wellbeing code: level-gated lines through an installable filter
 * (the application installs one on start), flow markers and text forms of arrays, lists and maps.
 */
public final class LogUtil {

    /** Decides whether a tag writes a level. */
    public interface LogFilter {
        boolean isLoggable(String tag, int level);
    }

    /**
     * Starts as the policy SDK's check. volatile lets a filter installed on one thread be seen by
     * logging on any other.
     */
    private static volatile LogFilter sFilter = AppLog::isLoggable;

    private LogUtil() {
    }

    public static void setLogFilter(LogFilter filter) {
        // Passing null restores the default, so sFilter is never null and write can always call
        // it.
        sFilter = filter != null ? filter : AppLog::isLoggable;
    }

    public static boolean isLoggable(String tag, int level) {
        return sFilter.isLoggable(tag, level);
    }

    private static void write(int level, String tag, String msg) {
        if (isLoggable(tag, level)) {
            // A null message is printed as the text null rather than passed on.
            Log.println(level, tag, msg == null ? "null" : msg);
        }
    }

    public static void verbose(String tag, String msg) {
        write(Log.VERBOSE, tag, msg);
    }

    /**
     * trace writes at VERBOSE exactly like verbose, and d writes at DEBUG like debug.
     */
    public static void trace(String tag, String msg) {
        write(Log.VERBOSE, tag, msg);
    }

    public static void debug(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void d(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void warn(String tag, String msg) {
        write(Log.WARN, tag, msg);
    }

    public static void error(String tag, String msg) {
        write(Log.ERROR, tag, msg);
    }

    /** Name of the method that called the LogUtil method that calls this. */
    private static String callerName() {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        // Frame 0 is callerName, frame 1 the LogUtil method that called it (e.g. enter), and frame
        // 2 that method's caller, whose name is returned. Called from anywhere else, it names the
        // wrong frame.
        return trace.length > 2 ? trace[2].getMethodName() : "?";
    }

    public static void enter(String tag, boolean enabled) {
        // The message is built only when enabled is true; the filter still decides afterwards
        // whether it is printed.
        if (enabled) {
            write(Log.DEBUG, tag, "enter " + callerName());
        }
    }

    public static void exit(String tag, boolean enabled) {
        if (enabled) {
            write(Log.DEBUG, tag, "exit " + callerName());
        }
    }

    public static void exitWithResult(String tag, boolean enabled, Object result) {
        if (enabled) {
            // toLogString runs only when enabled is true, so large results cost nothing otherwise.
            write(Log.DEBUG, tag, "exit " + callerName() + " result = " + toLogString(result));
        }
    }

    /**
     * Unlike enter and exit, which always use DEBUG, the markers take their level from the caller.
     */
    public static void divider(String tag, int level) {
        write(level, tag, "----------------------------------------");
    }

    public static void section(String tag, int level) {
        write(level, tag, "======== " + callerName() + " ========");
    }

    public static void beginFlow(String tag, int level) {
        write(level, tag, ">>>>>>>> begin " + callerName());
    }

    public static void endFlow(String tag, int level) {
        write(level, tag, "<<<<<<<< end " + callerName());
    }

    public static void beginSubFlow(String tag, int level) {
        write(level, tag, ">>>> begin " + callerName());
    }

    public static void endSubFlow(String tag, int level) {
        write(level, tag, "<<<< end " + callerName());
    }

    public static String arrayToString(Object array) {
        if (array == null) {
            return "null";
        }
        // A non-array value is printed with String.valueOf, so this method accepts any object.
        if (!array.getClass().isArray()) {
            return String.valueOf(array);
        }
        StringBuilder sb = new StringBuilder("[");
        int length = Array.getLength(array);
        for (int i = 0; i < length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            // Array.get boxes primitive elements, so int[]{1, 2} gives "[1, 2]". Nested arrays
            // recurse through toLogString.
            sb.append(toLogString(Array.get(array, i)));
        }
        return sb.append(']').toString();
    }

    public static String listToString(Collection<?> list) {
        if (list == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("[");
        Iterator<?> it = list.iterator();
        while (it.hasNext()) {
            sb.append(toLogString(it.next()));
            // The separator is added only when another element follows, so an empty collection
            // gives "[]" and {a} gives "[a]".
            if (it.hasNext()) {
                sb.append(", ");
            }
        }
        return sb.append(']').toString();
    }

    public static String mapToString(Map<?, ?> map) {
        if (map == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("{");
        Iterator<? extends Map.Entry<?, ?>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<?, ?> e = it.next();
            // Keys and values are both expanded, e.g. a map from "a" to int[]{1, 2} gives "{a=[1,
            // 2]}".
            sb.append(toLogString(e.getKey())).append('=').append(toLogString(e.getValue()));
            if (it.hasNext()) {
                sb.append(", ");
            }
        }
        return sb.append('}').toString();
    }

    public static String toLogString(Object value) {
        if (value == null) {
            return "null";
        }
        // Arrays are tested first because no array is a Collection or a Map. Anything that is
        // neither falls through to String.valueOf.
        if (value.getClass().isArray()) {
            return arrayToString(value);
        }
        if (value instanceof Collection) {
            return listToString((Collection<?>) value);
        }
        if (value instanceof Map) {
            return mapToString((Map<?, ?>) value);
        }
        return String.valueOf(value);
    }

    /**
     * toText and format are plain aliases of toLogString.
     */
    public static String toText(Object value) {
        return toLogString(value);
    }

    public static String format(Object value) {
        return toLogString(value);
    }

    public static String eventToString(UsageEvents.Event event, boolean withTime) {
        if (event == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(event.getPackageName()).append('/').append(event.getClassName())
                .append(" type=").append(event.getEventType());
        if (withTime) {
            // A new formatter is created on each call, so no SimpleDateFormat instance, which is
            // not thread-safe, is shared between threads. Locale.US keeps the digits ASCII, and
            // the default time zone applies to the millisecond timestamp.
            sb.append(" time=").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
                    .format(new Date(event.getTimeStamp())));
        }
        return sb.toString();
    }
}
