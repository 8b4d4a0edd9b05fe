/*
 * Schedules and cancels the exact wake-up alarms that send time-limit broadcasts to
 * TimeLimitApproachReceiver, one alarm per RipePeriod, targeting either a category or a single
 * package. Each alarm is identified by its action, chosen from the period type, and by a content
 * URI built from admin id, version, target, time and id, with (int) id as the request code.
 * Cancelling finds the alarm only when the unregister side rebuilds the same action and URI.
 * registerAlarm and unregisterAlarm choose the category or package variant from the period's limit
 * type, and time is an offset from today's start as given by DateTimeUtils.
 */
package com.meizu.digitalwellbeing.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.meizu.digitalwellbeing.server.limit.LimitManager;
import com.meizu.digitalwellbeing.server.limit.TimeLimitApproachReceiver;
import com.meizu.digitalwellbeing.server.limit.data.room.PeriodLimit;
import com.meizu.digitalwellbeing.server.limit.data.room.RipePeriod;
import com.meizu.flyme.policy.sdk.AppContextHolder;
import com.meizu.flyme.policy.sdk.AppLog;

public class AlarmUtil {
    private static final boolean DEBUG = LimitManager.DEBUG_ENABLED;

    /**
     * Path segments are alarm, adminId, version, categoryId and time, with id appended last; as
     * intent data this makes alarms that differ in any of these values separate PendingIntents,
     * since extras are not compared.
     */
    public static Uri buildCategoryAlarmUri(long id, long adminId, long categoryId, long time, long version) {
        return ContentUris.appendId(new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority("com.meizu.sceneinfo")
                .path("alarm")
                .appendPath(String.valueOf(adminId))
                .appendPath(String.valueOf(version))
                .appendPath(String.valueOf(categoryId))
                .appendPath(String.valueOf(time)), id).build();
    }

    /**
     * Same layout as the category URI, with the package name in the target segment.
     */
    public static Uri buildPackageAlarmUri(long id, long adminId, String packageName, long time, long version) {
        return ContentUris.appendId(new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority("com.meizu.sceneinfo")
                .path("alarm")
                .appendPath(String.valueOf(adminId))
                .appendPath(String.valueOf(version))
                .appendPath(packageName)
                .appendPath(String.valueOf(time)), id).build();
    }

