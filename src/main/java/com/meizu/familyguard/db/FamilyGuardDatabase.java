/*
 * Defines the app's Room database stored in mz_family_guard.db, together with the migration steps
 * that carry an existing file from schema version 1 up to 27. getInstance builds one process-wide
 * instance under a class lock and registers every step, so Room can chain the steps between the
 * stored version and the declared one and run them in ascending order. Many steps drop and
 * recreate a table, which discards its rows, while others only add a table or a defaulted column
 * and keep the data. Callers reach the tables through the abstract DAO accessors, which Room
 * implements, and through festivalDao, a lazily created wrapper built on the same instance.
 */
package com.meizu.familyguard.db;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.meizu.familyguard.db.entity.PeriodLimitCacheDao;
import com.meizu.familyguard.db.entity.RawPeriodDao;
import com.meizu.flyme.policy.sdk.AccountDao;
import com.meizu.flyme.policy.sdk.LocationGeoFenceNotifyDao;
import com.meizu.flyme.policy.sdk.AppPackageDaoInterface;
import com.meizu.flyme.policy.sdk.BatteryInfoCacheDao;
import com.meizu.flyme.policy.sdk.FamilyRecordDao;
import com.meizu.flyme.policy.sdk.PackageUsingTimeStatsDao;
import com.meizu.flyme.policy.sdk.PickupTimeCacheDao;
import com.meizu.flyme.policy.sdk.UsingTimeStatsDao;
import com.meizu.flyme.policy.sdk.AppContextHolder;
import com.meizu.flyme.policy.sdk.BlackListDao;
import com.meizu.flyme.policy.sdk.BlackListUploadDao;
import com.meizu.flyme.policy.sdk.CategoryLimitCacheDao;
import com.meizu.flyme.policy.sdk.CategoryLimitDao;
import com.meizu.flyme.policy.sdk.ConfigDao;
import com.meizu.flyme.policy.sdk.FestivalDao;
import com.meizu.flyme.policy.sdk.FestivalEventDao;
import com.meizu.flyme.policy.sdk.ImsiPhoneDao;
import com.meizu.flyme.policy.sdk.LocationContentDao;
import com.meizu.flyme.policy.sdk.LocationGeoFenceDao;
import com.meizu.flyme.policy.sdk.LocationGeoFenceLastedStateDao;
import com.meizu.flyme.policy.sdk.LocationGeoFenceStateDao;
import com.meizu.flyme.policy.sdk.PackageLimitDao;
import com.meizu.flyme.policy.sdk.PackageUsingTimeStatsCacheDao;
import com.meizu.flyme.policy.sdk.PermissionDao;
import com.meizu.flyme.policy.sdk.RelationDao;
import com.meizu.flyme.policy.sdk.TimelineConfigDao;
import com.meizu.flyme.policy.sdk.TimelineDao;
import com.meizu.flyme.policy.sdk.TimelineStateDao;
import com.meizu.flyme.policy.sdk.TimelineUploadDao;
import com.meizu.flyme.policy.sdk.UserDao;
import com.meizu.flyme.policy.sdk.UsingTimeStatsCacheDao;

/**
 * 数据库类
 */
public abstract class FamilyGuardDatabase extends RoomDatabase {


