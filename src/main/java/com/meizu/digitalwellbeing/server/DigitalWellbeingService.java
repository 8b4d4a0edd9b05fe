/*
 * Runs an Android service that answers usage-statistics queries and manages per-app, per-category
 * and time-period limits. Binder calls from clients run on binder threads and mostly hand their
 * arguments straight to UsageManager, LimitManager or CategoryManager. Events that arrive as start
 * intents are turned into Message objects and handled one at a time on a private HandlerThread.
 * onCreate builds the managers and puts DO_INIT at the front of that queue, and handleMessage
 * drops every other message until that init succeeds. The flags bound, handling and initialized
 * are shared by binder, lifecycle and worker-thread code, and stopIfIdle reads them to stop the
 * service once no client is bound and the queue is empty.
 */
package com.meizu.digitalwellbeing.server;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.meizu.digitalwellbeing.server.data.Category;
import com.meizu.digitalwellbeing.server.data.CategoryLimitInfo;
import com.meizu.digitalwellbeing.server.data.CategoryUsingTimeStats;
import com.meizu.digitalwellbeing.server.data.DataToken;
import com.meizu.digitalwellbeing.server.data.NotificationTimesStats;
import com.meizu.digitalwellbeing.server.data.PackageLimitInfo;
import com.meizu.digitalwellbeing.server.data.PackageNotificationTimesStats;
import com.meizu.digitalwellbeing.server.data.PackageUsingTimeStats;
import com.meizu.digitalwellbeing.server.data.PeriodLimitInfo;
import com.meizu.digitalwellbeing.server.data.PickupTimesStats;
import com.meizu.digitalwellbeing.server.data.RawPeriodInfo;
import com.meizu.digitalwellbeing.server.data.UsingTimeStats;
import com.meizu.digitalwellbeing.server.limit.data.room.CategoryLimit;
import com.meizu.digitalwellbeing.server.limit.data.room.PackageLimit;
import com.meizu.digitalwellbeing.server.limit.data.room.PeriodLimit;
import com.meizu.digitalwellbeing.server.limit.data.room.RawPeriod;
import com.meizu.digitalwellbeing.server.limit.LimitManager;
import com.meizu.digitalwellbeing.server.usage.UsageManager;
import com.meizu.digitalwellbeing.utils.PackageUtils;
import com.meizu.digitalwellbeing.utils.LogUtil;
import com.meizu.digitalwellbeing.utils.DateTimeUtils;
import com.meizu.flyme.policy.sdk.AppLog;
import com.meizu.flyme.policy.sdk.CategoryManager;
import com.meizu.flyme.policy.sdk.DeviceCheck;
import com.meizu.flyme.policy.sdk.AppContextHolder;
import com.meizu.sceneinfo.R;

import java.util.List;

/**
 * Service that is also the Handler.Callback for its own worker thread, so handleMessage runs on
 * that thread, while the binder methods and lifecycle callbacks run on other threads.
 */
@SuppressLint("WrongConstant")
public class DigitalWellbeingService extends Service implements Handler.Callback {

    private static final String TAG = "DigitalWellbeingService";

    // Messages handled on the worker thread
    private static final int MSG_SET_PACKAGE_LIMIT = 0;
    private static final int MSG_SET_CATEGORY_LIMIT = 1;
    private static final int MSG_SET_ADMIN = 2;
    private static final int MSG_BOOT_COMPLETED = 6;
    private static final int MSG_PACKAGE_ADDED = 7;
    private static final int MSG_PACKAGE_REMOVED = 8;
    private static final int MSG_PACKAGE_LIMIT_APPROACHED = 9;
    private static final int MSG_CATEGORY_LIMIT_APPROACHED = 10;
    /**
     * DO_INIT is 11, which sits inside the numbering of the MSG_ constants, so every value used as
     * Message.what on this handler must stay distinct across both naming styles.
     */
    private static final int DO_INIT = 0x0b;
    private static final int MSG_NEXT_DAY = 12;
    private static final int MSG_CATEGORY_PACKAGE_ADDED = 13;
    private static final int MSG_CATEGORY_PACKAGE_REMOVED = 14;
    private static final int MSG_CLONE_PACKAGE_ADDED = 15;
    private static final int MSG_USER_PRESENT = 17;
    private static final int MSG_SELF_REPLACED = 18;
    private static final int MSG_RESET_SUSPEND_APP = 19;
    private static final int MSG_PERIOD_LOCK = 20;
    private static final int MSG_PERIOD_UNLOCK = 21;
    private static final int MSG_PERIOD_NOTIFY = 22;
    private static final int MSG_PERIOD_NOTIFY_ONLY = 23;

    // Command ids passed in the start intent
    private static final int CMD_BOOT_COMPLETED = 0x00;
    private static final int CMD_PACKAGE_ADDED = 0x01;
    private static final int CMD_PACKAGE_REMOVED = 0x02;
    private static final int CMD_LIMIT_APPROACHED = 0x03;
    private static final int CMD_NEXT_DAY = 0x04;
    private static final int CMD_CATEGORY_VERSION_CHANGED = 0x05;
    private static final int CMD_CLONE_PACKAGE_ADDED = 0x06;
    private static final int CMD_CLONE_PACKAGE_REMOVED = 0x07;
    private static final int CMD_USER_PRESENT = 0x08;
    private static final int CMD_SELF_REPLACED = 0x09;
    private static final int CMD_RESET_SUSPEND_APP = 0x0a;
    /**
     * CMD_PERIOD_LOCK has the same number as DO_INIT, but the two never mix: command ids are only
     * read from the "command_id" intent extra, and onStartCommand maps each one to an MSG_ value
     * before anything reaches the handler.
     */
    private static final int CMD_PERIOD_LOCK = 0x0b;
    private static final int CMD_PERIOD_UNLOCK = 0x0c;
    private static final int CMD_PERIOD_NOTIFY = 0x0d;
    private static final int CMD_PERIOD_NOTIFY_ONLY = 0x0e;

    /**
     * Compared with the "reason" extra in onStartCommand; any other reason, including the default
     * 0, is routed as a package limit.
     */
    private static final int REASON_CATEGORY_LIMIT = 0x01;

    /**
     * Created and started in onCreate and quit in onDestroy; every message built in onStartCommand
     * is handled in order on this thread.
     */
    private HandlerThread workerThread;
    /**
     * Bound to workerThread's looper with this service as its callback, so messages never run on
     * the main thread.
     */
    private Handler handler;

    /**
     * The three managers are created once in onCreate and shared by binder threads and the worker
     * thread.
     */
    private UsageManager usageProvider;
    private LimitManager limitManager;
    private CategoryManager categoryManager;

    /**
     * Set to true only by a successful DO_INIT on the worker thread and reset in onDestroy; while
     * it is false, handleMessage drops every message except DO_INIT.
     */
    private boolean initialized = false;
    /**
     * True from onBind until onUnbind; while it is true, stopIfIdle never stops the service.
     */
    private boolean bound = false;
    /**
     * True only while handleMessage is running, so that a stopIfIdle call from another thread does
     * not stop the service in the middle of a message.
     */
    private boolean handling = false;

