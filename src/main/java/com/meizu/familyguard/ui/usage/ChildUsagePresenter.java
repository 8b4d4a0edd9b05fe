/*
 * Serves usage and limit data for a related account from the local FamilyGuardDatabase caches.
 * queryLimits takes the relation id from the RemoteLimitDataSource and opens reactive queries on
 * the cached tables. It merges them with combineLatest into AppUsageLimitData and
 * CategoryUsageLimitData lists and posts those into the LiveData fields inherited from
 * BaseUsagePresenter. All subscriptions sit in one CompositeDisposable, which queryLimits clears
 * before subscribing again and onDestroy disposes.
 */
package com.meizu.familyguard.ui.usage;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import com.meizu.digitalwellbeing.server.data.CategoryLimitInfo;
import com.meizu.digitalwellbeing.server.data.CategoryUsingTimeStats;
import com.meizu.digitalwellbeing.server.data.DataToken;
import com.meizu.digitalwellbeing.server.data.PackageLimitInfo;
import com.meizu.digitalwellbeing.server.data.PackageUsingTimeStats;
import com.meizu.digitalwellbeing.server.data.PeriodLimitInfo;
import com.meizu.digitalwellbeing.server.data.UsageInterval;
import com.meizu.digitalwellbeing.server.data.UsingTimeStats;
import com.meizu.digitalwellbeing.server.limit.data.room.CategoryLimit;
import com.meizu.digitalwellbeing.server.limit.data.room.PackageLimit;
import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.CategoryLimitCache;
import com.meizu.familyguard.db.entity.CategoryUsingTimeStatsCache;
import com.meizu.familyguard.db.entity.DeviceRecord;
import com.meizu.familyguard.db.entity.PackageLimitCache;
import com.meizu.familyguard.db.entity.PackageUsingTimeStatsCache;
import com.meizu.familyguard.db.entity.PeriodLimitCache;
import com.meizu.familyguard.db.entity.PeriodLimitCacheDao;
import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.familyguard.db.entity.UsingTimeStatsCache;
import com.meizu.familyguard.ui.RoleInfo;
import com.meizu.flyme.policy.sdk.AppPackageDaoInterface;
import com.meizu.flyme.policy.sdk.CategoryLimitDao;
import io.reactivex.disposables.CompositeDisposable;
import com.meizu.flyme.policy.sdk.ErrorConsumer;
import com.meizu.flyme.policy.sdk.FamilyRecordDao;
import io.reactivex.Flowable;
import com.meizu.flyme.policy.sdk.LimitSource;
import com.meizu.flyme.policy.sdk.PackageLimitDao;
import com.meizu.flyme.policy.sdk.PackageUsingTimeStatsDao;
import com.meizu.flyme.policy.sdk.RemoteLimitDataSource;
import io.reactivex.schedulers.Schedulers;
import com.meizu.flyme.policy.sdk.UsingTimeStatsDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChildUsagePresenter extends BaseUsagePresenter {
    /**
     * The same object as the LimitSource passed to the superclass, kept under its narrower type to
     * reach getRelationId.
     */
    private RemoteLimitDataSource childView;
    private CompositeDisposable disposables = new CompositeDisposable();


    public ChildUsagePresenter(LimitSource view) {
        super(view);
        // Because of this cast, the source must be a RemoteLimitDataSource or construction throws
        // ClassCastException. UsageViewModel builds this class only for sources that are not a
        // ServiceConnector.
        childView = (RemoteLimitDataSource)view;
    }

    @Override
    public void queryCategoryUsage(UsageInterval interval, DataToken token) throws RemoteException {

    }

    @Override
    public void queryDayUsage(Context context, UsageInterval interval, DataToken token) throws RemoteException {

    }

    @Override
    public void queryAppUsage(Context context, UsageInterval interval, DataToken token) throws RemoteException {

    }

    @Override
    public void queryPickups(UsageInterval interval, DataToken token) throws RemoteException {

    }

    @Override
    public void queryPhoneUsage(UsageInterval interval, DataToken token) throws RemoteException {

    }

    @Override
    public void queryStats(UsageInterval interval, DataToken token) throws RemoteException {

    }

    /**
     * Converts the cached rows to UsingTimeStats in the same order and posts the array. An empty
     * list posts an empty array rather than nothing. postValue lets this run on the query's thread
     * and delivers the value on the main thread.
     */
    private void publishUsingTimeStats(List<UsingTimeStatsCache> list) {
        int count = list.size();
        UsingTimeStats[] datas = new UsingTimeStats[count];

        UsingTimeStats stat;
        for(int i = 0; i < count; ++i) {
            UsingTimeStatsCache statsCache = list.get(i);
            stat = statsCache.toUsingTimeStats();
            datas[i] = stat;
        }

        usingTimeStats.postValue(datas);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A disposed CompositeDisposable disposes anything added to it later at once, so a
        // queryLimits after onDestroy leaves no live subscription.
        disposables.dispose();
        disposables.clear();
    }

    @Override
    public void release() {

    }

    /**
     * Builds one row per device record, using its name field as the package name and its phone
     * field as the label, in device record order. Stats, limits and period limits are then matched
     * by package name, and entries with no matching row are dropped. If two records share a name,
     * both appear in the list, but only the later one receives matches because the map keeps the
     * last put.
     */
    private List<AppUsageLimitData> buildAppUsageList(List<DeviceRecord> phoneInfos, List<PackageUsingTimeStatsCache> packageUsingTimeStatsCaches, List<PackageLimitCache> packageLimitCaches, List<PeriodLimitCache> periodLimitCaches) {
        List<AppUsageLimitData> appUsageLimitDataList = new ArrayList<>();
        Map<String, AppUsageLimitData> packageMap = new HashMap<>();
        long relationId = childView.getRelationId();
        // Looked up once so that every limit below gets the child flag from this relation's role.
        RelationUser relationUser = FamilyGuardDatabase.getInstance().getRelationDao().getRelationUser(relationId);
        for (DeviceRecord phoneInfo : phoneInfos) {
            AppUsageLimitData appUsageLimitData = new AppUsageLimitData(phoneInfo.name, phoneInfo.phone);
            appUsageLimitDataList.add(appUsageLimitData);
            packageMap.put(phoneInfo.name, appUsageLimitData);
        }

        for (PackageUsingTimeStatsCache packageUsingTimeStatsCache : packageUsingTimeStatsCaches) {
            PackageUsingTimeStats stat = packageUsingTimeStatsCache.toPackageUsingTimeStats();
            AppUsageLimitData appUsageLimitData = packageMap.get(stat.getPackageName());
            if (appUsageLimitData != null) {
                appUsageLimitData.setPackageUsingTimeStats(stat);
            }
        }
        for (PackageLimitCache packageLimitCache : packageLimitCaches) {
            PackageLimit limit = packageLimitCache.toPackageLimit();
            limit.setChild(RoleInfo.isChild(relationUser.role));
            AppUsageLimitData appUsageLimitData = packageMap.get(limit.getPackageName());
            if (appUsageLimitData != null) {
                // If a package has several cached limits, each one replaces the previous, so the
                // last in the list wins.
                appUsageLimitData.setPackageLimitInfo(new PackageLimitInfo(limit, 0L));
            }
        }

        for (PeriodLimitCache cache : periodLimitCaches) {
            PeriodLimitInfo info = new PeriodLimitInfo(cache);
            String packageName = info.getPackageName();
            // A period limit without a package name cannot be matched to a row, so it is skipped.
            if (TextUtils.isEmpty(packageName)) {
                continue;
            }
            // Type 0 is a per-package period limit
            if (info.getType() == 0) {
                AppUsageLimitData appUsageLimitData = packageMap.get(packageName);
                if (appUsageLimitData != null) {
                    // When several type 0 limits name the same package, the last one replaces the
                    // earlier ones.
                    appUsageLimitData.setPeriodLimitInfo(info);
                }
            }
        }

        List<String> pkgNames = new ArrayList<>();
        for (DeviceRecord appInfo : phoneInfos) {
            pkgNames.add(appInfo.name);
        }
        return appUsageLimitDataList;
    }

    /**
     * Rows come only from category usage stats, one per stats row in that order. A category with a
     * cached limit but no usage stats therefore gets no row. Limits and type 1 period limits are
     * then attached by category id; unmatched ones are dropped and later matches overwrite earlier
     * ones.
     */
    private List<CategoryUsageLimitData> buildCategoryUsageList(List<CategoryUsingTimeStatsCache> usingTimeStatsCaches, List<CategoryLimitCache> limitCaches, List<PeriodLimitCache> periodLimitCaches) {
        Map<Integer, CategoryUsageLimitData> packageMap = new HashMap<>();
        List<CategoryUsageLimitData> usageLimitDataList = new ArrayList<>();
        for (CategoryUsingTimeStatsCache statsCache : usingTimeStatsCaches) {
            CategoryUsingTimeStats stats = statsCache.toStats();
            int categoryId = stats.getCategoryId();
            CategoryUsageLimitData usageLimitData = new CategoryUsageLimitData(categoryId, stats);
            packageMap.put(categoryId, usageLimitData);
            usageLimitDataList.add(usageLimitData);
        }

        for (CategoryLimitCache cache : limitCaches) {
            CategoryLimit limit = cache.toCategoryLimit();
            CategoryUsageLimitData usageLimitData = packageMap.get(limit.getCategoryId());
            if (usageLimitData != null) {
                usageLimitData.setCategoryLimitInfo(new CategoryLimitInfo(limit, 0L));
            }
        }

        for (PeriodLimitCache periodLimitCache : periodLimitCaches) {
            PeriodLimitInfo info = new PeriodLimitInfo(periodLimitCache);
            // Type 1 is a per-category period limit
            if (periodLimitCache.getType() == 1) {
                // Negative category ids are never looked up.
                if (periodLimitCache.getCategoryId() >= 0) {
                    // The int cast makes the key box to Integer, matching the map's keys. A key of
                    // another boxed type would never equal an Integer key, so the lookup would
                    // always miss.
                    CategoryUsageLimitData usageLimitData = packageMap.get((int)periodLimitCache.getCategoryId());
                    if (usageLimitData != null) {
                        usageLimitData.setPeriodLimitInfo(info);
                    }
                }
            }
        }
        return usageLimitDataList;
    }

    /**
     * Declared to throw Exception so it can serve as an RxJava Consumer body. postValue works from
     * the io thread the combination runs on.
     */
    private void publishAppUsageLimitData(List<AppUsageLimitData> data) throws Exception {
        appUsageLimitData.postValue(data);
    }
    private void publishCategoryUsageLimitData(List<CategoryUsageLimitData> data) throws Exception {
        categoryUsageLimitData.postValue(data);
    }

    @Override
    public void queryLimits(UsageInterval interval) {
        // Drops the subscriptions from any earlier queryLimits so two sets of queries never post
        // into the same LiveData.
        disposables.clear();
        FamilyGuardDatabase db = FamilyGuardDatabase.getInstance();
        long relationId = childView.getRelationId();
        // The interval's ordinal selects the period in the stats tables. Using-time stats are
        // queried with one less than it, so ordinal 2 queries 1. Package and category limits
        // always use the DAY ordinal, whatever interval is requested.
        int ordinal = interval.ordinal();
        AppPackageDaoInterface appPackageDao = db.getAppPackageDao();
        UsingTimeStatsDao usingTimeStatsDao = db.getUsingTimeStatsDao();
        PackageUsingTimeStatsDao packageUsingTimeStatsDao = db.getPackageUsingTimeStatsDao();
        PackageLimitDao packageLimitDao = db.getPackageLimitDao();
        FamilyRecordDao familyRecordDao = db.getFamilyRecordDao();
        CategoryLimitDao categoryLimitDao = db.getCategoryLimitDao();
        PeriodLimitCacheDao periodLimitCacheDao = db.getPeriodLimitCacheDao();
        Flowable<List<DeviceRecord>> phones = appPackageDao.queryRecords(relationId);

        // This subscription has no subscribeOn, so it subscribes on the calling thread.
        // UsageViewModel calls queryLimits from an io thread.
        disposables.add(usingTimeStatsDao.queryUsingTimeStats(ordinal - 1, relationId)
                .subscribe((statsCaches -> {
                    publishUsingTimeStats(statsCaches);
                }), ErrorConsumer.instance()));

        Flowable<List<PackageUsingTimeStatsCache>> usage = packageUsingTimeStatsDao.queryPackageUsingTimeStats(ordinal, relationId);
        Flowable<List<PackageLimitCache>> todayUsage = packageLimitDao.queryLimits(UsageInterval.DAY.ordinal(), relationId).toFlowable();
        Flowable<List<CategoryUsingTimeStatsCache>> prevUsage = familyRecordDao.queryCategoryUsingTimeStats(ordinal, relationId);
        Flowable<List<CategoryLimitCache>> categoryLimits = categoryLimitDao.queryLimits(UsageInterval.DAY.ordinal(), relationId).toFlowable();
        Flowable<List<PeriodLimitCache>> periodLimits = periodLimitCacheDao.observeListByRelationId(relationId).toFlowable();

        // combineLatest emits nothing until each of the four sources has emitted once. After that,
        // a change in any one source rebuilds the whole list from the latest values of all four.
        Flowable<List<AppUsageLimitData>> appUsageLimits =
                Flowable.combineLatest(phones, usage, todayUsage, periodLimits, this::buildAppUsageList);
        Flowable<List<CategoryUsageLimitData>> categoryUsageLimits =
                Flowable.combineLatest(prevUsage, categoryLimits, periodLimits, this::buildCategoryUsageList);

        // subscribeOn moves the subscription work to the io pool. An error reaches ErrorConsumer
        // and ends that stream, and nothing more is posted until the next queryLimits.
        disposables.add(appUsageLimits.subscribeOn(Schedulers.io())
                .subscribe(data -> publishAppUsageLimitData(data),
            ErrorConsumer.instance()));

        disposables.add(categoryUsageLimits.subscribeOn(Schedulers.io())
                .subscribe(data -> publishCategoryUsageLimitData(data),
                        ErrorConsumer.instance()));
    }
}
