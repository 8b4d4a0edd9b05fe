/*
 * Suspends or unsuspends apps through package-manager methods reached by reflection, either at
 * once or through SuspendManager's one-second batching. setSinglePackageSuspended,
 * setCategorySuspended and setPackageSuspendedWithDialog build a dialog message and call
 * setPackagesSuspended, which always takes the batched route of setPackagesSuspendedDelayed.
 * SuspendManager's flush later calls suspendPackages, and so doPackagesSuspend. doPackagesSuspend
 * uses filterPackages and isPackageSuspended to drop packages already in the wanted state, then
 * applies the change for each user from getUserIds. If any step in that try throws, it falls back
 * to a call without a user id.
 */
package com.meizu.digitalwellbeing.server.limit;

import android.content.Context;
import android.content.pm.FlymePackageManager;
import android.content.pm.PackageManager;
import android.os.PersistableBundle;
import android.os.UserManager;
import android.text.TextUtils;

import com.meizu.common.util.ReflectUtils;
import com.meizu.digitalwellbeing.utils.LogUtil;
import com.meizu.familyguard.MockFlags;
import com.meizu.flyme.policy.sdk.AppLog;
import com.meizu.flyme.policy.sdk.AppContextHolder;
import com.meizu.flyme.policy.sdk.PlatformFlags;
import com.meizu.sceneinfo.R;