    /**
     * These methods run on binder threads, not on the worker thread, so they reach the managers at
     * the same time as queued messages; unlike the messages, initialized does not gate them.
     */
    private IDigitalWellbeingInterface.Stub binder = new IDigitalWellbeingInterface.Stub() {
        @Override
        public PickupTimesStats[] getPickupTimesStats(int range, DataToken token) {
            // The range and DataToken go straight to UsageManager; the token is the kind that
            // queryUsageData returns.
            return usageProvider.getPickupTimesStats(range, token);
        }

        @Override
        public PackageUsingTimeStats[] getPackageUsingTimeStats(int range, String competitor,
                DataToken token) {
            return usageProvider.getPackageUsingStatsArray(range, competitor, token);
        }

        @Override
        public PackageNotificationTimesStats[] getPackagesNotificationTimesStats(int range,
                DataToken token) {
            return usageProvider.getAllPackageNotificationStats(range, token);
        }

        @Override
        public PackageUsingTimeStats[] getPackagesUsingTimeStats(int range, DataToken token) {
            return usageProvider.getAllPackageUsingStats(range, token);
        }

        @Override
        public PackageNotificationTimesStats[] getPackageNotificationTimesStats(int range,
                String competitor, DataToken token) {
            return usageProvider.getPackageNotificationStats(range, competitor, token);
        }

        @Override
        public CategoryUsingTimeStats[] getCategoryUsingTimeStats(int range, DataToken token) {
            return usageProvider.getAllCategoryStats(range, token);
        }

        @Override
        public NotificationTimesStats[] getPhoneNotificationTimesStats(int range, DataToken token) {
            return usageProvider.getNotificationTimesStats(range, token);
        }

        @Override
        public UsingTimeStats[] getPhoneUsingTimeStats(int range, DataToken token) {
            return usageProvider.getUsingTimeStats(range, token);
        }

        @Override
        public DataToken queryUsageData(int range, boolean prepare) {
            // Loads usage data for the range and returns the DataToken that the other stats
            // getters take; prepare is passed through unchanged.
            return usageProvider.loadUsageStats(range, prepare);
        }

        @Override
        public boolean setPackageLimitTime(int type, String packageName, long workday, long offday,
                                           boolean enabled, boolean notifyOnly) {
            LogUtil.enter(TAG, AppLog.traceEnabled);
            LogUtil.trace(TAG, "setPackageLimitTime");
            LogUtil.trace(TAG, "interval=" + type + " packageName=" + packageName + " workdayLimit=" + workday
                    + " offDayLimit=" + offday + " enabled=" + enabled + " notifyOnly=" + notifyOnly);

            // Caller without an admin: the admin id is -1 and isChild is false, which matches the
            // defaults handleMessage uses for MSG_SET_PACKAGE_LIMIT when the bundle has no
            // "admin_id".
            boolean result = limitManager.setPackageLimit(type, packageName, workday, offday, enabled, notifyOnly, -1, false);

            LogUtil.exitWithResult(TAG, AppLog.traceEnabled, result);
            return result;
        }

        @Override
        public boolean setCategoryLimitTime(int type, int category, long workday, long offday, boolean enabled, boolean notifyOnly) {
            LogUtil.enter(TAG, AppLog.traceEnabled);
            LogUtil.trace(TAG, "setCategoryLimitTime");
            // formatDuration only turns the millisecond limits into readable log text; the raw
            // workday and offday values are what get stored.
            LogUtil.trace(TAG, "interval=" + type + " categoryId=" + category + " workdayLimit=" + DateTimeUtils.formatDuration(getApplicationContext(), workday)
                    + " offDayLimit=" + DateTimeUtils.formatDuration(getApplicationContext(), offday) + " enabled=" + enabled + " notifyOnly=" + notifyOnly);

            boolean result = limitManager.setCategoryLimit(type, category, workday, offday, enabled, notifyOnly, -1, false);

            LogUtil.exitWithResult(TAG, AppLog.traceEnabled, result);
            return result;
        }

        @Override
        public PackageLimitInfo[] getLimitedPackagesInfo(boolean check) {
            // Turns every stored PackageLimit into a parcelable PackageLimitInfo. A null list
            // gives null and an empty list gives an empty array.
            List<PackageLimit> ret = limitManager.getPackageLimits();
            // Read once, so every entry in the returned array has the same timestamp.
            long now = System.currentTimeMillis();
            if (ret == null) return null;
            PackageLimitInfo[] info = new PackageLimitInfo[ret.size()];
            for (int i = 0; i < info.length; i++) {
                PackageLimit limit = ret.get(i);
                info[i] = new PackageLimitInfo(limit.getInterval(), now, 0, limit.getWorkdayLimit(),
                        limit.getOffDayLimit(), limit.isEnable(), limit.isNotifyOnly(),
                LimitManager.isNotWhitelisted(limit.getPackageName()), limit.getPackageName());
            }
            return info;
        }

        @Override
        public PackageLimitInfo getLimitedPackageInfo(boolean check, String packageName) throws RemoteException {
            // Builds the full snapshot and then scans it in order; the result is null both when no
            // limits exist and when no entry has the requested package name.
            PackageLimitInfo[] infos = getLimitedPackagesInfo(check);
            if (infos != null) {
                for (PackageLimitInfo info : infos) {
                    if (info.getPackageName().equals(packageName)) {
                        return info;
                    }
                }
            }
            return null;
        }

        @Override
        public CategoryLimitInfo[] getLimitedCategoriesInfo(boolean check) {
            // Same conversion as getLimitedPackagesInfo, but for category limits; a null list
            // again gives null rather than an empty array.
            List<CategoryLimit> ret = limitManager.getCategoryLimits();
            long now = System.currentTimeMillis();

            if (ret == null) return null;

            CategoryLimitInfo[] info = new CategoryLimitInfo[ret.size()];
            for (int i = 0; i < info.length; i++) {
                CategoryLimit limit = ret.get(i);
                info[i] = new CategoryLimitInfo(limit.getInterval(), now, 0,
                            limit.getWorkdayLimit(), limit.getOffDayLimit(),
                            limit.isEnable(), limit.isNotifyOnly(), limit.getCategoryId());
            }
            return info;
        }

        @Override
        public CategoryLimitInfo getLimitedCategoryInfo(boolean check, int categoryId) throws RemoteException {
            CategoryLimitInfo[] infos = getLimitedCategoriesInfo(check);
            if (infos != null) {
                for (CategoryLimitInfo info : infos) {
                    // Categories are matched by their int id, so the first entry with that id
                    // wins.
                    if (info.getCategoryId() == categoryId) {
                        return info;
                    }
                }
            }
            return null;
        }

        @Override
        public Category[] getCategories(boolean all) {
            List<Category> ret;
            // When all is true, the category list is refreshed and that refreshed list is
            // returned; otherwise the manager's current list is used.
            if (all) {
                ret = categoryManager.refreshCategories(all);
            } else {
                ret = categoryManager.getCategories();
            }
            // The List is copied into a presized array so that the AIDL method can return
            // Category[].
            Category[] info = new Category[ret.size()];
            ret.toArray(info);
            return info;
        }

        @Override
        public Category getCategory(boolean all, int categoryId) throws RemoteException {
            // A refresh happens only when all is true; the lookup by id then runs in both cases
            // against whatever the manager holds.
            if (all) {
                categoryManager.refreshCategories(all);
            }
            Category category = categoryManager.getCategory(categoryId);
            return category;
        }

        @Override
        public void init() throws RemoteException {
            // Puts DO_INIT at the back of the worker queue. If init has already succeeded, that
            // message only breaks out, so calling this again is harmless, and it lets a client
            // retry after the device check failed during onCreate.
            Message message = Message.obtain(handler, DO_INIT);
            message.sendToTarget();
        }

        @Override
        public long addPeriod(long limitId, RawPeriodInfo limitInfo, long adminId) throws RemoteException {
            // Changes to periods are accepted only from the current admin: if LimitManager holds
            // admin 5 and the caller passes 3, -1 comes back and nothing is stored.
            if (adminId != limitManager.getAdminId()) {
                AppLog.warn(TAG, "addPeriod not currentAdmin");
                return -1L;
            }
            LogUtil.enter(TAG, AppLog.traceEnabled);
            LogUtil.trace(TAG, "addPeriod");
            LogUtil.trace(TAG, "periodLimitId=" + limitId + " period=" + limitInfo + " adminId=" + adminId);

            // The parcelable RawPeriodInfo is turned into a RawPeriod entity before LimitManager
            // stores it; the returned long is passed back unchanged.
            long result = limitManager.addPeriod(limitId, new RawPeriod(limitInfo));
            LogUtil.exitWithResult(TAG, AppLog.traceEnabled, result);
            return result;
        }

        @Override
        public long removePeriod(long limitId, long periodId, long adminId) throws RemoteException {
            if (adminId != limitManager.getAdminId()) {
                AppLog.warn(TAG, "removePeriod not currentAdmin");
                return -1L;
            }
            LogUtil.enter(TAG, AppLog.traceEnabled);
            LogUtil.trace(TAG, "removePeriod");
            LogUtil.trace(TAG, "periodLimitId=" + limitId + " periodId=" + periodId + " adminId=" + adminId);

            // Takes the limit id and the period id in that order, with no RawPeriod built, because
            // only the id is needed to remove a period.
            long result = limitManager.removePeriod(limitId, periodId);
            LogUtil.exitWithResult(TAG, AppLog.traceEnabled, result);
            return result;
        }

        @Override
        public long updatePeriod(long limitId, RawPeriodInfo limitInfo, long adminId) throws RemoteException {
            if (adminId != limitManager.getAdminId()) {
                AppLog.warn(TAG, "updatePeriod not currentAdmin");
                return -1L;
            }
            LogUtil.enter(TAG, AppLog.traceEnabled);
            LogUtil.trace(TAG, "updatePeriod");
            LogUtil.trace(TAG, "periodLimitId=" + limitId + " period=" + limitInfo + " adminId=" + adminId);

            long result = limitManager.updatePeriod(limitId, new RawPeriod(limitInfo));
            LogUtil.exitWithResult(TAG, AppLog.traceEnabled, result);
            return result;
        }

        @Override
        public RawPeriodInfo[] getRawPeriod(long limitId) throws RemoteException {
            // Unlike the limit-info getters, a null list here becomes an empty array, so callers
            // of this method never get null.
            List<RawPeriod> res = limitManager.getRawPeriods(limitId);
            if (res == null)
                return new RawPeriodInfo[0];

            RawPeriodInfo[] info = new RawPeriodInfo[res.size()];
            for (int i = 0; i < info.length; i++) {
                RawPeriod rawPeriod = res.get(i);
                // A null element leaves a null slot rather than shrinking the array, so the array
                // length always equals the list size.
                if (rawPeriod != null)
                    info[i] = new RawPeriodInfo(rawPeriod);
            }
            return info;
        }

        @Override
        public PeriodLimitInfo getCategoryPeriodLimitInfo(long categoryId, long adminId) throws RemoteException {
            // Reads do not check against the current admin; adminId is only passed to LimitManager
            // to pick the limit, and a missing limit gives null.
            PeriodLimit limit = limitManager.getCategoryPeriodLimit(categoryId, adminId);
            return limit == null ? null : new PeriodLimitInfo(limit);
        }

        @Override
        public PeriodLimitInfo getPackagePeriodLimitInfo(String packageName, long adminId) throws RemoteException {
            PeriodLimit limit = limitManager.getPackagePeriodLimit(packageName, adminId);
            return limit == null ? null : new PeriodLimitInfo(limit);
        }

        @Override
        public PeriodLimitInfo[] getCategoriesPeriodLimitInfo(long adminId) throws RemoteException {
            // A null list becomes an empty array; null entries leave null slots, as in
            // getRawPeriod.
            List<PeriodLimit> res = limitManager.getCategoryPeriodLimits(adminId);
            if (res == null) {
                return new PeriodLimitInfo[0];
            }

            PeriodLimitInfo[] info = new PeriodLimitInfo[res.size()];
            for (int i = 0; i < info.length; i++) {
                PeriodLimit limit = res.get(i);
                if (limit != null) {
                    info[i] = new PeriodLimitInfo(limit);
                }
            }
            return info;
        }

        @Override
        public PeriodLimitInfo[] getPackagesPeriodLimitInfo(long adminId) throws RemoteException {
            // Same conversion as getCategoriesPeriodLimitInfo, for package period limits looked up
            // by admin.
            List<PeriodLimit> res = limitManager.getPackagePeriodLimits(adminId);
            if (res == null) {
                return new PeriodLimitInfo[0];
            }

            PeriodLimitInfo[] info = new PeriodLimitInfo[res.size()];
            for (int i = 0; i < info.length; i++) {
                PeriodLimit limit = res.get(i);
                if (limit != null) {
                    info[i] = new PeriodLimitInfo(limit);
                }
            }
            return info;
        }

        @Override
        public RawPeriodInfo[] getCategoryRawPeriod(long categoryId, long adminId) throws RemoteException {
            // Periods are looked up by category and admin; a null list becomes an empty array and
            // null elements stay as null slots.
            List<RawPeriod> res = limitManager.getRawPeriodsByCategory(categoryId, adminId);
            if (res == null)
                return new RawPeriodInfo[0];

            RawPeriodInfo[] info = new RawPeriodInfo[res.size()];
            for (int i = 0; i < info.length; i++) {
                RawPeriod rawPeriod = res.get(i);
                if (rawPeriod != null)
                    info[i] = new RawPeriodInfo(rawPeriod);
            }
            return info;
        }

        @Override
        public long addCategoryPeriod(long categoryId, RawPeriodInfo rawPeriodInfo, long adminId) throws RemoteException {
            if (adminId != limitManager.getAdminId()) {
                AppLog.warn(TAG, "addPeriod not currentAdmin");
                return -1L;
            }
            LogUtil.enter(TAG, AppLog.traceEnabled);
            LogUtil.trace(TAG, "addCategoryPeriod");
            // categoryId is a long but is cast to int for the name-resource lookup. The log string
            // is built before trace is called, so getString runs on every call even when tracing
            // is off.
            LogUtil.trace(TAG, "categoryId=" + getString(CategoryManager.getCategoryNameRes((int) categoryId)) + " period=" + rawPeriodInfo + " adminId=" + adminId);

            // Argument order is category, admin, period; that differs from addPeriod, which takes
            // only a limit id and the period.
            long result = limitManager.addCategoryPeriod(categoryId, adminId, new RawPeriod(rawPeriodInfo));
            LogUtil.exitWithResult(TAG, AppLog.traceEnabled, result);
            return result;
        }

        @Override
        public long removeCategoryPeriod(long categoryId, long periodId, long adminId) throws RemoteException {
            if (adminId != limitManager.getAdminId()) {
                AppLog.warn(TAG, "removePeriod not currentAdmin");
                return -1L;
            }
            LogUtil.enter(TAG, AppLog.traceEnabled);
            LogUtil.trace(TAG, "removeCategoryPeriod");
            LogUtil.trace(TAG, "categoryId=" + getString(CategoryManager.getCategoryNameRes((int) categoryId)) + " periodId=" + periodId + " adminId=" + adminId);

            // LimitManager takes adminId before periodId, the reverse of this method's own
            // parameters; both are long, so swapping them would still compile.
            long result = limitManager.removeCategoryPeriod(categoryId, adminId, periodId);

            LogUtil.exitWithResult(TAG, AppLog.traceEnabled, result);
            return result;
        }

        @Override
        public long updateCategoryPeriod(long categoryId, RawPeriodInfo rawPeriodInfo, long adminId) throws RemoteException {
            if (adminId != limitManager.getAdminId()) {
                AppLog.warn(TAG, "removePeriod not currentAdmin");
                return -1L;
            }
            LogUtil.enter(TAG, AppLog.traceEnabled);
            LogUtil.trace(TAG, "updateCategoryPeriod");
            LogUtil.trace(TAG, "categoryId=" + getString(CategoryManager.getCategoryNameRes((int) categoryId)) + " period=" + rawPeriodInfo + " adminId=" + adminId);

            // Same admin gate as the other updates; the period is turned into a RawPeriod and
            // stored against the category and admin.
            long result = limitManager.updateCategoryPeriod(categoryId, adminId, new RawPeriod(rawPeriodInfo));
            LogUtil.exitWithResult(TAG, AppLog.traceEnabled, result);
            return result;
        }

        @Override
        public RawPeriodInfo[] getPackageRawPeriod(String packageName, long adminId) throws RemoteException {
            // Package version of getCategoryRawPeriod: null becomes an empty array and the array
            // keeps the list's length.
            List<RawPeriod> res = limitManager.getRawPeriodsByPackage(packageName, adminId);
            if (res == null)
                return new RawPeriodInfo[0];

            RawPeriodInfo[] info = new RawPeriodInfo[res.size()];
            for (int i = 0; i < info.length; i++) {
                RawPeriod rawPeriod = res.get(i);
                if (rawPeriod != null)
                    info[i] = new RawPeriodInfo(rawPeriod);
            }
            return info;
        }

        @Override
        public long addPackagePeriod(String packageName, RawPeriodInfo rawPeriodInfo, long adminId) throws RemoteException {
            if (adminId != limitManager.getAdminId()) {
                AppLog.warn(TAG, "addPeriod not currentAdmin");
                return -1L;
            }
            LogUtil.enter(TAG, AppLog.traceEnabled);
            LogUtil.trace(TAG, "addPeriod");
            LogUtil.trace(TAG, "packageName=" + packageName + " period=" + rawPeriodInfo + " adminId=" + adminId);

            // The order is package, admin, period, to match the category variant.
            long result = limitManager.addPackagePeriod(packageName, adminId, new RawPeriod(rawPeriodInfo));
            LogUtil.exitWithResult(TAG, AppLog.traceEnabled, result);
            return result;
        }

        @Override
        public long removePackagePeriod(String packageName, long periodId, long adminId) throws RemoteException {
            if (adminId != limitManager.getAdminId()) {
                AppLog.warn(TAG, "removePeriod not currentAdmin");
                return -1L;
            }
            LogUtil.enter(TAG, AppLog.traceEnabled);
            LogUtil.trace(TAG, "removePackagePeriod");
            LogUtil.trace(TAG, "packageName=" + packageName + " periodId=" + periodId + " adminId=" + adminId);

            // As in removeCategoryPeriod, adminId comes before periodId in the LimitManager call.
            long result = limitManager.removePackagePeriod(packageName, adminId, periodId);
            LogUtil.exitWithResult(TAG, AppLog.traceEnabled, result);
            return result;
        }

        @Override
        public long updatePackagePeriod(String packageName, RawPeriodInfo rawPeriodInfo, long adminId) throws RemoteException {
            if (adminId != limitManager.getAdminId()) {
                AppLog.warn(TAG, "removePeriod not currentAdmin");
                return -1L;
            }
            LogUtil.enter(TAG, AppLog.traceEnabled);
            LogUtil.trace(TAG, "updatePackagePeriod");
            LogUtil.trace(TAG, "packageName=" + packageName + " period=" + rawPeriodInfo + " adminId=" + adminId);

            long result = limitManager.updatePackagePeriod(packageName, adminId, new RawPeriod(rawPeriodInfo));
            LogUtil.exitWithResult(TAG, AppLog.traceEnabled, result);
            return result;
        }

        @Override
        public boolean isPackageLimitable(String packageName) throws RemoteException {
            // A package counts as limitable exactly when LimitManager reports it is not
            // whitelisted.
            return LimitManager.isNotWhitelisted(packageName);
        }

        @Override
        public PeriodLimitInfo setCategoryPeriodLimitWithAdmin(long categoryId, boolean enable, boolean notifyOnly, long adminId, boolean isChild) throws RemoteException {
            LogUtil.enter(TAG, AppLog.traceEnabled);
            LogUtil.trace(TAG, "setCategoryPeriodLimitWithAdmin");
            LogUtil.trace(TAG, "categoryId=" + getString(CategoryManager.getCategoryNameRes((int) categoryId))
                    + " enable=" + enable + " notifyOnly=" + notifyOnly + " admin=" + adminId + " isChild=" + isChild);

            // The WithAdmin variant takes the admin id and the isChild flag from the caller and
            // does not check them against the current admin; a null result from LimitManager is
            // returned as null.
            PeriodLimit limit = limitManager.setCategoryPeriodLimit(categoryId, adminId, enable, notifyOnly, isChild);
            PeriodLimitInfo ret = limit == null ? null : new PeriodLimitInfo(limit);

            LogUtil.exitWithResult(TAG, AppLog.traceEnabled, ret);
            return ret;
        }

        @Override
        public PeriodLimitInfo setCategoryPeriodLimit(long categoryId, boolean enable, boolean notifyOnly) throws RemoteException {
            LogUtil.enter(TAG, AppLog.traceEnabled);
            LogUtil.trace(TAG, "setCategoryPeriodLimit");
            LogUtil.trace(TAG, "categoryId=" + getString(CategoryManager.getCategoryNameRes((int) categoryId))
                    + " enable=" + enable + " notifyOnly=" + notifyOnly);

            // The plain variant always uses the current admin and isChild false.
            PeriodLimit limit = limitManager.setCategoryPeriodLimit(categoryId, limitManager.getAdminId(), enable, notifyOnly, false);
            PeriodLimitInfo ret = limit == null ? null : new PeriodLimitInfo(limit);

            LogUtil.exitWithResult(TAG, AppLog.traceEnabled, ret);
            return ret;
        }

        @Override
        public PeriodLimitInfo setPackagePeriodLimitWithAdmin(String packageName, boolean enable, boolean notifyOnly, long adminId, boolean isChild) throws RemoteException {
            LogUtil.enter(TAG, AppLog.traceEnabled);
            LogUtil.trace(TAG, "setPackagePeriodLimitWithAdmin");
            LogUtil.trace(TAG, "packageName=" + packageName + " enable=" + enable + " notifyOnly=" + notifyOnly);

            // Package version of setCategoryPeriodLimitWithAdmin: admin and isChild come from the
            // caller as given.
            PeriodLimit limit = limitManager.setPackagePeriodLimit(packageName, adminId, enable, notifyOnly, isChild);
            PeriodLimitInfo ret = limit == null ? null : new PeriodLimitInfo(limit);

            LogUtil.exitWithResult(TAG, AppLog.traceEnabled, ret);
            return ret;
        }

        @Override
        public PeriodLimitInfo setPackagePeriodLimit(String packageName, boolean enable, boolean notifyOnly) throws RemoteException {
            LogUtil.enter(TAG, AppLog.traceEnabled);
            LogUtil.trace(TAG, "setPackagePeriodLimit");
            LogUtil.trace(TAG, "packageName = " + packageName + " enable=" + enable + " notifyOnly=" + notifyOnly);

            // Uses the current admin and isChild false, as setCategoryPeriodLimit does.
            PeriodLimit limit = limitManager.setPackagePeriodLimit(packageName, limitManager.getAdminId(), enable, notifyOnly, false);
            PeriodLimitInfo ret = limit == null ? null : new PeriodLimitInfo(limit);

            LogUtil.exitWithResult(TAG, AppLog.traceEnabled, ret);
            return ret;
        }

        @Override
        public PeriodLimitInfo initCategoryPeriodLimitInfo(long categoryId, long adminId, boolean isChild) throws RemoteException {
            LogUtil.enter(TAG, AppLog.traceEnabled);
            LogUtil.trace(TAG, "initCategoryPeriodLimitInfo");
            LogUtil.trace(TAG, "categoryId = " + getString(CategoryManager.getCategoryNameRes((int) categoryId)) + " adminId=" + adminId + " isChild=" + isChild);

            // Wraps whatever initCategoryPeriodLimit returns for this category and admin in a
            // PeriodLimitInfo.
            PeriodLimitInfo info = new PeriodLimitInfo(limitManager.initCategoryPeriodLimit(categoryId, adminId));

            LogUtil.exitWithResult(TAG, AppLog.traceEnabled, info);
            return info;
        }

        @Override
        public PeriodLimitInfo initPackagePeriodLimitInfo(String packageName, long adminId, boolean isChild) throws RemoteException {
            LogUtil.enter(TAG, AppLog.traceEnabled);
            LogUtil.trace(TAG, "initPackagePeriodLimitInfo");
            LogUtil.trace(TAG, "packageName = " + packageName + " adminId=" + adminId + " isChild=" + isChild);

            // Package version of initCategoryPeriodLimitInfo.
            PeriodLimitInfo info = new PeriodLimitInfo(limitManager.initPackagePeriodLimit(packageName, adminId));

            LogUtil.exitWithResult(TAG, AppLog.traceEnabled, info);
            return info;
        }

        @Override
        public long getCurrentAdmin() throws RemoteException {
            // This is the same admin id that every add, remove and update period call compares
            // against.
            long currentAdmin = limitManager.getAdminId();
            return currentAdmin;
        }

        @Override
        public boolean setCategoryLimitTimeWithAdmin(int type, int category, long workday, long offday, boolean enabled, boolean notifyOnly, long adminId, boolean isChild) throws RemoteException {
            LogUtil.enter(TAG, AppLog.traceEnabled);
            LogUtil.trace(TAG, "setCategoryLimitTimeWithAdmin");
            LogUtil.trace(TAG, "interval = " + type + " categoryId = " + getString(CategoryManager.getCategoryNameRes(category)) + " workdayLimit = " + DateTimeUtils.formatDuration(getApplicationContext(), workday)
                + " offDayLimit = " + DateTimeUtils.formatDuration(getApplicationContext(), offday) + " enabled = " + enabled + " notifyOnly = " + notifyOnly + " isChild = " + isChild);

            // Passes the caller's admin id and isChild straight through, unlike
            // setCategoryLimitTime, which uses -1 and false.
            boolean info = limitManager.setCategoryLimit(type, category, workday, offday, enabled, notifyOnly, adminId, isChild);

            LogUtil.exitWithResult(TAG, AppLog.traceEnabled, info);
            return info;
        }

        @Override
        public boolean setPackageLimitTimeWithAdmin(int type, String packageName, long workday, long offday, boolean enabled, boolean notifyOnly, long adminId, boolean isChild) throws RemoteException {
            LogUtil.enter(TAG, AppLog.traceEnabled);
            LogUtil.trace(TAG, "setPackageLimitTimeWithAdmin");
            LogUtil.trace(TAG, "interval = " + type + " packageName = " + packageName + " workdayLimit = " + DateTimeUtils.formatDuration(getApplicationContext(), workday)
                + " offDayLimit = " + DateTimeUtils.formatDuration(getApplicationContext(), offday) + " enabled = " + enabled + " notifyOnly = " + notifyOnly + " isChild = " + isChild);

            // Package version of setCategoryLimitTimeWithAdmin, with the same pass-through of
            // admin id and isChild.
            boolean info = limitManager.setPackageLimit(type, packageName, workday, offday, enabled, notifyOnly, adminId, isChild);

            LogUtil.exitWithResult(TAG, AppLog.traceEnabled, info);
            return info;
        }

        @Override
        public void setCurrentAdmin(long adminId) throws RemoteException {
            LogUtil.enter(TAG, AppLog.traceEnabled);
            LogUtil.trace(TAG, "setCurrentAdmin");
            LogUtil.trace(TAG, "adminId = " + adminId);

            // Changes the admin right away on the binder thread; MSG_SET_ADMIN does the same on
            // the worker thread, so the two paths can race.
            limitManager.setAdminId(adminId);

            LogUtil.exit(TAG, AppLog.traceEnabled);
        }

    };

