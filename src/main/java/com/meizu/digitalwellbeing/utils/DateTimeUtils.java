/*
 * Converts and formats times: day boundaries use a fixed GMT+8 offset, durations pass through
 * roundToMinute before being spelled out with localized unit strings, and hour labels follow the
 * device's 24-hour setting. getDayStart defines the day key that getTodayStart and getTodayEnd
 * build on, and parseDateToMillis lands on the same midnights. Methods given a null Context return
 * null, -1 or true instead of throwing.
 */
package com.meizu.digitalwellbeing.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.meizu.flyme.policy.sdk.AppContextHolder;
import com.meizu.sceneinfo.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

public class DateTimeUtils {
    public static long parseDateToMillis(String dateStr) {
        try {
            // Parses a yyyy-MM-dd string as midnight in GMT+8, the same instant getDayStart gives
            // for any time on that day; unparseable input returns -1.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            Date date = simpleDateFormat.parse(dateStr);
            Objects.requireNonNull(date);
            return date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return -1L;
        }
    }

    public static String formatHourRange(Context context, int hour) {
        if (context == null) {
            return null;
        }
        // The end label uses hour + 1; Date.setHours is lenient, so hour 23 rolls over to hour 0
        // of the next day.
        return formatHour(context, hour) + context.getString(R.string.us_to) + formatHour(context, hour + 1);
    }

    public static String formatHour(Context context, int hour) {
        String str;
        if (context == null) {
            return null;
        }
        Date date = new Date();
        date.setHours(hour);
        if (is24HourFormat(context)) {
            str = context.getString(R.string.us_n_clock_24);
        } else {
            str = context.getString(R.string.us_n_clock_12);
        }
        return new SimpleDateFormat(str, context.getResources().getConfiguration().locale).format(date);
    }

    public static String formatDateTime(Context context, long time) {
        if (context == null) {
            return null;
        }
        return DateUtils.formatDateTime(context, time, 524304);
    }