import flyme.pm.PackageManagerExt;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class SuspendedUtils {

    private static final String TAG = "SuspendedUtils";

    private static final boolean DEBUG;

    static {
        AppLog.isLoggable(TAG, AppLog.DEBUG);
        DEBUG = true;
    }

    /**
     * Goes through the batched path, so SuspendManager applies the change about one second later.
     */
    public static void setSinglePackageSuspended(PackageManager pm, String packageName, boolean suspended,
                                                 String dialogMessage) {
        setPackagesSuspended(pm, new String[] {packageName}, suspended, null, null, dialogMessage);
    }

    /**
     * Any reflection failure prints the trace and reports not suspended. As a result,
     * filterPackages keeps the package for a suspend and drops it for an unsuspend.
     */
    public static boolean isPackageSuspended(PackageManager pm, String packageName) {
        try {
            return (Boolean) ReflectUtils.forClass(PackageManager.class)
                    .method("isPackageSuspended", String.class)
                    .invoke(pm, packageName);
        } catch (InvocationTargetException | IllegalAccessException
                | NoSuchMethodException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Applies the change at once for every user. Returns null when the mock flag is set, the
     * platform's result if the fallback call succeeds, the pending packages if the fallback also
     * fails, and an empty array otherwise.
     */
    public static String[] doPackagesSuspend(PackageManager pm, String[] packages, boolean suspended,
                                           PersistableBundle appExtras, PersistableBundle launcherExtras,
                                           String dialogMessage) {
        if (DEBUG) AppLog.debug(TAG, "doPackagesSuspend packages = " + LogUtil.arrayToString(packages) + " suspended = " +
                suspended + " dialogMessage = " + dialogMessage);

        // The mock flag returns before any other check, so callers get null rather than an array.
        if (MockFlags.mockUsSuspend) {
            return null;
        }
        // An empty message becomes "Cancel " followed by the package list, which differs from the
        // plain "Cancel" used on the batched path.
        if (TextUtils.isEmpty(dialogMessage)) {
            dialogMessage = "Cancel " + LogUtil.arrayToString(packages);
        }

        if (packages == null || packages.length == 0) {
            if (DEBUG) AppLog.warn(TAG, "packages empty return ");
            return new String[0];
        }

        // For example, suspending [a, b] when a is already suspended leaves [b]. If nothing
        // remains, the platform is never called.
        String[] packagesPendingSuspend = filterPackages(pm, suspended, packages);

        if (packagesPendingSuspend.length == 0) {
            if (DEBUG) AppLog.warn(TAG, "no valid package");
            return new String[0];
        }

        AppLog.debug(TAG, dialogMessage);
        try {
            UserManager userManager = (UserManager) AppContextHolder.getContext().getSystemService(Context.USER_SERVICE);
            // If getUsers yields null the array is empty, the loop does nothing, and the empty
            // success array is returned.
            int[] userIds = getUserIds(userManager);
            for (int userId : userIds) {
                // hasPackageManagerExt picks which manager receives the per-user call. Both take
                // the same six arguments, with userId last.
                if (PlatformFlags.hasPackageManagerExt) {
                    ReflectUtils.forClass(PackageManagerExt.class)
                            .method("setPackagesSuspended", String[].class, boolean.class, PersistableBundle.class,
                                    PersistableBundle.class, String.class, int.class)
                            .invoke(PackageManagerExt.getInstance(AppContextHolder.getContext()),
                                    packagesPendingSuspend, suspended, appExtras, launcherExtras, dialogMessage, userId);
                } else {
                    ReflectUtils.forClass(FlymePackageManager.class)
                            .method("setPackagesSuspended", String[].class, boolean.class, PersistableBundle.class,
                                    PersistableBundle.class, String.class, int.class)
                            .invoke(FlymePackageManager.getInstance(AppContextHolder.getContext()),
                                    packagesPendingSuspend, suspended, appExtras, launcherExtras, dialogMessage, userId);
                }
            }
        } catch (Exception e) {
            // A throw for any user sends the whole filtered list through the fallback, even after
            // earlier users in the loop were already changed.
            e.printStackTrace();
            // per-user call failed, fall back to the call without a user id
            try {
                // The fallback returns the platform's result. If it also throws, every pending
                // package is returned as not changed.
                if (PlatformFlags.supportsSystemSuspend) {
                    // supportsSystemSuspend chooses PackageManager's method, invoked reflectively
                    // on pm, over the FlymePackageManager instance.
                    return (String[]) ReflectUtils.forClass(PackageManager.class)
                            .method("setPackagesSuspended", String[].class, boolean.class, PersistableBundle.class,
                                    PersistableBundle.class, String.class)
                            .invoke(pm, packagesPendingSuspend, suspended, appExtras, launcherExtras,
                                    dialogMessage);
                } else {
                    return (String[]) ReflectUtils.forClass(FlymePackageManager.class)
                            .method("setPackagesSuspended", String[].class, boolean.class, PersistableBundle.class,
                                    PersistableBundle.class, String.class)
                            .invoke(FlymePackageManager.getInstance(AppContextHolder.getContext()), packagesPendingSuspend,
                                    suspended, appExtras, launcherExtras, dialogMessage);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                return packagesPendingSuspend;
            }
        }

        // Reached after the per-user loop succeeded for every user.
        return new String[0];
    }

    // keeps only the packages whose suspended state actually has to change
    private static String[] filterPackages(PackageManager pm, boolean suspended, String[] packages) {
        List<String> pendingSuspendApps = new ArrayList<>();
        // Each package costs one reflective isPackageSuspended lookup, and input order is kept.
        for (String packageName : packages) {
            if (suspended) {
                if (!isPackageSuspended(pm, packageName)) {
                    pendingSuspendApps.add(packageName);
                }
            } else {
                if (isPackageSuspended(pm, packageName)) {
                    pendingSuspendApps.add(packageName);
                }
            }
        }
        return pendingSuspendApps.toArray(new String[0]);
    }

    /**
     * Uses the application context's PackageManager with no extras. SuspendManager's flush takes
     * this path, so here the change is always applied at once.
     */
    public static String[] suspendPackages(final String[] packages, final boolean suspended, String dialogMessage) {
        return doPackagesSuspend(AppContextHolder.getContext().getPackageManager(), packages, suspended, null, null, dialogMessage);
    }

    public static String[] setPackagesSuspended(PackageManager pm, String[] packages, boolean suspended,
                                                PersistableBundle appExtras, PersistableBundle launcherExtras,
                                                String dialogMessage) {
        return setPackagesSuspendedDelayed(pm, packages, suspended, appExtras, launcherExtras, dialogMessage, false);
    }

    public static String[] setPackagesSuspendedDelayed(PackageManager pm, String[] packages, boolean suspended,
                                                PersistableBundle appExtras, PersistableBundle launcherExtras,
                                                String dialogMessage, boolean dontDelay) {
        // With dontDelay true, the real result of doPackagesSuspend is returned. Otherwise the
        // empty array carries no outcome, because the change only runs when SuspendManager flushes
        // about one second later.
        if (dontDelay) {
            return doPackagesSuspend(pm, packages, suspended, appExtras, launcherExtras, dialogMessage);
        } else {
            // Unsuspends are keyed as "Cancel" so they join a single group in SuspendManager,
            // which applies the same mapping itself.
            if (!suspended) {
                dialogMessage = "Cancel";
            }

            SuspendManager.getInstance().scheduleSuspend(packages, suspended, dialogMessage);
            return new String[0];
        }
    }

    private static int[] getUserIds(final UserManager userManager)
            throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException,
            NoSuchFieldException {
        // getUsers is called reflectively, and each entry's id field is read reflectively from
        // android.content.pm.UserInfo.
        List<?> userInfos = (List<?>) ReflectUtils.forClass(UserManager.class)
                .method("getUsers")
                .invoke(userManager);
        // A null list gives a zero-length array, so the loop below never touches userInfos.
        int[] userIds = new int[userInfos == null ? 0 : userInfos.size()];
        for (int i = 0; i < userIds.length; i++) {
            userIds[i] = ReflectUtils.forName("android.content.pm.UserInfo")
                    .field("id")
                    .get(userInfos.get(i));
        }
        return userIds;
    }

    public static void setCategorySuspended(Object pm, Context context, String[] packages,
                                            String categoryName, boolean suspended, boolean totalLimit,
                                            boolean periodLimit) {
        String dialogMessage;
        // The first matching case wins: an unsuspend is always "Cancel", and totalLimit outranks
        // periodLimit. For example, suspended true, totalLimit false and periodLimit true pick the
        // period-limit text with categoryName filled in.
        if (!suspended) {
            dialogMessage = "Cancel";
        } else if (totalLimit) {
            dialogMessage = context.getString(R.string.us_category_total_limit_dialog_message, categoryName);
        } else if (periodLimit) {
            dialogMessage = context.getString(R.string.us_category_overtime_period_limit_dialog_message,
                    categoryName);
        } else {
            dialogMessage = context.getString(R.string.us_category_overtime_limit_dialog_message, categoryName);
        }

        if (DEBUG) AppLog.debug(TAG, "setCategorySuspended packages = " + LogUtil.arrayToString(packages)
                + " suspended = " +  suspended + " totalLimit = " + totalLimit
                + " dialogString = " + dialogMessage);
        // pm is cast to PackageManager, so any other object throws here. The request then goes
        // through SuspendManager's batching.
        setPackagesSuspended((PackageManager) pm, packages, suspended, null, null, dialogMessage);
    }

    public static void setPackageSuspendedWithDialog(Object pm, Context context, String packageName,
                                            String pkgName, boolean suspended, boolean totalLimit, boolean periodLimit) {
        String dialogString;
        // packageName is the app that gets suspended, while pkgName only fills the message text.
        // The cases are ordered as in setCategorySuspended, with totalLimit ahead of periodLimit.
        if (!suspended) {
            dialogString = "Cancel";
        } else if (totalLimit) {
            dialogString = context.getString(R.string.us_app_total_limit_dialog_message, pkgName);
        } else if (periodLimit) {
            dialogString = context.getString(R.string.us_app_overtime_period_limit_dialog_message,
                    pkgName);
        } else {
            dialogString = context.getString(R.string.us_app_overtime_limit_dialog_message, pkgName);
        }

        if (DEBUG) AppLog.debug(TAG, "setPackageSuspended packageName = " + packageName
                + " suspended = " +  suspended + " totalLimit = " + totalLimit
                + " dialogString = " + dialogString);
        // Wraps the one package in an array and takes the batched path, so the change lands about
        // one second later.
        setPackagesSuspended((PackageManager) pm, new String[] {packageName}, suspended, null, null, dialogString);
    }
}