    /**
     * Returns id once the alarm is set, or -1 without scheduling anything when the trigger time
     * has already passed.
     */
    public static long registerCategoryAlarm(long id, long adminId, long time, long categoryId, long version, int type) {
        if (DEBUG)
            AppLog.debug("AlarmUtil", "registerAlarm id = " + id + " time = " + time + " adminId = " + adminId + " categoryId = " + categoryId
                    + " version = " + version + " type = " + type);
        final AlarmManager alarmManager = (AlarmManager) AppContextHolder.getContext().getSystemService(Context.ALARM_SERVICE);

        String action;
        // Any type other than notify, lock or unlock gets the notify-only action; the action is
        // part of the PendingIntent match, so unregistering has to map the type the same way.
        if (type == RipePeriod.TYPE_NOTIFY) {
            action = "com.meizu.sceneinfo.DIGIT_WELLBEING_ALARM_NOTIFY";
        } else if (type == RipePeriod.TYPE_LOCK) {
            action = "com.meizu.sceneinfo.DIGIT_WELLBEING_ALARM_LOCK";
        } else if (type == RipePeriod.TYPE_UNLOCK) {
            action = "com.meizu.sceneinfo.DIGIT_WELLBEING_ALARM_UNLOCK";
        } else {
            action = "com.meizu.sceneinfo.DIGIT_WELLBEING_ALARM_NOTIFY_ONLY";
        }
        Intent intent = new Intent(action, null, AppContextHolder.getContext(), TimeLimitApproachReceiver.class);
        intent.setData(buildCategoryAlarmUri(id, adminId, categoryId, time, version));
        // The extras go to the receiver but play no part in matching the PendingIntent later.
        intent.putExtra("category_id", categoryId);
        intent.putExtra("admin_id", adminId);
        intent.putExtra("time", time);
        intent.putExtra("limit_type", PeriodLimit.TYPE_CATEGORY);
        // 设置包名 区分管控的广播只在自己应用中发出，避免被其他应用接收
        intent.setPackage("com.meizu.sceneinfo");
        long beginTime = DateTimeUtils.getTodayStart();
        // Example: an offset of 8 h gives 08:00 today; a result past today's end is moved back one
        // day, and a result earlier than now makes the method return -1.
        long triggerAtTime = beginTime + time;
        long currentTimeMillis = System.currentTimeMillis();
        if (triggerAtTime > DateTimeUtils.getTodayEnd()) { // 跨天重启的定时器
            triggerAtTime -= 24 * 60 * 60 * 1000;
        }
        if (triggerAtTime < currentTimeMillis) {
            return -1;
        }
        // From API 31 a PendingIntent must declare its mutability, so FLAG_MUTABLE is added there,
        // and FLAG_UPDATE_CURRENT replaces the extras of an existing match; the request code is id
        // narrowed to int, keeping only its low 32 bits.
        PendingIntent pendingIntent;
        // 可变广播
        if (Build.VERSION.SDK_INT >= 31) {
            pendingIntent = PendingIntent.getBroadcast(AppContextHolder.getContext(), (int) id, intent,
                    PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {

            pendingIntent = PendingIntent.getBroadcast(AppContextHolder.getContext(), (int) id, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // setExactAndAllowWhileIdle also fires while the device is idle in Doze.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 兼容6.0及以下 精确定时器
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtTime, pendingIntent);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtTime, pendingIntent);
        }
        return id;
    }

    /**
     * Same flow as registerCategoryAlarm, keyed by package name and sending it as the packageName
     * extra; this one logs without checking DEBUG.
     */
    public static long registerPackageAlarm(long id, long adminId, long time, String packageName, long version, int type) {
        AppLog.debug("AlarmUtil", "registerAlarm id = " + id + " adminId = " + adminId + " time = " + time + " packageName = " + packageName + " version = " + version);
        final AlarmManager alarmManager = (AlarmManager) AppContextHolder.getContext().getSystemService(Context.ALARM_SERVICE);
        String action;
        if (type == RipePeriod.TYPE_NOTIFY) {
            action = "com.meizu.sceneinfo.DIGIT_WELLBEING_ALARM_NOTIFY";
        } else if (type == RipePeriod.TYPE_LOCK) {
            action = "com.meizu.sceneinfo.DIGIT_WELLBEING_ALARM_LOCK";
        } else if (type == RipePeriod.TYPE_UNLOCK) {
            action = "com.meizu.sceneinfo.DIGIT_WELLBEING_ALARM_UNLOCK";
        } else {
            action = "com.meizu.sceneinfo.DIGIT_WELLBEING_ALARM_NOTIFY_ONLY";
        }
        Intent intent = new Intent(action, null, AppContextHolder.getContext(), TimeLimitApproachReceiver.class);
        intent.setData(buildPackageAlarmUri(id, adminId, packageName, time, version));
        intent.putExtra("packageName", packageName);
        intent.putExtra("admin_id", adminId);
        intent.putExtra("time", time);
        intent.putExtra("limit_type", PeriodLimit.TYPE_PACKAGE);
        // 设置包名 区分管控的广播只在自己应用中发出，避免被其他应用接收
        intent.setPackage("com.meizu.sceneinfo");
        long beginTime = DateTimeUtils.getTodayStart();
        long triggerAtTime = beginTime + time;
        long currentTimeMillis = System.currentTimeMillis();
        if (triggerAtTime > DateTimeUtils.getTodayEnd()) { // 跨天重启的定时器
            triggerAtTime -= 24 * 60 * 60 * 1000;
        }
        if (triggerAtTime < currentTimeMillis) {
            return -1;
        }
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= 31) {
            pendingIntent = PendingIntent.getBroadcast(AppContextHolder.getContext(), (int) id, intent,
                    PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        } else {

            pendingIntent = PendingIntent.getBroadcast(AppContextHolder.getContext(), (int) id, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtTime, pendingIntent);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtTime, pendingIntent);
        }
        return id;
    }

    /**
     * TYPE_CATEGORY goes to the category path and every other limit type is scheduled as a package
     * alarm; returns the period id, or -1 when its time has passed.
     */
    public static long registerAlarm(RipePeriod period) {
        if (DEBUG) AppLog.debug("AlarmUtil", "registerAlarm periodLimit = " + period);
        if (period.getLimitType() == PeriodLimit.TYPE_CATEGORY) {
            return registerCategoryAlarm(period.getId(), period.getAdminId(), period.getTime(), period.getLimitCategoryId(), period.getVersion(), period.getType());
        } else {
            return registerPackageAlarm(period.getId(), period.getAdminId(), period.getTime(), period.getLimitPackageName(), period.getVersion(), period.getType());
        }
    }

