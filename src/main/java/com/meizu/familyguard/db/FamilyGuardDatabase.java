package com.meizu.familyguard.db;

import com.meizu.familyguard.db.entity.PeriodLimitCacheDao;
import com.meizu.familyguard.db.entity.PackageCategoryCacheDao;
import com.meizu.familyguard.db.entity.RawPeriodDao;
import com.meizu.flyme.policy.sdk.BlackListUploadDao;
import com.meizu.flyme.policy.sdk.TimelineDao;
import com.meizu.flyme.policy.sdk.LocationDao;
import com.meizu.flyme.policy.sdk.BatteryInfoDao;
import com.meizu.flyme.policy.sdk.PushMessageDao;
import com.meizu.flyme.policy.sdk.ef;
import com.meizu.flyme.policy.sdk.AppPackageDaoInterface;
import com.meizu.flyme.policy.sdk.LocationConfigDaoInterface;
import com.meizu.flyme.policy.sdk.AppPackageDao;
import com.meizu.flyme.policy.sdk.PeriodLimitCacheDaoInterface;
import com.meizu.flyme.policy.sdk.PickupTimeCacheDao;
import com.meizu.flyme.policy.sdk.UsingTimeStatsDao;
import com.meizu.flyme.policy.sdk.CategoryDao;
import com.meizu.flyme.policy.sdk.LocationGeoFenceDao;
import com.meizu.flyme.policy.sdk.PackageUsingTimeStatsDao;
import com.meizu.flyme.policy.sdk.PackageDao;
import com.meizu.flyme.policy.sdk.PackageLimitCacheDao;
import com.meizu.flyme.policy.sdk.UsageDao;
import com.meizu.flyme.policy.sdk.CategoryLimitDao;
import com.meizu.flyme.policy.sdk.LocationGeoFenceNotifyDao;
import com.meizu.flyme.policy.sdk.FamilyRecordDao;
import com.meizu.flyme.policy.sdk.SummaryDao;
import com.meizu.flyme.policy.sdk.PackageLimitDao;
import com.meizu.flyme.policy.sdk.CategoryLimitCacheDao;
import com.meizu.flyme.policy.sdk.se;
import com.meizu.flyme.policy.sdk.te;
import com.meizu.flyme.policy.sdk.LocationGeoFenceStateDao;
import com.meizu.flyme.policy.sdk.UsingTimeStatsCacheDao;
import com.meizu.flyme.policy.sdk.LocationGeoFenceLastedStateDao;
import com.meizu.flyme.policy.sdk.PackageUsingTimeStatsCacheDao;
import com.meizu.flyme.policy.sdk.AppContextHolder;
import com.meizu.flyme.policy.sdk.TimelineUploadDao;
import com.meizu.flyme.policy.sdk.CategoryUsingTimeStatsCacheDao;
import com.meizu.flyme.policy.sdk.ze;
import com.meizu.flyme.policy.sdk.BlackListDao;
import com.meizu.flyme.policy.sdk.RelationDaoBase;

/**
 * 数据库类
 */
public abstract class FamilyGuardDatabase extends te {