    public static String formatFullDateTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Long.valueOf(time));
    }

    // Start of the day (GMT+8) containing the given time
    public static long getDayStart(long time) {
        // Adding 28800000 (8 hours) moves into GMT+8 before taking the remainder of a day: for
        // time 0 the remainder is 28800000, giving -28800000, which is midnight GMT+8.
        return time - ((28800000L + time) % 86400000);
    }

    // Rounds to the nearest second; durations above one minute to the nearest minute
    public static long roundToMinute(long duration) {
        // Example 89600: the 600 ms part rounds up to 90000; its 30000 remainder rounds up to
        // 150000, and truncation leaves 120000. A value of 59600 becomes 60000 and, not being
        // above 60000, stays there.
        long ceil = duration % 1000;
        if (ceil >= 500) {
            duration += 1000 - ceil;
        }
        if (duration > 60000) {
            long remainder = duration % 60000;
            if (remainder >= 30000) {
                duration += 60000;
            }
            duration -= duration % 60000;
        }
        return duration;
    }

    public static String formatDuration(Context context, long duration) {
        return formatDurationDetail(context, duration, false);
    }

    public static String formatDurationDetail(Context context, long duration, boolean spaceBetween) {
        if (context == null) {
            return null;
        }
        // After rounding, any duration over a minute has no seconds left. Example 3725000 rounds
        // to 3720000: hours 1, minutes 2, seconds 0.
        long duration2 = roundToMinute(duration);
        Resources resources = context.getResources();
        int hours = (int) (duration2 / 3600000);
        int minutes = (int) ((duration2 % 3600000) / 60000);
        int seconds = (int) ((duration2 % 60000) / 1000);
        String hour = String.valueOf(hours);
        String minute = String.valueOf(minutes);
        String second = String.valueOf(seconds);
        if (spaceBetween) {
            hour = " " + hour + " ";
            minute = " " + minute + " ";
            second = " " + second + " ";
        }
        StringBuilder sb = new StringBuilder();
        // Hours appear only when nonzero, and minutes take us_minute_s after hours but us_minute
        // alone; seconds appear only when hours and minutes are both zero, so 0 gives a
        // zero-seconds text and 7200000 gives hours only.
        if (hours > 0) {
            sb.append(hour);
            sb.append(resources.getString(R.string.us_hour));
        }
        if (minutes > 0) {
            if (hours > 0) {
                sb.append(minute);
                sb.append(resources.getString(R.string.us_minute_s));
            } else {
                sb.append(minute);
                sb.append(resources.getString(R.string.us_minute));
            }
        } else if (hours <= 0) {
            sb.append(second);
            sb.append(resources.getString(R.string.us_second));
        }
        return sb.toString();
    }

    public static int getHours(long duration) {
        // Truncates without rounding; getMinutes gives the minutes within the hour, so 5400000
        // yields 1 and 30.
        return (int) (duration / 3600000);
    }

    public static int getMinutes(long duration) {
        return (int) ((duration % 3600000) / 60000);
    }

    public static long getTodayEnd() {
        return (getTodayStart() + 86400000) - 1;
    }

    public static long getTodayStart() {
        return getDayStart(System.currentTimeMillis());
    }

    /**
     * 获得周几
     * @return Calendar.SUNDAY ... Calendar.SATURDAY, or -1 without a context
     */
    public static int getDayOfWeek(Context context, long time) {
        if (context == null) {
            return -1;
        }
        Calendar instance = Calendar.getInstance();
        instance.setTime(new Date(time));
        // The weekday uses the device's default zone, not the fixed GMT+8 of getDayStart.
        instance.setTimeZone(TimeZone.getDefault());
        return instance.get(Calendar.DAY_OF_WEEK);
    }

    public static String getDayOfWeekName(Context context, long time) {
        String str;
        if (context == null) {
            return null;
        }
        int dayOfWeek = getDayOfWeek(context, time);
        // Values 1 to 7 are Calendar.SUNDAY to Calendar.SATURDAY; -1 cannot arrive here because
        // context is non-null.
        if (dayOfWeek != 1) {
            if (dayOfWeek == 2) {
                str = context.getString(R.string.us_mon);
            } else if (dayOfWeek == 3) {
                str = context.getString(R.string.us_tues);
            } else if (dayOfWeek == 4) {
                str = context.getString(R.string.us_wed);
            } else if (dayOfWeek == 5) {
                str = context.getString(R.string.us_thur);
            } else if (dayOfWeek == 6) {
                str = context.getString(R.string.us_fri);
            } else if (dayOfWeek == 7) {
                str = context.getString(R.string.us_sat);
            } else {
                str = null;
            }
        } else {
            str = context.getString(R.string.us_sun);
        }
        return str;
    }

    public static int getYear(long time) {
        Date date = new Date(time);
        Calendar instance = Calendar.getInstance();
        instance.setTime(date);
        return instance.get(Calendar.YEAR);
    }

    public static boolean is24HourFormat(Context context) {
        if (context == null) {
            return true;
        }
        return android.text.format.DateFormat.is24HourFormat(context);
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatTimeOfDay(long timeOfDay) {
        Context context = AppContextHolder.getContext();
        String formatString = DateFormat.is24HourFormat(context) ? context.getString(R.string.time_format_24) : context.getString(R.string.time_format_12);
        // timeOfDay is an offset from midnight; shifting it back 8 hours lets a formatter in a
        // GMT+8 default zone print it as that wall-clock time. Offsets of a day or more wrap, so
        // 25 hours prints as 1 o'clock with a leading +.
        String zeroTimeStr = new SimpleDateFormat(formatString).format(new Date(timeOfDay - 8 * 1000 * 3600));
        if (timeOfDay >= 24 * 1000 * 3600) {
            return "+" + zeroTimeStr;
        }
        return zeroTimeStr;
    }
}
