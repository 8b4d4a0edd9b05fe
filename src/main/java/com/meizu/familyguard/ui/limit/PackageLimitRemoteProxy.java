/*
 * Edits one package's daily limit and period limit for a related user identified by ownerId,
 * stores everything in FamilyGuardDatabase, and uploads a JSON snapshot to the limit API. load
 * fills the LiveData holders from the package-limit row and from a period limit that it loads or
 * creates. The add, update and delete period calls write raw period rows directly, repost the list
 * and mark the state as changed. save builds new package and period rows with higher version
 * numbers, replaces the old rows in one transaction, sends all of the owner's limits through
 * syncLimits and reports the saved values. The period calls and save rely on periodLimitCache, so
 * load has to have completed first.
 */
package com.meizu.familyguard.ui.limit;

import android.annotation.SuppressLint;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.meizu.digitalwellbeing.server.data.RawPeriodInfo;
import com.meizu.digitalwellbeing.server.data.UsageInterval;
import com.meizu.digitalwellbeing.server.limit.LimitManager;
import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.CategoryLimitCache;
import com.meizu.familyguard.db.entity.PackageLimitCache;
import com.meizu.familyguard.db.entity.PeriodLimitCache;
import com.meizu.familyguard.db.entity.PeriodLimitCacheDao;
import com.meizu.familyguard.db.entity.RawPeriodCache;
import com.meizu.familyguard.db.entity.RawPeriodDao;
import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.familyguard.net.entity.RawLimitInfoEntity;
import com.meizu.familyguard.ui.RoleInfo;
import com.meizu.flyme.policy.sdk.AppContextHolder;
import com.meizu.flyme.policy.sdk.AppLog;
import io.reactivex.Observable;
import com.meizu.flyme.policy.sdk.CategoryLimitDao;
import io.reactivex.disposables.CompositeDisposable;
import com.meizu.flyme.policy.sdk.ErrorConsumer;
import io.reactivex.Flowable;
import com.meizu.flyme.policy.sdk.LimitApiService;
import com.meizu.flyme.policy.sdk.LimitSource;
import com.meizu.flyme.policy.sdk.LimitStatsReporter;
import com.meizu.flyme.policy.sdk.PackageLimitDao;
import com.meizu.digitalwellbeing.server.net.BaseEntity;
import io.reactivex.Flowable;
import com.meizu.flyme.policy.sdk.RemoteLimitDataSource;
import io.reactivex.schedulers.Schedulers;
import com.meizu.sceneinfo.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 用于代理应用限制方案的远程接口
 */
public class PackageLimitRemoteProxy extends PackageLimitProxy {
    private static final boolean DEBUG = false | AppLog.isLoggable("PackageLimitRemoteProxy", AppLog.debugEnabled);
    /**
     * Relation id captured from the source at construction; database rows and the upload are keyed
     * by it.
     */
    private long ownerId;
    private RemoteLimitDataSource proxySource;
    private PackageLimitDao packageDao;
    private final RawPeriodDao rawPeriodDao;
    private PeriodLimitCacheDao periodDao;
    /**
     * Current period limit row; applyPeriodLimit sets it during load, and save replaces it when a
     * new period row was written.
     */
    private PeriodLimitCache periodLimitCache;
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Set by every period add, update or delete and cleared in onStop; it makes
     * buildPeriodLimitCache write a new version even when both switches are unchanged.
     */
    private boolean changed = false;

    public PackageLimitRemoteProxy(String packageName, LimitSource source) {
        super(packageName, source);
        // The source must be a RemoteLimitDataSource, otherwise this cast throws.
        this.proxySource = (RemoteLimitDataSource) source;
        this.ownerId = proxySource.getRelationId();
        // Whitelisted packages start as not limitable.
        getLimitable().postValue(LimitManager.isNotWhitelisted(getPackageName()));

        packageDao = FamilyGuardDatabase.getInstance().getPackageLimitDao();
        periodDao = FamilyGuardDatabase.getInstance().getPeriodLimitCacheDao();
        rawPeriodDao = FamilyGuardDatabase.getInstance().getRawPeriodDao();
    }

    private RawPeriodInfo createRawPeriodInfo() {
        // Requires periodLimitCache to be set; the default period is stored under that limit's id
        // and returned with the row id that the insert produced.
        RawPeriodInfo info = RawPeriodInfo.getDefault();
        info.setLimitId(periodLimitCache.getId());
        RawPeriodCache cache = new RawPeriodCache(info, ownerId);
        cache.setLimitCacheId(periodLimitCache.getId());
        long id = rawPeriodDao.insert(cache);
        info.setId(id);
        return info;
    }