    /**
     * The argument order differs from registerCategoryAlarm, with time before adminId. The intent
     * is rebuilt with the same action, data URI, component and package so it matches the scheduled
     * one; extras are left out because matching ignores them.
     */
    public static boolean unregisterCategoryAlarm(long id, long time, long adminId, long categoryId, long version, int type) {
        if (DEBUG)
            AppLog.debug("AlarmUtil", "unRegisterAlarm id = " + id + " time = " + time + " adminId = " + adminId + " categoryId = " + categoryId
                    + " version = " + version + " type = " + type);
        final AlarmManager alarmManager = (AlarmManager) AppContextHolder.getContext().getSystemService(Context.ALARM_SERVICE);

        String action;
        if (type == RipePeriod.TYPE_NOTIFY) {
            action = "com.meizu.sceneinfo.DIGIT_WELLBEING_ALARM_NOTIFY";
        } else if (type == RipePeriod.TYPE_LOCK) {
            action = "com.meizu.sceneinfo.DIGIT_WELLBEING_ALARM_LOCK";
        } else if (type == RipePeriod.TYPE_UNLOCK) {
            action = "com.meizu.sceneinfo.DIGIT_WELLBEING_ALARM_UNLOCK";
        } else {
            action = "com.meizu.sceneinfo.DIGIT_WELLBEING_ALARM_NOTIFY_ONLY";
        }

        Intent intent = new Intent(action, null, AppContextHolder.getContext(), TimeLimitApproachReceiver.class);
        intent.setData(buildCategoryAlarmUri(id, adminId, categoryId, time, version));
        // 设置包名 区分管控的广播只在自己应用中发出，避免被其他应用接收
        intent.setPackage("com.meizu.sceneinfo");
        PendingIntent pendingIntent = null;
        // Intent 必须为可变的.
        if (Build.VERSION.SDK_INT >= 31) {
            // 加上可变广播标识
            pendingIntent = PendingIntent.getBroadcast(AppContextHolder.getContext(), (int) id, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT |
                            PendingIntent.FLAG_MUTABLE |
                            PendingIntent.FLAG_NO_CREATE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(AppContextHolder.getContext(), (int) id, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT |
                            PendingIntent.FLAG_NO_CREATE);
        }

        // Returns false when a matching PendingIntent was found and its alarm cancelled, and true
        // when none was found.
        if (pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
            return false;
        }
        return true;
    }

    /**
     * Package counterpart of unregisterCategoryAlarm, with the same argument order and return
     * values.
     */
    public static boolean unregisterPackageAlarm(long id, long time, long adminId, String packageName, long version, int type) {
        if (DEBUG)
            AppLog.debug("AlarmUtil", "unRegisterAlarm id = " + id + " time = " + time + " adminId = " + adminId + " packageName = " + packageName + " version = " + version + " type = " + type);
        final AlarmManager alarmManager = (AlarmManager) AppContextHolder.getContext().getSystemService(Context.ALARM_SERVICE);

        String action;
        if (type == RipePeriod.TYPE_NOTIFY) {
            action = "com.meizu.sceneinfo.DIGIT_WELLBEING_ALARM_NOTIFY";
        } else if (type == RipePeriod.TYPE_LOCK) {
            action = "com.meizu.sceneinfo.DIGIT_WELLBEING_ALARM_LOCK";
        } else if (type == RipePeriod.TYPE_UNLOCK) {
            action = "com.meizu.sceneinfo.DIGIT_WELLBEING_ALARM_UNLOCK";
        } else {
            action = "com.meizu.sceneinfo.DIGIT_WELLBEING_ALARM_NOTIFY_ONLY";
        }

        Intent intent = new Intent(action, null, AppContextHolder.getContext(), TimeLimitApproachReceiver.class);
        intent.setData(buildPackageAlarmUri(id, adminId, packageName, time, version));
        // 设置包名 区分管控的广播只在自己应用中发出，避免被其他应用接收
        intent.setPackage("com.meizu.sceneinfo");
        PendingIntent pendingIntent;

        if (Build.VERSION.SDK_INT >= 31) {
            pendingIntent = PendingIntent.getBroadcast(AppContextHolder.getContext(), (int) id, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT |
                            PendingIntent.FLAG_MUTABLE |
                            PendingIntent.FLAG_NO_CREATE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(AppContextHolder.getContext(), (int) id, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT |
                            PendingIntent.FLAG_NO_CREATE);
        }
        if (pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
            return false;
        }
        return true;
    }

    /**
     * Here TYPE_PACKAGE selects the package path and every other limit type the category path.
     */
    public static boolean unregisterAlarm(RipePeriod period) {
        if (DEBUG) AppLog.debug("AlarmUtil", "unRegisterAlarm ripePeriod = " + period);
        if (period.getLimitType() == PeriodLimit.TYPE_PACKAGE) {
            return unregisterPackageAlarm(period.getId(), period.getTime(), period.getAdminId(), period.getLimitPackageName(), period.getVersion(), period.getType());
        } else {
            return unregisterCategoryAlarm(period.getId(), period.getTime(), period.getAdminId(), period.getLimitCategoryId(), period.getVersion(), period.getType());
        }
    }
}
