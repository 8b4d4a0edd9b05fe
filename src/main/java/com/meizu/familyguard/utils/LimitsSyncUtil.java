/*
 * Keeps one relation's usage limits in step between the server, the local Room tables and the
 * wellbeing service. syncLimits runs the full path: pullLimitsAndMerge fetches the server copy,
 * merges it with the local rows, rewrites the tables and fills caller-owned lists with the merged
 * limits and the raw-period differences. dispatchLimits then sends those lists to the service
 * through LimitSlaveClient and, once every call has returned, records timeline rows and posts
 * notifications. applyLimitSwitch and syncLimitSwitch read the limit switch from the permission
 * table, fetching and caching it on a miss, and choose between dispatching, pulling and uploading.
 * uploadLimits sends the local tables back to the server.
 */
package com.meizu.familyguard.utils;

import android.annotation.SuppressLint;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.alibaba.fastjson.JSON;
import com.meizu.digitalwellbeing.server.IDigitalWellbeingInterface;
import com.meizu.digitalwellbeing.server.data.PeriodLimitInfo;
import com.meizu.digitalwellbeing.server.data.RawPeriodInfo;
import com.meizu.digitalwellbeing.server.data.UsageInterval;
import com.meizu.digitalwellbeing.utils.LogUtil;
import com.meizu.familyguard.admin.AdminController;
import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.CategoryLimitCache;
import com.meizu.familyguard.db.entity.PackageLimitCache;
import com.meizu.familyguard.db.entity.PeriodLimitCache;
import com.meizu.familyguard.db.entity.RawPeriodCache;
import com.meizu.familyguard.db.entity.RelationBase;
import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.familyguard.db.entity.TimedValue;
import com.meizu.familyguard.db.entity.RawPeriodDao;
import com.meizu.familyguard.db.entity.PeriodLimitCacheDao;
import com.meizu.digitalwellbeing.server.net.BaseEntity;
import com.meizu.familyguard.net.entity.RawLimitInfoEntity;
import com.meizu.familyguard.notify.NotifyHelper;
import com.meizu.familyguard.notify.NotifyStatusHelper;
import com.meizu.familyguard.push.PushContentEntity;
import com.meizu.familyguard.ui.RoleInfo;
import com.meizu.familyguard.ui.timeline.entity.LimitInfoEntity;
import com.meizu.familyguard.ui.timeline.entity.PeriodLimitInfoEntity;
import com.meizu.familyguard.ui.usage.LimitSlaveClient;
import com.meizu.flyme.policy.sdk.AppContextHolder;
import com.meizu.flyme.policy.sdk.AppLog;
import com.meizu.flyme.policy.sdk.CategoryLimitDao;
import io.reactivex.Observable;
import com.meizu.flyme.policy.sdk.ErrorConsumer;
import com.meizu.flyme.policy.sdk.LimitApiService;
import com.meizu.flyme.policy.sdk.PackageLimitDao;
import com.meizu.flyme.policy.sdk.TimelineDao;
import io.reactivex.schedulers.Schedulers;
import androidx.room.RoomDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LimitsSyncUtil {

    /**
     * Merges remote and local package limits keyed by package name; if either list is null the
     * other is returned as is, so both null gives null. Remote entries are loaded first, and the
     * first one per name beats later remote duplicates. A local entry then replaces it only when
     * its version is strictly higher, so equal versions keep the remote copy. Example: remote A v3
     * and local A v5 give local A; remote A v5 and local A v5 give remote A. The returned order
     * follows the HashMap, not either input.
     */
    private static List<PackageLimitCache> mergePackageLimits(List<PackageLimitCache> fromRemoteList, List<PackageLimitCache> fromLocalList) {
        if (fromRemoteList == null) {
            return fromLocalList;
        }
        if (fromLocalList == null) {
            return fromRemoteList;
        }
        Map<String, PackageLimitCache> map = new HashMap<>();
        for (PackageLimitCache info : fromRemoteList) {
            String packageName = info.getPackageName();
            if (!map.containsKey(packageName)) {
                map.put(packageName, info);
            }
        }
        for (PackageLimitCache info : fromLocalList) {
            String packageName = info.getPackageName();
            if (!map.containsKey(packageName)) {
                map.put(packageName, info);
            } else {
                PackageLimitCache obj = map.get(packageName);
                if (info.getVersion() > obj.getVersion()){
                    map.put(packageName, info);
                }
            }
        }
        return new ArrayList<>(map.values());
    }

    /**
     * Same rule as mergePackageLimits, keyed by category id: remote first, first duplicate kept,
     * and a local entry wins only with a strictly higher version.
     */
    private static List<CategoryLimitCache> mergeCategoryLimits(List<CategoryLimitCache> fromRemoteList, List<CategoryLimitCache> fromLocalList) {
        if (fromRemoteList == null) {
            return fromLocalList;
        }
        if (fromLocalList == null) {
            return fromRemoteList;
        }
        Map<Integer, CategoryLimitCache> map = new HashMap<>();
        for (CategoryLimitCache info : fromRemoteList) {
            int categoryId = info.getCategoryId();
            if (!map.containsKey(categoryId)) {
                map.put(categoryId, info);
            }
        }
        for (CategoryLimitCache info : fromLocalList) {
            int categoryId = info.getCategoryId();
            if (!map.containsKey(categoryId)) {
                map.put(categoryId, info);
            } else {
                CategoryLimitCache obj = map.get(categoryId);
                if (info.getVersion() > obj.getVersion()) {
                    map.put(categoryId, info);
                }
            }
        }
        return new ArrayList<>(map.values());
    }

    /**
     * Merges period limits in two maps so an app limit and a category limit never share a key:
     * type 0 entries are keyed by package name and every other type by category id. Unlike the
     * other merges, the winner is chosen by remote version, not version, and a null list returns
     * the other list as is. The result lists all app entries before all category entries.
     */
    private static List<PeriodLimitCache> mergePeriodLimits(List<PeriodLimitCache> fromRemoteList, List<PeriodLimitCache> fromLocalList) {
        if (fromRemoteList == null) {
            return fromLocalList;
        }
        if (fromLocalList == null) {
            return fromRemoteList;
        }
        ArrayMap<String, PeriodLimitCache> appPeriodLimitMap = new ArrayMap<>();
        ArrayMap<Long, PeriodLimitCache> categoryPeriodLimitMap = new ArrayMap<>();
        for (PeriodLimitCache info : fromRemoteList) {
            if (info.getType() == 0) {
                String packageName = info.getPackageName();
                if (!appPeriodLimitMap.containsKey(packageName)) {
                    appPeriodLimitMap.put(packageName, info);
                }
            } else {
                long categoryId = info.getCategoryId();
                if (!categoryPeriodLimitMap.containsKey(categoryId)) {
                    categoryPeriodLimitMap.put(categoryId, info);
                }
            }
        }
        for (PeriodLimitCache info : fromLocalList) {
            if (info.getType() == 0) {
                String packageName = info.getPackageName();
                if (!appPeriodLimitMap.containsKey(packageName)) {
                    appPeriodLimitMap.put(packageName, info);
                } else {
                    PeriodLimitCache obj = appPeriodLimitMap.get(packageName);
                    if (obj == null) {
                        continue;
                    }
                    // Before the winner is chosen, each side takes the other's period limit id
                    // when its own is zero or less, so the surviving entry carries a positive id
                    // if either had one. Example: remote id 0 with remote version 2, local id 7
                    // with remote version 1: the remote entry is given id 7 and stays, since 1 is
                    // not greater than 2. These setters change the caller's objects in place.
                    if (info.getPeriodLimitId() <= 0) {
                        info.setPeriodLimitId(obj.getPeriodLimitId());
                    }
                    if (obj.getPeriodLimitId() <= 0) {
                        obj.setPeriodLimitId(info.getPeriodLimitId());
                    }
                    if (info.getRemoteVersion() > obj.getRemoteVersion()) {
                        appPeriodLimitMap.put(packageName, info);
                    }
                }
            } else {
                long categoryId = info.getCategoryId();
                if (!categoryPeriodLimitMap.containsKey(categoryId)) {
                    categoryPeriodLimitMap.put(categoryId, info);
                } else {
                    PeriodLimitCache obj = categoryPeriodLimitMap.get(categoryId);
                    if (obj == null) {
                        continue;
                    }
                    // Same id exchange and remote-version rule as for app entries.
                    if (info.getPeriodLimitId() <= 0) {
                        info.setPeriodLimitId(obj.getPeriodLimitId());
                    }
                    if (obj.getPeriodLimitId() <= 0) {
                        obj.setPeriodLimitId(info.getPeriodLimitId());
                    }
                    if (info.getRemoteVersion() > obj.getRemoteVersion()) {
                        categoryPeriodLimitMap.put(categoryId, info);
                    }
                }
            }
        }
        List<PeriodLimitCache> mergedList = new ArrayList<>(appPeriodLimitMap.values());
        mergedList.addAll(categoryPeriodLimitMap.values());
        return mergedList;
    }

    /**
     * Merges raw periods keyed by getId() and reports the differences through three optional out
     * lists, each cleared before it is filled. The argument order is local first, remote second,
     * the reverse of the other merges. With no local rows, all remote rows count as added and the
     * remote list, or a new empty one, is returned. With no remote rows, every local row counts as
     * deleted and an empty list is returned, but only when a delete list is given; otherwise the
     * local rows are kept.
     */
    private static List<RawPeriodCache> mergeRawPeriods(List<RawPeriodCache> localRawPeriods, List<RawPeriodCache> remoteRawPeriods, List<RawPeriodCache> addedRawPeriods, List<RawPeriodCache> updatedRawPeriods, List<RawPeriodCache> deletedRawPeriods) {
        if (localRawPeriods == null || localRawPeriods.isEmpty()) {
            if (remoteRawPeriods == null) {
                remoteRawPeriods = new ArrayList<>();
            }
            if (addedRawPeriods != null) {
                addedRawPeriods.clear();
                addedRawPeriods.addAll(remoteRawPeriods);
            }
            return remoteRawPeriods;
        }
        if (remoteRawPeriods == null || remoteRawPeriods.isEmpty()) {
            if (deletedRawPeriods != null) {
                deletedRawPeriods.clear();
                deletedRawPeriods.addAll(localRawPeriods);
                return new ArrayList<>();
            }
            return localRawPeriods;
        }
        // mergedMap starts as the local rows; a remote row whose id is not yet there goes into the
        // result and, when given, the added list.
        Map<Long, RawPeriodCache> mergedMap = new ArrayMap<>();
        Map<Long, RawPeriodCache> remoteRawPeriodCache = new ArrayMap<>();
        for (RawPeriodCache rawPeriod : localRawPeriods) {
            mergedMap.put(rawPeriod.getId(), rawPeriod);
        }
        if (addedRawPeriods != null) {
            addedRawPeriods.clear();
        }
        for (RawPeriodCache rawPeriod : remoteRawPeriods) {
            remoteRawPeriodCache.put(rawPeriod.getId(), rawPeriod);
            if (!mergedMap.containsKey(rawPeriod.getId())) {
                mergedMap.put(rawPeriod.getId(), rawPeriod);
                if (addedRawPeriods != null) {
                    addedRawPeriods.add(rawPeriod);
                }
            }
        }

        if (deletedRawPeriods != null) {
            deletedRawPeriods.clear();
        }
        if (updatedRawPeriods != null) {
            updatedRawPeriods.clear();
        }
        // Local rows absent from the remote set leave the result only when a delete list is given;
        // otherwise they stay. A remote row with a strictly higher remote version replaces the
        // local one and takes over its raw period id, so the stored row keeps its local key.
        // Example: local id 4, remote version 1, raw period id 9 against remote id 4, remote
        // version 2: the remote row gets raw period id 9 and is listed as updated. An equal
        // version leaves the local row.
        for (RawPeriodCache rawPeriod : localRawPeriods) {
            long id = rawPeriod.getId();
            if (!remoteRawPeriodCache.containsKey(id)) {
                if (deletedRawPeriods != null) {
                    deletedRawPeriods.add(rawPeriod);
                    mergedMap.remove(rawPeriod.getId());
                }
            } else {
                RawPeriodCache remoteRawPeriod = remoteRawPeriodCache.get(id);
                if (remoteRawPeriod.getRemoteVersion() > rawPeriod.getRemoteVersion()) {
                    remoteRawPeriod.setRawPeriodId(rawPeriod.getRawPeriodId());
                    mergedMap.put(id, remoteRawPeriod);
                    if (updatedRawPeriods != null) {
                        updatedRawPeriods.add(remoteRawPeriod);
                    }
                }
            }
        }
        return new ArrayList<>(mergedMap.values());
    }

    /**
     * Pushes the merged lists to the wellbeing service and only then records timeline rows and
     * posts notifications. Each sync call receives whether the relation user's role is a child,
     * false when no such user is stored. RemoteException and InterruptedException are not caught
     * here, so a failing call ends the dispatch before any notification is sent.
     */
    private static void dispatchLimits(long updateTime, List<PackageLimitCache> packageLimitCacheList, List<CategoryLimitCache> categoryLimitCacheList, List<PeriodLimitCache> periodLimitCacheList,
                                       List<RawPeriodCache> addRawPeriodCacheList, List<RawPeriodCache> updateRawPeriodCacheList, List<RawPeriodCache> deleteRawPeriodCacheList, long relation, boolean needNotify) throws RemoteException, InterruptedException {
        AppLog.debug("LimitsSyncUtil", "dispatchLimits updateTime = " + updateTime + " packageLimitCacheList = " + LogUtil.toLogString(packageLimitCacheList) +
                " categoryLimitCacheList = " + LogUtil.toLogString(categoryLimitCacheList) + " periodLimitCacheList = " + LogUtil.toLogString(periodLimitCacheList) +
                " newRawPeriodList = " + LogUtil.toLogString(addRawPeriodCacheList) + " updateRawPeriodList = " + LogUtil.toLogString(updateRawPeriodCacheList) +
                " deleteRawPeriodList = " + LogUtil.toLogString(deleteRawPeriodCacheList));

        LimitSlaveClient client = LimitSlaveClient.getInstance();

        IDigitalWellbeingInterface service = client.getService();

        RelationUser currUser = FamilyGuardDatabase.getInstance().getRelationDao().getRelationUser(relation);
        boolean relationIsChild = (currUser != null && RoleInfo.isChild(currUser.role));

        // 先不发送提醒，等参数设置好成功后再发送提醒
        List<CategoryLimitCache> syncResultCategoryList = client.syncCategoryLimits(service, categoryLimitCacheList, relation, relationIsChild);
        List<PackageLimitCache> syncResultPackageList = client.syncPackageLimits(service, packageLimitCacheList, relation, relationIsChild);
        List<PeriodLimitCache> syncResultPeriodLimitCacheList = client.syncPeriodLimits(service, periodLimitCacheList, relation, relationIsChild, true);

        // Period limits are keyed by period limit id so the refreshed copy of a limit overwrites
        // the one from the first sync, leaving one entry per id for the notifications.
        final ArrayMap<Long, PeriodLimitCache> periodCacheMap = new ArrayMap<>();
        for (PeriodLimitCache periodLimitCache : syncResultPeriodLimitCacheList) {
            periodCacheMap.put(periodLimitCache.getPeriodLimitId(), periodLimitCache);
        }

        // Raw periods are sent between the first period-limit sync and the refresh; the refresh
        // runs on the same input list, and its results take precedence in periodCacheMap.
        client.syncRawPeriods(service, addRawPeriodCacheList, updateRawPeriodCacheList, deleteRawPeriodCacheList, relation, relationIsChild);

        List<PeriodLimitCache> periodLimitCacheList2 = client.refreshPeriodLimits(service, periodLimitCacheList, relation, relationIsChild);
        for (PeriodLimitCache periodLimitCache : periodLimitCacheList2) {
            periodCacheMap.put(periodLimitCache.getPeriodLimitId(), periodLimitCache);
        }

        syncResultPeriodLimitCacheList = new ArrayList<>(periodCacheMap.values());

        // 全部设置成功后才发送提醒
        if (needNotify) {
            // The category and package results are checked for null and skipped when absent; the
            // period list was rebuilt from the map just above and is never null here.
            if (syncResultCategoryList != null) {
                for (CategoryLimitCache categoryLimitCache : syncResultCategoryList) {
                    sendCategoryLimitNotification(relation, updateTime, categoryLimitCache);
                }
            }
            if (syncResultPackageList != null) {
                for (PackageLimitCache packageLimitCache : syncResultPackageList) {
                    sendCategoryLimitNotification(relation, updateTime, packageLimitCache);
                }
            }
            for (PeriodLimitCache periodLimitCache : syncResultPeriodLimitCacheList) {
                // 重新查询设置成功后的原始时段
                notifyPeriodLimitChanged(relation, updateTime, new PeriodLimitInfo(periodLimitCache), Arrays.asList(service.getRawPeriod(periodLimitCache.getPeriodLimitId())));
            }
        }
    }

    /**
     * Records one limit change on the timeline and posts a notification for it; the type parameter
     * lets category and package caches share the method. The LimitInfoEntity is stored as JSON in
     * a RelationBase row with role 112 and the sync update time. The row is inserted first to get
     * its id, and that id is then tied to the returned notification id through NotifyStatusHelper.
     * The relation user may be null when none is stored and is passed on as is.
     */
    private static <LimitCache> void sendCategoryLimitNotification(long relation, long updateTime, LimitCache limitCache) {
        LimitInfoEntity limitInfoEntity = new LimitInfoEntity<>(limitCache);
        TimelineDao dao = FamilyGuardDatabase.getInstance().getTimelineDao();
        RelationUser currUser = FamilyGuardDatabase.getInstance().getRelationDao().getRelationUser(relation);
        RelationBase currRelation = new RelationBase();
        currRelation.imsi = "";
        currRelation.role = 112;
        currRelation.imei = JSON.toJSONString(limitInfoEntity);
        currRelation.lastModify = updateTime;
        currRelation.userId = relation;
        currRelation.id = dao.insert(currRelation);
        int notifyId = NotifyHelper.notifyAppLimitReached(AppContextHolder.getContext(), currUser, currRelation, limitInfoEntity);
        NotifyStatusHelper.putNotifyId(currRelation.id, notifyId);
    }

    /**
     * Same pattern as sendCategoryLimitNotification for a period limit: the PeriodLimitInfoEntity,
     * built from the limit and its raw periods, is stored as JSON in a role 116 row, the insert
     * supplies the row id, and the notification id is stored against it.
     */
    private static void notifyPeriodLimitChanged(long relation, long updateTime, PeriodLimitInfo periodLimitCache, List<RawPeriodInfo> rawPeriodInfoList) {
        AppLog.debug("LimitsSyncUtil", "notifyPeriodLimitChanged relationId = " + relation + " createTime = "
                + updateTime + " periodLimitCache = " + periodLimitCache + " rawPeriodInfoList = " + LogUtil.toLogString(rawPeriodInfoList));
        PeriodLimitInfoEntity periodLimitInfoEntity = new PeriodLimitInfoEntity(periodLimitCache, rawPeriodInfoList);
        TimelineDao dao = FamilyGuardDatabase.getInstance().getTimelineDao();
        RelationUser currUser = FamilyGuardDatabase.getInstance().getRelationDao().getRelationUser(relation);
        RelationBase currRelation = new RelationBase();
        currRelation.imsi = "";
        currRelation.role = 116;
        currRelation.imei = JSON.toJSONString(periodLimitInfoEntity);
        currRelation.lastModify = updateTime;
        currRelation.userId = relation;
        currRelation.id = dao.insert(currRelation);
        int notifyId = NotifyHelper.notifyPeriodLimitReached(AppContextHolder.getContext(), currUser, currRelation, periodLimitInfoEntity);
        NotifyStatusHelper.putNotifyId(currRelation.id, notifyId);
    }

    /**
     * Pulls and merges without asking for the differences: every out list is null, so the merge
     * results only reach the database.
     */
    public static BaseEntity<PushContentEntity> pullLimits(long relation) {
        return pullLimitsAndMerge(relation, null, null, null,  null, null, null);
    }

    /**
     * Fetches the relation's limits, blocking the calling thread, and merges them with the local
     * tables. Any exception from the fetch gives a null return with nothing changed. The tables
     * are rewritten only when the response has a value whose content parses into a
     * RawLimitInfoEntity; otherwise the entity is returned untouched. Each non-null out list is
     * cleared and refilled, so callers pass empty lists to collect results and null to skip them.
     */
    public static BaseEntity<PushContentEntity> pullLimitsAndMerge(long relation, List<PackageLimitCache> packageLimitCacheList, List<CategoryLimitCache> categoryLimitCacheList,
                                                                   List<PeriodLimitCache> periodLimitCacheList,
                                                                   List<RawPeriodCache> addRawPeriodCacheList, List<RawPeriodCache> updateRawPeriodCacheList, List<RawPeriodCache> deleteRawPeriodCacheList) {
        PackageLimitDao packageDao = FamilyGuardDatabase.getInstance().getPackageLimitDao();
        CategoryLimitDao categoryLimitDao = FamilyGuardDatabase.getInstance().getCategoryLimitDao();
        PeriodLimitCacheDao periodLimitDao = FamilyGuardDatabase.getInstance().getPeriodLimitCacheDao();
        RawPeriodDao rawPeriodDao = FamilyGuardDatabase.getInstance().getRawPeriodDao();
        BaseEntity<PushContentEntity> baseEntity;
        try {
            // blockingFirst with a default returns the new empty BaseEntity when the stream
            // completes without an item.
            baseEntity = LimitApiService.getInstance().fetchLimits(relation).blockingFirst(new BaseEntity<PushContentEntity>());
        } catch (Exception e) {
            baseEntity = null;
            return baseEntity;
        }
        PushContentEntity value = baseEntity.value;
        if (value != null) {
            RawLimitInfoEntity rawLimitInfoEntity = JSON.parseObject(value.content, RawLimitInfoEntity.class);
            if (rawLimitInfoEntity != null) {
                UsageInterval interval = UsageInterval.DAY;
                // Only day-interval package and category limits are read for the merge; period
                // limits and raw periods are read for the whole relation.
                List<PackageLimitCache> fromLocalPackageLimitCacheList = packageDao.getLimits(interval.ordinal(), relation);
                List<CategoryLimitCache> fromLocalCatergoryLimitCacheList = categoryLimitDao.getLimits(interval.ordinal(), relation);
                List<PeriodLimitCache> fromLocalPeriodLimitList = periodLimitDao.getPeriodLimits(relation);
                List<RawPeriodCache> fromLocalRawPeriodList = rawPeriodDao.getRawPeriods(relation);
                List<PackageLimitCache> mergedPackageLimitCacheList = mergePackageLimits(rawLimitInfoEntity.packageLimitList, fromLocalPackageLimitCacheList);
                List<CategoryLimitCache> mergedCategoryListCacheList = mergeCategoryLimits(rawLimitInfoEntity.categoryLimitList, fromLocalCatergoryLimitCacheList);
                List<PeriodLimitCache> mergedPeriodLimitCacheList = mergePeriodLimits(rawLimitInfoEntity.periodLimitList, fromLocalPeriodLimitList);

                if (packageLimitCacheList != null) {
                    packageLimitCacheList.clear();
                    packageLimitCacheList.addAll(mergedPackageLimitCacheList);
                }
                if (categoryLimitCacheList != null) {
                    categoryLimitCacheList.clear();
                    categoryLimitCacheList.addAll(mergedCategoryListCacheList);
                }
                if (periodLimitCacheList != null) {
                    periodLimitCacheList.clear();
                    periodLimitCacheList.addAll(mergedPeriodLimitCacheList);
                }

                // The raw-period merge also fills the added, updated and deleted lists that
                // dispatchLimits later sends to the service.
                List<RawPeriodCache> mergedRawPeriodCacheList = mergeRawPeriods(fromLocalRawPeriodList, rawLimitInfoEntity.rawPeriodList, addRawPeriodCacheList, updateRawPeriodCacheList, deleteRawPeriodCacheList);

                AppLog.debug("LimitsSyncUtil", "pull mergedPackageLimitCacheList = " + LogUtil.toLogString(mergedPackageLimitCacheList) + " mergedCategoryListCacheList = " + LogUtil.toLogString(mergedCategoryListCacheList)
                        + " mergedPeriodLimitCacheList = " + LogUtil.toLogString(periodLimitCacheList) + " mergedRawPeriodCacheList = " + LogUtil.toLogString(mergedRawPeriodCacheList));

                RoomDatabase database = FamilyGuardDatabase.getInstance();
                // Replace the stored limits of this relation with the merged ones in one transaction
                database.runInTransaction(() -> {
                    // Deletes run before inserts so rows missing from the merged lists are gone
                    // afterwards; if any insert throws, Room rolls the deletes back as well.
                    packageDao.deleteByRelation(relation);
                    categoryLimitDao.deleteByRelation(relation);
                    periodLimitDao.deleteByRelation(relation);
                    rawPeriodDao.deleteByRelation(relation);
                    packageDao.insertAll(mergedPackageLimitCacheList);
                    categoryLimitDao.insertAll(mergedCategoryListCacheList);
                    periodLimitDao.insertAll(mergedPeriodLimitCacheList);
                    rawPeriodDao.insertAll(mergedRawPeriodCacheList);
                });
            }
        }
        // The entity is returned even when no merge took place, so callers can read its content
        // themselves.
        return baseEntity;
    }

    /**
     * Runs a full pull, merge and dispatch for one relation with notifications on. Being static
     * synchronized, calls for any relation run one at a time on the class lock. Fresh lists
     * collect the merge results; if the pull failed or had no value they stay empty and
     * dispatchLimits still runs with them. Remote and interrupt errors are printed and swallowed.
     */
    @SuppressLint("CheckResult")
    public static synchronized void syncLimits(long relation) {
        List<PackageLimitCache> updatePackageLimitCacheList = new ArrayList<>();
        List<CategoryLimitCache> updateCategoryLimitCacheList = new ArrayList<>();
        List<PeriodLimitCache> updatePeriodLimitCacheList = new ArrayList<>();
        List<RawPeriodCache> addRawPeriodCacheList = new ArrayList<>();
        List<RawPeriodCache> updateRawPeriodCacheList = new ArrayList<>();
        List<RawPeriodCache> deleteRawPeriodCacheList = new ArrayList<>();

        BaseEntity<PushContentEntity> baseEntity = pullLimitsAndMerge(relation, updatePackageLimitCacheList, updateCategoryLimitCacheList, updatePeriodLimitCacheList, addRawPeriodCacheList, updateRawPeriodCacheList, deleteRawPeriodCacheList);

        // updateTime stays 0 when there is no content; otherwise the content is parsed a second
        // time just to read its update time, which stamps the timeline rows.
        long updateTime = 0;
        if (baseEntity != null && baseEntity.value != null && !TextUtils.isEmpty(baseEntity.value.content)) {
            RawLimitInfoEntity data = JSON.parseObject(baseEntity.value.content, RawLimitInfoEntity.class);
            updateTime = data.updateTime;
        }

        try {
            dispatchLimits(updateTime, updatePackageLimitCacheList, updateCategoryLimitCacheList, updatePeriodLimitCacheList, addRawPeriodCacheList, updateRawPeriodCacheList, deleteRawPeriodCacheList, relation, true);
        } catch (RemoteException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides whether this device enforces limits for the relation. A cached switch with kind 1
     * sets the relation as admin, activates AdminController and runs syncLimits; any other kind
     * sets the admin to -1 and deactivates. On a cache hit the flatMap returns empty, so the
     * subscriber never runs and the cache is not rewritten. On a miss the switch is fetched, and
     * the subscriber applies the same rule to its value and stores it. All of this runs on the io
     * scheduler, with errors sent to ErrorConsumer.
     */
    @SuppressLint("CheckResult")
    public static void applyLimitSwitch(final long relation) {
        Observable.just(relation)
                .flatMap(aLong -> {
                    TimedValue obj = FamilyGuardDatabase.getInstance().getPermissionDao().get(aLong);
                    if (obj == null) {
                        return LimitApiService.getInstance().fetchLimitSwitch(aLong);
                    }
                    if (obj.kind == 1) {
                        LimitSlaveClient.getInstance().setAdmin(relation);
                        AdminController.getInstance().setIsActive(true);
                        syncLimits(relation);
                    } else {
                        LimitSlaveClient.getInstance().setAdmin(-1L);
                        AdminController.getInstance().setIsActive(false);
                    }
                    return Observable.empty();
                })
                .subscribeOn(Schedulers.io())
                .subscribe(baseEntity -> {
                    if (baseEntity.value == 1) {
                        LimitSlaveClient.getInstance().setAdmin(relation);
                        AdminController.getInstance().setIsActive(true);
                        syncLimits(relation);
                    } else {
                        LimitSlaveClient.getInstance().setAdmin(-1);
                        AdminController.getInstance().setIsActive(false);
                    }
                    FamilyGuardDatabase.getInstance().getPermissionDao().insertOrUpdate(new TimedValue(relation, baseEntity.value));
                }, ErrorConsumer.create());
    }

    /**
     * Sends the relation's local limits to the server as one JSON RawLimitInfoEntity: day-interval
     * package and category limits plus all period limits and raw periods, stamped with the current
     * time. The blockingGet calls wait for the queries, so this blocks the calling thread.
     */
    public static void uploadLimits(long relation) {
        RawLimitInfoEntity rawLimitInfoEntity = new RawLimitInfoEntity();
        UsageInterval interval = UsageInterval.DAY;

        rawLimitInfoEntity.packageLimitList = FamilyGuardDatabase.getInstance().getPackageLimitDao().queryLimits(interval.ordinal(), relation).blockingGet();
        rawLimitInfoEntity.categoryLimitList = FamilyGuardDatabase.getInstance().getCategoryLimitDao().queryLimits(interval.ordinal(), relation).blockingGet();
        rawLimitInfoEntity.periodLimitList = FamilyGuardDatabase.getInstance().getPeriodLimitCacheDao().getPeriodLimits(relation);
        rawLimitInfoEntity.rawPeriodList = FamilyGuardDatabase.getInstance().getRawPeriodDao().getRawPeriods(relation);

        rawLimitInfoEntity.updateTime = System.currentTimeMillis();
        LimitApiService.getInstance().uploadLimits(relation, JSON.toJSONString(rawLimitInfoEntity));
    }

    /**
     * Like applyLimitSwitch, but a switch value of 1 pulls the server copy into the local tables
     * and uploads the result instead of dispatching to the service. A cache hit never touches the
     * admin setting, while the fetched path sets the admin to -1 whatever the value, then stores
     * the value in the permission table.
     */
    @SuppressLint("CheckResult")
    public static void syncLimitSwitch(final long relation) {
        Observable.just(relation)
                .flatMap(aLong -> {
                    TimedValue obj = FamilyGuardDatabase.getInstance().getPermissionDao().get(aLong);
                    if (obj == null) {
                        return LimitApiService.getInstance().fetchLimitSwitch(aLong);
                    }
                    if (obj.kind == 1) {
                        pullLimits(relation);
                        uploadLimits(relation);
                    }
                    return Observable.empty();
                })
                .subscribeOn(Schedulers.io())
                .subscribe(baseEntity -> {
                    LimitSlaveClient.getInstance().setAdmin(-1);
                    if (baseEntity.value == 1) {
                        pullLimits(relation);
                        uploadLimits(relation);
                    }
                    FamilyGuardDatabase.getInstance().getPermissionDao().insertOrUpdate(new TimedValue(relation, baseEntity.value));
                }, ErrorConsumer.create());
    }
}