    private PackageLimitCache buildPackageLimitCache() {
        PackageLimitCache cache = packageDao.findByRelationAndPackage(ownerId, getPackageName());
        // Version counts up from the stored row: a stored version 3 gives 4, and no stored row
        // gives 1.
        long version = 1;
        if (cache != null) {
            version = cache.getVersion() + 1;
        }
        int reserved = 0;
        PackageLimitCache packageLimitCache = new PackageLimitCache(
                UsageInterval.DAY.ordinal(),
                getPackageName(),
                getMinLimitTime().getValue(),
                getMaxLimitTime().getValue(),
                reserved,
                getDailyLimitEnabled().getValue(),
                getWeekendLimitEnabled().getValue(),
                reserved,
                ownerId,
                version);
        return packageLimitCache;
    }

    /**
     * Returns null when an old row exists, neither switch differs and changed is false, which
     * makes save leave the period tables alone. Example: old enabled true and notify-only false,
     * with the same current values and changed false, gives null. With changed true, the copy
     * keeps the old ids and carries remote version old + 1.
     */
    private PeriodLimitCache buildPeriodLimitCache() {
        PeriodLimitCache oldCache = periodLimitCache;
        boolean notifyOnly = getWeekendLimitEnabled() != null && getWeekendLimitEnabled().getValue();
        boolean enabled = getPeriodEnabled() != null && getPeriodEnabled().getValue();
        boolean shouldUpdate = true;
        if (oldCache != null) {
            shouldUpdate = enabled != oldCache.isEnable()
                    || notifyOnly != oldCache.isNotifyOnly()
                    || changed;
            if (shouldUpdate) {
                PeriodLimitCache cache = new PeriodLimitCache(oldCache.getId(),
                        oldCache.getPeriodLimitId(),
                        oldCache.getType(),
                        oldCache.getPackageName(),
                        oldCache.getCategoryId(),
                        notifyOnly,
                        enabled,
                        oldCache.getRemoteVersion() + 1,
                        oldCache.getRelationId());
                return cache;
            } else {
                return null;
            }
        } else {
            // With no old row, a first version with remote version 1 is built from the current
            // holders.
            PeriodLimitCache cache = new PeriodLimitCache(0,
                    getPackageName(),
                    -1,
                    getWeekendLimitEnabled().getValue(),
                    getPeriodEnabled().getValue(),
                    1,
                    ownerId);
            return cache;
        }
    }

    private List applyPeriodLimit(PeriodLimitCache cache) throws Exception {
        boolean enabled = cache.isEnable();
        getPeriodEnabled().postValue(enabled);
        periodLimitCache = cache;
        // Loading and the default insert run under the DAO's monitor, so two concurrent calls of
        // this method cannot both find an empty list and each insert a default period.
        synchronized (rawPeriodDao) {
            List<RawPeriodInfo> periodInfoList = loadRawPeriods(cache.getId());
            if (periodInfoList == null || periodInfoList.isEmpty()) {
                // Only a disabled limit that was never saved (remote version 1) gets a default
                // period; loadOrCreatePeriodLimit creates exactly that state when no row exists.
                if (periodLimitCache != null && !periodLimitCache.isEnable() && periodLimitCache.getRemoteVersion() == 1) {
                    RawPeriodInfo rawPeriodInfo = createRawPeriodInfo();
                    periodInfoList.add(rawPeriodInfo);
                }
            }
            return periodInfoList;
        }
    }

    private void setRawPeriods(List list) throws Exception {
        getPeriodList().postValue(list);
    }

    private void savePackageLimit(PackageLimitCache newCache, PeriodLimitCache periodLimitCache) {
        // 删除原有，插入最新
        packageDao.deleteByRelationAndPackage(ownerId, getPackageName());
        packageDao.insert(newCache);
        // A null period cache leaves the period tables untouched. Otherwise every raw period of
        // that limit is stamped with the new remote version so the rows match the uploaded limit.
        if (periodLimitCache != null) {
            periodDao.deleteByPackageNameAndRelation(getPackageName(), ownerId);
            periodDao.insert(periodLimitCache);

            List<RawPeriodCache> periods = rawPeriodDao.queryRange(periodLimitCache.getId(), ownerId);
            long version = periodLimitCache.getRemoteVersion();
            if (periods != null) {
                for (RawPeriodCache cache : periods) {
                    cache.setRemoteVersion(version);
                    rawPeriodDao.update(cache);
                }
            }
        }

    }

    private Flowable<BaseEntity<String>> requestRemoteLimit(String json) throws Exception {
        LimitApiService apiService = LimitApiService.getInstance();
        // Posts the JSON for ownerId through LimitApiService and returns the response stream for
        // syncLimits to flatMap.
        Flowable<BaseEntity<String>> result = apiService.fetchPackageLimit(ownerId, json);
        return result;
    }

