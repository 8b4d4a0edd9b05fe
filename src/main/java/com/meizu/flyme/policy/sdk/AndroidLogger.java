/*
 * Sends log calls to android.util.Log. The level picks which Log method is used, and whether a
 * throwable is present picks the two- or three-argument form. log decides which of the two private
 * printers runs. Each printer handles the six standard Log level constants; any other level value
 * prints nothing.
 */
package com.meizu.flyme.policy.sdk;

import android.text.TextUtils;

final class AndroidLogger implements LogPrinter {

    /**
     * Prints a message to the Android log
     * @param level    Android Log Level
     */
    private void printLog(int level, String tag, String message) {
        // A level that matches none of the six constants falls out of the switch with no output.
        switch (level) {
            case android.util.Log.VERBOSE:
                android.util.Log.v(tag, message);
                break;
            case android.util.Log.DEBUG:
                android.util.Log.d(tag, message);
                break;
            case android.util.Log.INFO:
                android.util.Log.i(tag, message);
                break;
            case android.util.Log.WARN:
                android.util.Log.w(tag, message);
                break;
            case android.util.Log.ERROR:
                android.util.Log.e(tag, message);
                break;
            case android.util.Log.ASSERT:
                android.util.Log.wtf(tag, message);
                break;
        }
    }

    /**
     * Prints a message with a throwable to the Android log
     * @param level     Android Log Level
     * @param tr        throwable
     */
    private void printLogWithThrowable(int level, String tag, String message, Throwable tr) {
        switch (level) {
            case android.util.Log.VERBOSE:
                android.util.Log.v(tag, message, tr);
                break;
            case android.util.Log.DEBUG:
                android.util.Log.d(tag, message, tr);
                break;
            case android.util.Log.INFO:
                android.util.Log.i(tag, message, tr);
                break;
            case android.util.Log.WARN:
                android.util.Log.w(tag, message, tr);
                break;
            case android.util.Log.ERROR:
                android.util.Log.e(tag, message, tr);
                break;
            case android.util.Log.ASSERT:
                android.util.Log.wtf(tag, message, tr);
                break;
        }
    }

    @Override
    public void log(int logLevel, String tag, String message, Throwable tr) {
        // A null or empty message becomes "" and always takes the throwable path. This happens
        // even when tr is null, so the three-argument Log method receives a null throwable.
        if (TextUtils.isEmpty(message)) {
            printLogWithThrowable(logLevel, tag, "", tr);
            return;
        }

        // This check must come after the empty-message check. Otherwise an empty message with no
        // throwable would reach printLog with a null or empty text.
        if (tr != null) {
            printLogWithThrowable(logLevel, tag, message, tr);
            return;
        }

        printLog(logLevel, tag, message);
    }

}
