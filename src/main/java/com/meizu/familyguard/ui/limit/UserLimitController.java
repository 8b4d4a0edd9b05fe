/*
 * Keeps a related user's daily limit for one app category in step between UI LiveData, the local
 * FamilyGuard database and the server. load subscribes to the stored category limit. On an io
 * thread it then loads or creates the period limit row and publishes its raw periods. The period
 * edit methods write raw period rows directly and mark the controller dirty. save turns the
 * LiveData values into new category and period limit rows with incremented versions, writes them
 * in one transaction, then sends a JSON snapshot of all this user's limit tables to the server.
 * The periodLimitCache field is shared by these paths, so load must finish before periods are
 * edited or saved.
 */
package com.meizu.familyguard.ui.limit;

import android.annotation.SuppressLint;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.meizu.digitalwellbeing.server.data.Category;
import com.meizu.digitalwellbeing.server.data.RawPeriodInfo;
import com.meizu.digitalwellbeing.server.data.UsageInterval;
import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.CategoryLimitCache;
import com.meizu.familyguard.db.entity.PackageLimitCache;
import com.meizu.familyguard.db.entity.PeriodLimitCache;
import com.meizu.familyguard.db.entity.RawPeriodCache;
import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.familyguard.db.entity.RawPeriodDao;
import com.meizu.familyguard.db.entity.CategoryPackageRecord;
import com.meizu.familyguard.db.entity.PeriodLimitCacheDao;
import com.meizu.familyguard.net.entity.RawLimitInfoEntity;
import com.meizu.familyguard.ui.RoleInfo;
import io.reactivex.Observable;
import com.meizu.flyme.policy.sdk.AppLog;
import io.reactivex.schedulers.Schedulers;
import com.meizu.flyme.policy.sdk.CategoryManager;
import com.meizu.flyme.policy.sdk.ErrorConsumer;
import com.meizu.flyme.policy.sdk.CategoryLimitDao;
import com.meizu.flyme.policy.sdk.LimitApiService;
import com.meizu.flyme.policy.sdk.PackageLimitDao;
import io.reactivex.Flowable;
import com.meizu.flyme.policy.sdk.RemoteLimitDataSource;
import com.meizu.flyme.policy.sdk.LimitStatsReporter;
import com.meizu.flyme.policy.sdk.LimitSource;
import com.meizu.flyme.policy.sdk.AppContextHolder;
import com.meizu.digitalwellbeing.server.net.BaseEntity;
import io.reactivex.Flowable;
import io.reactivex.disposables.CompositeDisposable;
import com.meizu.sceneinfo.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UserLimitController extends CategoryLimitProxy
{
    /**
     * Evaluated once when the class loads. It gates only the debug log in onCategoryLimitLoaded,
     * while load logs unconditionally.
     */
    private static final boolean debugEnabled = AppLog.isEnabled("CLRP", AppLog.DEBUG);
    private PackageLimitDao packageLimitDao;
    private PeriodLimitCacheDao periodLimitDao;
    private final RawPeriodDao rawPeriodDao;
    /**
     * Holds the subscriptions made by load and loadCategory so onCleared can end them. The
     * one-shot upload in syncLimitsFromServer is not added here.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Set by addPeriod, updatePeriod and deletePeriod so buildPeriodLimitCache writes a new period
     * version even when the enable and notify flags are unchanged. It is cleared only in
     * onCleared, so after the first edit every later save in this controller raises the version.
     */
    private boolean dirty = false;
    /**
     * The limit source cast to its remote type. It supplies the user id, and the relation user for
     * isSupported and getHint.
     */
    private RemoteLimitDataSource userParams;
    private long userId;
    /**
     * Assigned in applyPeriodLimit during load, and by each save that writes a period limit, so
     * the next save counts on from the stored version. addPeriod, updatePeriod, deletePeriod and
     * buildRawPeriodInfo read its id, so they depend on load having finished.
     */
    private PeriodLimitCache periodLimitCache;

    /**
     * limitSource must be a RemoteLimitDataSource, otherwise the cast throws ClassCastException.
     * The user id is read once here and used by every DAO query that takes the field.
     */
    public UserLimitController(int childId, LimitSource limitSource)
    {
        super(childId, limitSource);
        userParams = (RemoteLimitDataSource) limitSource;
        userId = userParams.getUserId();
        packageLimitDao = FamilyGuardDatabase.getInstance().getPackageLimitDao();
        periodLimitDao = FamilyGuardDatabase.getInstance().getPeriodLimitCacheDao();
        rawPeriodDao = FamilyGuardDatabase.getInstance().getRawPeriodDao();
    }

    /**
     * Creates and stores the default raw period for the current period limit. The info and its
     * cache row both point at periodLimitCache's id, and the row id returned by insert is copied
     * back so later update or delete calls find it. Called from applyPeriodLimit only when the
     * limit has no periods yet.
     */
    private RawPeriodInfo buildRawPeriodInfo()
    {
        RawPeriodInfo defaultTemplateTimeLimitEntity = RawPeriodInfo.getDefault();
        defaultTemplateTimeLimitEntity.setLimitId(periodLimitCache.getId());
        RawPeriodCache rawPeriodCache = new RawPeriodCache(defaultTemplateTimeLimitEntity, userId);
        rawPeriodCache.setLimitCacheId(periodLimitCache.getId());
        long id = rawPeriodDao.insert(rawPeriodCache);
        defaultTemplateTimeLimitEntity.setId(id);
        return defaultTemplateTimeLimitEntity;
    }

    /**
     * Builds the category limit row to save from the current LiveData values, for the DAY
     * interval. The version is the stored row's version plus one, or 1 when none is stored; for
     * example, stored version 4 gives 5. The three zeros fill fields this controller does not
     * edit.
     */
    private CategoryLimitCache buildCategoryLimitCache()
    {
        CategoryLimitDao categoryLimitDao = FamilyGuardDatabase.getInstance().getCategoryLimitDao();
        CategoryLimitCache localCategoryLimitEntity = categoryLimitDao.findByIntervalCategoryAndUser(UsageInterval.DAY.ordinal(), getCategoryId(), userId);
        long version = 1;
        if (localCategoryLimitEntity != null)
        {
            version = localCategoryLimitEntity.getVersion() + 1;
        }
        return new CategoryLimitCache(UsageInterval.DAY.ordinal(), getCategoryId(),
                getMinLimitTime().getValue(), getMaxLimitTime().getValue(),
                getDailyLimitEnabled().getValue(), getWeekendLimitEnabled().getValue(),
                0, 0, 0, userId, version);
    }

    /**
     * Returns the period limit row to save, or null when nothing changed. notifyOnly mirrors the
     * weekend flag and enable mirrors the period flag; each stays false if its LiveData object is
     * absent.
     */
    private PeriodLimitCache buildPeriodLimitCache()
    {
        PeriodLimitCache currentCache = periodLimitCache;
        boolean notifyOnly = false, enable = false;
        if (getWeekendLimitEnabled() != null)
        {
            notifyOnly = getWeekendLimitEnabled().getValue();
        }
        if (getPeriodEnabled() != null)
        {
            enable = getPeriodEnabled().getValue();
        }

        // With an existing row, a new row is produced only if enable or notifyOnly differ from it
        // or a period was edited. It keeps the same id and takes remote version plus one; for
        // example, version 3 with the period toggled becomes 4. Otherwise null tells
        // saveLimitCaches to leave the period tables alone.
        if (currentCache != null)
        {
            boolean save = false;
            save |= enable != currentCache.isEnable();
            save |= notifyOnly != currentCache.isNotifyOnly();
            save |= dirty;
            if (save)
            {
                return new PeriodLimitCache(
                        currentCache.getId(),
                        currentCache.getPeriodLimitId(),
                        currentCache.getType(),
                        currentCache.getPackageName(),
                        currentCache.getCategoryId(),
                        notifyOnly,
                        enable,
                        currentCache.getRemoteVersion() + 1,
                        currentCache.getRelationId()
                );
            }
            return null;
        }
        // No row loaded yet, so a fresh row starts at remote version 1 with the values read
        // straight from the LiveData.
        return new PeriodLimitCache(
                1,
                null,
                getCategoryId(),
                getWeekendLimitEnabled().getValue(),
                getPeriodEnabled().getValue(),
                1,
                userId
        );
    }

    /**
     * Runs on the io thread in load's chain. It posts the enable flag, stores the row in
     * periodLimitCache for later edits and saves, and returns the row's raw periods for
     * publishRawPeriods. Locking on rawPeriodDao keeps the query and the possible default insert
     * together against other code that locks the same object.
     */
    private List applyPeriodLimit(PeriodLimitCache periodLimitCache) throws Exception
    {
        boolean enable = periodLimitCache.isEnable();
        this.getPeriodEnabled().postValue(enable);
        this.periodLimitCache = periodLimitCache;
        synchronized (rawPeriodDao)
        {
            List<RawPeriodInfo> rawPeriodList = queryRawPeriods(periodLimitCache.getId());
            // queryRawPeriods never returns null, so add is reached on an empty list. A default
            // period is inserted only for an untouched row, one that is disabled and still at
            // remote version 1.
            if (rawPeriodList == null || rawPeriodList.isEmpty())
            {
                if (this.periodLimitCache != null && !this.periodLimitCache.isEnable() && this.periodLimitCache.getRemoteVersion() == 1)
                {
                    rawPeriodList.add(buildRawPeriodInfo());
                }
            }
            return rawPeriodList;
        }
    }

    /**
     * Last step of load's chain. postValue lets it run off the main thread.
     */
    private void publishRawPeriods(List list) throws Exception
    {
        this.getPeriodList().postValue(list);
    }

    /**
     * Runs inside the transaction opened by saveLimitsAsync. Each table is cleared for this user
     * and category before the insert, so one category row and one period row remain. The raw
     * periods linked to the period row are then stamped with its remote version, so they upload
     * with matching versions.
     */
    private void saveLimitCaches(CategoryLimitDao categoryLimitDao, CategoryLimitCache cache, PeriodLimitCache periodCache)
    {
        categoryLimitDao.deleteByUserAndCategory(userId, getCategoryId());
        categoryLimitDao.insert(cache);
        if (periodCache != null)
        {
            periodLimitDao.deleteByCategoryAndRelation(getCategoryId(), userId);
            periodLimitDao.insert(periodCache);
            List<RawPeriodCache> rawPeriodCaches = rawPeriodDao.queryRange(periodCache.getId(), userId);
            long remoteVersion = periodCache.getRemoteVersion();
            if (rawPeriodCaches != null)
            {
                for (RawPeriodCache rawItem : rawPeriodCaches)
                {
                    rawItem.setRemoteVersion(remoteVersion);
                    rawPeriodDao.update(rawItem);
                }
            }
        }
    }

    private Flowable<BaseEntity<String>> fetchRemoteLimit(String jsonLimitInfo) throws Exception
    {
        return LimitApiService.getInstance().fetchLimit(userId, jsonLimitInfo);
    }

    /**
     * Wraps the deletes and inserts of saveLimitCaches in one runInTransaction call so they are
     * applied together.
     */
    public void saveLimitsAsync(CategoryLimitCache categoryLimitCache, PeriodLimitCache periodLimitCache)
    {
        CategoryLimitDao categoryLimitDao = FamilyGuardDatabase.getInstance().getCategoryLimitDao();
        FamilyGuardDatabase.getInstance().runInTransaction(() ->
                saveLimitCaches(categoryLimitDao, categoryLimitCache, periodLimitCache)
        );
    }

    /**
     * Receives each emission of load's category limit stream. The workday limit maps to min time,
     * the off-day limit to max time, enable to the daily flag and notify-only to the weekend flag.
     * buildCategoryLimitCache writes them back in the same positions. A null row leaves the
     * LiveData unchanged.
     */
    private void onCategoryLimitLoaded(CategoryLimitCache categoryLimitCache)
    {
        if (debugEnabled)
        {
            AppLog.log("CLRP", "onCategoryLimitLoaded categoryLimitCache = " + categoryLimitCache);
        }
        if (categoryLimitCache == null)
        {
            return;
        }
        long minLimitTime = categoryLimitCache.getWorkdayLimit();
        long maxLimitTime = categoryLimitCache.getOffDayLimit();
        boolean dailyLimitEnabled = categoryLimitCache.isEnable();
        boolean weekendLimitEnabled = categoryLimitCache.isNotifyOnly();
        this.getMinLimitTime().postValue(minLimitTime);
        this.getMaxLimitTime().postValue(maxLimitTime);
        this.getDailyLimitEnabled().postValue(dailyLimitEnabled);
        this.getWeekendLimitEnabled().postValue(weekendLimitEnabled);
    }

    private void onCategoriesLoaded(List<CategoryPackageRecord> packageRecords)
    {
        // The Category is named by CategoryManager, stamped with the current time, and holds each
        // record's package name in order.
        Category category = new Category(getCategoryId(), CategoryManager.getCategoryName(getCategoryId()), System.currentTimeMillis());

        for (CategoryPackageRecord r : packageRecords)
        {
            category.addPackage(r.name);
        }
        getCategoryLive().postValue(category);
    }

    /**
     * 查找指定用户用户时间限制（自定义限制）
     */
    PeriodLimitCache loadOrCreatePeriodLimit()
    {
        // Runs first in load's chain. When no row exists, a disabled row at version 1 is inserted
        // and given its new id, so applyPeriodLimit always has an id to link raw periods to.
        PeriodLimitCache periodLimitCache = FamilyGuardDatabase.getInstance().getPeriodLimitCacheDao().findByRelationAndCategory(getCategoryId(), userId);
        if (periodLimitCache == null)
        {
            periodLimitCache = new PeriodLimitCache(
                    1,
                    null,
                    getCategoryId(),
                    getWeekendLimitEnabled().getValue(),
                    false,
                    1,
                    userId
            );
            long id = periodLimitDao.insert(periodLimitCache);
            periodLimitCache.setId(id);
        }
        return periodLimitCache;
    }

    List<RawPeriodInfo> queryRawPeriods(long id)
    {
        // Converts this user's raw period rows for the given limit id into RawPeriodInfo objects
        // sorted with IdComparator. It always returns a list, which is empty when the DAO gives
        // null or no rows.
        List<RawPeriodCache> rawPeriod = rawPeriodDao.queryRange(id, userId);

        List<RawPeriodInfo> periods = new ArrayList<>();
        if (rawPeriod != null && !rawPeriod.isEmpty())
        {
            for (RawPeriodCache j : rawPeriod)
            {
                periods.add(new RawPeriodInfo(j));
            }
        }
        Collections.sort(periods, new RawPeriodInfo.IdComparator());
        return periods;
    }

    @Override
    public void loadCategory(int categoryType)
    {
        // Reads the user id again into a local that shadows the field; the relation lookup below
        // uses the field.
        long userId = userParams.getUserId();
        disposables.add(FamilyGuardDatabase.getInstance().getPeriodLimitCacheDao().
                observeCategories(userId, categoryType).
                subscribe(this::onCategoriesLoaded, ErrorConsumer.create()));
        RelationUser relationUser = FamilyGuardDatabase.getInstance().getRelationDao().findUser(this.userId);
        // The relation's type feeds three LiveData: status, type and loading. Loading is true when
        // RoleInfo.isChild accepts the type.
        int gender = relationUser.type;
        this.getStatusLive().postValue(gender);

        this.getLoading().postValue(RoleInfo.isChild(gender));
        this.getTypeLive().postValue(relationUser.type);
    }

    @Override
    public void deletePeriod(long id)
    {
        // Deletes the row, re-reads the current limit's periods for the list, and marks the
        // controller dirty so the next save raises the period version. periodLimitCache must
        // already be set by load.
        rawPeriodDao.deleteById(id);
        List<RawPeriodInfo> rawPeriodInfos = queryRawPeriods(periodLimitCache.getId());
        getPeriodList().postValue(rawPeriodInfos);
        dirty = true;
    }

    @Override
    public void save()
    {
        // Both rows are built before anything is written, so buildCategoryLimitCache reads the
        // stored version. The field takes the new period row only when one was built, so it always
        // holds the last saved version for the next comparison.
        CategoryLimitCache categoryLimitCache = buildCategoryLimitCache();
        PeriodLimitCache periodLimitCache = buildPeriodLimitCache();
        saveLimitsAsync(categoryLimitCache, periodLimitCache);
        if (periodLimitCache != null)
        {
            this.periodLimitCache = periodLimitCache;
        }

        // The snapshot is uploaded only after the local write has run.
        syncLimitsFromServer();

        // -1 is reported when loadCategory has not posted a status yet.
        int baseStatus = getStatusLive().getValue() == null ? -1 : getStatusLive().getValue();
        LimitStatsReporter.reportLimit(
                categoryLimitCache.isEnable(), categoryLimitCache.getWorkdayLimit(), categoryLimitCache.getOffDayLimit(),
                categoryLimitCache.getCategoryId(),
                categoryLimitCache.isNotifyOnly(),
                baseStatus
        );
    }

    @Override
    public void onCleared()
    {
        super.onCleared();
        // dispose ends the load and loadCategory subscriptions. Resetting dirty means period edits
        // are not carried past the controller's use.
        this.disposables.dispose();
        this.disposables.clear();
        dirty = false;
    }

    @Override
    public void load()
    {
        AppLog.log("CLRP", "queryLimit");
        long userId = userParams.getUserId();
        // 总量限制
        disposables.add(FamilyGuardDatabase.getInstance().getCategoryLimitDao().observeByIntervalCategoryAndUser(UsageInterval.DAY.ordinal(), getCategoryId(), userId)
                .subscribeOn(Schedulers.io())
                .subscribe(this::onCategoryLimitLoaded, ErrorConsumer.create()));

        // loadOrCreatePeriodLimit, applyPeriodLimit and publishRawPeriods run in that order on an
        // io thread, since the first two touch the database.
        disposables.add(Observable.fromCallable(this::loadOrCreatePeriodLimit)
                .map(this::applyPeriodLimit)
                .subscribeOn(Schedulers.io())
                .subscribe(this::publishRawPeriods, ErrorConsumer.create()));
    }

    @Override
    public boolean isSupported()
    {
        // Unsupported when no relation user is known; otherwise the relation's versionCode must
        // reach the fixed threshold.
        RelationUser relationUser = this.userParams.getRelationUser();
        if (relationUser == null)
        {
            return false;
        }
        return relationUser.versionCode >= 6006000;
    }

    @Override
    public void updatePeriod(RawPeriodInfo rawPeriodInfo)
    {
        // Updates the row when this user already has one with the info's id; otherwise inserts it
        // and copies the new id back into the info. Either way the list is re-read for the current
        // limit and the controller is marked dirty.
        long id = rawPeriodInfo.getId();
        RawPeriodCache queryResult = rawPeriodDao.queryByRelationAndId(id, userId);
        if (queryResult == null)
        {
            id = rawPeriodDao.insert(new RawPeriodCache(rawPeriodInfo, userId));
        }
        else
        {
            rawPeriodDao.update(new RawPeriodCache(rawPeriodInfo, userId));
        }
        rawPeriodInfo.setId(id);
        List<RawPeriodInfo> rawPeriodInfos = queryRawPeriods(periodLimitCache.getId());
        getPeriodList().postValue(queryRawPeriods(periodLimitCache.getId()));
        dirty = true;
    }

    @Override
    public String getHint()
    {
        // Returns null without a relation user; otherwise formats the hint string with the second
        // pronoun resource of the relation's role.
        RelationUser relationUser = userParams.getRelationUser();
        if (relationUser == null)
        {
            return null;
        }
        RoleInfo roleInfo = RoleInfo.forType(relationUser.type);
        Context context = AppContextHolder.getContext();
        return context.getString(R.string.us_salve_unlimitable_des, context.getString(roleInfo.pronounRes[1]));
    }

    @Override
    public void addPeriod(RawPeriodInfo rawPeriodInfo)
    {
        // The new row is linked to the current period limit. Its generated id is written back to
        // the info so later updatePeriod or deletePeriod calls find it.
        RawPeriodCache rawPeriodCache = new RawPeriodCache(rawPeriodInfo, userId);
        rawPeriodCache.setLimitCacheId(periodLimitCache.getId());
        rawPeriodInfo.setId(rawPeriodDao.insert(rawPeriodCache));
        getPeriodList().postValue(queryRawPeriods(periodLimitCache.getId()));
        dirty = true;
    }

    /**
     * Combines the package, category, period and raw period streams of this user and sends the
     * first combined snapshot to the server once. The result is ignored, and the returned handle
     * is not kept, which is why CheckResult is suppressed.
     */
    @SuppressLint("CheckResult")
    private void syncLimitsFromServer()
    {
        PackageLimitDao packageLimitDao = FamilyGuardDatabase.getInstance().getPackageLimitDao();
        CategoryLimitDao categoryLimitDao = FamilyGuardDatabase.getInstance().getCategoryLimitDao();
        // combineLatest emits only after each of the four streams has emitted, and take(1) keeps
        // one snapshot, so each save sends a single request even if the tables change later.
        Flowable.combineLatest(
                        packageLimitDao.observeByIntervalAndUser(UsageInterval.DAY.ordinal(), userId),
                        categoryLimitDao.observeByIntervalAndUser(UsageInterval.DAY.ordinal(), userId),
                        periodLimitDao.observeListByRelationId(userId).toFlowable(),
                        this.rawPeriodDao.observeByRelation(userId).toFlowable(),
                        this::buildLimitJson)
                .take(1)
                .flatMap(this::fetchRemoteLimit)
                .subscribeOn(Schedulers.io())
                .subscribe(result ->
                {
                }, ErrorConsumer.create());
    }

    private String buildLimitJson(List<PackageLimitCache> limitCacheList, List<CategoryLimitCache> categoryLimitCaches,
                                  List<PeriodLimitCache> periodLimitCaches, List<RawPeriodCache> rawPeriodCaches)
    {
        // Packs the four lists unchanged into a RawLimitInfoEntity, with the current time as
        // updateTime, and serializes it with fastjson.
        RawLimitInfoEntity rawLimitInfoEntity = new RawLimitInfoEntity();
        rawLimitInfoEntity.packageLimitList = limitCacheList;
        rawLimitInfoEntity.categoryLimitList = categoryLimitCaches;
        rawLimitInfoEntity.periodLimitList = periodLimitCaches;
        rawLimitInfoEntity.rawPeriodList = rawPeriodCaches;
        rawLimitInfoEntity.updateTime = System.currentTimeMillis();
        return JSON.toJSONString(rawLimitInfoEntity);
    }
}