    // 用于初始化设置缓存
    private void applyCache(PackageLimitCache packageLimitCache) {
        // With no stored row, the holders keep their defaults.
        if (packageLimitCache == null) {
            return;
        }
        long dailyLimitTime = packageLimitCache.getWorkdayLimit();
        long holidayLimitTime = packageLimitCache.getOffDayLimit();
        boolean pDaily = packageLimitCache.isEnable();
        boolean pWeekend = packageLimitCache.isNotifyOnly();

        getMinLimitTime().postValue(dailyLimitTime);
        getMaxLimitTime().postValue(holidayLimitTime);
        getDailyLimitEnabled().postValue(pDaily);
        getWeekendLimitEnabled().postValue(pWeekend);
    }

    private String toJson(List<PackageLimitCache> timelineCache, List<CategoryLimitCache> categoryLimitCaches, List<PeriodLimitCache> periodLimitCaches, List<RawPeriodCache> rawPeriodCaches) {
        RawLimitInfoEntity entity = new RawLimitInfoEntity();
        entity.packageLimitList = timelineCache;
        entity.categoryLimitList = categoryLimitCaches;
        entity.periodLimitList = periodLimitCaches;
        entity.rawPeriodList = rawPeriodCaches;

        // The snapshot is stamped with the current time in milliseconds.
        entity.updateTime = System.currentTimeMillis();
        String json = JSON.toJSONString(entity);
        return json;
    }

    /**
     * The first combined emission of the four observed tables builds the full JSON and posts it
     * once for ownerId. The response is ignored, and errors go to ErrorConsumer.
     */
    @SuppressLint("CheckResult")
    private void syncLimits() {
        CategoryLimitDao categoryLimitDao = FamilyGuardDatabase.getInstance().getCategoryLimitDao();
        // combineLatest emits only after all four DAO streams have emitted once, and take(1) then
        // stops listening, so later table changes do not trigger another upload.
        Flowable.combineLatest(
                packageDao.findByTypeAndRelation(UsageInterval.DAY.ordinal(), ownerId),
                categoryLimitDao.findByTypeAndRelation(UsageInterval.DAY.ordinal(), ownerId),
                periodDao.observeListByRelationId(ownerId).toFlowable(),
                rawPeriodDao.observeByRelation(ownerId).toFlowable(),
                (timelineCache, categoryLimitCaches, periodLimitCaches, rawPeriodCaches) -> {
                    String json = toJson(timelineCache, categoryLimitCaches, periodLimitCaches, rawPeriodCaches);
                    return json;
                })
                .take(1)
                .flatMap(json -> requestRemoteLimit(json))
                .subscribeOn(Schedulers.io())
                .subscribe(response -> {

                }, ErrorConsumer.create());
    }

    PeriodLimitCache loadOrCreatePeriodLimit() {
        // A missing row is created disabled with remote version 1 and inserted at once, so the
        // returned cache carries a database id.
        PeriodLimitCache cache = FamilyGuardDatabase.getInstance().getPeriodLimitCacheDao()
                .findByPackageNameAndRelation(getPackageName(), ownerId);

        if (cache == null) {
            cache = new PeriodLimitCache(0,
                    getPackageName(),
                    -1,
                    getWeekendLimitEnabled().getValue(),
                    false,
                    1,
                    ownerId);
            long id = periodDao.insert(cache);
            cache.setId(id);
        }
        return cache;
    }

    /**
     * Returns an empty ArrayList rather than null when nothing is stored, so applyPeriodLimit can
     * add a default period to it; results are sorted by IdComparator.
     */
    List<RawPeriodInfo> loadRawPeriods(long limitCacheId) {
        List<RawPeriodCache> rawPeriodPackageTimelineCaches = rawPeriodDao.queryRange(limitCacheId, ownerId);
        List<RawPeriodInfo> list = new ArrayList<>();
        if (rawPeriodPackageTimelineCaches != null && !rawPeriodPackageTimelineCaches.isEmpty()) {
            for (RawPeriodCache cache : rawPeriodPackageTimelineCaches) {
                RawPeriodInfo rawPeriodInfo = new RawPeriodInfo(cache);
                list.add(rawPeriodInfo);
            }
        }
        Collections.sort(list, new RawPeriodInfo.IdComparator());
        return list;
    }

    public void saveLimits(PackageLimitCache newCache, PeriodLimitCache periodLimitCache) {
        FamilyGuardDatabase database = FamilyGuardDatabase.getInstance();
        // Runs savePackageLimit inside one database transaction, so its deletes and inserts apply
        // together.
        database.runInTransaction(() -> savePackageLimit(newCache, periodLimitCache));
    }

