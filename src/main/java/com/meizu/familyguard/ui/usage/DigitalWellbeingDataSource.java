/*
 * Fetches usage, notification, pickup and limit data from a bound digital-wellbeing service and
 * publishes each result through the LiveData fields of the base presenter. Every query first
 * resolves the service with getDigitalWellbeingInterface, which yields an interface only when the
 * connection state is true and the binder LiveData holds an IBinder; otherwise the query returns
 * without posting anything. Two queries merge several service arrays: queryDayUsage joins
 * per-package stats and limits onto the launcher app list, and queryAppUsage joins category stats
 * with category limits. Results go out through postValue, so the queries may run off the main
 * thread.
 */
package com.meizu.familyguard.ui.usage;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.lifecycle.LiveData;

import com.meizu.digitalwellbeing.server.IDigitalWellbeingInterface;
import com.meizu.digitalwellbeing.server.data.CategoryLimitInfo;
import com.meizu.digitalwellbeing.server.data.CategoryUsingTimeStats;
import com.meizu.digitalwellbeing.server.data.DataToken;
import com.meizu.digitalwellbeing.server.data.PackageLimitInfo;
import com.meizu.digitalwellbeing.server.data.PackageUsingTimeStats;
import com.meizu.digitalwellbeing.server.data.PeriodLimitInfo;
import com.meizu.digitalwellbeing.server.data.UsageInterval;
import com.meizu.digitalwellbeing.utils.PackageUtils;
import com.meizu.flyme.policy.sdk.LimitSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DigitalWellbeingDataSource extends BaseUsagePresenter {



    public DigitalWellbeingDataSource(LimitSource source) {
        super(source);
    }

    /**
     * Builds one entry per launcher app, in launcher order, and attaches usage stats, a usage
     * limit and a period limit by package name; stats or limits for packages missing from the
     * launcher list are dropped. The launcher list is read before the connection check, so it is
     * fetched even when nothing gets posted.
     */
    @Override
    public void queryDayUsage(Context context, UsageInterval interval, DataToken token) throws RemoteException {
        PackageUtils ut = PackageUtils.getInstance(context.getApplicationContext());
        List<PackageUtils.AppInfo> apps = ut.getLauncherApps();
        IDigitalWellbeingInterface service = getDigitalWellbeingInterface();
        if(service == null) {
            return;
        }
        PackageLimitInfo[] limitedPackagesInfo = service.getLimitedPackagesInfo(true);
        PeriodLimitInfo[] packagesPeriodLimitInfo = service.getPackagesPeriodLimitInfo(service.getCurrentAdmin());
        // The interval is sent as its enum ordinal, so reordering the UsageInterval constants
        // changes what the service is asked for.
        PackageUsingTimeStats[] packagesUsingTimeStats = service.getPackagesUsingTimeStats(interval.ordinal(), token);

        List<AppUsageLimitData> packages = new ArrayList<>();
        // Holds the same objects as packages, so setting data through the map updates the list
        // entries. With a duplicate package name the list keeps both entries, but the map, and so
        // every later merge, reaches only the last one.
        Map<String, AppUsageLimitData> apkPackages = new HashMap<>();
        for(int i=0, N=apps.size(); i<N; i++) {
            PackageUtils.AppInfo info = apps.get(i);
            AppUsageLimitData appLimitData = new AppUsageLimitData(info.packageName, info.label);
            packages.add(appLimitData);
            apkPackages.put(info.packageName, appLimitData);
        }
        for(PackageUsingTimeStats stats : packagesUsingTimeStats) {
            AppUsageLimitData appLimitData = apkPackages.get(stats.getPackageName());
            if(appLimitData != null) {
                 appLimitData.setPackageUsingTimeStats(stats);
            }
        }
        for(PackageLimitInfo limitInfo: limitedPackagesInfo) {
            AppUsageLimitData appLimitData = apkPackages.get(limitInfo.getPackageName());
            if(appLimitData != null) {
                appLimitData.setPackageLimitInfo(limitInfo);
            }
        }
        // The period-limit array may be null; then no entry gets a period limit.
        if (packagesPeriodLimitInfo != null) {
            for(PeriodLimitInfo limitInfo: packagesPeriodLimitInfo) {
                AppUsageLimitData appLimitData = apkPackages.get(limitInfo.getPackageName());
                if(appLimitData != null) {
                    appLimitData.setPeriodLimitInfo(limitInfo);
                }
            }
        }
        // postValue hands the list to the main thread; if several posts arrive before it runs,
        // observers see only the last.
        appUsageLimitData.postValue(packages);
    }

    /**
     * Posts the service's per-package notification counts for the interval to
     * packageNotificationTimesStats.
     */
    @Override
    public void queryPhoneUsage(UsageInterval interval, DataToken token) throws RemoteException {
        IDigitalWellbeingInterface service = getDigitalWellbeingInterface();
        if(service == null) {
            return;
        }
        packageNotificationTimesStats.postValue(service.getPackagesNotificationTimesStats(interval.ordinal(), token));
    }

    /**
     * Posts the DataToken that queryUsageData returns for the interval, called with true as its
     * flag, to tokenLiveData.
     */
    @Override
    public void queryLimits(UsageInterval interval) throws RemoteException {
        IDigitalWellbeingInterface service = getDigitalWellbeingInterface();
        if(service == null) {
            return;
        }
        tokenLiveData.postValue(service.queryUsageData(interval.ordinal(), true));
    }

    /**
     * Posts phone-wide notification counts to notificationTimesStats.
     */
    @Override
    public void queryPickups(UsageInterval interval, DataToken token) throws RemoteException {
        IDigitalWellbeingInterface service = getDigitalWellbeingInterface();
        if(service == null) {
            return;
        }
        notificationTimesStats.postValue(service.getPhoneNotificationTimesStats(interval.ordinal(), token));
    }

    /**
     * Posts phone-wide using-time stats to usingTimeStats.
     */
    @Override
    public void queryCategoryUsage(UsageInterval interval, DataToken token) throws RemoteException {
        IDigitalWellbeingInterface service = getDigitalWellbeingInterface();
        if(service == null) {
            return;
        }
        usingTimeStats.postValue(service.getPhoneUsingTimeStats(interval.ordinal(), token));
    }

    @Override
    public void queryStats(UsageInterval interval, DataToken token) throws RemoteException {
        IDigitalWellbeingInterface service = getDigitalWellbeingInterface();
        if(service == null) {
            return;
        }
        pickupTimesStats.postValue(service.getPickupTimesStats(interval.ordinal(), token));
    }

    /**
     * Categories are keyed by id from the usage stats alone, so limits and period limits for a
     * category with no usage stats are skipped, and null elements in any array are ignored. The
     * posted list follows HashMap iteration order, not category id or usage order.
     */
    @Override
    public void queryAppUsage(Context appContext, UsageInterval interval, DataToken token) throws RemoteException {
        IDigitalWellbeingInterface service = getDigitalWellbeingInterface();
        if(service == null) {
            return;
        }
        service.getCategories(true);
        CategoryLimitInfo[] limitedCategoriesInfo = service.getLimitedCategoriesInfo(true);
        CategoryUsingTimeStats[] categoryUsingTimeStats = service.getCategoryUsingTimeStats(interval.ordinal(), token);
        PeriodLimitInfo[] categoriesPeriodLimitInfo = service.getCategoriesPeriodLimitInfo(service.getCurrentAdmin());
        Map<Integer, CategoryUsageLimitData> categoryDatas = new HashMap<>();
        for(CategoryUsingTimeStats s : categoryUsingTimeStats) {
            if(s == null) {
                continue;
            }
            CategoryUsageLimitData data = new CategoryUsageLimitData(s.getCategoryId(), s);
            categoryDatas.put(s.getCategoryId(), data);
        }
        for(CategoryLimitInfo l : limitedCategoriesInfo) {
            if(l == null) {
                continue;
            }
            CategoryUsageLimitData data = categoryDatas.get(l.getCategoryId());
            if(data == null) {
                continue;
            }
            data.setCategoryLimitInfo(l);
        }
        if(categoriesPeriodLimitInfo != null) {
            for(PeriodLimitInfo l : categoriesPeriodLimitInfo) {
                if(l == null) {
                    continue;
                }
                // The cast makes the lookup use an Integer key, matching how the map was filled; a
                // boxed key of another numeric type would never equal an Integer key.
                CategoryUsageLimitData data = categoryDatas.get((int) l.getCategoryId());
                if (data == null) {
                    continue;
                }
                data.setPeriodLimitInfo(l);
            }
        }
        ArrayList<CategoryUsageLimitData> usageLimit = new ArrayList<>();
        usageLimit.addAll(categoryDatas.values());
        categoryUsageLimitData.postValue(usageLimit);
    }

    /**
     * When connected, calls the service's init; with no connection it does nothing.
     */
    @Override
    public void release() throws RemoteException {
        IDigitalWellbeingInterface service = getDigitalWellbeingInterface();
        if(service == null) {
            return;
        }
        service.init();
    }

    // Returns the service interface once the connection is up and a binder is available
    private IDigitalWellbeingInterface getDigitalWellbeingInterface() {
        // A null value means no connection state has been posted yet, and it is treated the same
        // as disconnected.
        Boolean connected = getConnectionState().getValue();
        if (connected == null) {
            return null;
        }
        if (!connected) {
            return null;
        }
        LiveData<Object> data = getBinder();
        if(data == null) {
            return null;
        }
        // Stub.asInterface wraps the binder in the AIDL proxy, or returns the local implementation
        // when the service lives in this process.
        Object service = data.getValue();
        if(service instanceof IBinder) {
            return IDigitalWellbeingInterface.Stub.asInterface((IBinder)service);
        }
        return null;
    }
}
