/*
 * Keeps, in one shared instance, the packages that have a launcher entry and a label and system
 * flag for each installed app that passes a filter. requestPackages rebuilds both collections from
 * PackageManager, and the query methods only read them, so before the first requestPackages they
 * answer as if nothing were installed. Every public instance method synchronizes on that instance.
 */
package com.meizu.digitalwellbeing.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.meizu.flyme.policy.sdk.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取已安装和系统应用程序的信息 App工具类
 */
public class PackageUtils {
    private PackageManager packageManager;
    /**
     * Set to true in the static block, so every DEBUG check below passes.
     */
    private static final boolean DEBUG;

    static {
        AppLog.initTag("PackageUtils", AppLog.DEFAULT_LEVEL);
        DEBUG = true;
    }

    /**
     * Package names with a launcher activity plus two added by hand; a package with several
     * launcher activities appears once for each of them.
     */
    private List<String> launcherPackages = new ArrayList<>();
    /**
     * Keyed by package name and filled only by requestPackages.
     */
    private Map<String, AppInfo> appInfos = new HashMap<>();
    private static PackageUtils instance;

    private PackageUtils(Context context) {
        this.packageManager = context.getPackageManager();
    }

    /**
     * Created from the first context passed; contexts from later calls are ignored.
     */
    public static PackageUtils getInstance(Context context) {
        if (instance == null) {
            instance = new PackageUtils(context);
        }
        return instance;
    }

    /**
     * Returns only launcher packages that also passed the install filter, so a hand-added name
     * that is not installed is left out.
     */
    public synchronized List<AppInfo> getLauncherApps() {
        ArrayList<AppInfo> result = new ArrayList<>();
        for (String packageName : appInfos.keySet()) {
            if (isLauncherPackage(packageName)) {
                AppInfo info = appInfos.get(packageName);
                result.add(info);
            }
        }
        return result;
    }

    /**
     * Returns a copy, so changes made by callers don't reach the cache.
     */
    public synchronized List<String> getLauncherPackages() {
        return new ArrayList<>(launcherPackages);
    }

    public synchronized AppInfo getAppInfo(String packageName) {
        return appInfos.get(packageName);
    }

    public synchronized boolean hasApp(String packageName) {
        return appInfos.containsKey(packageName);
    }

    public synchronized boolean isLauncherPackage(String packageName) {
        return launcherPackages.contains(packageName);
    }

    /**
     * 通过 MAIN Action 和 Launcher Category 查询带桌面入口的应用包名，
     * 再从已安装应用中收集这些应用的信息
     */
    public synchronized void requestPackages() {
        if (DEBUG) {
            AppLog.debug("PackageUtils", "requestPackages START");
        }
        Intent baseIntent = new Intent();
        baseIntent.setAction(Intent.ACTION_MAIN);
        baseIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> launcherActivitys = packageManager.queryIntentActivities(baseIntent, 0);

        // Both caches are emptied before refilling, so a package removed since the last call
        // disappears.
        launcherPackages.clear();
        appInfos.clear();

        if (launcherActivitys != null) {
            for (ResolveInfo info : launcherActivitys) {
                // 过滤系统更新和桌面本身
                if (TextUtils.equals(info.activityInfo.packageName, "com.meizu.flyme.update")) {
                    continue;
                }
                if (TextUtils.equals(info.activityInfo.packageName, "com.meizu.flyme.launcher")) {
                    continue;
                }
                launcherPackages.add(info.activityInfo.packageName);
            }
        }
        // 增加直达引导页面包名
        launcherPackages.add("com.meizu.flyme.directservice");
        // 白名单包名
        launcherPackages.add("com.meizu.net.search");

        if (DEBUG) AppLog.debug("PackageUtils", "requestPackages mLauncherList = "
                + LogUtil.listToString(launcherPackages));

        // If a package name repeats, the first entry is kept.
        List<ApplicationInfo> packages = packageManager.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo == null) {
                continue;
            }
            // Launcher packages are always kept. Any other app needs to be enabled, and
            // either not FLAG_SYSTEM or FLAG_UPDATED_SYSTEM_APP.
            if ((!packageInfo.enabled
                    || ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                    && (packageInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0))
                    && !launcherPackages.contains(packageInfo.packageName)) {
                continue;
            }
            // Example: a preinstalled, never updated system app is kept only when it has a
            // launcher entry, while an enabled user-installed app is always kept.
            String packageName = packageInfo.packageName;
            String label = packageInfo.loadLabel(packageManager).toString();
            AppInfo appInfo = new AppInfo();
            appInfo.packageName = packageName;
            appInfo.label = label;
            // Only packageName, label and system are filled here; the icon URL fields are not set.
            appInfo.system = (packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            if (!appInfos.containsKey(packageName)) {
                appInfos.put(packageName, appInfo);
            }
        }
        if (DEBUG) AppLog.debug("PackageUtils", "requestPackages mLauncherList = " + LogUtil.mapToString(appInfos));

        if (DEBUG) AppLog.debug("PackageUtils", "requestPackages END");
    }

    @Keep
    public static class AppInfo {
        public String packageName;
        public String label;
        public String iconUrl;
        public String iconUrlF8;
        public boolean system;

        @Override
        public String toString() {
            return "AppInfo{" +
                    "packageName='" + packageName + '\'' +
                    ", label='" + label + '\'' +
                    ", iconUrl='" + iconUrl + '\'' +
                    ", iconUrlF8='" + iconUrlF8 + '\'' +
                    ", system=" + system +
                    '}';
        }
    }
}
