/*
 * Keeps string settings in one private SharedPreferences file, builds paths under the app's files
 * directory, holds a list of listeners, and queues a background cleanup pass throttled by time.
 * The listener list is read and written while holding the main Looper object as a lock, so callers
 * on any thread share one Vector. The two trace helpers decide whether a multi-line stack trace
 * string has a frame from one of a given set of class names, and they ignore the whole trace once
 * any frame mentions uncaughtException.
 */
package com.meizu.flyme.policy.sdk;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.TextUtils;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.RejectedExecutionException;

public final class AppConfigStore {

    /**
     * Appended to getFilesDir() by getCacheFile, so a name "x" resolves to the files directory
     * path followed by /a/x.
     */
    public static final String CACHE_DIR = "/a/";
    static final String KEY_B = "b";
    static final String KEY_C = "c";
    static final String KEY_D = "d";
    public static final String KEY_E = "e";
    public static final String KEY_F = "f";
    /**
     * Wall-clock time of the last queued cleanup; starting at 0 lets the first call to
     * runPeriodicCleanup pass the 60000 ms check.
     */
    private static long lastRunTime = 0;
    private static Vector<ConfigListener> listeners = new Vector<>();

    /**
     * Returns the empty string, not null, when the key was never stored or has been removed.
     */
    public static String getPref(Context context, String key) {
        return context.getSharedPreferences("AMSKLG_CFG", 0).getString(key, "");
    }

    /**
     * Hands back the shared Vector field itself, not a copy, so callers see the same list that
     * registerListener appends to.
     */
    static List<ConfigListener> getListeners() {
        try {
            List<ConfigListener> vector;
            synchronized (Looper.getMainLooper()) {
                vector = listeners;
            }
            return vector;
        } catch (Throwable th) {
            th.printStackTrace();
            return listeners;
        }
    }

    public static void runPeriodicCleanup(final Context context) {
        try {
            // Runs at most once per minute.
            if (System.currentTimeMillis() - lastRunTime >= 60000) {
                // The timestamp is set before the task is queued, so if execute throws, the next
                // attempt still waits another minute.
                lastRunTime = System.currentTimeMillis();
                TaskExecutor.getInstance().execute(new CacheTask() {
                    @Override
                    public final void runTask() {
                        // The five cleanup calls run in order on the executor's thread; an
                        // exception from one skips the rest of this pass, and a
                        // RejectedExecutionException is dropped without a report.
                        try {
                            CacheCleanup.cleanUp(context);
                            CacheCleanup.trim(context);
                            CacheCleanup.purge(context);
                            DiskCacheCleanup.cleanUp(context);
                            MemoryCacheCleanup.cleanUp(context);
                        } catch (RejectedExecutionException rejectedExecutionException) {
                        } catch (Throwable th) {
                            ErrorReporter.report(th, "Lg", "proL");
                        }
                    }
                });
            }
        } catch (Throwable th) {
            ErrorReporter.report(th, "Lg", "proL");
        }
    }

    @TargetApi(9)
    public static void putPref(Context context, String str, String str2) {
        // apply() writes to disk asynchronously, but a getPref right after already sees the new
        // value.
        SharedPreferences.Editor edit = context.getSharedPreferences("AMSKLG_CFG", 0).edit();
        edit.putString(str, str2);
        edit.apply();
    }

    /**
     * Null listeners and ones already present are ignored, so each listener is held at most once;
     * contains compares with equals.
     */
    public static void registerListener(ConfigListener configListener) {
        try {
            synchronized (Looper.getMainLooper()) {
                if (configListener == null) {
                    return;
                }
                if (listeners.contains(configListener)) {
                    return;
                }
                listeners.add(configListener);
            }
        } catch (Throwable th) {
        }
    }

    /**
     * Returns true only when no line is an "at" frame containing uncaughtException and at least
     * one line matches a class in strArr through matchesStackFrame. For the line "at
     * a.B.run(B.java:5)" with strArr {"a.B"}, the frame contains "a.B." and ends with ")", so the
     * result is true.
     */
    static boolean isUncaughtTrace(String[] strArr, String str) {
        if (!(strArr == null || str == null)) {
            try {
                String[] split = str.split("\n");
                int length = split.length;
                int i = 0;
                boolean z = false;
                // Traces that pass through an uncaught exception handler are ignored.
                while (i < length) {
                    String str2 = split[i];
                    i++;
                    // z is overwritten on each line, so after the loop it only tells whether the
                    // loop stopped on an uncaughtException frame.
                    z = !TextUtils.isEmpty(str2.trim()) && str2.trim().startsWith("at ") && str2.trim().contains("uncaughtException");
                    if (z) {
                        break;
                    }
                }
                if (!z) {
                    for (String matchesStackFrame : split) {
                        if (matchesStackFrame(strArr, matchesStackFrame.trim())) {
                            return true;
                        }
                    }
                    return false;
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
        return false;
    }

    public static void removePref(Context context, String key) {
        SharedPreferences.Editor edit = context.getSharedPreferences("AMSKLG_CFG", 0).edit();
        edit.remove(key);
        edit.apply();
    }

    /**
     * A class name must appear followed by a dot anywhere in the trimmed frame, so "a.B" matches
     * "at a.B.run(B.java:5)" and also "at x.a.B.go(B.java:1)", but not "at a.Bc.run(Bc.java:1)".
     */
    static boolean matchesStackFrame(String[] classes, String frame) {
        if (!(classes == null || frame == null)) {
            try {
                String str;
                boolean z;
                for (String str2 : classes) {
                    String str3 = frame;
                    str = str3.trim();
                    z = str.startsWith("at ") && str.contains(str2 + ".") && str.endsWith(")") && !str.contains("uncaughtException");
                    if (z) {
                        return true;
                    }
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
        return false;
    }

    /**
     * str is appended as given, so a name containing slashes points into a subdirectory.
     */
    public static String getCacheFile(Context context, String str) {
        return context.getFilesDir().getAbsolutePath() + CACHE_DIR + str;
    }
}