    /**
     * Thin wrapper used by handleMessage; the boolean result of setPackageLimit is discarded
     * because a message handler has no caller to return it to.
     */
    private void applyPackageLimit(int type, String packageName, long workdayLimitTime,
                                   long offDayLimitTime, boolean enable, boolean notifyOnly, long adminId, boolean isChild) {
        limitManager.setPackageLimit(type, packageName, workdayLimitTime, offDayLimitTime, enable, notifyOnly, adminId, isChild);
    }

    /**
     * Category version of applyPackageLimit, with the result also discarded.
     */
    private void applyCategoryLimit(int type, int category, long workdayLimitTime,
                                   long offDayLimitTime, boolean enable, boolean notifyOnly, long adminId, boolean isChild) {
        limitManager.setCategoryLimit(type, category, workdayLimitTime, offDayLimitTime, enable, notifyOnly, adminId, isChild);
    }

    /**
     * Synchronized because it is called both from the worker thread after each message and from
     * the main thread in onUnbind and onTrimMemory. MessageQueue.isIdle needs API 23, which is why
     * every caller checks for M first.
     */
    private synchronized void stopIfIdle () {
        LogUtil.enter(TAG, AppLog.traceEnabled);
        LogUtil.trace(TAG, "checkAndStop");
        boolean isIdle = handler.getLooper().getQueue().isIdle();
        LogUtil.trace(TAG, "idle = " + isIdle + " mBound = " + bound + " mHandling = " + handling);
        // All three conditions must hold: no bound client, no message in progress and an idle
        // queue. If any one of them is false, the service keeps running.
        if (!bound
                && !handling
                && isIdle) {
            // stopSelf with no start id stops the service no matter how many start commands it
            // got; onDestroy then clears the queue and quits the thread.
            stopSelf();
        }
        LogUtil.exit(TAG, AppLog.traceEnabled);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Set before anything else so that a stopIfIdle running on another thread sees that a
        // message is in progress.
        handling = true;
        LogUtil.debug(TAG, "handleMessage msg=" + msg);
        // Until initialization has run, only the init message is handled
        if (msg.what != DO_INIT && !initialized) {
            // A dropped message is not put back in the queue; an event sent before init succeeds
            // is lost.
            handling = false;
            return false;
        }
        try {
            switch (msg.what) {
                case MSG_SET_PACKAGE_LIMIT: {
                    // Expected layout: arg1 is the interval type, arg2 > 0 means enabled, and the
                    // bundle carries the package name, both limits, notifyOnly and an optional
                    // "admin_id" that defaults to -1.
                    applyPackageLimit(msg.arg1, msg.getData().getString("packageName"),
                            msg.getData().getLong("workdayLimitTime"), msg.getData().getLong("offDayLimitTime"),
                            msg.arg2 > 0, msg.getData().getBoolean("notifyOnly"),
                            msg.getData().getLong("admin_id", -1L), false);
                    break;
                }
                case MSG_SET_CATEGORY_LIMIT: {
                    // Unlike the package message, arg2 holds the category id here, and enabled is
                    // read from the "enable" bundle key instead.
                    applyCategoryLimit(msg.arg1, msg.arg2, msg.getData().getLong("workdayLimitTime"),
                            msg.getData().getLong("offDayLimitTime"), msg.getData().getBoolean("enable"),
                            msg.getData().getBoolean("notifyOnly"), msg.getData().getLong("admin_id", -1L),
                            false);
                    break;
                }
                case MSG_SET_ADMIN: {
                    // msg.obj must be a Long; if it is null, unboxing throws, and the catch below
                    // logs it and returns false.
                    long adminId = (Long) msg.obj;
                    limitManager.setAdminId(adminId);
                    break;
                }
                case MSG_BOOT_COMPLETED: {
                    limitManager.onBootComplete();
                    break;
                }
                case MSG_PACKAGE_ADDED: {
                    String packageName = (String) msg.obj;
                    limitManager.onPackageAdded(packageName);
                    break;
                }
                case MSG_PACKAGE_REMOVED: {
                    String packageName = (String) msg.obj;
                    limitManager.onPackageRemoved(packageName);
                    break;
                }
                case MSG_PACKAGE_LIMIT_APPROACHED: {
                    int type = msg.arg1;
                    // Built in onStartCommand: arg1 is the type, obj is the package array, and the
                    // bundle holds "id" and "limit_time".
                    int id = msg.getData().getInt("id");
                    long limitTime = msg.getData().getLong("limit_time");
                    String[] packages = (String[]) msg.obj;
                    limitManager.onPackagesApproached(id, packages, limitTime, type);
                    break;
                }
                case MSG_CATEGORY_LIMIT_APPROACHED: {
                    int type = msg.arg1;
                    // "category_id" is put in the bundle only when the reason is a category limit,
                    // so this path always finds it.
                    int category = msg.getData().getInt("category_id");
                    int id = msg.getData().getInt("id");
                    long limitTime = msg.getData().getLong("limit_time");
                    String[] packages = (String[]) msg.obj;
                    limitManager.onCategoryApproached(id, packages, category, limitTime, type);
                    break;
                }
                case DO_INIT: {
                    LogUtil.trace(TAG, "DO_INIT");
                    // A repeat DO_INIT just breaks, which still reaches stopIfIdle below.
                    if (initialized) break;

                    // When the device check fails, initialized stays false and stopIfIdle is
                    // skipped; every later message is dropped until another DO_INIT arrives, for
                    // example through the binder init().
                    if (!DeviceCheck.isCtaPrepared(this)) {
                        AppLog.error(TAG, "Do Init Cta not prepared");
                        handling = false;
                        return false;
                    }

                    Application application = getApplication();
                    // The application context holder is set up before any manager does work in the
                    // steps below.
                    AppContextHolder.init(getApplication());
                    // The launcher package list is requested only when it is empty, so a repeat
                    // init does not start a second request.
                    if (PackageUtils.getInstance(application).getLauncherPackages().isEmpty()) {
                        PackageUtils.getInstance(application).requestPackages();
                    }
                    limitManager.onInit();
                    categoryManager.refreshCategories(true);
                    // One-time category migration: a missing "categoryVersion" reads as 0, so a
                    // first run writes 1 and calls onCategoryChanged(0, 1).
                    SharedPreferences preferences = getSharedPreferences("DigitalPreferences", Context.MODE_PRIVATE);
                    int categoryVersion = preferences.getInt("categoryVersion", 0);
                    if (categoryVersion < 1) {
                        // The new version is saved before onCategoryChanged runs, so if the
                        // migration throws, a later DO_INIT will not run it again.
                        preferences.edit().putInt("categoryVersion", 1).apply();
                        onCategoryChanged(categoryVersion, 1);
                    }
                    // Set only after every step above has finished; an exception in any of them
                    // leaves it false.
                    initialized = true;
                    break;
                }
                case MSG_NEXT_DAY: {
                    limitManager.onNextDay();
                    break;
                }
                case MSG_CATEGORY_PACKAGE_ADDED: {
                    String packageName = (String) msg.obj;
                    categoryManager.onPackageAdded(packageName);
                    break;
                }
                case MSG_CATEGORY_PACKAGE_REMOVED: {
                    String packageName = (String) msg.obj;
                    categoryManager.onPackageRemoved(packageName);
                    break;
                }
                case MSG_CLONE_PACKAGE_ADDED: {
                    String packageName = (String) msg.obj;
                    limitManager.onClonePackageAdded(packageName);
                    break;
                }
                case MSG_USER_PRESENT: {
                    limitManager.onUserPresent();
                    break;
                }
                case MSG_SELF_REPLACED: {
                    limitManager.onSelfReplaced();
                    break;
                }
                case MSG_RESET_SUSPEND_APP: {
                    limitManager.resetSuspendApp();
                    break;
                }
                case MSG_PERIOD_LOCK:
                    // A period lock is applied and then a notify is sent with mode 0; the two
                    // notify messages below use modes 1 and 2. Each passes the original intent
                    // extras.
                    limitManager.onPeriodLockApproached(msg.getData());
                    limitManager.onPeriodNotifyApproached(msg.getData(), 0);
                    break;
                case MSG_PERIOD_UNLOCK:
                    limitManager.onPeriodUnlockApproached(msg.getData());
                    break;
                case MSG_PERIOD_NOTIFY:
                    limitManager.onPeriodNotifyApproached(msg.getData(), 1);
                    break;
                case MSG_PERIOD_NOTIFY_ONLY:
                    limitManager.onPeriodNotifyApproached(msg.getData(), 2);
                    break;
                default:
                    break;
            }
            // Cleared before stopIfIdle so that the message just handled does not itself keep the
            // service alive.
            handling = false;
            // Only on M and later, because stopIfIdle depends on MessageQueue.isIdle.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) stopIfIdle();
            return true;
        } catch (Exception e) {
            AppLog.error(TAG, "handleMessage failed msg=" + msg + " e=" + e);
            handling = false;
            return false;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.enter(TAG, AppLog.traceEnabled);
        LogUtil.trace(TAG, "onBind");
        // The same stub is returned to every client; bound stays true until onUnbind.
        bound = true;
        LogUtil.exit(TAG, AppLog.traceEnabled);
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.enter(TAG, AppLog.traceEnabled);
        LogUtil.trace(TAG, "onCreate");

        // On O and later the service runs in the foreground, using a minimum-importance channel
        // created here before the notification that uses it is built.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(new NotificationChannel("channel_id", getString(R.string.fg_app_name), NotificationManager.IMPORTANCE_MIN));
            Notification notification = new Notification.Builder(getApplicationContext(), "channel_id").setSmallIcon(R.drawable.fg_status_icon).build();
            notification.flags |= 0x10000000;
            AppLog.info("NotifyTest", getClass().getName() + " notification flags = " + notification.flags);
            // Foreground notification id 1; onDestroy removes it with stopForeground(true).
            startForeground(1, notification);
        }
        // The thread must be started before getLooper is called, or the handler has no looper to
        // attach to.
        workerThread = new HandlerThread("DigitalWellbeingServiceThread");
        workerThread.start();
        handler = new Handler(workerThread.getLooper(), this);
        // Built in dependency order: UsageManager takes the CategoryManager, and LimitManager
        // takes both.
        categoryManager = new CategoryManager(this);
        usageProvider = new UsageManager(this, categoryManager);
        limitManager = new LimitManager(this, usageProvider, categoryManager);
        Message message = Message.obtain(handler, DO_INIT);
        // Goes to the front of the queue so that init runs before any message posted by
        // onStartCommand, which the system calls after onCreate.
        handler.sendMessageAtFrontOfQueue(message);

        LogUtil.exit(TAG, AppLog.traceEnabled);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.enter(TAG, AppLog.traceEnabled);
        LogUtil.trace(TAG, "onDestroy");
        // Removes every pending message, so events still queued are lost, then quits the worker
        // looper and resets initialized.
        stopForeground(true);
        handler.removeCallbacksAndMessages(null);
        workerThread.quit();
        initialized = false;
        LogUtil.exit(TAG, AppLog.traceEnabled);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Only logs; low memory is handled through onTrimMemory.
        AppLog.info(TAG, "onLowMemory");
    }

