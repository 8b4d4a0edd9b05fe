/*
 * Enforces daily usage limits and scheduled blocking periods on apps and app categories for one
 * admin at a time. It suspends packages, shows dialogs and posts notifications. Time limits are
 * watched with app usage observers, registered by reflection, whose broadcast PendingIntents
 * target LimitApproachedReceiver and carry the observer id, packages and type that
 * onPackagesApproached and onCategoryApproached take. Period limits keep raw periods that
 * handleRipePeriods expands into versioned ripe rows, which applyRipePeriods arms as alarms;
 * onPeriodLockApproached, onPeriodUnlockApproached and onPeriodNotifyApproached then act on
 * bundles naming a category or package. Shared state is currentAdminId, the initialized flag and a
 * last-handle time kept in preferences. A daily alarm and device events drive reHandleLimits,
 * which resets yesterday's suspensions and rebuilds everything.
 */
package com.meizu.digitalwellbeing.server.limit;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import com.meizu.digitalwellbeing.DigitalWellbeingDataBase;
import com.meizu.digitalwellbeing.DigitalWellbeingDatabaseHolder;
import com.meizu.digitalwellbeing.server.data.Category;
import com.meizu.digitalwellbeing.server.data.DataToken;
import com.meizu.digitalwellbeing.server.data.UsageInterval;
import com.meizu.digitalwellbeing.server.data.UsingTimeStats;
import com.meizu.digitalwellbeing.server.limit.data.room.CategoryLimit;
import com.meizu.digitalwellbeing.server.limit.data.room.CategoryLimitDao;
import com.meizu.digitalwellbeing.server.limit.data.room.PackageLimit;
import com.meizu.digitalwellbeing.server.limit.data.room.PackageLimitDao;
import com.meizu.digitalwellbeing.server.limit.data.room.PeriodLimit;
import com.meizu.digitalwellbeing.server.limit.data.room.PeriodLimitDao;
import com.meizu.digitalwellbeing.server.limit.data.room.RawPeriod;
import com.meizu.digitalwellbeing.server.limit.data.room.RawPeriodDao;
import com.meizu.digitalwellbeing.server.limit.data.room.RipePeriod;
import com.meizu.digitalwellbeing.server.limit.data.room.RipePeriodDao;
import com.meizu.digitalwellbeing.server.usage.UsageManager;
import com.meizu.digitalwellbeing.server.usage.UsageStatsAnalyzer;
import com.meizu.digitalwellbeing.utils.AlarmUtil;
import com.meizu.digitalwellbeing.utils.DateTimeUtils;
import com.meizu.digitalwellbeing.utils.LogUtil;
import com.meizu.digitalwellbeing.utils.PackageUtils;
import com.meizu.digitalwellbeing.utils.PeriodMergeUtils;
import com.meizu.digitalwellbeing.utils.WorkdayManager;
import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.notify.NotifyHelper;
import com.meizu.flyme.policy.sdk.AppContextHolder;
import com.meizu.flyme.policy.sdk.AppLog;
import com.meizu.flyme.policy.sdk.CategoryManager;
import io.reactivex.Completable;
import com.meizu.flyme.policy.sdk.ErrorConsumer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.meizu.flyme.policy.sdk.TimePeriod;
import com.meizu.sceneinfo.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.TimeUnit;

/**
 * Listens for category changes so that category limits can be stopped before, and watched again
 * after, a category's package membership changes. Every public setter, every add, update and
 * remove method, and every on... handler except onCategoryChanged is synchronized on this
 * instance. As a result, observer callbacks, period alarms, package events and settings changes
 * run one at a time against the shared DAOs and currentAdminId.
 */
public class LimitManager implements CategoryManager.CategoryChangeListener {
    public static final boolean DEBUG_ENABLED = true;
    /**
     * Action of the daily broadcast armed by scheduleNextDayAlarm. The constructor limits the
     * intent to this app's package.
     */
    private static final String ACTION_NEXT_DAY = "com.meizu.digitalwellbeing.action.next_day";
    private static final String TAG = "LimitManager";
    /**
     * Keys in the private "limit" preferences file. last_handle_time is the moment reHandleLimits
     * last finished a pass, and current_admin_id is the admin whose limits are in force.
     */
    private static final String KEY_LAST_HANDLE_TIME = "last_handle_time";
    private static final String KEY_CURRENT_ADMIN_ID = "current_admin_id";
    private static final String SHARED_PREFERENCE_NAME = "limit";
    /**
     * Packages that removeWhitelisted strips from a category's list before the category is
     * suspended, in suspendCategory and in the category branch of onPeriodLockApproached.
     * isNotWhitelisted exposes the same test. A single package passed to suspendPackage is
     * suspended as given, without consulting this list.
     */
    private static final String[] EXEMPT_PACKAGES = new String[]{
            "com.meizu.sceneinfo",
            "com.android.settings",
            "com.meizu.media.camera",
            "com.android.alarmclock",
            "com.meizu.flyme.launcher",
            "com.meizu.flyme.update",
            "com.meizu.netcontactservice",
            "com.stabilitytest.sysmonkey",
            "com.meizu.logreport",
            "com.android.dialer",
            "com.meizu.datamigration",
            "com.meizu.scheduledpower",
            "com.flyme.bxcamera"
    };

    static {
        // Registers TAG with AppLog at the FLOW level once, when the class loads, before any
        // instance writes a log.
        AppLog.register(TAG, AppLog.FLOW);
    }

    /**
     * Admin whose limits are enforced. It is -1 until onInit, setAdminId or getAdminId loads it
     * from preferences. The live DAO queries filter on it, and the set methods reject any other
     * admin id.
     */
    private long currentAdminId = -1;
    /**
     * Set only at the very end of onInit. Until then, setAdminId and getAdminId reread the admin
     * id from preferences, and setCategoryLimit runs onInit first.
     */
    private boolean initialized = false;
    private DigitalWellbeingDataBase database;
    private final PackageLimitDao packageLimitDao;
    private final CategoryLimitDao categoryLimitDao;
    private final PeriodLimitDao periodLimitDao;
    private final RipePeriodDao ripePeriodDao;
    private final RawPeriodDao rawPeriodDao;
    private AlarmManager alarmManager;
    /**
     * Supplies the last foreground package name. That name decides whether a period start shows a
     * dialog and whether a period warning posts a notification.
     */
    private UsageStatsAnalyzer foregroundTracker;
    private NotificationManager notificationManager;
    private UsageManager usageData;

    /**
     * The single broadcast used for the daily alarm. Request code 0 with FLAG_UPDATE_CURRENT
     * yields the same PendingIntent on every call, so scheduleNextDayAlarm replaces the pending
     * alarm rather than adding another.
     */
    private final PendingIntent nextDayIntent;
    private Context context;
    private PackageManager packageManager;
    private UsageStatsManager usageStatsManager;
    private CategoryManager categoryManager;

    public LimitManager(Context context, UsageManager usageData, CategoryManager categoryManager) {
        super();
        this.context = context;
        this.usageData = usageData;
        this.packageManager = context.getPackageManager();
        this.usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);

        // Every DAO comes from this one shared database. That lets addPeriod, updatePeriod and
        // removePeriod wrap a raw period write and the ripe rows regenerated from it in a single
        // transaction.
        this.database = DigitalWellbeingDatabaseHolder.getInstance(context).getDatabase();
        this.packageLimitDao = database.getPackageLimitDao();

        this.categoryLimitDao = database.getCategoryLimitDao();
        this.periodLimitDao = database.getPeriodLimitDao();
        this.rawPeriodDao = database.getRawPeriodDao();
        this.ripePeriodDao = database.getRipePeriodDao();

        this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent nextDayIntent = new Intent(ACTION_NEXT_DAY);
        // Restricting the broadcast to this app's package keeps the next-day action from being
        // delivered to any other app.
        nextDayIntent.setPackage(context.getApplicationContext().getPackageName());
        // API 31 and later require each PendingIntent to declare its mutability, so FLAG_MUTABLE
        // is added only on those releases.
        if (Build.VERSION.SDK_INT >= 31) {
            this.nextDayIntent = PendingIntent.getBroadcast(context, 0, nextDayIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        } else {
            this.nextDayIntent = PendingIntent.getBroadcast(context, 0, nextDayIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        this.categoryManager = categoryManager;
        // From here on, category change callbacks can reach this instance. They filter by
        // currentAdminId, which stays -1 until onInit or setAdminId loads the stored value.
        categoryManager.addCategoryChangeListener(this);
        foregroundTracker = new UsageStatsAnalyzer(context.getApplicationContext());
    }

    /**
     * Returns limitTime minus the category's usage in the interval, floored at 0, or -1 when usage
     * cannot be loaded. With fixed false, a remainder under 20,000 ms counts as 0. For example,
     * limit 3,600,000 and usage 3,590,000 leave 10,000, returned as 0, so startWatchCategoryLimit
     * suspends at once instead of arming an observer a few seconds out. With fixed true the 10,000
     * is returned unchanged.
     */
    private synchronized long getRemainingTime(int interval, int categoryId, long limitTime, boolean fixed) {
        // Forces a reload when the cached token is missing or at least one second old, as decided
        // by isUsageTokenStale.
        DataToken dataToken = usageData.loadUsageStats(interval, isUsageTokenStale(interval));
        if (dataToken == null) {
            LogUtil.error(TAG, "getRemainingTime token == null");
            return -1;
        }
        long usingTime;
        long remainingTime;
        long fixedResult;
        UsingTimeStats categoryStats = usageData.getCategoryStats(interval, categoryId, dataToken);
        // No stats for the category means no recorded usage in the interval, so the full limit
        // remains.
        if (categoryStats == null) {
            LogUtil.debug(TAG, "remainingTime=" + DateTimeUtils.formatDuration(context, limitTime)
                    + " usingTime=" + DateTimeUtils.formatDuration(context, 0)
                    + " limitTime=" + DateTimeUtils.formatDuration(context, limitTime));
            fixedResult = limitTime;
        } else {
            usingTime = categoryStats.getUsingTime();
            // The floor at 0 keeps usage beyond the limit from producing a negative remainder.
            // Callers read a negative value only as the -1 failure signal.
            remainingTime = limitTime > usingTime ? (limitTime - usingTime) : 0;
            if (!fixed && remainingTime > 0) {
                // Remaining times under 20 seconds are treated as used up
                fixedResult = remainingTime >= 20000 ? remainingTime : 0;
                LogUtil.debug(TAG, "remainingTime " + DateTimeUtils.formatDuration(context, remainingTime)
                        + " fixed = " + DateTimeUtils.formatDuration(context, fixedResult));
            } else {
                fixedResult = remainingTime;
            }
            LogUtil.debug(TAG, "remainingTime=" + DateTimeUtils.formatDuration(context, remainingTime)
                    + " usingTime=" + DateTimeUtils.formatDuration(context, usingTime)
                    + " limitTime=" + DateTimeUtils.formatDuration(context, limitTime) );
        }
        return fixedResult;
    }

    // registerAppUsageObserver is a hidden API, so it is called through reflection
    private static void registerObserver(UsageStatsManager usageStatsManager, int observerId, String[] packageName,
                                         long timeLimit, TimeUnit timeUnit, PendingIntent callbackIntent) {
        LogUtil.debug(TAG, "registerAppUsageObserver observerId = " + observerId + " packages = "
                + LogUtil.arrayToString(packageName) + " timeLimit = " + timeLimit + " timeUnit = " + timeUnit);
        try {
            usageStatsManager.getClass().getDeclaredMethods();
            // Looked up on the runtime class with the exact parameter list int, String[], long,
            // TimeUnit, PendingIntent. If the platform has no such method, the
            // NoSuchMethodException is only logged and no observer exists for this id.
            Method declaredMethod = usageStatsManager.getClass().getDeclaredMethod("registerAppUsageObserver",
                    Integer.TYPE, String[].class, Long.TYPE, TimeUnit.class, PendingIntent.class);
            try {
                declaredMethod.invoke(usageStatsManager, observerId, packageName, timeLimit, timeUnit, callbackIntent);
            } catch (InvocationTargetException e) {
                // Unwraps an IllegalArgumentException raised by the platform and rethrows it, so
                // the outer handler below can retry with a longer limit. Any other cause reaches
                // the InvocationTargetException handler and is only logged.
                if (e.getCause() instanceof IllegalArgumentException) {
                    throw (IllegalArgumentException) e.getCause();
                }
                throw e;
            }
        } catch (NoSuchMethodException e) {
            LogUtil.warn(TAG, "exception =" + e);
        } catch (InvocationTargetException e) {
            LogUtil.warn(TAG, "exception =" + e);
        } catch (IllegalAccessException e) {
            LogUtil.warn(TAG, "exception =" + e);
        } catch (IllegalArgumentException e) {
            // The retry happens only when the requested limit is under one minute, and it
            // registers exactly 60,000 ms instead. A remainder of 30,000 ms therefore becomes an
            // observer that fires after a full minute of use.
            if (timeLimit < 1000 * 60) {
                try {
                    usageStatsManager.getClass().getDeclaredMethods();
                    Method declaredMethod = usageStatsManager.getClass().getDeclaredMethod("registerAppUsageObserver",
                            Integer.TYPE, String[].class, Long.TYPE, TimeUnit.class, PendingIntent.class);
                    declaredMethod.invoke(usageStatsManager, observerId, packageName, 1000L * 60, timeUnit, callbackIntent);
                } catch (InvocationTargetException e1) {
                    LogUtil.warn(TAG, "exception =" + e);
                } catch (IllegalAccessException e1) {
                    LogUtil.warn(TAG, "exception =" + e);
                } catch (NoSuchMethodException e1) {
                    LogUtil.warn(TAG, "exception =" + e);
                }
            }
        }
    }

    /**
     * Same computation as getRemainingTime, but on one package's usage. It returns -1 without a
     * token and the full limit when there are no stats. Otherwise it returns the floored
     * difference, with remainders under 20,000 ms rounded to 0 when fixed is false.
     */
    private synchronized long getRemainingTimeForPackage(int interval, String pkg, long limitTime, boolean fixed) {
        DataToken dataToken = usageData.loadUsageStats(interval, isUsageTokenStale(interval));
        if (dataToken == null) {
            AppLog.error(TAG, "getRemainingTime token = null");
            return -1;
        }
        long usingTime;
        long fixedResult = 0;
        UsingTimeStats appUsage = usageData.getPackageUsingStats(interval, pkg, dataToken);
        long remainingTime;
        if (appUsage == null) {
            LogUtil.debug(TAG, "remainingTime=" + DateTimeUtils.formatDuration(context, limitTime)
                    + " usingTime=" + DateTimeUtils.formatDuration(context, 0) + "limitTime=" + DateTimeUtils.formatDuration(context, limitTime));
            fixedResult = limitTime;
        } else {
            usingTime = appUsage.getUsingTime();
            remainingTime = limitTime > usingTime ? (limitTime - usingTime) : 0;
            if (!fixed && remainingTime > 0) {
                fixedResult = remainingTime >= 20000 ? remainingTime : 0;
                LogUtil.debug(TAG, "fixed=" + DateTimeUtils.formatDuration(context, fixedResult)
                        + " usingTime=" + DateTimeUtils.formatDuration(context, usingTime) + "limitTime=" + DateTimeUtils.formatDuration(context, limitTime));
            } else {
                fixedResult = remainingTime;
            }
            LogUtil.debug(TAG, "remainingTime=" + DateTimeUtils.formatDuration(context, remainingTime)
                    + " usingTime=" + DateTimeUtils.formatDuration(context, usingTime) + "limitTime=" + DateTimeUtils.formatDuration(context, limitTime));
        }
        return fixedResult;
    }

    /**
     * Used by onCategoryApproached with fixed true, so a small positive remainder is kept and can
     * be compared against the one-minute margin there.
     */
    private synchronized long getCategoryRemainingTime(CategoryLimit categoryLimit) {
        return calcCategoryRemainingTime(categoryLimit, true);
    }

    /**
     * Long.MAX_VALUE for a missing limit acts as unlimited. A current limit of -1 is passed
     * straight back without reading usage. Callers act only on results of zero or more, so -1
     * means nothing is watched or suspended.
     */
    private synchronized long calcCategoryRemainingTime(CategoryLimit categoryLimit, boolean fixedTime) {
        if (categoryLimit == null) {
            return Long.MAX_VALUE;
        }
        long limitDuration = categoryLimit.getCurrentLimit(context);
        if (limitDuration == -1) {
            return limitDuration;
        }
        return getRemainingTime(categoryLimit.getInterval(), categoryLimit.getCategoryId(),
                limitDuration, fixedTime);
    }

    /**
     * Fixed variant for the package observer callback, mirroring getCategoryRemainingTime.
     */
    private long getPackageLimitRemainingTime(PackageLimit packageLimit) {
        return calcPackageLimitRemainingTime(packageLimit, true);
    }

    /**
     * Mirrors calcCategoryRemainingTime for one package limit. It returns Long.MAX_VALUE for a
     * null limit, passes back a current limit of -1, and otherwise returns the usage-based
     * remainder for the limit's interval and package.
     */
    private synchronized long calcPackageLimitRemainingTime(PackageLimit packageLimit, boolean fixedTime) {
        if (packageLimit == null) {
            return Long.MAX_VALUE;
        }
        long limitDuration = packageLimit.getCurrentLimit(context);
        if (limitDuration == -1) {
            return limitDuration;
        }
        return getRemainingTimeForPackage(packageLimit.getInterval(), packageLimit.getPackageName(), limitDuration, fixedTime);
    }

    // Pairs start (type 0) and end (type 1) ripe periods into time ranges
    private List<TimePeriod> toTimeRanges(List<RipePeriod> ripePeriodList) {
        if (ripePeriodList == null) {
            return null;
        }
        // Sorts the caller's list in place by time, so each start entry comes before the end entry
        // that closes it.
        Collections.sort(ripePeriodList, (o1, o2) -> (int) (o1.getTime() - o2.getTime()));
        Stack<Long> startTime = new Stack<>();
        List<TimePeriod> timeRanges = new ArrayList<>();
        for (RipePeriod periods : ripePeriodList) {
            // Each start is pushed and each end pops the most recent unmatched start. Starts at
            // 08:00 and 13:00 with ends at 12:00 and 18:00 give 08:00–12:00 and 13:00–18:00.
            // Entries of any other type are skipped.
            if (periods.getType() == RipePeriod.TYPE_LOCK) {
                startTime.push(periods.getTime());
            } else if (periods.getType() == RipePeriod.TYPE_UNLOCK) {
                long start = startTime.pop();
                // Each range takes its merged week-day type from its closing entry.
                timeRanges.add(new TimePeriod(start, periods.getTime(), periods.getMergedWeekDayType()));
            }
        }
        return timeRanges;
    }

    /**
     * Builds the content intent for limit notifications. It names an explicit component in this
     * app's package and carries the extras proxy 0 and relationId -1, the same for every
     * notification.
     */
    private static PendingIntent createUsageActivityIntent(Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(AppContextHolder.getContext().getPackageName(),
                "com.meizu.familyguard.ui.usage.UsageActivity"));
        intent.putExtra("proxy", 0);
        intent.putExtra("relationId", -1L);

        if (Build.VERSION.SDK_INT >= 31) {
            return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_MUTABLE);
        } else {
            return PendingIntent.getActivity(context, 0, intent, 0);
        }
    }