    @Override
    public void deletePeriod(long id) {
        // Requires a completed load, since periodLimitCache supplies the limit id for the reposted
        // list.
        rawPeriodDao.deleteById(id);
        getPeriodList().postValue(loadRawPeriods(periodLimitCache.getId()));
        changed = true;
    }

    @Override
    public void save() {
        PackageLimitCache packageLimitCache = buildPackageLimitCache();
        // buildPeriodLimitCache compares against the previous periodLimitCache, which is replaced
        // only after saveLimits has written the new row.
        PeriodLimitCache periodLimitCache = buildPeriodLimitCache();
        saveLimits(packageLimitCache, periodLimitCache);
        if (periodLimitCache != null) {
            this.periodLimitCache = periodLimitCache;
        }
        syncLimits();
        // A limit type that has not been posted yet is reported as -1.
        int limitType = getLimitType().getValue() == null ? -1 : getLimitType().getValue();
        LimitStatsReporter.report(
                packageLimitCache.isEnable(),
                packageLimitCache.getWorkdayLimit(),
                packageLimitCache.getOffDayLimit(),
                packageLimitCache.getPackageName(),
                packageLimitCache.isNotifyOnly(),
                limitType
        );
    }

    @Override
    public void onStop() {
        super.onStop();
        // Disposing cancels the load subscriptions; changed is reset so the next session starts
        // with no pending period edits.
        disposables.dispose();
        disposables.clear();
        changed = false;
    }

    @Override
    public void load() {
        // 依赖外部
        long relationId = proxySource.getRelationId();
        // The package row is observed under the relation id read from the source now, while the
        // role lookup below uses ownerId from construction; each emission goes through applyCache.
        disposables.add(packageDao.queryByTypeAndRelationAndPackage(UsageInterval.DAY.ordinal(),
                relationId,
                getPackageName())
                .subscribe(this::applyCache, ErrorConsumer.create()));
        // The owner's relation type becomes the limit type reported on save, and getLoading
        // receives whether it is a child role.
        int roleType = FamilyGuardDatabase.getInstance().getRelationDao().findById(ownerId).type;
        getLimitType().postValue(roleType);
        getLoading().postValue(RoleInfo.isChild(roleType));
        // The period limit is loaded or created on Schedulers.io(), and then its raw periods are applied.
        disposables.add(Observable.fromCallable(this::loadOrCreatePeriodLimit)
                .map(periodLimitCache -> applyPeriodLimit(periodLimitCache))
                .subscribeOn(Schedulers.io())
                .subscribe(this::setRawPeriods, ErrorConsumer.create()));
    }

    /**
     * 关联用户的版本是否满足要求
     *
     * @return {@code true}表示支持
     */
    @Override
    public boolean isSupported() {
        RelationUser user = proxySource.getRelationUser();
        if (user != null) {
            // A missing related user, or one whose appVersion is below 6006000, is unsupported.
            return user.appVersion >= 6006000;
        }
        return false;
    }


    @Override
    public void updatePeriod(RawPeriodInfo periodInfo) {
        long id = periodInfo.getId();
        // An id already stored for this owner is updated in place; otherwise a new row is inserted
        // and its id is written back into periodInfo.
        RawPeriodCache periodCache = rawPeriodDao.queryByRelationAndId(id, ownerId);
        if (periodCache != null) {
            rawPeriodDao.update(new RawPeriodCache(periodInfo, ownerId));
        } else {
            id = rawPeriodDao.insert(new RawPeriodCache(periodInfo, ownerId));
        }
        periodInfo.setId(id);
        loadRawPeriods(periodLimitCache.getId());
        getPeriodList().postValue(loadRawPeriods(periodLimitCache.getId()));
        changed = true;
    }

    @Override
    public String getHint() {
        RelationUser user = proxySource.getRelationUser();
        if(user == null){
            return null;
        }
        // Formats the related user's role pronoun into the description of a limit that cannot be
        // set; with no related user the hint is null.
        RoleInfo info = RoleInfo.forType(user.type);
        Context context = AppContextHolder.getContext();
        return context.getString(R.string.us_salve_unlimitable_des, context.getString(info.pronounRes[1]));
    }

    @Override
    public void addPeriod(RawPeriodInfo periodInfo) {
        RawPeriodCache periodCache = new RawPeriodCache(periodInfo, ownerId);
        // The new row is linked to the current period limit, so addPeriod also needs a completed
        // load.
        periodCache.setLimitCacheId(periodLimitCache.getId());
        long id = rawPeriodDao.insert(periodCache);
        periodInfo.setId(id);
        getPeriodList().postValue(loadRawPeriods(periodLimitCache.getId()));
        changed = true;
    }
}