    /**
     * Version 1 to 2: LocationConfig is dropped before it is created, so CREATE IF NOT EXISTS
     * always builds this layout instead of keeping a table already present under that name, and
     * any stored rows are lost.
     */
    private static final Migration migration1To2 = new Migration(1, 2) {
        // Room calls migrate with the open database while upgrading, and the chained steps run in
        // ascending order, so each step can rely on the tables left by the steps before it; an SQL
        // error thrown here aborts the upgrade.
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("DROP TABLE IF EXISTS `LocationConfig`");
            database.execSQL("CREATE TABLE IF NOT EXISTS `LocationConfig` (`id` INTEGER NOT NULL, `lastLocationTime` INTEGER NOT NULL, `lastUpdateTime` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        }
    };

    /**
     * Version 2 to 3 rebuilds LocationGeoFence from scratch, so every stored fence is discarded.
     */
    private static final Migration migration2To3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("DROP TABLE IF EXISTS `LocationGeoFence`");
            // id is INTEGER PRIMARY KEY AUTOINCREMENT, so it aliases the rowid: an insert with a
            // null id gets the next value, and AUTOINCREMENT keeps deleted ids from being handed
            // out again.
            database.execSQL("CREATE TABLE IF NOT EXISTS `LocationGeoFence` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `serverId` INTEGER NOT NULL, `relationId` INTEGER NOT NULL, `name` TEXT, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `radius` INTEGER NOT NULL, `address` TEXT, `enable` INTEGER NOT NULL, `serialNumber` INTEGER NOT NULL, `version` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, `file` TEXT)");
        }
    };


    private static final Migration migration3To4 = new Migration(3, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // No DROP precedes this CREATE IF NOT EXISTS, so a TimelineUpload table that already
            // exists is kept unchanged, rows included.
            database.execSQL("CREATE TABLE IF NOT EXISTS `TimelineUpload` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `relationId` INTEGER NOT NULL,  `type` INTEGER NOT NULL, `content` TEXT)");
        }
    };

    private static final Migration migration4To5 = new Migration(4, 5) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Timeline is dropped first, so all stored timeline rows are lost on this step.
            database.execSQL("DROP TABLE IF EXISTS `Timeline`");
            // PRIMARY KEY(`id`) on a single INTEGER column still aliases the rowid, but without
            // AUTOINCREMENT the id of the highest deleted row can be reused.
            database.execSQL("CREATE TABLE IF NOT EXISTS `Timeline` (`id` INTEGER, `relationId` INTEGER NOT NULL, `triggerImsi` TEXT, `type` INTEGER NOT NULL, `content` TEXT, `createTime` INTEGER NOT NULL, `number` TEXT, PRIMARY KEY(`id`))");
            database.execSQL("CREATE TABLE IF NOT EXISTS `TimelineConfig` (`id` INTEGER NOT NULL, `timeQueue` TEXT, `isEnd` INTEGER NOT NULL, PRIMARY KEY(`id`))");
            // The composite key allows each phone once per relation; inserting the same
            // (relationId, phone) pair again conflicts unless the DAO chooses a conflict strategy.
            database.execSQL("CREATE TABLE IF NOT EXISTS `BlackList` (`relationId` INTEGER NOT NULL, `phone` TEXT NOT NULL, PRIMARY KEY(`relationId`, `phone`))");
            // Same key as BlackList, with a status column kept for each pending (relationId,
            // phone) pair.
            database.execSQL("CREATE TABLE IF NOT EXISTS `BlackListUpload` (`relationId` INTEGER NOT NULL, `phone` TEXT NOT NULL, `status` INTEGER NOT NULL, PRIMARY KEY(`relationId`, `phone`))");
        }
    };

    /**
     * Version 5 to 6 only adds five cache tables and touches no existing data.
     */
    private static final Migration migration5To6 = new Migration(5, 6) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Here each row gets its own autoincrement id, so several rows may carry the same
            // packageName for one relation; the step from 19 to 20 replaces this layout with a
            // composite key.
            database.execSQL("CREATE TABLE IF NOT EXISTS `PackageLimitCache` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `packageLimitId` INTEGER NOT NULL, `packageName` TEXT, `workdayLimit` INTEGER NOT NULL, `offDayLimit` INTEGER NOT NULL, `notifyOnly` INTEGER NOT NULL, `state` INTEGER NOT NULL, `interval` INTEGER NOT NULL, `lastHandleTime` INTEGER NOT NULL, `relationId` INTEGER NOT NULL)");
            database.execSQL("CREATE TABLE IF NOT EXISTS `CategoryLimitCache` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `categoryId` INTEGER NOT NULL, `workdayLimit` INTEGER NOT NULL, `offDayLimit` INTEGER NOT NULL, `notifyOnly` INTEGER NOT NULL, `state` INTEGER NOT NULL, `interval` INTEGER NOT NULL, `lastHandleTime` INTEGER NOT NULL, `categoryLimitId` INTEGER NOT NULL, `relationId` INTEGER NOT NULL)");
            database.execSQL("CREATE TABLE IF NOT EXISTS `UsingTimeStatsCache` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `interval` INTEGER NOT NULL, `startTime` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, `usingTime` INTEGER NOT NULL, `relationId` INTEGER NOT NULL)");
            database.execSQL("CREATE TABLE IF NOT EXISTS `PackageUsingTimeStatsCache` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `interval` INTEGER NOT NULL, `startTime` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, `usingTime` INTEGER NOT NULL, `packageName` TEXT, `relationId` INTEGER NOT NULL)");
            // Same counters as PackageUsingTimeStatsCache, keyed by categoryId instead of
            // packageName.
            database.execSQL("CREATE TABLE IF NOT EXISTS `CategoryUsingTimeStatsCache` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `interval` INTEGER NOT NULL, `startTime` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, `usingTime` INTEGER NOT NULL, `relationId` INTEGER NOT NULL, `categoryId` INTEGER NOT NULL)");
        }
    };

    private static final Migration migration6To7 = new Migration(6, 7) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // First AppPackage layout; the steps from 16 to 17, 17 to 18 and 25 to 26 each drop
            // and rebuild it with more columns.
            database.execSQL("CREATE TABLE IF NOT EXISTS `AppPackage` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `relationId` INTEGER NOT NULL, `packageName` TEXT)");
        }
    };

    private static final Migration migration7To8 = new Migration(7, 8) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Rebuilding LocationGeoFenceState discards all stored fence states.
            database.execSQL("DROP TABLE IF EXISTS `LocationGeoFenceState`");
            database.execSQL("CREATE TABLE IF NOT EXISTS `LocationGeoFenceState` (`id` INTEGER, `relationId` INTEGER NOT NULL, `state` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        }
    };

    private static final Migration migration8To9 = new Migration(8, 9) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // With relationId as the only primary key, each relation holds at most one battery
            // row, and an insert for a relation that already has one conflicts.
            database.execSQL("CREATE TABLE IF NOT EXISTS `BatteryInfoCache` (`relationId` INTEGER NOT NULL, `capacity` INTEGER NOT NULL, `averageCurrent` INTEGER NOT NULL, `chargeCounter` INTEGER NOT NULL, `status` INTEGER NOT NULL, PRIMARY KEY(`relationId`))");
            // Also keyed by relationId alone, so at most one pickup count is stored per relation.
            database.execSQL("CREATE TABLE IF NOT EXISTS `PickupTimeCache` (`relationId` INTEGER NOT NULL, `pickupTimes` INTEGER NOT NULL, PRIMARY KEY(`relationId`))");
        }
    };

    private static final Migration migration9To10 = new Migration(9, 10) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Relation is dropped and recreated, so every stored relation is lost on this step.
            database.execSQL("DROP TABLE IF EXISTS `Relation`");
            // masterRoleType is the only INTEGER column here without NOT NULL, so it may hold
            // null.
            database.execSQL("CREATE TABLE IF NOT EXISTS `Relation` (`id` INTEGER, `userId` INTEGER NOT NULL, `lmodify` INTEGER NOT NULL, `postTime` INTEGER NOT NULL, `imsi` TEXT, `imei` TEXT, `phone` TEXT, `status` INTEGER NOT NULL, `watchDays` INTEGER NOT NULL, `type` INTEGER NOT NULL, `mark` INTEGER NOT NULL, `sDeviceType` INTEGER NOT NULL, `isTrack` INTEGER NOT NULL, `hasLimitPermission` INTEGER NOT NULL, `masterRoleType` INTEGER, `masterRoleName` TEXT, `slaveRoleName` TEXT, PRIMARY KEY(`id`))");
        }
    };

    private static final Migration migration10To11 = new Migration(10, 11) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // The new tables are created before Timeline is touched, so this step leaves them in
            // place even when Timeline is then emptied.
            database.execSQL("CREATE TABLE IF NOT EXISTS `TimelineState` (`id` INTEGER NOT NULL, `relationId` INTEGER NOT NULL, `isRead` INTEGER NOT NULL, `isIgnore` INTEGER NOT NULL, PRIMARY KEY(`id`))");
            database.execSQL("CREATE TABLE IF NOT EXISTS `LocationGeoFenceNotify` (`relationId` INTEGER NOT NULL, `geoFenceServerId` INTEGER NOT NULL, `eventId` INTEGER NOT NULL, `type` INTEGER NOT NULL, `isIgnore` INTEGER NOT NULL, PRIMARY KEY(`relationId`))");
            // DELETE keeps Timeline and its layout but removes every row; unlike the DROP IF
            // EXISTS lines, it fails if Timeline is absent, and that aborts the upgrade.
            database.execSQL("DELETE FROM `Timeline`");
            database.execSQL("DROP TABLE IF EXISTS `TimelineConfig`");
            // TimelineConfig is rebuilt with count, geoFenceCount and riskCount, all NOT NULL, so
            // any earlier config row is discarded.
            database.execSQL("CREATE TABLE IF NOT EXISTS `TimelineConfig` (`id` INTEGER NOT NULL, `timeQueue` TEXT, `isEnd` INTEGER NOT NULL, `count` INTEGER NOT NULL, `geoFenceCount` INTEGER NOT NULL, `riskCount` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        }
    };

    private static final Migration migration11To12 = new Migration(11, 12) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("DROP TABLE IF EXISTS `Relation`");
            // Same layout as the step from 9 to 10 without hasLimitPermission; recreating Relation
            // again drops every stored relation.
            database.execSQL("CREATE TABLE IF NOT EXISTS `Relation` (`id` INTEGER, `userId` INTEGER NOT NULL, `lmodify` INTEGER NOT NULL, `postTime` INTEGER NOT NULL, `imsi` TEXT, `imei` TEXT, `phone` TEXT, `status` INTEGER NOT NULL, `watchDays` INTEGER NOT NULL, `type` INTEGER NOT NULL, `mark` INTEGER NOT NULL, `sDeviceType` INTEGER NOT NULL, `isTrack` INTEGER NOT NULL, `masterRoleType` INTEGER, `masterRoleName` TEXT, `slaveRoleName` TEXT, PRIMARY KEY(`id`))");
            database.execSQL("DROP TABLE IF EXISTS `Permission`");
            // Permission is rebuilt with one row per relationId holding digitalHealthLimit.
            database.execSQL("CREATE TABLE IF NOT EXISTS `Permission` (`relationId` INTEGER NOT NULL, `digitalHealthLimit` INTEGER NOT NULL, PRIMARY KEY(`relationId`))");
        }
    };
    private static final Migration migration12To13 = new Migration(12, 13) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // SQLite requires a non-null default when adding a NOT NULL column, so every existing
            // relation reads isDeleted as 0 after this step.
            database.execSQL("ALTER TABLE `Relation` ADD `isDeleted` INTEGER NOT NULL DEFAULT 0");
        }
    };

    private static final Migration migration13To14 = new Migration(13, 14) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Dropping Timeline discards its rows again, here so the id column can change to
            // AUTOINCREMENT.
            database.execSQL("DROP TABLE IF EXISTS `Timeline`");
            // Unlike the layout from the step 4 to 5, ids are never reused after deletes.
            database.execSQL("CREATE TABLE IF NOT EXISTS `Timeline` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `relationId` INTEGER NOT NULL, `triggerImsi` TEXT, `type` INTEGER NOT NULL, `content` TEXT, `createTime` INTEGER NOT NULL, `number` TEXT)");
        }
    };


    private static final Migration migration14To15 = new Migration(14, 15) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Only adds PackageCategoryCache; rows may repeat a packageName, since id alone is the
            // key.
            database.execSQL("CREATE TABLE IF NOT EXISTS `PackageCategoryCache` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `packageName` TEXT, `categoryId` INTEGER NOT NULL, `relationId` INTEGER NOT NULL)");
        }
    };


    private static final Migration migration15To16 = new Migration(15, 16) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("DROP TABLE IF EXISTS 'PackageLimitCache'");
            // Both cache tables are rebuilt to add the enable column, so every stored limit is
            // lost.
            database.execSQL("CREATE TABLE IF NOT EXISTS `PackageLimitCache` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `packageLimitId` INTEGER NOT NULL, `packageName` TEXT, `workdayLimit` INTEGER NOT NULL, `offDayLimit` INTEGER NOT NULL, `notifyOnly` INTEGER NOT NULL, `state` INTEGER NOT NULL, `enable` INTEGER NOT NULL, `interval` INTEGER NOT NULL, `lastHandleTime` INTEGER NOT NULL, `relationId` INTEGER NOT NULL)");
            database.execSQL("DROP TABLE IF EXISTS 'CategoryLimitCache'");
            database.execSQL("CREATE TABLE IF NOT EXISTS `CategoryLimitCache` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `categoryId` INTEGER NOT NULL, `workdayLimit` INTEGER NOT NULL, `offDayLimit` INTEGER NOT NULL, `enable` INTEGER NOT NULL, `notifyOnly` INTEGER NOT NULL, `state` INTEGER NOT NULL, `interval` INTEGER NOT NULL, `lastHandleTime` INTEGER NOT NULL, `categoryLimitId` INTEGER NOT NULL, `relationId` INTEGER NOT NULL)");
        }
    };

    private static final Migration migration16To17 = new Migration(16, 17) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // AppPackage is rebuilt to add label; any stored package rows are discarded.
            database.execSQL("DROP TABLE IF EXISTS 'AppPackage'");
            database.execSQL("CREATE TABLE IF NOT EXISTS `AppPackage` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `relationId` INTEGER NOT NULL, `packageName` TEXT, `label` TEXT)");
        }
    };

    private static final Migration migration17To18 = new Migration(17, 18) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // An upgrade spanning 16 to 18 runs both steps, building AppPackage with label,
            // dropping it, and rebuilding it with iconUrl.
            database.execSQL("DROP TABLE IF EXISTS 'AppPackage'");
            database.execSQL("CREATE TABLE IF NOT EXISTS `AppPackage` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `relationId` INTEGER NOT NULL, `packageName` TEXT, `label` TEXT, `iconUrl` TEXT)");
        }
    };


    private static final Migration migration18To19 = new Migration(18, 19) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // DEFAULT 0 gives every existing Permission row updateTime 0 while keeping the rows.
            database.execSQL("ALTER TABLE `Permission`ADD COLUMN `updateTime` INTEGER NOT NULL DEFAULT 0");
        }
    };


    private static final Migration migration19To20 = new Migration(19, 20) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Both tables are dropped before either is created, so a failure in a later statement
            // leaves neither layout behind and aborts the upgrade.
            database.execSQL("DROP TABLE IF EXISTS 'PackageLimitCache'");
            database.execSQL("DROP TABLE IF EXISTS 'CategoryLimitCache'");
            // The key (packageName, relationId) replaces the autoincrement id, so each package has
            // at most one limit row per relation; packageName is declared NOT NULL here.
            database.execSQL("CREATE TABLE IF NOT EXISTS `PackageLimitCache` (`packageLimitId` INTEGER NOT NULL, `packageName` TEXT NOT NULL, `workdayLimit` INTEGER NOT NULL, `offDayLimit` INTEGER NOT NULL, `notifyOnly` INTEGER NOT NULL, `state` INTEGER NOT NULL, `enable` INTEGER NOT NULL, `interval` INTEGER NOT NULL, `lastHandleTime` INTEGER NOT NULL, `relationId` INTEGER NOT NULL, `version` INTEGER NOT NULL, PRIMARY KEY(`packageName`, `relationId`))");
            // Likewise keyed by (categoryId, relationId), so each category has one limit row per
            // relation; version is added to both tables.
            database.execSQL("CREATE TABLE IF NOT EXISTS `CategoryLimitCache` (`categoryLimitId` INTEGER NOT NULL, `categoryId` INTEGER NOT NULL, `workdayLimit` INTEGER NOT NULL, `offDayLimit` INTEGER NOT NULL, `enable` INTEGER NOT NULL, `notifyOnly` INTEGER NOT NULL, `state` INTEGER NOT NULL, `interval` INTEGER NOT NULL, `lastHandleTime` INTEGER NOT NULL, `relationId` INTEGER NOT NULL, `version` INTEGER NOT NULL, PRIMARY KEY(`categoryId`, `relationId`))");

        }
    };

    private static final Migration migration20To21 = new Migration(20, 21) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Existing relations read flymeVersion as 0 until they are written again.
            database.execSQL("ALTER TABLE `Relation` ADD `flymeVersion` INTEGER NOT NULL DEFAULT 0");
        }
    };

    private static final Migration migration21To22 = new Migration(21, 22) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Adds appVersion with the same default-0 rule as flymeVersion.
            database.execSQL("ALTER TABLE `Relation` ADD `appVersion` INTEGER NOT NULL DEFAULT 0");
        }
    };

    private static final Migration migration22To23 = new Migration(22, 23) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Keyed by imsi alone, so each IMSI maps to at most one phone, and phone may be null.
            database.execSQL("CREATE TABLE IF NOT EXISTS `ImsiPhone` (`imsi` TEXT NOT NULL, `phone` TEXT, PRIMARY KEY(`imsi`))");
        }
    };

    private static final Migration migration23To24 = new Migration(23, 24) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Keyed by relationId, so only one last-known fence state is kept per relation.
            database.execSQL("CREATE TABLE IF NOT EXISTS `LocationGeoFenceLastedState` (`relationId` INTEGER NOT NULL, `serverId` INTEGER NOT NULL, `state` INTEGER NOT NULL, `sync` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, PRIMARY KEY(`relationId`))");
        }
    };

    private static final Migration migration24To25 = new Migration(24, 25) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // lastAppVersion starts at 0 for every existing relation.
            database.execSQL("ALTER TABLE `Relation` ADD `lastAppVersion` INTEGER NOT NULL DEFAULT 0");
        }
    };

    private static final Migration migration25To26 = new Migration(25, 26) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Rebuilt again to add iconUrlF8, discarding all stored package rows.
            database.execSQL("DROP TABLE IF EXISTS 'AppPackage'");
            database.execSQL("CREATE TABLE IF NOT EXISTS `AppPackage` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `relationId` INTEGER NOT NULL, `packageName` TEXT, `label` TEXT, `iconUrl` TEXT, `iconUrlF8` TEXT)");
        }
    };

    private static final Migration migration26To27 = new Migration(26, 27) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("DROP TABLE IF EXISTS 'PeriodLimitCache'");
            // PeriodLimitCache is dropped and recreated, so this step always starts it empty.
            database.execSQL("CREATE TABLE IF NOT EXISTS `PeriodLimitCache` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `periodLimitId` INTEGER NOT NULL, `type` INTEGER NOT NULL, `packageName` TEXT, `categoryId` INTEGER NOT NULL, `notifyOnly` INTEGER  NOT NULL, `enable` INTEGER  NOT NULL, `remoteVersion` INTEGER  NOT NULL, `relationId` INTEGER NOT NULL )");
            database.execSQL("DROP TABLE IF EXISTS 'RawPeriodCache'");
            // No foreign key is declared, so the schema does not tie limitCacheId to a
            // PeriodLimitCache row or remove raw periods when such a row is deleted.
            database.execSQL("CREATE TABLE IF NOT EXISTS `RawPeriodCache` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `rawPeriodId` INTEGER NOT NULL, `weekDayType` INTEGER NOT NULL, `start` INTEGER NOT NULL, `end` INTEGER NOT NULL , `limitCacheId` INTEGER  NOT NULL, `remoteVersion` INTEGER  NOT NULL, `relationId` INTEGER NOT NULL )");
        }
    };


    /**
     * volatile makes the fully built database visible to threads that read it through the unlocked
     * first check in getInstance.
     */
    private static volatile FamilyGuardDatabase instance;


    /**
     * Double-checked locking ensures one build per process. Room's build() does not open the file:
     * the registered migrations run when the database is first opened, such as on the first DAO
     * query.
     */
    public static FamilyGuardDatabase getInstance() {
        // Fast path: once the instance exists, callers return it without taking the lock.
        if (instance == null) {
            synchronized (FamilyGuardDatabase.class) {
                // A second check is needed because another thread may have finished the build
                // while this one waited for the lock.
                if (instance == null) {
                    // Every Migration declared above is private and appears only in this chain, listed in
                    // ascending order from 1 to 27. A new step declared above but not appended
                    // here is never referenced.
                    FamilyGuardDatabase.instance = Room.databaseBuilder(AppContextHolder.getContext(),
                            FamilyGuardDatabase.class, "mz_family_guard.db")
                            .addMigrations(migration1To2)
                            .addMigrations(migration2To3)
                            .addMigrations(migration3To4)
                            .addMigrations(migration4To5)
                            .addMigrations(migration5To6)
                            .addMigrations(migration6To7)
                            .addMigrations(migration7To8)
                            .addMigrations(migration8To9)
                            .addMigrations(migration9To10)
                            .addMigrations(migration10To11)
                            .addMigrations(migration11To12)
                            .addMigrations(migration12To13)
                            .addMigrations(migration13To14)
                            .addMigrations(migration14To15)
                            .addMigrations(migration15To16)
                            .addMigrations(migration16To17)
                            .addMigrations(migration17To18)
                            .addMigrations(migration18To19)
                            .addMigrations(migration19To20)
                            .addMigrations(migration20To21)
                            .addMigrations(migration21To22)
                            .addMigrations(migration22To23)
                            .addMigrations(migration23To24)
                            .addMigrations(migration24To25)
                            .addMigrations(migration25To26)
                            .addMigrations(migration26To27)
                            .build();

                }
            }

        }
        // Returns the same instance on every call after the first.
        return FamilyGuardDatabase.instance;

    }

    /**
     * Room generates the bodies of these abstract accessors; callers reach them through the shared
     * instance, as in getInstance().getAccountDao().
     */
    public abstract AccountDao getAccountDao();

    public abstract UserDao getUserDao();

    public abstract RelationDao getRelationDao();

    public abstract TimelineDao getTimelineDao();

    public abstract TimelineStateDao getTimelineStateDao();

    public abstract TimelineConfigDao getTimelineConfigDao();

    public abstract TimelineUploadDao getTimelineUploadDao();

    public abstract BlackListDao getBlackListDao();

    public abstract BlackListUploadDao getBlackListUploadDao();

    public abstract ConfigDao getConfigDao();

    public abstract CategoryLimitCacheDao getCategoryLimitCacheDao();

    public abstract UsingTimeStatsCacheDao getUsingTimeStatsCacheDao();

    public abstract PackageUsingTimeStatsCacheDao getPackageUsingTimeStatsCacheDao();

    public abstract FestivalDao getFestivalDao();

    public abstract FestivalEventDao getFestivalEventDao();

    /**
     * The wrapper belongs to this database object; since getInstance keeps one database, at most
     * one wrapper exists per process.
     */
    private volatile FestivalReminderDao festivalReminderDao;

    /** The festival activities the festival screens show (from the Festival and FestivalEvent rows). */
    public FestivalReminderDao festivalDao() {
        // Same double-checked pattern as getInstance, so concurrent first calls create only one
        // FestivalReminderDao.
        if (festivalReminderDao == null) {
            // Locks on the database object itself, so this block shares its monitor with any other
            // code that synchronizes on the instance.
            synchronized (this) {
                if (festivalReminderDao == null) {
                    // The wrapper is given this database, so it works on the same open connection
                    // pool as the generated DAOs.
                    festivalReminderDao = new FestivalReminderDao(this);
                }
            }
        }
        return festivalReminderDao;
    }

    public abstract PackageLimitDao getPackageLimitDao();

    public abstract CategoryLimitDao getCategoryLimitDao();

    public abstract PeriodLimitCacheDao getPeriodLimitCacheDao();

    public abstract RawPeriodDao getRawPeriodDao();

    public abstract PermissionDao getPermissionDao();

    public abstract LocationGeoFenceLastedStateDao getLocationGeoFenceLastedStateDao();

    public abstract LocationGeoFenceStateDao getLocationGeoFenceStateDao();

    public abstract ImsiPhoneDao getImsiPhoneDao();

    public abstract LocationGeoFenceDao getLocationGeoFenceDao();

    public abstract LocationContentDao getLocationContentDao();

    public abstract LocationGeoFenceNotifyDao getGeoFenceNotifyDao();

    public abstract UsingTimeStatsDao getUsingTimeStatsDao();

    public abstract PackageUsingTimeStatsDao getPackageUsingTimeStatsDao();

    public abstract FamilyRecordDao getFamilyRecordDao();

    public abstract AppPackageDaoInterface getAppPackageDao();

    public abstract BatteryInfoCacheDao getBatteryInfoCacheDao();

    public abstract PickupTimeCacheDao getPickupTimeCacheDao();
}