    /**
     * Expands a limit's raw periods into ripe rows. Raw periods are read by the limit's id in
     * three groups, by type argument 1, 2 and 0, and combined by PeriodMergeUtils in four ways.
     * Each resulting list is written through saveRipePeriods. No alarm is armed here;
     * applyRipePeriods does that later for today's day type.
     */
    private void handleRipePeriods(PeriodLimit periodLimit) {
        if (periodLimit == null) {
            AppLog.error(TAG, "handleRipePeriods periodLimit = null");
            return;
        }
        // Read once before any insert, so every row this call writes shares one version, the
        // current maximum for this admin and limit.
        long maxVersion = ripePeriodDao.getMaxVersion(currentAdminId, periodLimit.getId());
        List<RawPeriod> dayLimitPeriodList = rawPeriodDao.getByAdminIdAndType(periodLimit.getId(), 1);
        List<RawPeriod> restPeriodList = rawPeriodDao.getByAdminIdAndType(periodLimit.getId(), 2);
        List<RawPeriod> holidayPeriodList = rawPeriodDao.getByAdminIdAndType(periodLimit.getId(), 0);
        // The first two merges each combine one group with the type-0 group, tagged 0 and 1
        // respectively.
        List<TimePeriod> mergedDayLimitPeriods = PeriodMergeUtils.mergeTwoPeriodLists(dayLimitPeriodList, holidayPeriodList, 0);
        List<TimePeriod> mergedRestPeriods = PeriodMergeUtils.mergeTwoPeriodLists(restPeriodList, holidayPeriodList, 1);
        // The cross-day merges pair the type-1 and type-2 groups with each other, tagged 2 and 3.
        // Each result is then merged again with the type-0 periods.
        List<TimePeriod> mergedDayLimitPeriodsWithDate = PeriodMergeUtils.mergeRawPeriodsWithOverDay(dayLimitPeriodList, restPeriodList, 2);
        List<TimePeriod> mergedRestPeriodsWithDate = PeriodMergeUtils.mergeRawPeriodsWithOverDay(restPeriodList, dayLimitPeriodList, 3);
        List<TimePeriod> mergedHolidayPeriods = PeriodMergeUtils.toMergedPeriods(holidayPeriodList, -2);
        List<TimePeriod> mergedPeriods2 = PeriodMergeUtils.mergeAllPeriods(mergedDayLimitPeriodsWithDate, mergedHolidayPeriods, 2);
        List<TimePeriod> mergedPeriods3 = PeriodMergeUtils.mergeAllPeriods(mergedRestPeriodsWithDate, mergedHolidayPeriods, 3);
        if (mergedDayLimitPeriods != null) {
            saveRipePeriods(periodLimit, mergedDayLimitPeriods, maxVersion);
        }
        if (mergedRestPeriods != null) {
            saveRipePeriods(periodLimit, mergedRestPeriods, maxVersion);
        }
        // These two lists are saved only when their first element still carries flag 2 or 3 after
        // mergeAllPeriods. A list led by any other flag is skipped in full.
        if (mergedPeriods2 != null
                && mergedPeriods2.size() > 0
                && mergedPeriods2.get(0).flag == 2) {
            saveRipePeriods(periodLimit, mergedPeriods2, maxVersion);
        }
        if (mergedPeriods3 != null
                && mergedPeriods3.size() > 0
                && mergedPeriods3.get(0).flag == 3) {
            saveRipePeriods(periodLimit, mergedPeriods3, maxVersion);
        }
    }

