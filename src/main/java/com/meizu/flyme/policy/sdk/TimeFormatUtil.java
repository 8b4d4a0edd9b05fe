package com.meizu.flyme.policy.sdk;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

/** Times shown on the location screens: the time of day for today, else date and time. */
public final class TimeFormatUtil {
    private TimeFormatUtil() {
    }

    public static String formatTime(Context context, long time) {
        int flags = DateUtils.FORMAT_SHOW_TIME;
        if (!DateUtils.isToday(time)) {
            flags |= DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE;
        }
        if (DateFormat.is24HourFormat(context)) {
            flags |= DateUtils.FORMAT_24HOUR;
        }
        return DateUtils.formatDateTime(context, time, flags);
    }

    public static String format(Context context, long time) {
        return formatTime(context, time);
    }

    /** "Until" time of the usage data on the parent's health card. */
    public static String formatUpdateTime(Context context, long time) {
        return formatTime(context, time);
    }
}