    private static final ze migration1To2 = new ze(1, 2) {
        @Override
        public void a(ef database) {
            // Drop-then-create discards any existing LocationConfig rows. The id column is the
            // only key, so there is one row per id.
            database.o("DROP TABLE IF EXISTS `LocationConfig`");
            database.o("CREATE TABLE IF NOT EXISTS `LocationConfig` (`id` INTEGER NOT NULL, `lastLocationTime` INTEGER NOT NULL, `lastUpdateTime` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        }
    };

    private static final ze migration2To3 = new ze(2, 3) {
        @Override
        public void a(ef database) {
            // LocationGeoFence is recreated empty with an AUTOINCREMENT id. serverId is a separate
            // column and is not a key.
            database.o("DROP TABLE IF EXISTS `LocationGeoFence`");
            database.o("CREATE TABLE IF NOT EXISTS `LocationGeoFence` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `serverId` INTEGER NOT NULL, `relationId` INTEGER NOT NULL, `name` TEXT, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `radius` INTEGER NOT NULL, `address` TEXT, `enable` INTEGER NOT NULL, `serialNumber` INTEGER NOT NULL, `version` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, `file` TEXT)");
        }
    };


    private static final ze migration3To4 = new ze(3, 4) {
        @Override
        public void a(ef database) {
            // This step only adds TimelineUpload. It uses CREATE IF NOT EXISTS, so an existing
            // table of that name is kept as is.
            database.o("CREATE TABLE IF NOT EXISTS `TimelineUpload` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `relationId` INTEGER NOT NULL,  `type` INTEGER NOT NULL, `content` TEXT)");
        }
    };

    private static final ze migration4To5 = new ze(4, 5) {
        @Override
        public void a(ef database) {
            database.o("DROP TABLE IF EXISTS `Timeline`");
            database.o("CREATE TABLE IF NOT EXISTS `Timeline` (`id` INTEGER, `relationId` INTEGER NOT NULL, `triggerImsi` TEXT, `type` INTEGER NOT NULL, `content` TEXT, `createTime` INTEGER NOT NULL, `number` TEXT, PRIMARY KEY(`id`))");
            database.o("CREATE TABLE IF NOT EXISTS `TimelineConfig` (`id` INTEGER NOT NULL, `timeQueue` TEXT, `isEnd` INTEGER NOT NULL, PRIMARY KEY(`id`))");
            // The composite key allows one row per (relationId, phone), so the same phone cannot
            // be stored twice for one relation. BlackListUpload uses the same key.
            database.o("CREATE TABLE IF NOT EXISTS `BlackList` (`relationId` INTEGER NOT NULL, `phone` TEXT NOT NULL, PRIMARY KEY(`relationId`, `phone`))");
            database.o("CREATE TABLE IF NOT EXISTS `BlackListUpload` (`relationId` INTEGER NOT NULL, `phone` TEXT NOT NULL, `status` INTEGER NOT NULL, PRIMARY KEY(`relationId`, `phone`))");
        }
    };

    private static final ze migration5To6 = new ze(5, 6) {
        @Override
        public void a(ef database) {
            // These five cache tables are created only if absent and use an AUTOINCREMENT id.
            // Nothing in their schema stops duplicate rows for the same relation.
            database.o("CREATE TABLE IF NOT EXISTS `PackageLimitCache` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `packageLimitId` INTEGER NOT NULL, `packageName` TEXT, `workdayLimit` INTEGER NOT NULL, `offDayLimit` INTEGER NOT NULL, `notifyOnly` INTEGER NOT NULL, `state` INTEGER NOT NULL, `interval` INTEGER NOT NULL, `lastHandleTime` INTEGER NOT NULL, `relationId` INTEGER NOT NULL)");
            database.o("CREATE TABLE IF NOT EXISTS `CategoryLimitCache` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `categoryId` INTEGER NOT NULL, `workdayLimit` INTEGER NOT NULL, `offDayLimit` INTEGER NOT NULL, `notifyOnly` INTEGER NOT NULL, `state` INTEGER NOT NULL, `interval` INTEGER NOT NULL, `lastHandleTime` INTEGER NOT NULL, `categoryLimitId` INTEGER NOT NULL, `relationId` INTEGER NOT NULL)");
            database.o("CREATE TABLE IF NOT EXISTS `UsingTimeStatsCache` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `interval` INTEGER NOT NULL, `startTime` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, `usingTime` INTEGER NOT NULL, `relationId` INTEGER NOT NULL)");
            database.o("CREATE TABLE IF NOT EXISTS `PackageUsingTimeStatsCache` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `interval` INTEGER NOT NULL, `startTime` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, `usingTime` INTEGER NOT NULL, `packageName` TEXT, `relationId` INTEGER NOT NULL)");
            database.o("CREATE TABLE IF NOT EXISTS `CategoryUsingTimeStatsCache` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `interval` INTEGER NOT NULL, `startTime` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, `usingTime` INTEGER NOT NULL, `relationId` INTEGER NOT NULL, `categoryId` INTEGER NOT NULL)");
        }
    };

    private static final ze migration6To7 = new ze(6, 7) {
        @Override
        public void a(ef database) {
            database.o("CREATE TABLE IF NOT EXISTS `AppPackage` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `relationId` INTEGER NOT NULL, `packageName` TEXT)");
        }
    };

    private static final ze migration7To8 = new ze(7, 8) {
        @Override
        public void a(ef database) {
            database.o("DROP TABLE IF EXISTS `LocationGeoFenceState`");
            // LocationGeoFenceState is rebuilt, so any rows it held are discarded.
            database.o("CREATE TABLE IF NOT EXISTS `LocationGeoFenceState` (`id` INTEGER, `relationId` INTEGER NOT NULL, `state` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        }
    };

    private static final ze migration8To9 = new ze(8, 9) {
        @Override
        public void a(ef database) {
            // Both tables are keyed by relationId alone, allowing one battery row and one pickup
            // row per relation.
            database.o("CREATE TABLE IF NOT EXISTS `BatteryInfoCache` (`relationId` INTEGER NOT NULL, `capacity` INTEGER NOT NULL, `averageCurrent` INTEGER NOT NULL, `chargeCounter` INTEGER NOT NULL, `status` INTEGER NOT NULL, PRIMARY KEY(`relationId`))");
            database.o("CREATE TABLE IF NOT EXISTS `PickupTimeCache` (`relationId` INTEGER NOT NULL, `pickupTimes` INTEGER NOT NULL, PRIMARY KEY(`relationId`))");
        }
    };

    private static final ze migration9To10 = new ze(9, 10) {
        @Override
        public void a(ef database) {
            // Dropping and recreating Relation discards every stored relation row, not just the
            // changed columns.
            database.o("DROP TABLE IF EXISTS `Relation`");
            database.o("CREATE TABLE IF NOT EXISTS `Relation` (`id` INTEGER, `userId` INTEGER NOT NULL, `lmodify` INTEGER NOT NULL, `postTime` INTEGER NOT NULL, `imsi` TEXT, `imei` TEXT, `phone` TEXT, `status` INTEGER NOT NULL, `watchDays` INTEGER NOT NULL, `type` INTEGER NOT NULL, `mark` INTEGER NOT NULL, `sDeviceType` INTEGER NOT NULL, `isTrack` INTEGER NOT NULL, `hasLimitPermission` INTEGER NOT NULL, `masterRoleType` INTEGER, `masterRoleName` TEXT, `slaveRoleName` TEXT, PRIMARY KEY(`id`))");
        }
    };

    private static final ze migration10To11 = new ze(10, 11) {
        @Override
        public void a(ef database) {
            database.o("CREATE TABLE IF NOT EXISTS `TimelineState` (`id` INTEGER NOT NULL, `relationId` INTEGER NOT NULL, `isRead` INTEGER NOT NULL, `isIgnore` INTEGER NOT NULL, PRIMARY KEY(`id`))");
            // LocationGeoFenceNotify is keyed by relationId only, so each relation keeps at most
            // one notify row regardless of geoFenceServerId or eventId.
            database.o("CREATE TABLE IF NOT EXISTS `LocationGeoFenceNotify` (`relationId` INTEGER NOT NULL, `geoFenceServerId` INTEGER NOT NULL, `eventId` INTEGER NOT NULL, `type` INTEGER NOT NULL, `isIgnore` INTEGER NOT NULL, PRIMARY KEY(`relationId`))");
            // Timeline keeps its table but loses all rows here. TimelineConfig is then rebuilt
            // with the extra count columns, so its old rows are discarded too.
            database.o("DELETE FROM `Timeline`");
            database.o("DROP TABLE IF EXISTS `TimelineConfig`");
            database.o("CREATE TABLE IF NOT EXISTS `TimelineConfig` (`id` INTEGER NOT NULL, `timeQueue` TEXT, `isEnd` INTEGER NOT NULL, `count` INTEGER NOT NULL, `geoFenceCount` INTEGER NOT NULL, `riskCount` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        }
    };

    private static final ze migration11To12 = new ze(11, 12) {
        @Override
        public void a(ef database) {
            // This Relation definition no longer has hasLimitPermission. The next two statements
            // create Permission, which holds digitalHealthLimit as one row per relationId.
            database.o("DROP TABLE IF EXISTS `Relation`");
            database.o("CREATE TABLE IF NOT EXISTS `Relation` (`id` INTEGER, `userId` INTEGER NOT NULL, `lmodify` INTEGER NOT NULL, `postTime` INTEGER NOT NULL, `imsi` TEXT, `imei` TEXT, `phone` TEXT, `status` INTEGER NOT NULL, `watchDays` INTEGER NOT NULL, `type` INTEGER NOT NULL, `mark` INTEGER NOT NULL, `sDeviceType` INTEGER NOT NULL, `isTrack` INTEGER NOT NULL, `masterRoleType` INTEGER, `masterRoleName` TEXT, `slaveRoleName` TEXT, PRIMARY KEY(`id`))");
            database.o("DROP TABLE IF EXISTS `Permission`");
            database.o("CREATE TABLE IF NOT EXISTS `Permission` (`relationId` INTEGER NOT NULL, `digitalHealthLimit` INTEGER NOT NULL, PRIMARY KEY(`relationId`))");
        }
    };
    private static final ze migration12To13 = new ze(12, 13) {
        @Override
        public void a(ef database) {
            // SQLite only accepts a NOT NULL column in ALTER TABLE ADD if it has a non-null
            // default. Existing Relation rows get isDeleted = 0.
            database.o("ALTER TABLE `Relation` ADD `isDeleted` INTEGER NOT NULL DEFAULT 0");
        }
    };

    private static final ze migration13To14 = new ze(13, 14) {
        @Override
        public void a(ef database) {
            // Timeline is recreated with AUTOINCREMENT on id, so SQLite never reuses an id even
            // after deletes. All existing timeline rows are discarded.
            database.o("DROP TABLE IF EXISTS `Timeline`");
            database.o("CREATE TABLE IF NOT EXISTS `Timeline` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `relationId` INTEGER NOT NULL, `triggerImsi` TEXT, `type` INTEGER NOT NULL, `content` TEXT, `createTime` INTEGER NOT NULL, `number` TEXT)");
        }
    };


    private static final ze migration14To15 = new ze(14, 15) {
        @Override
        public void a(ef database) {
            // PackageCategoryCache has an AUTOINCREMENT id and no key on packageName or
            // relationId, so the schema allows repeated mappings.
            database.o("CREATE TABLE IF NOT EXISTS `PackageCategoryCache` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `packageName` TEXT, `categoryId` INTEGER NOT NULL, `relationId` INTEGER NOT NULL)");
        }
    };


    private static final ze migration15To16 = new ze(15, 16) {
        @Override
        public void a(ef database) {
            // SQLite reads the single-quoted name in DROP TABLE as the table identifier. Both
            // cache tables are rebuilt with the new enable column and their rows are lost.
            database.o("DROP TABLE IF EXISTS 'PackageLimitCache'");
            database.o("CREATE TABLE IF NOT EXISTS `PackageLimitCache` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `packageLimitId` INTEGER NOT NULL, `packageName` TEXT, `workdayLimit` INTEGER NOT NULL, `offDayLimit` INTEGER NOT NULL, `notifyOnly` INTEGER NOT NULL, `state` INTEGER NOT NULL, `enable` INTEGER NOT NULL, `interval` INTEGER NOT NULL, `lastHandleTime` INTEGER NOT NULL, `relationId` INTEGER NOT NULL)");
            database.o("DROP TABLE IF EXISTS 'CategoryLimitCache'");
            database.o("CREATE TABLE IF NOT EXISTS `CategoryLimitCache` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `categoryId` INTEGER NOT NULL, `workdayLimit` INTEGER NOT NULL, `offDayLimit` INTEGER NOT NULL, `enable` INTEGER NOT NULL, `notifyOnly` INTEGER NOT NULL, `state` INTEGER NOT NULL, `interval` INTEGER NOT NULL, `lastHandleTime` INTEGER NOT NULL, `categoryLimitId` INTEGER NOT NULL, `relationId` INTEGER NOT NULL)");
        }
    };

    private static final ze migration16To17 = new ze(16, 17) {
        @Override
        public void a(ef database) {
            // AppPackage is rebuilt rather than altered each time a column is added (label here,
            // iconUrl and iconUrlF8 later), so its rows are cleared at each of these steps.
            database.o("DROP TABLE IF EXISTS 'AppPackage'");
            database.o("CREATE TABLE IF NOT EXISTS `AppPackage` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `relationId` INTEGER NOT NULL, `packageName` TEXT, `label` TEXT)");
        }
    };

    private static final ze migration17To18 = new ze(17, 18) {
        @Override
        public void a(ef database) {
            database.o("DROP TABLE IF EXISTS 'AppPackage'");
            database.o("CREATE TABLE IF NOT EXISTS `AppPackage` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `relationId` INTEGER NOT NULL, `packageName` TEXT, `label` TEXT, `iconUrl` TEXT)");
        }
    };


    private static final ze migration18To19 = new ze(18, 19) {
        @Override
        public void a(ef database) {
            // Existing Permission rows get updateTime = 0. The NOT NULL column needs this default
            // for the ALTER to succeed.
            database.o("ALTER TABLE `Permission`ADD COLUMN `updateTime` INTEGER NOT NULL DEFAULT 0");
        }
    };


    private static final ze migration19To20 = new ze(19, 20) {
        @Override
        public void a(ef database) {
            database.o("DROP TABLE IF EXISTS 'PackageLimitCache'");
            database.o("DROP TABLE IF EXISTS 'CategoryLimitCache'");
            // The primary key moves from an id column to (packageName, relationId). This allows at
            // most one limit row per package per relation, and packageName becomes NOT NULL as
            // part of the key. All rows in both cache tables are dropped first.
            database.o("CREATE TABLE IF NOT EXISTS `PackageLimitCache` (`packageLimitId` INTEGER NOT NULL, `packageName` TEXT NOT NULL, `workdayLimit` INTEGER NOT NULL, `offDayLimit` INTEGER NOT NULL, `notifyOnly` INTEGER NOT NULL, `state` INTEGER NOT NULL, `enable` INTEGER NOT NULL, `interval` INTEGER NOT NULL, `lastHandleTime` INTEGER NOT NULL, `relationId` INTEGER NOT NULL, `version` INTEGER NOT NULL, PRIMARY KEY(`packageName`, `relationId`))");
            // Likewise, CategoryLimitCache holds at most one row per (categoryId, relationId), and
            // the old id column is gone.
            database.o("CREATE TABLE IF NOT EXISTS `CategoryLimitCache` (`categoryLimitId` INTEGER NOT NULL, `categoryId` INTEGER NOT NULL, `workdayLimit` INTEGER NOT NULL, `offDayLimit` INTEGER NOT NULL, `enable` INTEGER NOT NULL, `notifyOnly` INTEGER NOT NULL, `state` INTEGER NOT NULL, `interval` INTEGER NOT NULL, `lastHandleTime` INTEGER NOT NULL, `relationId` INTEGER NOT NULL, `version` INTEGER NOT NULL, PRIMARY KEY(`categoryId`, `relationId`))");

        }
    };

    private static final ze migration20To21 = new ze(20, 21) {
        @Override
        public void a(ef database) {
            // Existing rows get flymeVersion = 0. The same pattern adds appVersion and
            // lastAppVersion in the steps that follow.
            database.o("ALTER TABLE `Relation` ADD `flymeVersion` INTEGER NOT NULL DEFAULT 0");
        }
    };

    private static final ze migration21To22 = new ze(21, 22) {
        @Override
        public void a(ef database) {
            database.o("ALTER TABLE `Relation` ADD `appVersion` INTEGER NOT NULL DEFAULT 0");
        }
    };

    private static final ze migration22To23 = new ze(22, 23) {
        @Override
        public void a(ef database) {
            // imsi is the primary key and NOT NULL, so each IMSI maps to at most one phone. The
            // phone value may be null.
            database.o("CREATE TABLE IF NOT EXISTS `ImsiPhone` (`imsi` TEXT NOT NULL, `phone` TEXT, PRIMARY KEY(`imsi`))");
        }
    };

    private static final ze migration23To24 = new ze(23, 24) {
        @Override
        public void a(ef database) {
            // LocationGeoFenceLastedState is keyed by relationId, so it holds a single
            // latest-state row per relation.
            database.o("CREATE TABLE IF NOT EXISTS `LocationGeoFenceLastedState` (`relationId` INTEGER NOT NULL, `serverId` INTEGER NOT NULL, `state` INTEGER NOT NULL, `sync` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, PRIMARY KEY(`relationId`))");
        }
    };

    private static final ze migration24To25 = new ze(24, 25) {
        @Override
        public void a(ef database) {
            database.o("ALTER TABLE `Relation` ADD `lastAppVersion` INTEGER NOT NULL DEFAULT 0");
        }
    };

    private static final ze migration25To26 = new ze(25, 26) {
        @Override
        public void a(ef database) {
            database.o("DROP TABLE IF EXISTS 'AppPackage'");
            database.o("CREATE TABLE IF NOT EXISTS `AppPackage` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `relationId` INTEGER NOT NULL, `packageName` TEXT, `label` TEXT, `iconUrl` TEXT, `iconUrlF8` TEXT)");
        }
    };

    private static final ze migration26To27 = new ze(26, 27) {
        @Override
        public void a(ef database) {
            database.o("DROP TABLE IF EXISTS 'PeriodLimitCache'");
            // PeriodLimitCache and RawPeriodCache are both dropped if present and created empty.
            // Any earlier rows under these names do not survive.
            database.o("CREATE TABLE IF NOT EXISTS `PeriodLimitCache` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `periodLimitId` INTEGER NOT NULL, `type` INTEGER NOT NULL, `packageName` TEXT, `categoryId` INTEGER NOT NULL, `notifyOnly` INTEGER  NOT NULL, `enable` INTEGER  NOT NULL, `remoteVersion` INTEGER  NOT NULL, `relationId` INTEGER NOT NULL )");
            database.o("DROP TABLE IF EXISTS 'RawPeriodCache'");
            database.o("CREATE TABLE IF NOT EXISTS `RawPeriodCache` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `rawPeriodId` INTEGER NOT NULL, `weekDayType` INTEGER NOT NULL, `start` INTEGER NOT NULL, `end` INTEGER NOT NULL , `limitCacheId` INTEGER  NOT NULL, `remoteVersion` INTEGER  NOT NULL, `relationId` INTEGER NOT NULL )");
        }
    };


    /**
     * volatile is required by the double-checked locking in getInstance. Without it, a thread
     * could see a non-null reference before the other thread has finished building the object.
     */
    private static volatile FamilyGuardDatabase instance;


    /**
     * Builds the instance lazily on the first call. The outer null check lets later calls skip the
     * lock. The inner check stops two threads that both saw null from each building one.
     */
    public static FamilyGuardDatabase getInstance() {
        if (instance == null) {
            synchronized (FamilyGuardDatabase.class) {
                if (instance == null) {
                    // Every ze declared above is private and appears only in this chain, listed in
                    // ascending order from 1 to 27. A new step declared above but not appended
                    // here is never referenced.
                    FamilyGuardDatabase.instance = se.a(AppContextHolder.getContext(),
                            FamilyGuardDatabase.class, "mz_family_guard.db")
                            .a(migration1To2)
                            .a(migration2To3)
                            .a(migration3To4)
                            .a(migration4To5)
                            .a(migration5To6)
                            .a(migration6To7)
                            .a(migration7To8)
                            .a(migration8To9)
                            .a(migration9To10)
                            .a(migration10To11)
                            .a(migration11To12)
                            .a(migration12To13)
                            .a(migration13To14)
                            .a(migration14To15)
                            .a(migration15To16)
                            .a(migration16To17)
                            .a(migration17To18)
                            .a(migration18To19)
                            .a(migration19To20)
                            .a(migration20To21)
                            .a(migration21To22)
                            .a(migration22To23)
                            .a(migration23To24)
                            .a(migration24To25)
                            .a(migration25To26)
                            .a(migration26To27)
                            .b();

                }
            }

        }
        // After the first successful build, every call returns this same object.
        return FamilyGuardDatabase.instance;

    }

    public abstract LocationDao getLocationDao();

    public abstract LocationConfigDaoInterface getLocationConfigDao();

    public abstract LocationGeoFenceDao getLocationGeoFenceDao();

    public abstract LocationGeoFenceStateDao getLocationGeoFenceStateDao();

    public abstract LocationGeoFenceLastedStateDao getLocationGeoFenceLastedStateDao();

    public abstract PushMessageDao getPushMessageDao();

    public abstract TimelineDao getTimelineDao();

    public abstract RawPeriodDao getTimelineConfigDao();

    public abstract TimelineUploadDao getTimelineUploadDao();

    public abstract BlackListDao getBlackListDao();

    public abstract BlackListUploadDao getBlackListUploadDao();

    public abstract PackageDao getPackageDao();

    public abstract PeriodLimitCacheDaoInterface getPeriodLimitCacheDao();

    public abstract UsageDao getUsageDao();

    public abstract UsingTimeStatsDao getUsingTimeStatsDao();

    public abstract PackageUsingTimeStatsDao getPackageUsingTimeStatsDao();

    public abstract CategoryDao getCategoryDao();

    public abstract AppPackageDaoInterface getRelationConfigDao();

    public abstract BatteryInfoDao getBatteryInfoDao();

    public abstract PickupTimeCacheDao getPickupTimeCacheDao();

    public abstract PackageLimitCacheDao getPackageLimitCacheDao();

    public abstract CategoryLimitCacheDao getCategoryLimitCacheDao();

    public abstract UsingTimeStatsCacheDao getUsingTimeStatsCacheDao();

    public abstract PackageUsingTimeStatsCacheDao getPackageUsingTimeStatsCacheDao();

    public abstract CategoryUsingTimeStatsCacheDao getCategoryUsingTimeStatsCacheDao();

    public abstract AppPackageDao getAppPackageDao();

    public abstract RelationDaoBase getRelationDao();

    public abstract LocationGeoFenceNotifyDao getLocationGeoFenceNotifyDao();

    public abstract PackageCategoryCacheDao getPackageCategoryCacheDao();

    public abstract PeriodLimitCacheDao getPeriodCacheDao();


    public abstract PackageLimitDao getPackageLimitDao();


    public abstract FamilyRecordDao getTimelineUploadStateDao();

    public abstract CategoryLimitDao getCategoryLimitDao();

    public abstract SummaryDao getSummaryDao();
}