    /**
     * Linear scan over the ranges. Null or empty ranges mean the time is in no period.
     */
    private boolean isInRanges(List<TimePeriod> ranges, long time) {
        if (ranges == null) {
            return false;
        }
        for (TimePeriod timePeriod : ranges) {
            if (timePeriod.contains(time)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Answers whether a blocking period of this category is active at time for adminId. A missing,
     * disabled or notify-only limit returns false, so notify-only periods never cause a suspension
     * through this check.
     */
    private boolean isCategoryInPeriod(long categoryId, long time, long adminId) {
        // Converts the absolute time into milliseconds since today's start, the offset the ripe
        // ranges are compared in. For example, 14:30 becomes 52,200,000.
        time -= DateTimeUtils.getTodayStart();
        LogUtil.divider(TAG, AppLog.DETAIL);
        LogUtil.trace(TAG, "categoryId = " + categoryId + ";  time=" + DateTimeUtils.formatTimeOfDay(time) + ";  adminId=" + adminId);
        PeriodLimit limit = periodLimitDao.getByAdminAndCategoryId(categoryId, adminId);
        LogUtil.trace(TAG, "periodLimit = " + limit + " time = " + DateTimeUtils.formatTimeOfDay(time));
        if (limit == null || !limit.isEnable() || limit.isNotifyOnly()) {
            LogUtil.trace(TAG, "result=" + false);
            LogUtil.divider(TAG, AppLog.DETAIL);
            return false;
        }
        // Only ripe rows carrying the limit's stored version and today's day type from getDayType
        // are considered. Rows of other versions or day types cannot make this return true.
        long version = limit.getVersion();
        final int weekDayType = getDayType();
        List<RipePeriod> ripePeriodList = ripePeriodDao.getByAdminCategoryVersionAndWeekDayType(adminId, categoryId, version, weekDayType);
        LogUtil.trace(TAG, "ripePeriodList=" + LogUtil.listToString(ripePeriodList));
        List<TimePeriod> ranges = toTimeRanges(ripePeriodList);
        boolean result = isInRanges(ranges, time);
        LogUtil.trace(TAG, "result=" + result);
        LogUtil.divider(TAG, AppLog.DETAIL);
        return result;
    }

    /**
     * apply() writes asynchronously. The caller has already updated the in-memory currentAdminId,
     * so reads in this process do not wait on the write.
     */
    private synchronized void saveCurrentAdminId(long adminId) {
        LogUtil.debug(TAG, "setCurrentAdminId adminId = " + adminId);
        context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE)
                .edit()
                .putLong(KEY_CURRENT_ADMIN_ID, adminId)
                .apply();
    }

    /**
     * Package counterpart of isCategoryInPeriod, with the same day-offset conversion and the same
     * rules for a missing, disabled or notify-only limit.
     */
    private boolean isPackageInPeriod(String packageName, long time, final long adminId) {
        time -= DateTimeUtils.getTodayStart();
        LogUtil.divider(TAG, AppLog.DETAIL);
        LogUtil.trace(TAG, "packageName = " + packageName + ";  time=" + (DateTimeUtils.formatTimeOfDay(time))
                + ";  adminId=" + adminId);
        PeriodLimit limit = periodLimitDao.getByPackageAndAdminId(packageName, adminId);
        LogUtil.trace(TAG, "periodLimit = " + limit + " time = " + DateTimeUtils.formatTimeOfDay(time));
        if (limit == null || !limit.isEnable() || limit.isNotifyOnly()) {
            LogUtil.trace(TAG, "result=" + false);
            LogUtil.divider(TAG, AppLog.DETAIL);
            return false;
        }
        final int weekDayType = getDayType();
        long version = limit.getVersion();
        List<RipePeriod> ripePeriodList = ripePeriodDao.getByAdminPackageVersionAndWeekDayType(adminId, packageName, version, weekDayType);
        LogUtil.trace(TAG, "ripePeriodList = " + LogUtil.listToString(ripePeriodList));
        List<TimePeriod> ranges = toTimeRanges(ripePeriodList);
        boolean result = isInRanges(ranges, time);
        LogUtil.trace(TAG, "result=" + result);
        LogUtil.divider(TAG, AppLog.DETAIL);
        return result;
    }

    /**
     * Read back by shouldResetLimits. Only reHandleLimits writes it, at the end of a pass over a
     * non-empty set of limits.
     */
    private void saveLastHandleTime(long lastHandleTime) {
        LogUtil.debug(TAG, "setLastHandleTime handleTime = " + lastHandleTime);
        context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE)
                .edit()
                .putLong(KEY_LAST_HANDLE_TIME, lastHandleTime)
                .apply();
    }

    /**
     * True for any package outside EXEMPT_PACKAGES, including null, since the list holds no null
     * entry.
     */
    public static boolean isNotWhitelisted(String pkg) {
        return !Arrays.asList(EXEMPT_PACKAGES).contains(pkg);
    }

    private boolean isSuspendExempt(String pkg) {
        return false;
    }

    /**
     * Fires two minutes after the coming midnight: today's start plus 86,400,000 plus 120,000 ms.
     * The pending alarm is cancelled first, so at most one is armed. On API 23 and later,
     * setExactAndAllowWhileIdle also lets it fire while the device is idle.
     */
    private synchronized void scheduleNextDayAlarm() {
        alarmManager.cancel(nextDayIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, (DateTimeUtils.getTodayStart() + 86400000L) + 1000 * 60 * 2, nextDayIntent);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, (DateTimeUtils.getTodayStart() + 86400000L) + 1000 * 60 * 2, nextDayIntent);
        }
    }

    /**
     * Shows the period message, with sum false and period true. It is posted only through the
     * main-thread action in onPeriodLockApproached, whose Action type allows the throws clause.
     */
    private void showCategoryOvertimeDialogAsync(String categoryName) throws Exception {
        showCategoryLimitDialog(context, categoryName, false, true);
    }

    /**
     * True when no pass has finished since today's start. The stored default of 0 makes the very
     * first pass on a device reset.
     */
    private boolean shouldResetLimits() {
        long lastHandleTime = getLastHandleTime();
        boolean shouldReset = lastHandleTime < DateTimeUtils.getTodayStart();
        LogUtil.divider(TAG, AppLog.DETAIL);
        LogUtil.trace(TAG, "shouldResetLimits lastHandleTime = " + DateTimeUtils.formatFullDateTime(lastHandleTime));
        LogUtil.divider(TAG, AppLog.DETAIL);
        return shouldReset;
    }

    /**
     * Message precedence is total limit, then period, then plain overtime. TYPE_SYSTEM_ALERT needs
     * the overlay permission, and the dialog must be built on a Looper thread. Callers post
     * through the main-thread scheduler.
     */
    private void showAppLimitDialog(Context context, String app, boolean sum, boolean period) {
        String message;
        if (sum) {
            message = context.getString(R.string.us_app_total_limit_dialog_message, app);
        } else if (period) {
            message = context.getString(R.string.us_app_overtime_period_limit_dialog_message, app);
        } else {
            message = context.getString(R.string.us_app_overtime_limit_dialog_message, app);
        }
        String titile = context.getString(R.string.us_app_cant_use);
        AlertDialog dialog = new AlertDialog.Builder(context, R.style.BlueAlertTheme)
                .setTitle(titile)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog1, which) -> dialog1.dismiss())
                .create();
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
    }

    private void showAppOvertimeDialogAsync(String packageName) throws Exception {
        showAppLimitDialog(context, packageName, false, true);
    }

    /**
     * Category version of showAppLimitDialog. It uses the same precedence of total limit over
     * period over plain overtime, the same overlay window type and the same main-thread
     * requirement, and formats the category name into the message.
     */
    private void showCategoryLimitDialog(Context context, String categoryName, boolean sum, boolean period) {
        context.getString(WorkdayManager.getInstance().isWorkdayToday() ? R.string.us_work_day : R.string.us_off_day);
        String message;
        if (sum) {
            message = context.getString(R.string.us_category_total_limit_dialog_message, categoryName);
        } else if (period) {
            message = context.getString(R.string.us_category_overtime_period_limit_dialog_message, categoryName);
        } else {
            message = context.getString(R.string.us_category_overtime_limit_dialog_message, categoryName);
        }
        String title = context.getString(R.string.us_app_cant_use);
        AlertDialog dialog = new AlertDialog.Builder(context, R.style.BlueAlertTheme)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog1, which) -> dialog1.dismiss())
                .create();
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
    }

    /**
     * Registers one usage observer over all of the category's packages, firing after remainingTime
     * ms of their use. The observer id is 2000 plus limitId, so a category limit with id 5 uses
     * 2005 for its warning or notify observer and 3005 for its final one. The id also serves as
     * the PendingIntent request code, and FLAG_UPDATE_CURRENT refreshes the extras when an id is
     * armed again.
     */
    private synchronized void scheduleCategoryAlarm(long limitId, int categoryId, long limitTime, long remainingTime, int type) {
        LogUtil.debug(TAG, "startWatchCategoryLimit id = " + limitId + " limitTime = " + DateTimeUtils.formatDuration(context, limitTime)
                + " categoryId = " + categoryId + " remainingTime = " + DateTimeUtils.formatDuration(context, remainingTime)
                + " type = " + type);
        Category category = categoryManager.getCategory(categoryId);
        if (category == null) {
            return;
        }
        // Zero means the time is already used up. The caller suspends in that case, and no
        // zero-length observer is registered.
        if (remainingTime == 0) {
            LogUtil.debug(TAG, "remainingTime = 0 return");
            return;
        }
        List<String> packageList = category.getPackages();
        String[] packages = new String[packageList.size()];
        packageList.toArray(packages);
        Intent intent = new Intent("com.meizu.digitalwellbeing.action.limit_approached", null, context, LimitApproachedReceiver.class);
        intent.setPackage(context.getPackageName());
        intent.putExtra("packages", packages);
        // Extras read by the receiver. reason 1 marks a category observer, type 0, 1 or 2 selects
        // the branch in onCategoryApproached, and start_watch_time records when watching began.
        intent.putExtra("reason", 1);
        intent.putExtra("type", type);

        int id = (int) (2000 + limitId);
        intent.putExtra("id", id);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("limit_time", limitTime);
        intent.putExtra("start_watch_time", System.currentTimeMillis());

        PendingIntent callbackIntent;
        if (Build.VERSION.SDK_INT >= 31) {
            callbackIntent = PendingIntent.getBroadcast(context, id, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        } else {
            callbackIntent = PendingIntent.getBroadcast(context, id, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        registerObserver(usageStatsManager, id, packages, remainingTime, TimeUnit.MILLISECONDS, callbackIntent);
    }

    /**
     * Applies a category limit now and arms its observers. remaining is computed with fixed false,
     * so less than 20 s counts as used up, while -1 from missing data or a -1 limit skips
     * everything.
     */
    private synchronized void startWatchCategoryLimit(CategoryLimit categoryLimit) {
        LogUtil.debug(TAG, "startWatchCategoryLimit categoryLimit = " + categoryLimit);
        if (categoryLimit == null) {
            return;
        }
        categoryLimit.setLastHandleTime(System.currentTimeMillis());
        long remaining = calcCategoryRemainingTime(categoryLimit, false);
        if (remaining >= 0) {
            // Suspends when the time is used up or the row is already marked suspended, provided
            // the limit is enabled. A notify-only limit suspends only when its current limit is 0.
            // limitZero then selects the total-limit message.
            if ((remaining == 0 || categoryLimit.isSuspended())
                    && categoryLimit.isEnable()
                    && (!categoryLimit.isNotifyOnly() || categoryLimit.getCurrentLimit(context) == 0)) {
                boolean limitZero = categoryLimit.getCurrentLimit(context) == 0;
                suspendCategory(categoryLimit.getCategoryId(), limitZero, false, false);
                categoryLimit.setSuspended(true);
                categoryLimitDao.update(categoryLimit);
                AppLog.info(TAG, "categoryLimit = " + categoryLimit + " setSuspended true");
            }
            if (categoryLimit.isWatched()) {
                boolean isNotify = categoryLimit.isNotifyOnly();
                // A blocking limit gets a type 1 observer one minute early plus a type 0 observer
                // at the full remainder; a notify-only limit gets a single type 2 observer at the
                // full remainder. With remaining 1,200,000 ms, type 1 fires at 1,140,000 and type
                // 0 at 1,200,000. With remaining 40,000, the type 1 time clamps to 0 and is not
                // registered.
                long tempRemaining = isNotify ? remaining : Math.max(0, remaining - 60000L);
                scheduleCategoryAlarm(categoryLimit.getId(), categoryLimit.getCategoryId(),
                        categoryLimit.getCurrentLimit(context), tempRemaining, isNotify ? 2 : 1);
                if (!isNotify) {
                    // The final observer uses limit id plus 1000, which keeps it apart from the
                    // warning observer of the same limit. cancelCategoryWatch and
                    // onCategoryApproached use the same offset.
                    scheduleCategoryAlarm(categoryLimit.getId() + 1000, categoryLimit.getCategoryId(),
                            categoryLimit.getCurrentLimit(context), remaining, 0);
                }
            }
        }
    }

    /**
     * Package counterpart of scheduleCategoryAlarm. It sets reason 0, uses the limit id directly
     * as both observer id and request code, and adds FLAG_INCLUDE_STOPPED_PACKAGES to the intent.
     */
    private synchronized void schedulePackageAlarm(long limitId, String packageName, long limitTime, long remainingTime, int type) {
        LogUtil.debug(TAG, "startWatchPackageLimit id = " + limitId + " packageName = " + packageName + " limitTime = " + DateTimeUtils.formatDuration(context, limitTime)
                + " remainingTime = " + DateTimeUtils.formatDuration(context, remainingTime)
                + " type = " + type);
        if (remainingTime == 0) {
            LogUtil.debug(TAG, "remainingTime = 0 return");
            return;
        }
        Intent intent = new Intent("com.meizu.digitalwellbeing.action.limit_approached", null, context, LimitApproachedReceiver.class);
        intent.setPackage(context.getPackageName());
        intent.putExtra("packages", new String[]{packageName});
        intent.putExtra("reason", 0);
        intent.putExtra("type", type);

        int id = (int) limitId;
        intent.putExtra("id", id);
        intent.putExtra("limit_time", limitTime);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putExtra("start_watch_time", System.currentTimeMillis());
        PendingIntent callbackIntent;
        if (Build.VERSION.SDK_INT >= 31) {
            callbackIntent = PendingIntent.getBroadcast(context, id, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        } else {
            callbackIntent = PendingIntent.getBroadcast(context, id, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        registerObserver(usageStatsManager, id, new String[]{packageName}, remainingTime, TimeUnit.MILLISECONDS, callbackIntent);
    }

    /**
     * Same decision and observer layout as startWatchCategoryLimit, with ids limit id and limit id
     * plus 1000. Here, though, the last handle time is saved before the remainder is computed, and
     * the suspended flag is saved before suspendPackage runs.
     */
    private synchronized void startWatchPackageLimit(PackageLimit packageLimit) {
        if (packageLimit == null) {
            return;
        }
        packageLimit.setLastHandleTime(System.currentTimeMillis());
        // Persisting here also saves any installed flag that onPackageAdded or onClonePackageAdded
        // set on this object just before.
        packageLimitDao.update(packageLimit);
        long remaining = calcPackageLimitRemainingTime(packageLimit, false);
        LogUtil.debug(TAG, "startWatchPackageLimit packageLimit = " + packageLimit + " remainingTime = " + remaining);
        if (remaining >= 0) {
            if ((remaining == 0 || packageLimit.isSuspended())
                    && packageLimit.isEnable()
                    && (!packageLimit.isNotifyOnly() || packageLimit.getCurrentLimit(context) == 0)) {
                boolean sum = packageLimit.getCurrentLimit(context) == 0;
                packageLimit.setSuspended(true);
                packageLimitDao.update(packageLimit);
                suspendPackage(packageLimit.getPackageName(), sum, false, false);
            }
            if (packageLimit.isWatched()) {
                boolean isNotify = packageLimit.isNotifyOnly();
                long tempRemaining = isNotify ? remaining : Math.max(0, remaining - 60000L);
                schedulePackageAlarm(packageLimit.getId(), packageLimit.getPackageName(),
                        packageLimit.getCurrentLimit(context), tempRemaining, isNotify ? 2 : 1);
                if (!isNotify) {
                    schedulePackageAlarm(packageLimit.getId() + 1000, packageLimit.getPackageName(),
                            packageLimit.getCurrentLimit(context), remaining, 0);
                }
            }
        }
    }

    private void showCategoryLimitDialogAsync(String categoryName, boolean showCategoryLimitDialog, boolean period) throws Exception {
        showCategoryLimitDialog(context, categoryName, showCategoryLimitDialog, period);
    }

    /**
     * Adds the same 2000 offset as scheduleCategoryAlarm, so callers pass the limit id, or the
     * limit id plus 1000, exactly as they did when arming.
     */
    private synchronized void cancelCategoryWatch(long id) {
        id += 2000;
        LogUtil.debug(TAG, "stopWatchCategoryLimit id = " + id);
        unregisterObserver(usageStatsManager, id);
    }

    private synchronized void stopWatchCategoryLimit(CategoryLimit categoryLimit) {
        stopWatchCategoryLimitWithOld(categoryLimit, null);
    }

    private void showAppLimitDialogAsync(String packageName, boolean showCategoryLimitDialog, boolean period) throws Exception {
        showAppLimitDialog(context, packageName, showCategoryLimitDialog, period);
    }

    /**
     * old, when given, holds the values from before an update. Its watched and notify-only flags
     * decide which observers to cancel, because categoryLimit already carries the new values.
     */
    private synchronized void stopWatchCategoryLimitWithOld(CategoryLimit categoryLimit, CategoryLimit old) {
        LogUtil.debug(TAG, "stopWatchCategoryLimit categoryLimit = " + categoryLimit + " old = " + old);
        if (categoryLimit == null) {
            return;
        }
        boolean isWatch = old == null ? categoryLimit.isWatched() : old.isWatched();
        // The flag is cleared and saved before the release, so reSuspendCategory, which rereads
        // the row, skips this limit's own time check. Only active periods and member package
        // limits can then suspend the category again.
        if (categoryLimit.isSuspended()) {
            categoryLimit.setSuspended(false);
            categoryLimitDao.update(categoryLimit);
            AppLog.info(TAG, "categoryLimit = " + categoryLimit + " setSuspended false");
            Category category = findCategory(categoryLimit.getCategoryId());
            if (category == null) {
                return;
            }
            List<String> packageList = category.getPackages();
            String[] packages = new String[packageList.size()];
            packageList.toArray(packages);
            // getType() is what the limit tables store as the category id, as in
            // onAfterCategoryChanged, so the same key releases and reapplies the category.
            unSuspendCategory(category.getType());
            reSuspendCategory(category.getType());
        } else if (isWatch) {
            cancelCategoryWatch(categoryLimit.getId());
            boolean isNotify = old == null ? categoryLimit.isNotifyOnly() : old.isNotifyOnly();
            if (!isNotify) {
                cancelCategoryWatch(categoryLimit.getId() + 1000);
            }
        }
    }

    /**
     * Package ids carry no offset; callers pass the limit id or the limit id plus 1000, as they
     * did in schedulePackageAlarm.
     */
    private synchronized void cancelPackageWatch(long id) {
        LogUtil.debug(TAG, "stopWatchPackageLimit id = " + id);
        unregisterObserver(usageStatsManager, id);
    }

    private synchronized void stopWatchPackageLimit(PackageLimit packageLimit) {
        stopWatchPackageLimitWithOld(packageLimit, null);
    }

    /**
     * Package counterpart of stopWatchCategoryLimitWithOld, with the same use of old's flags to
     * choose which observers to cancel.
     */
    private synchronized void stopWatchPackageLimitWithOld(PackageLimit packageLimit, PackageLimit old) {
        LogUtil.debug(TAG, "stopWatchPackageLimit PackageLimit = " + packageLimit + " old = " + old);
        if (packageLimit == null) {
            return;
        }
        boolean isWatch = old == null ? packageLimit.isWatched() : old.isWatched();
        // The cleared flag is saved before unSuspendPackage, so reSuspendPackage rereads a row
        // that is no longer suspended. Only periods and the package's category can then block it
        // again.
        if (packageLimit.isSuspended()) {
            packageLimit.setSuspended(false);
            packageLimitDao.update(packageLimit);
            unSuspendPackage(packageLimit.getPackageName());
            reSuspendPackage(packageLimit.getPackageName());
        } else if (isWatch) {
            cancelPackageWatch(packageLimit.getId());
            boolean isNotify = old == null ? packageLimit.isNotifyOnly() : old.isNotifyOnly();
            if (!isNotify) {
                cancelPackageWatch(packageLimit.getId() + 1000);
            }
        }
    }

    @SuppressLint("CheckResult")
    private void suspendCategory(int categoryId, boolean isSum, boolean isShowDialog, boolean isPeriod) {
        LogUtil.debug(TAG, "suspendCategory categoryId = " + categoryId + " totalLimit = " + isSum + " showDialog = " + isShowDialog);
        Category category = categoryManager.getCategory(categoryId);
        if (category == null) {
            return;
        }
        String categoryName = context.getString(category.getId());
        List<String> packageList = category.getPackages();
        removeWhitelisted(EXEMPT_PACKAGES, packageList);
        String[] packages = new String[packageList.size()];
        packageList.toArray(packages);
        if (isShowDialog) {
            // Completable.complete() observed on the main thread runs the action on the main
            // Looper, where the dialog can be built. Errors go to the default consumer, and the
            // returned Disposable is dropped, hence the CheckResult suppression.
            Completable.complete()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(() -> showCategoryLimitDialogAsync(categoryName, isSum, isPeriod), ErrorConsumer.getDefault());
        }
        SuspendedUtils.setCategorySuspended(packageManager, context, packages, categoryName, true, isSum, isPeriod);
    }

    @SuppressLint("CheckResult")
    private void suspendPackage(String packageName, boolean totalLimit, boolean showDialog, boolean isPeriod) {
        LogUtil.debug(TAG, "suspendPackage packageName = " + packageName + " totalLimit = " + totalLimit + " showDialog = " + showDialog);
        PackageUtils packageUtils = PackageUtils.getInstance(context);
        PackageUtils.AppInfo appInfo = packageUtils.getAppInfo(packageName);
        String label = appInfo == null ? null : appInfo.label;
        if (showDialog) {
            Completable.complete()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(() -> showAppLimitDialogAsync(label, totalLimit, isPeriod), ErrorConsumer.getDefault());
        }
        SuspendedUtils.setPackageSuspendedWithDialog(packageManager, context, packageName, label, true, totalLimit, isPeriod);
    }

    /**
     * Releases every package of the category, exempt ones included, with no name and no flags.
     * Callers that must keep other limits in force follow up with reSuspendCategory.
     */
    private void unSuspendCategory(int categoryId) {
        Category category = categoryManager.getCategory(categoryId);
        if (category == null) {
            return;
        }
        List<String> packageList = category.getPackages();
        LogUtil.debug(TAG, "unSuspendCategory packageList = " + LogUtil.listToString(packageList));
        String[] packages = new String[packageList.size()];
        packageList.toArray(packages);
        LogUtil.debug(TAG, "unSuspendPackages packages = " + LogUtil.arrayToString(packages));
        SuspendedUtils.setCategorySuspended(packageManager, context, packages, null, false, false, false);
    }

    /**
     * Releases one package with no label and no flags. Callers that must keep other limits in
     * force follow up with reSuspendPackage.
     */
    private void unSuspendPackage(String packageName) {
        LogUtil.debug(TAG, "unSuspendPackages packageName = " + packageName);
        SuspendedUtils.setPackageSuspendedWithDialog(packageManager, context, packageName, null, false, false, false);
    }

    /**
     * Arms alarms for the current admin. onAdminIdChanged uses the ForAdmin variant instead,
     * because the field still holds the old id there.
     */
    private void applyRipePeriods(PeriodLimit periodLimit) {
        applyRipePeriodsForAdmin(periodLimit, currentAdminId);
    }

    /**
     * Arms today's period alarms for an enabled limit. Each ripe row with the newest version and
     * today's day type gets an alarm through AlarmUtil. The limit's version is then raised to that
     * newest version and saved, which is the version isCategoryInPeriod and isPackageInPeriod
     * read. A disabled limit is left untouched.
     */
    private void applyRipePeriodsForAdmin(PeriodLimit periodLimit, long adminId) {
        LogUtil.debug(TAG, "applyRipePeriods periodLimit = " + periodLimit);
        if (periodLimit == null) {
            return;
        }
        if (periodLimit.isEnable()) {
            long id = periodLimit.getId();
            long maxVersion = ripePeriodDao.getMaxVersion(adminId, id);
            int weekDayType = getDayType();
            List<RipePeriod> periodList = ripePeriodDao.getByLimitIdVersionAndWeekDayType(id, maxVersion, weekDayType);
            for (RipePeriod periods : periodList) {
                AlarmUtil.registerAlarm(periods);
            }
            if (periodLimit.getVersion() < maxVersion) {
                periodLimit.setVersion(maxVersion);
            }
            periodLimitDao.update(periodLimit);
        }
    }

    private void onInsertCategoryLimit(CategoryLimit categoryLimit) {
        LogUtil.debug(TAG, "onInsertCategoryLimit categoryLimit = " + categoryLimit);
        startWatchCategoryLimit(categoryLimit);
    }

    /**
     * Reflective call to the hidden unregisterAppUsageObserver, with the id narrowed to int. Any
     * reflection or invocation failure is printed and otherwise ignored.
     */
    private static void unregisterObserver(UsageStatsManager usageStatsManager, long observerId) {
        LogUtil.debug(TAG, "unregisterAppUsageObserver observerId = " + observerId);
        try {
            Method declaredMethod = usageStatsManager.getClass().getDeclaredMethod("unregisterAppUsageObserver",
                    Integer.TYPE);
            declaredMethod.invoke(usageStatsManager, (int) observerId);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    // Day type from whether today and tomorrow are workdays
    private int getDayType() {
        boolean isWorkdayToday = WorkdayManager.getInstance().isWorkdayToday();
        boolean isWorkdayNext = WorkdayManager.getInstance().isWorkday(DateTimeUtils.getTodayStart() + 86400000L);
        int weekDayType;
        // A workday followed by a workday gives 0, an off day followed by an off day 1, a workday
        // followed by an off day 2, and an off day followed by a workday 3. Ripe rows are read per
        // type, so the same period list can differ on a Friday and a Monday.
        if (isWorkdayToday) {
            weekDayType = isWorkdayNext ? 0 : 2;
        } else {
            weekDayType = isWorkdayNext ? 3 : 1;
        }
        return weekDayType;
    }

    private void onInsertPackageLimit(PackageLimit packageLimit) {
        LogUtil.debug(TAG, "onInsertPackageLimit PackageLimit = " + packageLimit);
        startWatchPackageLimit(packageLimit);
    }

    /**
     * Cancels the alarm of each ripe row at or below the limit's version (mode 3) and deletes the
     * rows strictly below it. With version 3 and rows at 2, 3 and 4, the alarms for 2 and 3 are
     * cancelled, the row at 2 is deleted, and the row at 4 is left alone.
     */
    private void cancelRipePeriods(PeriodLimit periodLimit) {
        LogUtil.debug(TAG, "cancelRipePeriods periodLimit = " + periodLimit);
        long limitId = periodLimit.getId();
        List<RipePeriod> ripePeriodList = ripePeriodDao.getByLimitId(limitId);
        ripePeriodList = filterRipePeriods(ripePeriodList, periodLimit.getVersion(), 3);
        for (RipePeriod ripePeriod : ripePeriodList) {
            AlarmUtil.unregisterAlarm(ripePeriod);
            if (ripePeriod.getVersion() < periodLimit.getVersion()) {
                ripePeriodDao.deleteById(ripePeriod.getId());
            }
        }
    }

    /**
     * New category limit rows always start unsuspended, with the given enable flag.
     */
    private CategoryLimit createCategoryLimit(int interval, int categoryId, long workdayLimit, long offDayLimit, boolean enable, boolean notify, long adminId, boolean isChild) {
        CategoryLimit limit = new CategoryLimit(interval, categoryId, workdayLimit, offDayLimit, 0, enable, notify, adminId, isChild);
        limit.setEnable(enable);
        limit.setSuspended(false);
        return limit;
    }

    /**
     * installed comes from isLauncherPackage, as in onInit, while setPackageLimit uses hasApp when
     * it updates an existing row.
     */
    private PackageLimit createPackageLimit(int interval, String packageName, long workdayLimit, long offDayLimit, boolean enable, boolean isNotify, long adminId, boolean isChild) {
        PackageLimit limit = new PackageLimit(interval, packageName, workdayLimit, offDayLimit, 0, enable, isNotify, adminId, isChild);
        boolean suspended = isSuspendExempt(packageName);
        boolean isInstalled = PackageUtils.getInstance(context.getApplicationContext()).isLauncherPackage(packageName);
        limit.setEnable(enable);
        limit.setSuspended(suspended);
        limit.setInstalled(isInstalled);
        return limit;
    }

    /**
     * Selects rows by version. Modes 1 and 3 keep versions at or below the given one, 2 keeps
     * equal, 4 keeps above, 6 keeps at or above, and any other mode keeps every row whose version
     * differs. Null input returns null.
     */
    private static List<RipePeriod> filterRipePeriods(List<RipePeriod> ripePeriodList, long version, int mode) {
        if (ripePeriodList == null) {
            return null;
        }
        List<RipePeriod> filteredRipePeriod = new ArrayList<>();
        for (RipePeriod ripePeriod : ripePeriodList) {
            if (mode == 4) {
                if (ripePeriod.getVersion() > version) {
                    filteredRipePeriod.add(ripePeriod);
                }
                continue;
            }
            if (mode == 1) {
                if (ripePeriod.getVersion() <= version) {
                    filteredRipePeriod.add(ripePeriod);
                }
                continue;
            }
            if (mode == 2) {
                if (ripePeriod.getVersion() == version) {
                    filteredRipePeriod.add(ripePeriod);
                }
                continue;
            }
            if (mode == 3) {
                if (ripePeriod.getVersion() <= version) {
                    filteredRipePeriod.add(ripePeriod);
                }
                continue;
            }
            if (mode == 6) {
                if (ripePeriod.getVersion() >= version) {
                    filteredRipePeriod.add(ripePeriod);
                }
                continue;
            }
            if (ripePeriod.getVersion() != version) {
                filteredRipePeriod.add(ripePeriod);
            }
        }
        return filteredRipePeriod;
    }

    /**
     * Matches are collected first and removed afterwards, because removing from the list inside
     * the for-each loop would throw ConcurrentModificationException. The caller's list is changed
     * in place.
     */
    private static void removeWhitelisted(String[] whitelisted, List<String> packageList) {
        if (packageList == null) {
            return;
        }
        List<String> temp = new ArrayList<>();
        List<String> whiteList = Arrays.asList(whitelisted);
        for (String s : packageList) {
            if (whiteList.contains(s)) {
                temp.add(s);
            }
        }
        packageList.removeAll(temp);
    }

    /**
     * Calls reload(false) when the category is missing or has no packages, then looks it up again.
     * The result can still be null, and callers check for that.
     */
    private Category findCategory(long categoryId) {
        Category category = categoryManager.getCategory((int) categoryId);
        if (category == null || category.getPackages() == null || category.getPackages().isEmpty()) {
            categoryManager.reload(false);
        }
        return categoryManager.getCategory((int) categoryId);
    }

    /**
     * Requires the same category, interval and id in both objects, or it throws
     * IllegalArgumentException. It returns false when nothing changed. Otherwise it rereads the
     * row, stops it using old's flags, restarts it if enabled, and returns true.
     */
    private synchronized boolean onUpdateCategoryLimit(CategoryLimit old, CategoryLimit neww) {
        LogUtil.debug(TAG, "onUpdateCategoryLimit old = " + old + " neww = " + neww);
        if (old.getCategoryId() != neww.getCategoryId()
                || old.getInterval() != neww.getInterval()
                || old.getId() != neww.getId()) {
            throw new IllegalArgumentException();
        }
        if (old.equals(neww)) {
            return false;
        }
        // Reads the saved row by id, which setCategoryLimit has just updated, so watching restarts
        // from the stored state.
        CategoryLimit categoryLimit = categoryLimitDao.findById(old.getId());
        stopWatchCategoryLimitWithOld(categoryLimit, old);
        if (categoryLimit.isEnable()) {
            startWatchCategoryLimit(categoryLimit);
        }
        return true;
    }

    /**
     * Package counterpart of onUpdateCategoryLimit, with the same identity check and return
     * values. The row is reread by package name and the current admin.
     */
    private synchronized boolean onUpdatePackageLimit(PackageLimit old, PackageLimit neww) {
        if (!TextUtils.equals(old.getPackageName(), neww.getPackageName())
                || old.getInterval() != neww.getInterval()
                || old.getId() != neww.getId()) {
            throw new IllegalArgumentException();
        }
        if (old.equals(neww)) {
            return false;
        }
        LogUtil.debug(TAG, "onUpdatePackageLimit old = " + old + " neww = " + neww);
        PackageLimit packageLimit = packageLimitDao.findByPackageAndAdmin(old.getPackageName(), currentAdminId);//数据已经更新，以这种方式取
        stopWatchPackageLimitWithOld(packageLimit, old);
        if (packageLimit.isEnable()) {
            startWatchPackageLimit(packageLimit);
        }
        return true;
    }

    /**
     * Defaults to -1 when nothing is stored.
     */
    private long getCurrentAdminId() {
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        long key = preferences.getLong(KEY_CURRENT_ADMIN_ID, -1);
        LogUtil.debug(TAG, "getCurrentAdminId result = " + key);
        return key;
    }

    /**
     * Defaults to 0, which is always before today's start.
     */
    private long getLastHandleTime() {
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        return preferences.getLong(KEY_LAST_HANDLE_TIME, 0);
    }

    /**
     * Rebuilds all enforcement for the current admin on each day change or device event. It gives
     * up when day usage cannot be loaded, and returns early without recording a handle time when
     * the admin has no limits at all.
     */
    private synchronized void reHandleLimits() {
        List<PackageLimit> packageLimitList = packageLimitDao.listByAdminId(currentAdminId);
        List<CategoryLimit> categoryLimitList = categoryLimitDao.listByAdminId(currentAdminId);
        List<PeriodLimit> categoryPeriodList = periodLimitDao.getByTypeAndAdminId(PeriodLimit.TYPE_CATEGORY, currentAdminId);
        List<PeriodLimit> packagePeriodList = periodLimitDao.getByTypeAndAdminId(PeriodLimit.TYPE_PACKAGE, currentAdminId);
        UsageManager usageManager = usageData;
        if (usageManager.loadUsageStats(UsageInterval.DAY.ordinal(),
                isUsageTokenStale(UsageInterval.DAY.ordinal())) == null) {
            AppLog.error(TAG, "onemind data not prepared");
            return;
        }
        LogUtil.beginFlow(TAG, AppLog.FLOW);
        LogUtil.debug(TAG, "reHandleLimit");
        if ((packageLimitList == null || packageLimitList.isEmpty())
                && (categoryLimitList == null || categoryLimitList.isEmpty())
                && (packagePeriodList == null || packagePeriodList.isEmpty())
                && (categoryPeriodList == null || categoryPeriodList.isEmpty())) {
            LogUtil.debug(TAG, "No limits need to be handle");
            LogUtil.endFlow(TAG, AppLog.FLOW);
            return;
        }
        // A reset applies only when no pass has finished today. In that case, limits not handled
        // since today's start are stopped first, which lifts yesterday's suspension. For example,
        // a limit suspended at 23:00 yesterday is released and then watched again against today's
        // fresh usage.
        boolean shouldReset = shouldResetLimits();
        LogUtil.debug(TAG, "shouldReset=" + shouldReset);
        LogUtil.section(TAG, AppLog.FLOW);
        LogUtil.debug(TAG, "处理应用时长限用");
        LogUtil.divider(TAG, AppLog.FLOW);
        for (PackageLimit packageLimit : packageLimitList) {
            if (packageLimit == null) continue;
            LogUtil.debug(TAG, "处理: packageLimit=" + packageLimit);
            if (shouldReset && packageLimit.getLastHandleTime() < DateTimeUtils.getTodayStart()) {
                LogUtil.debug(TAG, "需要停止来重置");
                stopWatchPackageLimit(packageLimit);
            }
            // Enabled limits are always watched again, whether or not they were reset.
            // startWatchPackageLimit re-arms the observers, and registering under the same ids
            // replaces the earlier ones.
            if (packageLimit.isEnable()) {
                LogUtil.debug(TAG, "重新监控");
                startWatchPackageLimit(packageLimit);
            }
            LogUtil.divider(TAG, AppLog.FLOW);
        }
        LogUtil.section(TAG, AppLog.FLOW);
        LogUtil.debug(TAG, "处理类型时长限用");
        for (CategoryLimit categoryLimit : categoryLimitList) {
            if (categoryLimit == null) continue;
            LogUtil.debug(TAG, "处理: categoryLimit=" + categoryLimit);
            if (shouldReset && categoryLimit.getLastHandleTime() < DateTimeUtils.getTodayStart()) {
                LogUtil.debug(TAG, "需要停止来重置");
                stopWatchCategoryLimit(categoryLimit);
            }
            if (categoryLimit.isEnable()) {
                LogUtil.debug(TAG, "重新监控");
                startWatchCategoryLimit(categoryLimit);
            }
            LogUtil.divider(TAG, AppLog.FLOW);
        }
        LogUtil.section(TAG, AppLog.FLOW);
        LogUtil.debug(TAG, "处理类型时段限用");
        // Each period limit gets today's alarms for the day type, then a release and re-suspend,
        // so the category's state matches whether a period is active right now.
        for (PeriodLimit periodLimit : categoryPeriodList) {
            LogUtil.debug(TAG, "处理: periodLimit=" + periodLimit);
            applyRipePeriods(periodLimit);
            unSuspendCategory((int) periodLimit.getCategoryId());
            reSuspendCategory(periodLimit.getCategoryId());
            LogUtil.divider(TAG, AppLog.FLOW);
        }
        LogUtil.section(TAG, AppLog.FLOW);
        LogUtil.debug(TAG, "处理应用时段限用");
        for (PeriodLimit periodLimit : packagePeriodList) {
            LogUtil.debug(TAG, "处理: periodLimit=" + periodLimit);
            applyRipePeriods(periodLimit);
            unSuspendPackage(periodLimit.getPackageName());
            reSuspendPackage(periodLimit.getPackageName());
            LogUtil.divider(TAG, AppLog.FLOW);
        }
        // Recorded only after every loop finishes, so shouldResetLimits stays true until one full
        // pass completes.
        saveLastHandleTime(System.currentTimeMillis());
        LogUtil.endFlow(TAG, AppLog.FLOW);
    }

    private boolean reSuspendCategory(long categoryId) {
        return reSuspendCategoryForAdmin(categoryId, currentAdminId);
    }

    /**
     * Reapplies every reason that currently blocks a category or its packages. These are the
     * category's own active period and its time limit marked suspended. For each member package,
     * they are its active period or a package time limit marked suspended with no time left. It
     * returns true if any suspension call was made. Nothing is released here; callers release
     * first.
     */
    private boolean reSuspendCategoryForAdmin(long categoryId, final long adminId) {
        LogUtil.beginSubFlow(TAG, AppLog.FLOW);
        LogUtil.debug(TAG, "reSuspend\n重新处理跟类别相关的挂起");
        int realCategoryId = (int) categoryId;
        LogUtil.debug(TAG, "categoryId=" + AppContextHolder.toDisplayString(CategoryManager.getCategoryKey(realCategoryId)) + " adminId=" + adminId);
        Category category = findCategory(categoryId);
        LogUtil.debug(TAG, "category=" + category);
        if (category == null) {
            LogUtil.error(TAG, "cant find category");
            return false;
        }
        List<String> packageList = category.getPackages();
        String[] packages = new String[packageList.size()];
        packageList.toArray(packages);
        // Read fresh from the database, so a flag cleared and saved by
        // stopWatchCategoryLimitWithOld just before is seen as cleared.
        CategoryLimit categoryLimit = categoryLimitDao.findByCategoryAndAdmin(realCategoryId, adminId);
        long now = System.currentTimeMillis();
        boolean result;
        result = false;
        boolean isInperiod = isCategoryInPeriod(categoryId, now, adminId);
        LogUtil.divider(TAG, AppLog.FLOW);
        LogUtil.debug(TAG, "判断自身类别是否在先用时段内 categoryId="
                + AppContextHolder.toDisplayString(CategoryManager.getCategoryKey(realCategoryId)) + " adminId=" + adminId + " result = " + isInperiod);
        if (isInperiod) {
            LogUtil.debug(TAG, "在限用时段重新挂起该类别");
            suspendCategory(realCategoryId, false, false, true);
            result = true;
        }
        LogUtil.divider(TAG, AppLog.FLOW);
        LogUtil.debug(TAG, "判断自身类别是否超过限用时长 categoryId=" + AppContextHolder.toDisplayString(CategoryManager.getCategoryKey(realCategoryId))
                + " adminId=" + adminId + " result = " + (categoryLimit != null && categoryLimit.isSuspended()));
        if (categoryLimit != null && categoryLimit.isSuspended()) {
            suspendCategory(realCategoryId, false, false, false);
            result = true;
        }
        LogUtil.divider(TAG, AppLog.FLOW);
        for (String s : packages) {
            String packageName = s;
            isInperiod = isPackageInPeriod(packageName, now, adminId);
            LogUtil.debug(TAG, "判断该类别相关的app是否在限用时段内");
            LogUtil.debug(TAG, "packageName=" + packageName + " adminId=" + adminId + " result = " + isInperiod);
            if (isPackageInPeriod(packageName, now, adminId)) {
                LogUtil.debug(TAG, "挂起在限用时段内的应用");
                suspendPackage(packageName, false, false, true);
                result = true;
            }
            LogUtil.divider(TAG, AppLog.FLOW);
            LogUtil.debug(TAG, "判断该类别相关的app是否超过限用时长");
            PackageLimit packageLimit = packageLimitDao.findByPackageAndAdmin(packageName, adminId);
            LogUtil.debug(TAG, "packageLimit=" + packageLimit);
            long remainingTime = calcPackageLimitRemainingTime(packageLimit, false);
            LogUtil.debug(TAG, "remainingTime=" + DateTimeUtils.formatDuration(context, remainingTime));
            // Needs both the saved suspended flag and a remainder of 0 or less, computed with
            // fixed false, so under 20 s counts as 0. A null limit fails the first test.
            boolean overUsageTime = packageLimit != null && packageLimit.isSuspended()
                    && remainingTime <= 0;
            LogUtil.debug(TAG, "overUsageTime=" + overUsageTime);
            if (overUsageTime) {
                LogUtil.debug(TAG, "挂起该应用");
                suspendPackage(packageName, packageLimit.getCurrentLimit(context) == 0, false, false);
                result = true;
            }
            LogUtil.divider(TAG, AppLog.FLOW);
        }
        LogUtil.debug(TAG, " result = " + result);
        LogUtil.endSubFlow(TAG, AppLog.FLOW);
        return result;
    }

    private boolean reSuspendPackage(String packageName) {
        return reSuspendPackageForAdmin(packageName, currentAdminId);
    }

    /**
     * Package counterpart of reSuspendCategoryForAdmin. It checks the package's own active period,
     * its own time limit marked suspended with no time left, and then the active period and
     * suspended time limit of the category that getCategoryOfPackage returns.
     */
    private boolean reSuspendPackageForAdmin(String packageName, final long adminId) {
        LogUtil.beginSubFlow(TAG, AppLog.FLOW);
        LogUtil.debug(TAG, "reSuspend 重新处理跟应用相关的挂起");
        LogUtil.debug(TAG, "packageName=" + packageName + " adminId=" + adminId);
        boolean result = false;
        long now = System.currentTimeMillis();
        boolean suspendPeriod = isPackageInPeriod(packageName, now, adminId);
        LogUtil.debug(TAG, "是否在应用限用时段内 packageName=" + packageName + " adminId=" + adminId + " result=" + suspendPeriod);
        if (suspendPeriod) {
            LogUtil.debug(TAG, "在应用限用时段内 挂起");
            suspendPackage(packageName, false, false, true);
            result = true;
        }
        LogUtil.divider(TAG, AppLog.FLOW);
        PackageLimit packageLimit = packageLimitDao.findByPackageAndAdmin(packageName, adminId);
        long remainingTime = calcPackageLimitRemainingTime(packageLimit, false);
        boolean oversuspend = packageLimit != null && packageLimit.isSuspended()
                && calcPackageLimitRemainingTime(packageLimit, false) <= 0;
        LogUtil.debug(TAG, "判断该应用是否超过了限用时长 packageLimit=" + packageLimit + " remainingTime=" + DateTimeUtils.formatDuration(context, remainingTime) + " result=" + oversuspend);
        if (oversuspend) {
            LogUtil.debug(TAG, "超过使用时长 挂起");
            suspendPackage(packageName, packageLimit.getCurrentLimit(context) == 0, false, false);
            result = true;
        }
        LogUtil.divider(TAG, AppLog.FLOW);
        Category category = categoryManager.getCategoryOfPackage(packageName);
        if (category != null) {
            boolean categorySuspendPeriod = isCategoryInPeriod(category.getType(), now, adminId);
            LogUtil.debug(TAG, "判断应用所属的类别是否在限用时段 category=" + category + " adminId=" + adminId + " result=" + categorySuspendPeriod);
            if (isCategoryInPeriod(category.getType(), now, adminId)) {
                LogUtil.debug(TAG, "应用所属的类别在限用时段 挂起类别");
                suspendCategory(category.getType(), false, false, true);
                result = true;
            }
            LogUtil.divider(TAG, AppLog.FLOW);
            CategoryLimit categoryLimit = categoryLimitDao.findByCategoryAndAdmin(category.getType(), adminId);
            boolean isCategoryOver = categoryLimit != null && categoryLimit.isSuspended();
            LogUtil.debug(TAG, "判断应用所属的类别是否超过限用时长 categoryLimit=" + categoryLimit + " adminId=" + adminId + " result=" + isCategoryOver);
            // Unlike the package check above, the category's saved suspended flag alone is enough
            // here; the remainder is not consulted.
            if (categoryLimit != null && categoryLimit.isSuspended()) {
                suspendCategory(category.getType(), categoryLimit.getCurrentLimit(context) == 0, false, false);
                result = true;
            }
            LogUtil.divider(TAG, AppLog.FLOW);
        }
        LogUtil.debug(TAG, " result = " + result);
        LogUtil.endSubFlow(TAG, AppLog.FLOW);
        return result;
    }

    /**
     * Writes ripe rows for each merged period at the given version. A notify-only limit gets one
     * row per period with type argument 3. Otherwise each period gets a row with type argument 0,
     * and a period that does not cross midnight also gets rows with 1 and 2. A cross-day period
     * stores only its type 0 row.
     */
    private void saveRipePeriods(PeriodLimit periodLimit, List<TimePeriod> timePeriods, long version) {
        for (TimePeriod timePeriod : timePeriods) {
            if (periodLimit.isNotifyOnly()) {
                RipePeriod ripePeriod = PeriodMergeUtils.generateRipePeriod(periodLimit, timePeriod,
                        3, version);
                ripePeriodDao.insert(ripePeriod);
                continue;
            }
            RipePeriod ripePeriod = PeriodMergeUtils.generateRipePeriod(periodLimit, timePeriod,
                    0, version);
            ripePeriodDao.insert(ripePeriod);
            if (!timePeriod.isCrossDay()) {
                RipePeriod endPeriod = PeriodMergeUtils.generateRipePeriod(periodLimit,
                        timePeriod, 1, version);
                RipePeriod notifyPeriod = PeriodMergeUtils.generateRipePeriod(periodLimit,
                        timePeriod, 2, version);
                ripePeriodDao.insert(endPeriod);
                ripePeriodDao.insert(notifyPeriod);
            }
        }
    }

    /**
     * A token updated 999 ms ago is reused. At 1,000 ms or more, or with no token at all,
     * loadUsageStats is asked to reload.
     */
    private boolean isUsageTokenStale(final int interval) {
        DataToken token = usageData.getToken(interval);
        if (token == null) {
            return true;
        }
        boolean ageTooLong = System.currentTimeMillis() - token.getUpdateTime() >= 1000L;
        return ageTooLong;
    }

    /**
     * Resolves the category's period limit for adminId and delegates to removePeriod. It returns
     * -1 when no such limit exists.
     */
    public synchronized long removeCategoryPeriod(long categoryId, long adminId, long id) {
        PeriodLimit periodLimit = periodLimitDao.getByAdminAndCategoryId(categoryId, adminId);
        if (periodLimit == null) {
            AppLog.warn(TAG, "addCategoryPeriod can not find PeriodLimit cateoryId = " + categoryId);
            return -1;
        }
        return removePeriod(periodLimit.getId(), id);
    }

    /**
     * Resolves the package's period limit for adminId and delegates to removePeriod. It returns -1
     * when no such limit exists.
     */
    public synchronized long removePackagePeriod(String packageName, long adminId, long id) {
        LogUtil.debug(TAG, "removePackagePeriod packageName = " + packageName + " adminId = " + adminId
                + " periodId = " + id);
        PeriodLimit periodLimit = periodLimitDao.getByPackageAndAdminId(packageName, adminId);
        if (periodLimit == null) {
            AppLog.warn(TAG, "addPackagePeriod can not find PeriodLimit packageName = " + packageName);
            return -1;
        }
        return removePeriod(periodLimit.getId(), id);
    }

    /**
     * Deletes the raw period and regenerates the limit's ripe rows in one transaction. Any
     * exception rolls both back and yields -1; success returns periodId. Alarms for the new rows
     * are armed only when applyRipePeriods next runs.
     */
    public synchronized long removePeriod(long limitId, long periodId) {
        LogUtil.debug(TAG, "removePeriod limitId = " + limitId + " periodId = " + periodId);
        PeriodLimit periodLimit = periodLimitDao.getById(limitId);
        if (periodLimit == null) {
            AppLog.error(TAG, "addPeriod can not find PeriodLimit limitId = " + limitId);
            return -1;
        }
        boolean success = true;
        database.beginTransaction();
        try {
            // This DAO method is called with the period id passed in, before ripe rows are rebuilt
            // from the remaining raw rows.
            rawPeriodDao.deleteByAdminId(periodId);
            handleRipePeriods(periodLimit);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            success = false;
        } finally {
            database.endTransaction();
        }
        if (success) {
            return periodId;
        }
        return -1;
    }

    /**
     * Runs reHandleLimits only when no pass has finished today. onUserPresent, onBootComplete and
     * onSelfReplaced run it unconditionally.
     */
    public synchronized void resetSuspendApp() {
        AppLog.info(TAG, "resetSuspendApp");
        if (shouldResetLimits()) {
            reHandleLimits();
        }
    }

    /**
     * On a real change, onAdminIdChanged runs while currentAdminId still holds the old id. The new
     * id is stored in the field and in preferences only afterwards. Passing the current id does
     * nothing.
     */
    public synchronized void setAdminId(long adminId) {
        LogUtil.debug(TAG, "setAdminId adminId = " + adminId);
        if (!initialized) {
            currentAdminId = getCurrentAdminId();
        }
        if (adminId != currentAdminId) {
            onAdminIdChanged(currentAdminId, adminId);
            currentAdminId = adminId;
            saveCurrentAdminId(currentAdminId);
        }
    }

    /**
     * Creates or updates the current admin's limit for one category. It runs onInit first when
     * needed, rejects another admin, and rejects limits below -1, so -1 itself is accepted. For an
     * existing row it returns onUpdateCategoryLimit's result; for a new row it returns the enable
     * flag.
     */
    public synchronized boolean setCategoryLimit(int interval, int categoryId, long workdayLimit, long offDayLimit, boolean enable
            , boolean notify, long adminId, boolean isChild) {
        LogUtil.debug(TAG, "setCategoryLimit interval = " + interval + " categoryId = " + categoryId + " workdayLimit = " + DateTimeUtils.formatDuration(context, workdayLimit)
                + " offDayLimit = " + DateTimeUtils.formatDuration(context, offDayLimit) + " enable = " + enable + " notifyOnly = " + notify);
        if (!initialized) {
            LogUtil.debug(TAG, "not inited");
            onInit();
        }
        if (currentAdminId != adminId) {
            LogUtil.debug(TAG, "mCurrentAdminId = " + currentAdminId + " adminId = " + adminId);
            return false;
        }
        if (workdayLimit < -1 || offDayLimit < -1) {
            return false;
        }
        CategoryLimitDao dao = categoryLimitDao;
        CategoryLimit categoryLimit = dao.findByCategoryAndAdmin(categoryId, currentAdminId);
        if (categoryLimit != null) {
            // The clone keeps the pre-update values. onUpdateCategoryLimit compares against them
            // and uses them to cancel the right observers.
            CategoryLimit old = categoryLimit.clone();
            categoryLimit.setWorkdayLimit(workdayLimit);
            categoryLimit.setOffDayLimit(offDayLimit);
            categoryLimit.setEnable(enable);
            categoryLimit.setNotifyOnly(notify);
            categoryLimit.setChild(isChild);
            dao.update(categoryLimit);
            return onUpdateCategoryLimit(old, categoryLimit);
        }
        categoryLimit = createCategoryLimit(interval, categoryId, workdayLimit, offDayLimit, enable, notify, adminId, isChild);
        // The generated id is set back on the object before watching, because observer ids are
        // derived from it.
        long id = categoryLimitDao.insert(categoryLimit);
        categoryLimit.setId(id);
        onInsertCategoryLimit(categoryLimit);
        return enable;
    }

    /**
     * Returns null for another admin. It also returns null when enable and notify are unchanged
     * and the limit's version already reaches the newest ripe version. Otherwise it creates the
     * limit if absent and rebuilds its alarms and suspensions.
     */
    public synchronized PeriodLimit setCategoryPeriodLimit(long categoryId, long adminId, boolean enable, boolean notify, boolean isChild) {
        LogUtil.debug(TAG, "setCategoryPeriodLimit categoryId = " + categoryId + " adminId = " + adminId + " enable = " + enable
                + " notifyOnly = " + notify + " isChild = " + isChild);
        if (adminId != currentAdminId) {
            AppLog.info(TAG, "setCategoryPeriodLimit adminId = " + adminId + " mCurrentAdminId = " + currentAdminId + " illegal adminId");
            return null;
        }
        PeriodLimit periodLimit = getCategoryPeriodLimit(categoryId, adminId);
        if (periodLimit != null) {
            long version = ripePeriodDao.getMaxVersion(currentAdminId, periodLimit.getId());
            // A newer ripe version than the stored one, as written by handleRipePeriods after a
            // raw period edit, forces a rebuild even when the flags are unchanged.
            if (periodLimit.isEnable() == enable && periodLimit.isNotifyOnly() == notify && periodLimit.getVersion() >= version) {
                AppLog.info(TAG, "setCategoryPeriodLimit no change");
                return null;
            }
        }
        if (periodLimit == null) {
            periodLimit = initCategoryPeriodLimit(categoryId, adminId);
        }
        boolean notifyChanged = periodLimit.isNotifyOnly() != notify;
        // Old alarms are cancelled and the category released before the new flags are stored.
        // Disabling therefore leaves no period alarms armed, and only the suspensions that
        // reSuspendCategory still finds due.
        cancelRipePeriods(periodLimit);
        unSuspendCategory((int) categoryId);
        periodLimit.setEnable(enable);
        periodLimit.setNotifyOnly(notify);
        periodLimit.setChild(isChild);
        if (enable) {
            // Ripe rows are regenerated only when notify-only flips, since saveRipePeriods writes
            // different row types for notify-only limits. applyRipePeriods then arms today's rows.
            if (notifyChanged) {
                handleRipePeriods(periodLimit);
            }
            applyRipePeriods(periodLimit);
        }
        periodLimitDao.update(periodLimit);
        reSuspendCategory(categoryId);
        return periodLimit;
    }

    /**
     * Returns null for another admin. The new row starts disabled, with type TYPE_CATEGORY and no
     * package name.
     */
    public synchronized PeriodLimit initCategoryPeriodLimit(long categoryId, long adminId) {
        if (adminId != currentAdminId) {
            AppLog.error(TAG, "initPeriodLimit adminId = " + adminId + " mCurrentAdminId = " + currentAdminId + " illegal adminId");
            return null;
        }
        PeriodLimit periodLimit = new PeriodLimit(PeriodLimit.TYPE_CATEGORY, null, categoryId, adminId, false, false, false, 1);
        AppLog.info(TAG, "initPeriodLimit categoryId = " + categoryId + " adminId = " + adminId + " periodLimit = " + periodLimit);
        long id = periodLimitDao.insert(periodLimit);
        periodLimit.setId(id);
        return periodLimit;
    }

    /**
     * Like setCategoryLimit, but without the onInit step, and it also rejects an empty package
     * name. For an existing row, the installed flag is refreshed from hasApp before the update.
     */
    public synchronized boolean setPackageLimit(int interval, String packageName, long workdayLimit, long offDayLimit
            , boolean enable, boolean notify, long adminId, boolean isChild) {
        LogUtil.debug(TAG, "setPackageLimit interval = " + interval + " packageName = " + packageName + " workdayLimit = "
                + DateTimeUtils.formatDuration(context, workdayLimit) + " offDayLimit = " + DateTimeUtils.formatDuration(context, offDayLimit) + " enable = " + enable + " notifyOnly = "
                + notify + " adminId = " + adminId);
        if (currentAdminId != adminId) {
            return false;
        }
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        if (workdayLimit < -1 || offDayLimit < -1) {
            return false;
        }
        PackageLimitDao dao = packageLimitDao;
        PackageLimit packageLimit = dao.findByPackageAndAdmin(packageName, currentAdminId);
        if (packageLimit != null) {
            PackageLimit old = packageLimit.clone();
            packageLimit.setWorkdayLimit(workdayLimit);
            packageLimit.setOffDayLimit(offDayLimit);
            packageLimit.setEnable(enable);
            PackageUtils packageUtils = PackageUtils.getInstance(context.getApplicationContext());
            boolean installed = packageUtils.hasApp(packageName);
            packageLimit.setInstalled(installed);
            packageLimit.setNotifyOnly(notify);
            packageLimit.setChild(isChild);
            dao.update(packageLimit);
            return onUpdatePackageLimit(old, packageLimit);
        }
        packageLimit = createPackageLimit(interval, packageName, workdayLimit, offDayLimit, enable, notify,
                adminId, isChild);
        long id = dao.insert(packageLimit);
        packageLimit.setId(id);
        onInsertPackageLimit(packageLimit);
        return enable;
    }

    /**
     * Returns null for another admin. The new row is disabled, of type TYPE_PACKAGE, with category
     * id -1.
     */
    public synchronized PeriodLimit initPackagePeriodLimit(String packageName, long adminId) {
        if (adminId != currentAdminId) {
            AppLog.error(TAG, "initPeriodLimit adminId = " + adminId + " mCurrentAdminId = " + currentAdminId + " illegal adminId");
            return null;
        }
        PeriodLimit periodLimit = new PeriodLimit(PeriodLimit.TYPE_PACKAGE, packageName, -1, adminId, false, false, false, 1);
        AppLog.info(TAG, "initPeriodLimit packageName = " + packageName + " adminId = " + adminId + " periodLimit = " + periodLimit);
        long id = periodLimitDao.insert(periodLimit);
        periodLimit.setId(id);
        return periodLimit;
    }

    /**
     * Package counterpart of setCategoryPeriodLimit, with the same no-change test, the same order
     * of cancel, release, update and re-suspend, and the same null results.
     */
    public synchronized PeriodLimit setPackagePeriodLimit(String packageName, long adminId, boolean enable, boolean notify, boolean isChild) {
        LogUtil.debug(TAG, "setPackagePeriodLimit packageName = " + packageName + " adminId = " + adminId + " enable = " + enable
                + " notifyOnly = " + notify + " isChild = " + isChild);
        if (adminId != currentAdminId) {
            AppLog.info(TAG, "setPackagePeriodLimit adminId = " + adminId + " mCurrentAdminId = " + currentAdminId + " illegal adminId");
            return null;
        }
        PeriodLimit periodLimit = getPackagePeriodLimit(packageName, adminId);
        if (periodLimit != null) {
            long version = ripePeriodDao.getMaxVersion(currentAdminId, periodLimit.getId());
            if (periodLimit.isEnable() == enable && periodLimit.isNotifyOnly() == notify
                    && periodLimit.getVersion() >= version) {
                AppLog.info(TAG, "setPackagePeriodLimit no change");
                return null;
            }
        }
        if (periodLimit == null) {
            periodLimit = initPackagePeriodLimit(packageName, adminId);
        }
        boolean notifyChanged = periodLimit.isNotifyOnly() != notify;
        cancelRipePeriods(periodLimit);
        unSuspendPackage(packageName);
        periodLimit.setEnable(enable);
        periodLimit.setNotifyOnly(notify);
        periodLimit.setChild(isChild);
        if (enable) {
            if (notifyChanged) {
                handleRipePeriods(periodLimit);
            }
            applyRipePeriods(periodLimit);
        }
        periodLimitDao.update(periodLimit);
        reSuspendPackage(packageName);
        return periodLimit;
    }

    /**
     * The old admin is fully torn down before the new one is applied. Time-limit watches are
     * stopped, which also clears their suspension. Old period alarms are cancelled and their
     * packages released without any re-suspend. New limits are then watched, and periods applied
     * through the ForAdmin variants, because setAdminId updates currentAdminId only after this
     * returns. Helpers that read the field still see the old id during this call.
     */
    protected void onAdminIdChanged(long oldAdminId, long adminId) {
        LogUtil.debug(TAG, "onAdminIdChanged old = " + oldAdminId + " neww = " + adminId);
        // Time limits of the old admin are stopped first. Any of them that were suspended release
        // their packages here.
        List<PackageLimit> oldPackageLimitList = packageLimitDao.listByAdminId(oldAdminId);
        List<CategoryLimit> oldCategoryLimitList = categoryLimitDao.listByAdminId(oldAdminId);
        for (PackageLimit packageLimit : oldPackageLimitList) {
            stopWatchPackageLimit(packageLimit);
        }
        for (CategoryLimit limit : oldCategoryLimitList) {
            stopWatchCategoryLimit(limit);
        }
        List<PeriodLimit> oldPackagePeriodList = periodLimitDao.getByTypeAndAdminId(PeriodLimit.TYPE_PACKAGE,
                oldAdminId);
        List<PeriodLimit> oldCategoryPeriodList = periodLimitDao.getByTypeAndAdminId(PeriodLimit.TYPE_CATEGORY,
                oldAdminId);
        for (PeriodLimit periodLimit : oldPackagePeriodList) {
            cancelRipePeriods(periodLimit);
            unSuspendPackage(periodLimit.getPackageName());
        }
        for (PeriodLimit periodLimit : oldCategoryPeriodList) {
            cancelRipePeriods(periodLimit);
            unSuspendCategory((int) periodLimit.getCategoryId());
        }
        List<PackageLimit> newPackageLimitList = packageLimitDao.listByAdminId(adminId);
        List<CategoryLimit> newCategoryLimitList = categoryLimitDao.listByAdminId(adminId);
        for (PackageLimit packageLimit : newPackageLimitList) {
            startWatchPackageLimit(packageLimit);
        }
        for (CategoryLimit limit : newCategoryLimitList) {
            startWatchCategoryLimit(limit);
        }
        List<PeriodLimit> newPackagePeriodList = periodLimitDao.getByTypeAndAdminId(PeriodLimit.TYPE_PACKAGE, adminId);
        List<PeriodLimit> newCategoryPeriodList = periodLimitDao.getByTypeAndAdminId(PeriodLimit.TYPE_CATEGORY,
                adminId);
        for (PeriodLimit periodLimit : newPackagePeriodList) {
            applyRipePeriodsForAdmin(periodLimit, adminId);
            reSuspendPackageForAdmin(periodLimit.getPackageName(), adminId);
        }
        for (PeriodLimit periodLimit : newCategoryPeriodList) {
            applyRipePeriodsForAdmin(periodLimit, adminId);
            reSuspendCategoryForAdmin(periodLimit.getCategoryId(), adminId);
        }
        // Switching to -1 deletes the old admin's time and period limit rows after their
        // enforcement is torn down. Raw and ripe period rows are not touched here.
        if (adminId == -1) {
            categoryLimitDao.deleteByAdminId(oldAdminId);
            packageLimitDao.deleteByAdminId(oldAdminId);
            periodLimitDao.deleteByAdminId(oldAdminId);
        }
    }

    @Override
    public synchronized void onAfterCategoryChanged(List<Category> changedCategory) {
        LogUtil.debug(TAG, "onAfterCategoryChanged changedCategories = " + LogUtil.listToString(changedCategory));
        CategoryLimitDao categoryLimitDao = DigitalWellbeingDatabaseHolder.getInstance(context).getDatabase().getCategoryLimitDao();
        for (Category category : changedCategory) {
            CategoryLimit categoryLimit = categoryLimitDao.findByCategoryAndAdmin(category.getType(), currentAdminId);
            if (categoryLimit != null) {
                startWatchCategoryLimit(categoryLimit);
            }
        }
        for (Category category : changedCategory) {
            PeriodLimit periodLimit = periodLimitDao.getByAdminAndCategoryId(category.getType(), currentAdminId);
            if (periodLimit != null) {
                reSuspendCategory(periodLimit.getCategoryId());
            }
        }
    }

    /**
     * Always runs a full pass, whether or not one already finished today.
     */
    public synchronized void onBootComplete() {
        LogUtil.debug(TAG, "onBootComplete");
        reHandleLimits();
    }

    @Override
    public synchronized void onBeforeCategoryChanged(List<Category> changedCategory) {
        LogUtil.debug(TAG, "onBeforeCategoryChanged changedCategories = " + LogUtil.listToString(changedCategory));
        CategoryLimitDao categoryLimitDao = DigitalWellbeingDatabaseHolder.getInstance(context).getDatabase().getCategoryLimitDao();
        for (Category category : changedCategory) {
            CategoryLimit categoryLimit = categoryLimitDao.findByCategoryAndAdmin(category.getType(), currentAdminId);
            if (categoryLimit != null) {
                stopWatchCategoryLimit(categoryLimit);
            }
        }
        for (Category category : changedCategory) {
            PeriodLimit periodLimit = periodLimitDao.getByAdminAndCategoryId(category.getType(), currentAdminId);
            if (periodLimit != null) {
                unSuspendCategory((int) periodLimit.getCategoryId());
                reSuspendCategory(periodLimit.getCategoryId());
            }
        }
    }

    /**
     * Handles a fired category observer, where type 0 is the final one, 1 the one-minute warning
     * and 2 notify-only, as armed by startWatchCategoryLimit. If usage shows more time left than
     * expected, the observer is armed again and nothing else happens. Otherwise type 0 suspends
     * the category and shows the dialog, type 2 unregisters its observer, and every type posts the
     * usage notification.
     */
    public synchronized void onCategoryApproached(int observerId, String[] packageNames, int categoryId, long categoryLimitDuration, int type) {
        LogUtil.debug(TAG, "onCategoryApproached packageNames = " + LogUtil.arrayToString(packageNames)
                + " observerId = " + observerId
                + " categoryId = " + categoryId + " type = " + type
                + " reason = 1");
        CategoryLimit categoryLimit = categoryLimitDao.findByCategoryAndAdmin(categoryId, currentAdminId);
        // Computed with fixed true, so a small remainder is not rounded to 0 before the margin
        // checks below.
        long remainingTime = getCategoryRemainingTime(categoryLimit);
        if (categoryLimit == null) {
            LogUtil.error(TAG, "categoryLimit = null");
            return;
        }
        if (type == 0) {
            // Types 0 and 2 are armed again for the full remainder when more than a minute is
            // left; remaining 90,000 arms again at 90,000. Type 0 goes back to id plus 1000, so it
            // keeps its own observer.
            if (remainingTime - 60000L > 0) {
                LogUtil.debug(TAG, "onCategoryApproached remainingTime = " + remainingTime + " type = " + type + " reWatch");
                scheduleCategoryAlarm(1000 + categoryLimit.getId(), categoryLimit.getCategoryId(),
                        categoryLimit.getCurrentLimit(context), remainingTime, type);
                return;
            }
        } else if (type == 2) {
            if (remainingTime - 60000L > 0) {
                LogUtil.debug(TAG, "onCategoryApproached remainingTime = " + remainingTime + " type = " + type + " reWatch");
                scheduleCategoryAlarm(categoryLimit.getId(),
                        categoryLimit.getCategoryId(),
                        categoryLimit.getCurrentLimit(context),
                        remainingTime, type);
                return;
            }
        } else {
            // The warning is armed again one minute before the end, but only when that point is
            // over a minute away. Remaining 150,000 arms again at 90,000, while remaining 100,000
            // gives 40,000 and falls through to the notification.
            long watchTime = remainingTime - 60000L;
            if (watchTime > 60000L) {
                LogUtil.debug(TAG, "onCategoryApproached remainingTime = " + remainingTime + " reWatch");
                scheduleCategoryAlarm(categoryLimit.getId(),
                        categoryLimit.getCategoryId(),
                        categoryLimit.getCurrentLimit(context),
                        watchTime, type);
                return;
            }
        }
        if (type == 0) {
            categoryLimit.setSuspended(true);
            categoryLimitDao.update(categoryLimit);
            AppLog.info(TAG, "categoryLimit = " + categoryLimit + " setSuspended true");
            suspendCategory(categoryId, false, true, false);
        } else {
            categoryLimit.getAdminId();
            if (type == 2) {
                unregisterObserver(usageStatsManager, observerId);
            }
        }
        long adminId = categoryLimit.getAdminId();
        // category.getId() is again used as the string resource for the name. The notification
        // opens the usage screen built by createUsageActivityIntent.
        NotifyHelper.notifyUsageSummary(context, true, context.getString(categoryManager.getCategory(categoryId).getId()), null, categoryLimitDuration, type, adminId, createUsageActivityIntent(context));
    }

    /**
     * Resolves the category's period limit for adminId and delegates to addPeriod. It returns -1
     * when no such limit exists.
     */
    public synchronized long addCategoryPeriod(long categoryId, long adminId, RawPeriod rawPeriod) {
        LogUtil.debug(TAG, "addPackagePeriod cateoryId = " + categoryId + " adminId = " + adminId + " rawPeriod = " + rawPeriod);
        PeriodLimit periodLimit = periodLimitDao.getByAdminAndCategoryId(categoryId, adminId);
        if (periodLimit == null) {
            AppLog.warn(TAG, "addCategoryPeriod can not find PeriodLimit cateoryId = " + categoryId);
            return -1;
        }
        return addPeriod(periodLimit.getId(), rawPeriod);
    }

    /**
     * Acts only on a category data move from version 0 to 1. It stops every current-admin category
     * limit, releasing suspended ones, and then clears all category limits in this database and in
     * FamilyGuardDatabase.
     */
    public void onCategoryChanged(int oldVersion, int newVersion) {
        LogUtil.debug(TAG, "onCategoryChanged oldVersion = " + oldVersion);
        if (oldVersion == 0 && newVersion == 1) {
            List<CategoryLimit> categoryLimits = getCategoryLimits();
            CategoryLimitDao categoryLimitDao = DigitalWellbeingDatabaseHolder.getInstance(context)
                    .getDatabase().getCategoryLimitDao();
            com.meizu.flyme.policy.sdk.CategoryLimitDao usageDao = FamilyGuardDatabase.getInstance().getCategoryLimitDao();
            if (categoryLimits != null) {
                for (CategoryLimit categoryLimit : categoryLimits) {
                    stopWatchCategoryLimit(categoryLimit);
                }
            }
            categoryLimitDao.deleteAll();
            usageDao.clearAll();
        }
    }

    /**
     * Resolves the package's period limit for adminId and delegates to addPeriod. It returns -1
     * when no such limit exists.
     */
    public synchronized long addPackagePeriod(String packageName, long adminId, RawPeriod rawPeriod) {
        LogUtil.debug(TAG, "addPackagePeriod packageName = " + packageName + " adminId = " + adminId + " rawPeriod = " + rawPeriod);
        PeriodLimit periodLimit = periodLimitDao.getByPackageAndAdminId(packageName, adminId);
        if (periodLimit == null) {
            AppLog.warn(TAG, "addPackagePeriod can not find PeriodLimit packageName = " + packageName);
            return -1;
        }
        return addPeriod(periodLimit.getId(), rawPeriod);
    }

    /**
     * Runs the same steps as onPackageAdded for a cloned package.
     */
    public synchronized void onClonePackageAdded(String packageName) {
        LogUtil.debug(TAG, "onClonePackageAdd packageName = " + packageName);
        PackageLimit packageLimit = packageLimitDao.findByPackageAndAdmin(packageName, currentAdminId);
        if (packageLimit != null) {
            packageLimit.setInstalled(true);
        }
        Category category = categoryManager.resolveCategoryOfPackage(packageName);
        int categoryId = category == null ? 0 : category.getType();
        LogUtil.debug(TAG, "onClonePackageAdd packageName = " + packageName + " categoryId = " + categoryId);
        CategoryLimit categoryLimit = categoryLimitDao.findByCategoryAndAdmin(categoryId, currentAdminId);
        if (categoryLimit != null) {
            stopWatchCategoryLimit(categoryLimit);
            startWatchCategoryLimit(categoryLimit);
        }
        if (packageLimit != null) {
            startWatchPackageLimit(packageLimit);
        }
        if (category != null) {
            reSuspendCategory(categoryId);
        }
        if (!TextUtils.isEmpty(packageName)) {
            reSuspendPackage(packageName);
        }
    }

    /**
     * Links the raw period to the limit, inserts it and regenerates ripe rows in one transaction.
     * It returns the new row id, or -1 on any exception, which rolls both writes back. Alarms wait
     * for applyRipePeriods.
     */
    public synchronized long addPeriod(long limitId, RawPeriod rawPeriod) {
        LogUtil.debug(TAG, "addPeriod limitId = " + limitId + " rawPeriod = " + rawPeriod);
        PeriodLimit periodLimit = periodLimitDao.getById(limitId);
        if (periodLimit == null) {
            LogUtil.error(TAG, "addPeriod can not find PeriodLimit limitId = " + limitId);
            return -1;
        }
        long rawId = -1;
        rawPeriod.setLimitId(periodLimit.getId());
        boolean successful = true;
        database.beginTransaction();
        try {
            rawId = rawPeriodDao.insert(rawPeriod);
            handleRipePeriods(periodLimit);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            successful = false;
        } finally {
            database.endTransaction();
        }
        if (successful) {
            return rawId;
        }
        return -1;
    }

    /**
     * Loads the stored admin and reloads categories with reload(true). It refreshes each package
     * limit's installed flag from isLauncherPackage, arms the next-day alarm, and only then sets
     * initialized.
     */
    public synchronized void onInit() {
        LogUtil.debug(TAG, "onInit START");
        currentAdminId = getCurrentAdminId();
        categoryManager.reload(true);
        List<PackageLimit> packageLimits = packageLimitDao.listByAdminId(currentAdminId);
        if (packageLimits != null) {
            for (PackageLimit packageLimit : packageLimits) {
                PackageUtils packageUtils = PackageUtils.getInstance(context.getApplicationContext());
                boolean installed = packageUtils.isLauncherPackage(packageLimit.getPackageName());
                packageLimit.setInstalled(installed);
                packageLimitDao.update(packageLimit);
            }
        }
        scheduleNextDayAlarm();
        initialized = true;
        LogUtil.debug(TAG, "onInit END");
    }

    /**
     * Resolves the category's period limit for adminId and delegates to updatePeriod. It returns
     * -1 when no such limit exists.
     */
    public synchronized long updateCategoryPeriod(long categoryId, long adminId, RawPeriod rawPeriod) {
        LogUtil.debug(TAG, "updateCategoryPeriod cateoryId = " + categoryId + " rawPeriod = " + rawPeriod + " rawPeriod = " + rawPeriod + " adminId = " + adminId);
        PeriodLimit periodLimit = periodLimitDao.getByAdminAndCategoryId(categoryId, adminId);
        if (periodLimit == null) {
            LogUtil.warn(TAG, "addCategoryPeriod can not find PeriodLimit cateoryId = " + categoryId);
            return -1;
        }
        return updatePeriod(periodLimit.getId(), rawPeriod);
    }

    /**
     * The alarm is armed again before the pass. The pass then resets, because the last handle time
     * falls before the new day's start.
     */
    public synchronized void onNextDay() {
        LogUtil.debug(TAG, "onNextDay time = " + System.currentTimeMillis());
        scheduleNextDayAlarm();
        reHandleLimits();
    }

    /**
     * Resolves the package's period limit for adminId and delegates to updatePeriod. It returns -1
     * when no such limit exists.
     */
    public synchronized long updatePackagePeriod(String packageName, long adminId, RawPeriod rawPeriod) {
        LogUtil.debug(TAG, "updatePackagePeriod packageName = " + packageName + " rawPeriod = " + rawPeriod
                + " rawPeriod = " + rawPeriod + " adminId = " + adminId);
        PeriodLimit periodLimit = periodLimitDao.getByPackageAndAdminId(packageName, adminId);
        if (periodLimit == null) {
            AppLog.warn(TAG, "addPackagePeriod can not find PeriodLimit packageName = " + packageName);
            return -1;
        }
        return updatePeriod(periodLimit.getId(), rawPeriod);
    }

    /**
     * Marks an existing package limit installed; startWatchPackageLimit saves that. It restarts
     * the category limit so its observer covers the new member, watches the package limit, then
     * reapplies category and package suspensions. When no category resolves, id 0 is looked up.
     */
    public synchronized void onPackageAdded(String packageName) {
        LogUtil.debug(TAG, "onPackageAdded packageName = " + packageName);
        PackageLimit packageLimit = packageLimitDao.findByPackageAndAdmin(packageName, currentAdminId);
        if (packageLimit != null) {
            packageLimit.setInstalled(true);
        }
        Category category = categoryManager.resolveCategoryOfPackage(packageName);
        int categoryId = category == null ? 0 : category.getType();
        LogUtil.debug(TAG, "onPackageAdded packageName = " + packageName + " categoryId = " + categoryId);
        CategoryLimit categoryLimit = categoryLimitDao.findByCategoryAndAdmin(categoryId, currentAdminId);
        if (categoryLimit != null) {
            stopWatchCategoryLimit(categoryLimit);
            startWatchCategoryLimit(categoryLimit);
        }
        if (packageLimit != null) {
            startWatchPackageLimit(packageLimit);
        }
        if (category != null) {
            reSuspendCategory(categoryId);
        }
        if (!TextUtils.isEmpty(packageName)) {
            reSuspendPackage(packageName);
        }
    }

    /**
     * Same transaction as addPeriod, but updates the raw row in place and returns its own id on
     * success.
     */
    public synchronized long updatePeriod(long limitId, RawPeriod rawPeriod) {
        LogUtil.debug(TAG, "updatePeriod limitId = " + limitId + " rawPeriod = " + rawPeriod);
        PeriodLimit periodLimit = periodLimitDao.getById(limitId);
        if (periodLimit == null) {
            AppLog.error(TAG, "addPeriod can not find PeriodLimit limitId = " + limitId);
            return -1;
        }
        rawPeriod.setLimitId(periodLimit.getId());
        boolean successful = true;
        database.beginTransaction();
        try {
            rawPeriodDao.update(rawPeriod);
            handleRipePeriods(periodLimit);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            successful = false;
        } finally {
            database.endTransaction();
        }
        if (successful) {
            return rawPeriod.getId();
        }
        return -1;
    }

    /**
     * Package counterpart of onCategoryApproached, with the same types, margins and re-arming.
     * Only packageNames[0] is used, and the notification label falls back to the package name when
     * no app info exists.
     */
    public synchronized void onPackagesApproached(int observerId, String[] packageNames, long packageLimitDuration, int type) {
        LogUtil.debug(TAG, "onPackagesApproached packageNames = " + LogUtil.arrayToString(packageNames) + " observerId = " + observerId
                + " type = " + type + " reason = 0");
        PackageLimit packageLimit = packageLimitDao.findByPackageAndAdmin(packageNames[0], currentAdminId);
        if (packageLimit == null) {
            LogUtil.error(TAG, "packageLimit = null");
            return;
        }
        long remainingTime = getPackageLimitRemainingTime(packageLimit);
        if (type == 0) {
            if (remainingTime - 60000L > 0) {
                LogUtil.debug(TAG, "onPackageApproached remainingTime = " + remainingTime + " type = " + type + " reWatch");
                schedulePackageAlarm(packageLimit.getId() + 1000, packageLimit.getPackageName(), packageLimit.getCurrentLimit(context),
                        remainingTime, type);
                return;
            }
        } else if (type == 2) {
            if (remainingTime - 60000L > 0) {
                LogUtil.debug(TAG, "onPackageApproached remainingTime = " + remainingTime + " type = " + type + " reWatch");
                schedulePackageAlarm(packageLimit.getId(), packageLimit.getPackageName(),
                        packageLimit.getCurrentLimit(context), remainingTime, type);
                return;
            }
        } else {
            long watchTime = remainingTime - 60000L;
            if (watchTime > 60000L) {
                LogUtil.debug(TAG, "onPackageApproached remainingTime = " + remainingTime + " reWatch");
                schedulePackageAlarm(packageLimit.getId(), packageLimit.getPackageName(),
                        packageLimit.getCurrentLimit(context), watchTime, type);
                return;
            }
        }
        if (type == 0) {
            packageLimit.setSuspended(true);
            packageLimitDao.update(packageLimit);
            // The flag is saved before suspendPackage, so a later reSuspendPackage also finds this
            // limit exhausted.
            suspendPackage(packageNames[0], false, true, false);
        } else {
            if (type == 2) {
                unregisterObserver(usageStatsManager, observerId);
            }
        }
        long adminId = packageLimit.getAdminId();
        PackageUtils packageUtils = PackageUtils.getInstance(context);
        PackageUtils.AppInfo appInfo = packageUtils.getAppInfo(packageNames[0]);
        String label = appInfo == null ? packageNames[0] : appInfo.label;
        NotifyHelper.notifyUsageSummary(context, false, null, label, packageLimitDuration, type, adminId, createUsageActivityIntent(context));
    }

    /**
     * Drops the package from the in-memory category and marks its limit uninstalled. No observer
     * and no suspension is changed.
     */
    public synchronized void onPackageRemoved(String packageName) {
        LogUtil.debug(TAG, "onPackageRemoved packageName = " + packageName);
        PackageLimit packageLimit = packageLimitDao.findByPackageAndAdmin(packageName, currentAdminId);
        Category category = categoryManager.getCategoryOfPackage(packageName);
        if (category != null) {
            category.removePackage(packageName);
        }
        if (packageLimit == null) {
            return;
        }
        packageLimit.setInstalled(false);
        packageLimitDao.update(packageLimit);
    }

    /**
     * Handles the start of a period from its bundle. For a category, all non-exempt members are
     * suspended with the approach-period reason. Otherwise, the single package named by
     * packageName is suspended. A dialog is shown only when the foreground package belongs to what
     * was suspended.
     */
    public synchronized void onPeriodLockApproached(Bundle periodData) {
        if (periodData == null) {
            AppLog.error(TAG, "onPeriodLockApproach bundle = null");
            return;
        }
        int type = periodData.getInt("limit_type");
        if (type == PeriodLimit.TYPE_CATEGORY) {
            long categoryId = periodData.getLong("category_id");
            String foregroundPackage = getForegroundPackage(context.getApplicationContext());
            AppLog.info(TAG, "onPeriodLockApproached type = TYPE_CATEGORY categoryId = " + categoryId
                    + " foregroundPackage = " + foregroundPackage);
            Category category = categoryManager.getCategory((int) categoryId);
            if (category == null) {
                return;
            }
            List<String> packageList = category.getPackages();
            removeWhitelisted(EXEMPT_PACKAGES, packageList);
            String[] packages = new String[packageList.size()];
            packageList.toArray(packages);
            String categoryName = context.getString(category.getId());
            String substituteReason = context.getString(R.string.us_approach_period, categoryName);
            SuspendedUtils.setPackagesSuspended(packageManager, packages, true, null, null, substituteReason);
            if (category.getPackages().contains(foregroundPackage)) {
                Completable.complete()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(() -> showCategoryOvertimeDialogAsync(categoryName), ErrorConsumer.getDefault());
            }
        } else {
            String packageName = periodData.getString("packageName");
            PackageUtils packageUtils = PackageUtils.getInstance(context);
            PackageUtils.AppInfo appInfo = packageUtils.getAppInfo(packageName);
            String foregroundPackage = getForegroundPackage(context.getApplicationContext());
            AppLog.info(TAG, "onPeriodLockApproached type = TYPE_PACKAGE packageName = " + packageName
                    + " foregroundPackage = " + foregroundPackage);
            String label = appInfo == null ? packageName : appInfo.label;
            String substituteReason = context.getString(R.string.us_approach_period, label);
            SuspendedUtils.setSinglePackageSuspended(packageManager, packageName, true, substituteReason);
            if (TextUtils.equals(packageName, foregroundPackage)) {
                String finalLabel = label;
                Completable.complete()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(() -> showAppOvertimeDialogAsync(finalLabel), ErrorConsumer.getDefault());
            }
        }
    }

    /**
     * Not synchronized. Before onInit, every call rereads the stored id into currentAdminId.
     */
    public long getAdminId() {
        if (!initialized) {
            currentAdminId = getCurrentAdminId();
        }
        return currentAdminId;
    }

    /**
     * Posts the period-approach notification only when the affected app, or a member of the
     * affected category, is in the foreground. limit_type defaults to TYPE_PACKAGE. An app without
     * info, or a category that cannot be found, posts nothing.
     */
    public synchronized void onPeriodNotifyApproached(Bundle periodData, int numNotifyTimes) {
        int type = periodData.getInt("limit_type", PeriodLimit.TYPE_PACKAGE);
        long adminId = periodData.getLong("admin_id");
        PendingIntent usageIntent = createUsageActivityIntent(context);
        String foregroundPackage = getForegroundPackage(context.getApplicationContext());
        if (type == PeriodLimit.TYPE_PACKAGE) {
            String packageName = periodData.getString("packageName");
            AppLog.info(TAG, "onPeriodNotifyApproached type = TYPE_PACKAGE packageName = " + packageName
                    + " foregroundPackage = " + foregroundPackage);
            PackageUtils packageUtils = PackageUtils.getInstance(context);
            PackageUtils.AppInfo appInfo = packageUtils.getAppInfo(packageName);
            if (appInfo == null) {
                return;
            }
            String label = appInfo.label;
            if (TextUtils.equals(foregroundPackage, packageName)) {
                NotifyHelper.notifyPeriodApproach(context, false, null, label,
                        numNotifyTimes, adminId, usageIntent);
            }
        } else {
            long categoryId = periodData.getLong("category_id");
            AppLog.info(TAG, "onPeriodNotifyApproached type = TYPE_CATEGORY categoryId = " + categoryId
                    + " foregroundPackage = " + foregroundPackage);
            Category category = categoryManager.getCategory((int) categoryId);
            if (category == null) {
                return;
            }
            String categoryName = context.getString(category.getId());
            if (category.getPackages().contains(foregroundPackage)) {
                NotifyHelper.notifyPeriodApproach(context, true, categoryName, null,
                        numNotifyTimes, adminId, usageIntent);
            }
        }
    }

    public List<PeriodLimit> getCategoryPeriodLimits(long adminId) {
        List<PeriodLimit> periodLimitList = periodLimitDao.getByTypeAndAdminId(PeriodLimit.TYPE_CATEGORY, adminId);
        return periodLimitList;
    }

    /**
     * At the end of a period, releases the category or package and re-suspends it, so another
     * active period or an exhausted time limit stays in force.
     */
    public synchronized void onPeriodUnlockApproached(Bundle periodData) {
        if (periodData == null) {
            AppLog.error(TAG, "onPeriodLockApproach bundle = null");
            return;
        }
        int type = periodData.getInt("limit_type");
        if (type == PeriodLimit.TYPE_CATEGORY) {
            long categoryId = periodData.getLong("category_id");
            AppLog.info(TAG, "onPeriodUnlockApproached type = TYPE_CATEGORY categoryId = " + categoryId);
            unSuspendCategory((int) categoryId);
            reSuspendCategory(categoryId);
        } else {
            String packageName = periodData.getString("packageName");
            AppLog.info(TAG, "onPeriodUnlockApproached type = TYPE_PACKAGE packageName = "
                    + packageName);
            unSuspendPackage(packageName);
            reSuspendPackage(packageName);
        }
    }

    /**
     * Runs a full pass unconditionally.
     */
    public synchronized void onSelfReplaced() {
        LogUtil.debug(TAG, "onSelfReplaced");
        reHandleLimits();
    }

    public synchronized List<CategoryLimit> getCategoryLimits() {
        return categoryLimitDao.listByAdminId(currentAdminId);
    }

    /**
     * Returns the last package seen by the UsageStatsAnalyzer built in the constructor.
     */
    @SuppressLint("NewApi")
    public String getForegroundPackage(Context context) {
        return foregroundTracker.getLastPackageName();
    }

    /**
     * Runs a full pass on each call. Limits already handled today are watched again without being
     * reset.
     */
    public synchronized void onUserPresent() {
        LogUtil.debug(TAG, "onUserPresent");
        reHandleLimits();
    }

    public synchronized List<PackageLimit> getPackageLimits() {
        return packageLimitDao.listByAdminId(currentAdminId);
    }

    public List<PeriodLimit> getPackagePeriodLimits(long adminId) {
        return periodLimitDao.getByTypeAndAdminId(PeriodLimit.TYPE_PACKAGE, adminId);
    }

    public PeriodLimit getCategoryPeriodLimit(long categoryId, long adminId) {
        PeriodLimit periodLimit = periodLimitDao.getByAdminAndCategoryId(categoryId, adminId);
        LogUtil.debug(TAG, "getPeriodLimit categoryId = " + categoryId + " result = " + periodLimit);
        return periodLimit;
    }

    public PeriodLimit getPackagePeriodLimit(String packageName, long adminId) {
        PeriodLimit periodLimit = periodLimitDao.getByPackageAndAdminId(packageName, adminId);
        LogUtil.debug(TAG, "getPeriodLimit packageName = " + packageName + " result = " + periodLimit);
        return periodLimit;
    }

    /**
     * Raw periods of one period limit, queried by the limit's id.
     */
    public List<RawPeriod> getRawPeriods(long periodLimitId) {
        List<RawPeriod> periodLimits = rawPeriodDao.getByAdminId(periodLimitId);
        LogUtil.debug(TAG, "getRawPeriod periodLimitId = " + periodLimitId + "periodLimits = "
                + LogUtil.listToString(periodLimits));
        return periodLimits;
    }

    /**
     * Returns null when the category has no period limit for adminId.
     */
    public List<RawPeriod> getRawPeriodsByCategory(long categoryId, long adminId) {
        PeriodLimit periodLimit = periodLimitDao.getByAdminAndCategoryId(categoryId, adminId);
        if (periodLimit == null) {
            LogUtil.warn(TAG, "getRawPeriodByPackageName periodLimit = null");
            return null;
        }
        List<RawPeriod> periodLimits = rawPeriodDao.getByAdminId(periodLimit.getId());
        LogUtil.debug(TAG, "getRawPeriod categoryId = " + categoryId + " periodLimits = "
                + LogUtil.listToString(periodLimits));
        return periodLimits;
    }

    /**
     * Returns null when the package has no period limit for adminId.
     */
    public List<RawPeriod> getRawPeriodsByPackage(String packageName, long adminId) {
        PeriodLimit periodLimit = periodLimitDao.getByPackageAndAdminId(packageName, adminId);
        if (periodLimit == null) {
            LogUtil.warn(TAG, "getRawPeriodByPackageName periodLimit = null");
            return null;
        }
        List<RawPeriod> periodLimits = rawPeriodDao.getByAdminId(periodLimit.getId());
        LogUtil.debug(TAG, "getRawPeriod packageName = " + packageName
                + " periodLimits = " + LogUtil.listToString(periodLimits));
        return periodLimits;
    }
}
