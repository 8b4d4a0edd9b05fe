package com.meizu.familyguard.push;

import com.alibaba.fastjson.JSON;
import com.meizu.digitalwellbeing.server.IDigitalWellbeingInterface;
import com.meizu.digitalwellbeing.server.data.CategoryUsingTimeStats;
import com.meizu.digitalwellbeing.server.data.DataToken;
import com.meizu.digitalwellbeing.server.data.PackageUsingTimeStats;
import com.meizu.digitalwellbeing.server.data.PickupTimesStats;
import com.meizu.digitalwellbeing.server.data.UsageInterval;
import com.meizu.digitalwellbeing.server.data.UsingTimeStats;
import com.meizu.digitalwellbeing.utils.PackageUtils;
import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.BatteryCache;
import com.meizu.familyguard.db.entity.CategoryUsingTimeStatsCache;
import com.meizu.familyguard.db.entity.DeviceRecord;
import com.meizu.familyguard.db.entity.PackageUsingTimeStatsCache;
import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.familyguard.db.entity.UsingTimeStatsCache;
import com.meizu.familyguard.db.entity.ValueTypePair;
import com.meizu.familyguard.net.entity.HealthDataEntity;
import com.meizu.familyguard.ui.usage.LimitSlaveClient;
import com.meizu.familyguard.utils.BatteryHelper;
import com.meizu.flyme.policy.sdk.AppContextHolder;
import com.meizu.flyme.policy.sdk.AppLog;
import com.meizu.flyme.policy.sdk.LimitApiService;
import com.meizu.flyme.policy.sdk.PushMessageHandler;

import java.util.List;

/**
 * The guardian's health request (132). On the guarded phone (a message without content): its
 * wellbeing service's usage of today and of the last 7 days, today's pickups, its battery and
 * launcher apps go back through the server. On the guardian's phone (the
 * answer as content): they replace the relation's caches that the health card and the family usage
 * screen read.
 */
public final class HealthPushHandler implements PushMessageHandler {
    public static final int TYPE_HEALTH = 132;
    private static final String TAG = "HealthPushHandler";

    @Override
    public void handlePush(int type, String message) {
        PushContentEntity entity = JSON.parseObject(message, PushContentEntity.class);
        RelationUser relation = findRelationUser(entity);
        if (relation == null) {
            return;
        }
        if (entity.content != null) {
            store(relation.id, JSON.parseObject(entity.content, HealthDataEntity.class));
            return;
        }
        try {
            LimitApiService.getInstance().reportHealthData(relation.id, read()).blockingFirst();
        } catch (Exception e) {
            AppLog.error(TAG, "report " + relation.id, e);
        }
    }

    /** What the service counts, with the calls the usage screen makes (DigitalWellbeingDataSource). */
    private static HealthDataEntity read() throws Exception {
        IDigitalWellbeingInterface service = LimitSlaveClient.getInstance().getService();
        HealthDataEntity data = new HealthDataEntity();
        for (UsageInterval interval : new UsageInterval[]{UsageInterval.DAY, UsageInterval.WEEK}) {
            DataToken token = service.queryUsageData(interval.ordinal(), true);
            if (token == null) {
                continue;
            }
            // Today comes by hour and the week by day; the apps and categories as one total each.
            addAll(data.usingTimeStats, service.getPhoneUsingTimeStats(interval.ordinal(), token));
            addAll(data.packageUsingTimeStats, service.getPackagesUsingTimeStats(interval.ordinal(), token));
            for (CategoryUsingTimeStats stats : service.getCategoryUsingTimeStats(interval.ordinal(), token)) {
                // Unknown (null) and unused categories are left out: the health card asks again
                // while its categories show no time.
                if (stats != null && stats.getUsingTime() > 0) {
                    data.categoryUsingTimeStats.add(stats);
                }
            }
            if (interval == UsageInterval.DAY) {
                PickupTimesStats[] pickups = service.getPickupTimesStats(interval.ordinal(), token);
                for (int i = 0; pickups != null && i < pickups.length; i++) {
                    data.pickupTimes += pickups[i].getPickupTimes();
                }
            }
        }
        data.apps = PackageUtils.getInstance(AppContextHolder.getContext()).getLauncherApps();
        data.battery = BatteryHelper.getInstance().getBatteryInfo();
        return data;
    }

    private static <T> void addAll(List<T> list, T[] stats) {
        for (int i = 0; stats != null && i < stats.length; i++) {
            list.add(stats[i]);
        }
    }

    private static void store(long relationId, HealthDataEntity data) {
        FamilyGuardDatabase db = FamilyGuardDatabase.getInstance();
        db.runInTransaction(() -> {
            db.getUsingTimeStatsDao().deleteByRelationId(relationId);
            for (UsingTimeStats stats : data.usingTimeStats) {
                db.getUsingTimeStatsDao().insert(new UsingTimeStatsCache(stats, relationId));
            }
            db.getPackageUsingTimeStatsDao().deleteByRelationId(relationId);
            for (PackageUsingTimeStats stats : data.packageUsingTimeStats) {
                db.getPackageUsingTimeStatsDao().insert(new PackageUsingTimeStatsCache(stats, relationId));
            }
            // Deletes the relation's category rows.
            db.getFamilyRecordDao().deleteByRelationId(relationId);
            for (CategoryUsingTimeStats stats : data.categoryUsingTimeStats) {
                db.getFamilyRecordDao().insertRecord(new CategoryUsingTimeStatsCache(stats, relationId));
            }
            db.getAppPackageDao().deleteByRelationId(relationId);
            for (PackageUtils.AppInfo app : data.apps) {
                DeviceRecord record = new DeviceRecord();
                record.time = relationId;
                record.name = app.packageName;
                record.phone = app.label;
                record.imei = app.iconUrl;
                record.imsi = app.iconUrlF8;
                db.getAppPackageDao().insert(record);
            }
            db.getPickupTimeCacheDao().insert(new ValueTypePair(data.pickupTimes, relationId));
            if (data.battery != null) {
                db.getBatteryInfoCacheDao().insert(new BatteryCache(data.battery, relationId));
            }
        });
    }
}