    @Override
    public void onRebind(Intent intent) {
        LogUtil.enter(TAG, AppLog.traceEnabled);
        LogUtil.trace(TAG, "onRebind");
        super.onRebind(intent);
        LogUtil.exit(TAG, AppLog.traceEnabled);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no command, so only the default start mode is returned.
        if (intent == null) return super.onStartCommand(intent, flags, startId);
        // A missing "command_id" reads as 0, which is CMD_BOOT_COMPLETED, so such an intent is
        // handled as a boot event.
        int commandId = intent.getIntExtra("command_id", 0);
        LogUtil.enter(TAG, AppLog.traceEnabled);
        LogUtil.trace(TAG, "onStartCommand");
        LogUtil.trace(TAG, "commandId=" + commandName(commandId)
                + " intent=" + String.valueOf(intent.getExtras()));
        Message msg = null;
        // An id with no case below posts nothing and only returns the default start mode.
        switch (commandId) {
            case CMD_BOOT_COMPLETED: {
                msg = Message.obtain(handler, MSG_BOOT_COMPLETED);
                msg.sendToTarget();
                break;
            }
            case CMD_LIMIT_APPROACHED: {
                int type = intent.getIntExtra("type", 0);
                int reason = intent.getIntExtra("reason", 0);
                int id = intent.getIntExtra("id", 0);
                long deadline = intent.getLongExtra("limit_time", 0);
                String[] packages = intent.getStringArrayExtra("packages");
                // Example: reason 1 gives MSG_CATEGORY_LIMIT_APPROACHED with the category id added
                // to the bundle, while reason 0 gives MSG_PACKAGE_LIMIT_APPROACHED.
                int what = reason == REASON_CATEGORY_LIMIT ? MSG_CATEGORY_LIMIT_APPROACHED : MSG_PACKAGE_LIMIT_APPROACHED;
                // arg1 is the type, arg2 is the reason and obj is the package array; handleMessage
                // reads these fields in exactly this layout.
                msg = Message.obtain(handler, what, type, reason, packages);
                Bundle data = new Bundle();
                data.putInt("id", id);
                if (reason == REASON_CATEGORY_LIMIT) {
                    data.putInt("category_id", intent.getIntExtra("category_id", 0));
                }
                data.putLong("limit_time", deadline);
                msg.setData(data);
                msg.sendToTarget();
                break;
            }
            case CMD_PACKAGE_ADDED: {
                // The category message is posted before the limit message, so on the single worker
                // thread CategoryManager knows the new package before LimitManager.onPackageAdded
                // runs.
                msg = Message.obtain(handler, MSG_CATEGORY_PACKAGE_ADDED,
                        intent.getStringExtra("packageName"));
                msg.sendToTarget();
                msg = Message.obtain(handler, MSG_PACKAGE_ADDED,
                        intent.getStringExtra("packageName"));
                msg.sendToTarget();
                break;
            }
            case CMD_PACKAGE_REMOVED: {
                // Same order for removal: the category update comes first, then the limit cleanup.
                msg = Message.obtain(handler, MSG_CATEGORY_PACKAGE_REMOVED,
                        intent.getStringExtra("packageName"));
                msg.sendToTarget();
                msg = Message.obtain(handler, MSG_PACKAGE_REMOVED,
                        intent.getStringExtra("packageName"));
                msg.sendToTarget();
                break;
            }
            case CMD_SELF_REPLACED: {
                // The package name goes in obj for the worker thread.
                msg = Message.obtain(handler, MSG_SELF_REPLACED, intent.getStringExtra("packageName"));
                msg.sendToTarget();
                break;
            }
            case CMD_NEXT_DAY: {
                // Day rollover is handled on the worker thread by LimitManager.onNextDay.
                msg = Message.obtain(handler, MSG_NEXT_DAY);
                msg.sendToTarget();
                break;
            }
            case CMD_CLONE_PACKAGE_ADDED: {
                msg = Message.obtain(handler, MSG_CLONE_PACKAGE_ADDED,
                        intent.getStringExtra("packageName"));
                msg.sendToTarget();
                break;
            }
            case CMD_USER_PRESENT: {
                msg = Message.obtain(handler, MSG_USER_PRESENT);
                msg.sendToTarget();
                break;
            }
            case CMD_RESET_SUSPEND_APP: {
                msg = Message.obtain(handler, MSG_RESET_SUSPEND_APP);
                msg.sendToTarget();
                break;
            }
            case CMD_PERIOD_LOCK: {
                msg = Message.obtain(handler, MSG_PERIOD_LOCK);
                // The whole extras bundle, including command_id, is forwarded for LimitManager to
                // read.
                msg.setData(intent.getExtras());
                msg.sendToTarget();
                break;
            }
            case CMD_PERIOD_UNLOCK: {
                msg = Message.obtain(handler, MSG_PERIOD_UNLOCK);
                msg.setData(intent.getExtras());
                msg.sendToTarget();
                break;
            }
            case CMD_PERIOD_NOTIFY: {
                msg = Message.obtain(handler, MSG_PERIOD_NOTIFY);
                msg.setData(intent.getExtras());
                msg.sendToTarget();
                break;
            }
            case CMD_PERIOD_NOTIFY_ONLY: {
                msg = Message.obtain(handler, MSG_PERIOD_NOTIFY_ONLY);
                msg.setData(intent.getExtras());
                msg.sendToTarget();
                break;
            }
        }
        LogUtil.exit(TAG, AppLog.traceEnabled);
        // Every handled command returns the default start mode.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Under critical memory pressure on M and later, the service tries to stop, but only if
        // stopIfIdle finds it idle.
        if (level >= TRIM_MEMORY_RUNNING_CRITICAL && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            stopIfIdle();
        }
        AppLog.info(TAG, "onTrimMemory level = " + level);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtil.enter(TAG, AppLog.traceEnabled);
        LogUtil.trace(TAG, "onUnbind");
        // bound is cleared before stopIfIdle so that the check can succeed once the last client
        // leaves.
        bound = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) stopIfIdle();
        LogUtil.exit(TAG, AppLog.traceEnabled);
        return super.onUnbind(intent);
    }

    /**
     * Called by DO_INIT with (0, 1); when the two versions are equal nothing happens, and
     * otherwise LimitManager is updated before CategoryManager.
     */
    public void onCategoryChanged(int oldVersion, int newVersion) {
        LogUtil.enter(TAG, AppLog.traceEnabled);
        LogUtil.trace(TAG, "onCategoryChanged");
        LogUtil.trace(TAG, "oldVersion=" + oldVersion
                + " newVersion=" + newVersion);
        AppLog.info(TAG, "onCategoryChanged oldVersion = " + oldVersion + " newVersion = " + newVersion);
        if (oldVersion != newVersion) {
            limitManager.onCategoryChanged(oldVersion, newVersion);
            categoryManager.onCategoryChanged(oldVersion, newVersion);
        }
        LogUtil.exit(TAG, AppLog.traceEnabled);
    }

    /**
     * Used only to make log text readable; it maps each command id to a label and returns a
     * fallback label for any unmapped id.
     */
    private static String commandName (int command) {
        switch (command) {
            case CMD_BOOT_COMPLETED:
                return "COMMAND_BOOT_COMPLETED";
            case CMD_PACKAGE_ADDED:
                return "COMMAND_PACKAGE_ADD";
            case CMD_PACKAGE_REMOVED:
                return "COMMAND_PACKAGE_REMOVED";
            case CMD_LIMIT_APPROACHED:
                return "COMMAND_LIMIT_APPROACHED";
            case CMD_NEXT_DAY:
                return "COMMAND_NEXT_DAY";
            case CMD_CATEGORY_VERSION_CHANGED:
                return "COMMAND_CATEGORY_VERSION_CHANGED";
            case CMD_CLONE_PACKAGE_ADDED:
                return "COMMAND_CLONE_PACKAGE_ADD";
            case CMD_CLONE_PACKAGE_REMOVED:
                return "COMMAND_CLONE_PACKAGE_REMOVED";
            case CMD_USER_PRESENT:
                return "COMMAND_USER_PRESENT";
            case CMD_SELF_REPLACED:
                return "COMMAND_SELF_REPLACED";
            case CMD_RESET_SUSPEND_APP:
                return "COMMAND_RESET_SUSPEND_APP";
            case CMD_PERIOD_LOCK:
                return "COMMAND_PERIOD_LOCK";
            case CMD_PERIOD_UNLOCK:
                return "COMMAND_PERIOD_UNLOCK";
            case CMD_PERIOD_NOTIFY:
                return "COMMAND_PERIOD_NOTIFY";
            case CMD_PERIOD_NOTIFY_ONLY:
                return "COMMAND_PERIOD_NOTIFY_ONLY";
            default:
                return "KNOWN_COMMAND";
        }
    }
}
