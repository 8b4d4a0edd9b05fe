/*
 * Builds, checks and opens the app's SQLite database through Room, and hands out one lazily built
 * data-access object per getter. createOpenHelper plugs a RoomOpenHelper delegate into the SQLite
 * open helper. On a new file it creates 34 tables and stamps a schema identity; on a version
 * change it either validates the migrated tables or drops and recreates them; on every open it
 * stores the connection and starts change tracking. createInvalidationTracker names the same 34
 * tables so observers hear about writes, and clearAllTables empties them in one transaction before
 * compacting the file. All getters share one lock, this instance, to build each DAO at most once.
 */
package com.meizu.familyguard.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.meizu.familyguard.db.entity.PeriodLimitCacheDao;
import com.meizu.familyguard.db.entity.PeriodLimitCacheDaoImpl;
import com.meizu.familyguard.db.entity.RawPeriodCacheDaoImpl;
import com.meizu.familyguard.db.entity.RawPeriodDao;
import com.meizu.flyme.policy.sdk.AccountDao;
import com.meizu.flyme.policy.sdk.LocationGeoFenceNotifyDao;
import com.meizu.flyme.policy.sdk.LocationGeoFenceNotifyDaoImpl;
import com.meizu.flyme.policy.sdk.AppPackageDao;
import com.meizu.flyme.policy.sdk.AppPackageDaoInterface;
import com.meizu.flyme.policy.sdk.BatteryInfoCacheDao;
import com.meizu.flyme.policy.sdk.CategoryUsingTimeStatsDaoImpl;
import com.meizu.flyme.policy.sdk.FamilyRecordDao;
import com.meizu.flyme.policy.sdk.PackageUsingTimeStatsDao;
import com.meizu.flyme.policy.sdk.PickupTimeCacheDao;
import com.meizu.flyme.policy.sdk.UsingTimeStatsDao;
import com.meizu.flyme.policy.sdk.BlackListDao;
import com.meizu.flyme.policy.sdk.BlackListUploadDao;
import com.meizu.flyme.policy.sdk.CategoryLimitCacheDao;
import com.meizu.flyme.policy.sdk.CategoryLimitDao;
import com.meizu.flyme.policy.sdk.CategoryLimitDaoImpl;
import com.meizu.flyme.policy.sdk.ConfigDao;
import com.meizu.flyme.policy.sdk.FestivalDao;
import com.meizu.flyme.policy.sdk.FestivalEventDao;
import com.meizu.flyme.policy.sdk.ImsiPhoneDao;
import com.meizu.flyme.policy.sdk.LocationContentDao;
import com.meizu.flyme.policy.sdk.LocationGeoFenceDao;
import com.meizu.flyme.policy.sdk.LocationGeoFenceDaoImpl;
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
import com.meizu.flyme.policy.sdk.UserDaoImpl;
import com.meizu.flyme.policy.sdk.UsingTimeStatsCacheDao;

import java.util.HashMap;
import java.util.HashSet;

/**
 * The abstract getters of FamilyGuardDatabase are implemented here. The same table set appears in
 * five places: createAllTables, dropAllTables, validateMigration, the tracker list and
 * clearAllTables. Adding, renaming or removing a table therefore means editing all five, together
 * with the version passed to the delegate so RoomOpenHelper migrates existing files. A table
 * missing from one place is quietly skipped by that step; for example, one left out of
 * clearAllTables keeps its rows.
 */
public final class FamilyGuardDatabase_Impl extends FamilyGuardDatabase {
  /**
   * Every DAO field starts null and is written at most once, by its getter under the lock.
   * volatile lets the getters' unlocked first read see a DAO that another thread has finished
   * constructing, rather than a stale null or a partly built object.
   */
  private volatile AccountDao accountDao;

  private volatile UserDao userDao;

  private volatile RelationDao relationDao;

  private volatile TimelineDao timelineDao;

  private volatile TimelineStateDao timelineStateDao;

  private volatile TimelineConfigDao timelineConfigDao;

  private volatile TimelineUploadDao timelineUploadDao;

  private volatile BlackListDao blackListDao;

  private volatile BlackListUploadDao blackListUploadDao;

  private volatile ConfigDao configDao;

  private volatile CategoryLimitCacheDao categoryLimitCacheDao;

  private volatile UsingTimeStatsCacheDao usingTimeStatsCacheDao;

  private volatile PackageUsingTimeStatsCacheDao packageUsingTimeStatsCacheDao;

  private volatile FestivalDao festivalDao;

  private volatile FestivalEventDao festivalEventDao;

  private volatile PackageLimitDao packageLimitDao;

  private volatile CategoryLimitDao categoryLimitDao;

  private volatile PeriodLimitCacheDao periodLimitCacheDao;

  private volatile RawPeriodDao rawPeriodDao;

  private volatile PermissionDao permissionDao;

  private volatile LocationGeoFenceLastedStateDao locationGeoFenceLastedStateDao;

  private volatile LocationGeoFenceStateDao locationGeoFenceStateDao;

  private volatile ImsiPhoneDao imsiPhoneDao;

  private volatile LocationGeoFenceDao locationGeoFenceDao;

  private volatile LocationContentDao locationContentDao;

  private volatile LocationGeoFenceNotifyDao locationGeoFenceNotifyDao;

  private volatile UsingTimeStatsDao usingTimeStatsDao;

  private volatile PackageUsingTimeStatsDao packageUsingTimeStatsDao;

  private volatile FamilyRecordDao familyRecordDao;

  private volatile AppPackageDaoInterface appPackageDaoInterface;

  private volatile BatteryInfoCacheDao batteryInfoCacheDao;

  private volatile PickupTimeCacheDao pickupTimeCacheDao;

  /**
   * Room calls this once while initialising the database to get the open helper it uses for every
   * connection. The RoomOpenHelper built here serves as that helper's callback. It compares the
   * file's stored version with the delegate's version and creates the schema on an empty file. On
   * an older file it runs the migrations and then validateMigration, or drops and recreates
   * everything when destructive fallback is configured and no migration path exists. The second
   * hash string is passed as the legacy identity, which RoomOpenHelper also accepts when it opens
   * a file.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 27; the two hashes identify the expected schema.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(27) {
      // RoomOpenHelper runs this on a new file and again after dropAllTables on the destructive
      // path; IF NOT EXISTS lets it run over a partly present schema without failing. No statement
      // declares an index or foreign key, which is why every validation block below expects two
      // empty sets. The column lists here and the expectations in validateMigration must describe
      // the same layout, or a migrated file is rejected while a newly created one is accepted.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Account: id is declared INTEGER PRIMARY KEY AUTOINCREMENT without NOT NULL, so an insert
        // that passes a null id gets a fresh rowid. AUTOINCREMENT also stops SQLite from reusing
        // an id that a deleted row once had: if the highest id ever used was 10, the next insert
        // gets 11 even after row 10 is deleted.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Account` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `type` INTEGER NOT NULL, `status` INTEGER NOT NULL, `phone` TEXT, `imei` TEXT, `featureVersion` INTEGER NOT NULL, `imsi` TEXT)");
        // User: same id scheme as Account. role, serverCode, code and states are NOT NULL and need
        // a value on every insert; imsi, imei, phone and both message texts may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `User` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `imsi` TEXT, `imei` TEXT, `phone` TEXT, `role` INTEGER NOT NULL, `serverCode` INTEGER NOT NULL, `serverMessage` TEXT, `code` INTEGER NOT NULL, `message` TEXT, `states` INTEGER NOT NULL)");
        // Relation: the table-level PRIMARY KEY(`id`) on a nullable INTEGER still makes id the
        // rowid, but without AUTOINCREMENT, so a null id becomes the largest current id plus one.
        // With rows 1 to 3 present and row 3 deleted, the next null-id insert gets 3 again.
        // masterRoleType is the only nullable integer besides id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Relation` (`id` INTEGER, `userId` INTEGER NOT NULL, `lmodify` INTEGER NOT NULL, `postTime` INTEGER NOT NULL, `imsi` TEXT, `imei` TEXT, `phone` TEXT, `status` INTEGER NOT NULL, `watchDays` INTEGER NOT NULL, `type` INTEGER NOT NULL, `mark` INTEGER NOT NULL, `sDeviceType` INTEGER NOT NULL, `isTrack` INTEGER NOT NULL, `flymeVersion` INTEGER NOT NULL, `appVersion` INTEGER NOT NULL, `lastAppVersion` INTEGER NOT NULL, `masterRoleType` INTEGER, `masterRoleName` TEXT, `slaveRoleName` TEXT, `isDeleted` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Festival: `end` and `delete` are SQL keywords, so the backquotes used throughout these
        // statements are needed for this one to parse. Any hand-written query on these columns
        // must quote them too.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Festival` (`id` INTEGER, `start` INTEGER NOT NULL, `end` INTEGER NOT NULL, `webUrl` TEXT, `serviceUpdateTime` INTEGER NOT NULL, `delete` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // FestivalEvent: `left` is a keyword as well. festivalId is a plain NOT NULL integer with
        // no declared reference, so SQLite does not check it against Festival.id, and deleting a
        // Festival row leaves rows here untouched.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `FestivalEvent` (`id` INTEGER, `festivalId` INTEGER NOT NULL, `type` INTEGER NOT NULL, `interval` INTEGER NOT NULL, `url` TEXT, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `position` INTEGER NOT NULL, `left` INTEGER NOT NULL, `top` INTEGER NOT NULL, `right` INTEGER NOT NULL, `bottom` INTEGER NOT NULL, `extra` TEXT, `file` TEXT, `activeTime` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Config: id is NOT NULL and the primary key, while lastModify and updateTime may be null,
        // so readers of this table must allow a missing timestamp.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Config` (`id` INTEGER NOT NULL, `lastModify` INTEGER, `updateTime` INTEGER, PRIMARY KEY(`id`))");
        // ConfigPhone: AUTOINCREMENT is combined with NOT NULL on id, which is why the validation
        // block records notNull true here but false for Account. All other columns, including the
        // duration bounds, may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ConfigPhone` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `typeName` TEXT, `durationMin` INTEGER, `durationMax` INTEGER, `behavior` INTEGER, `noticeLevel` INTEGER, `lastUpdate` INTEGER)");
        // ConfigSms: the auto id is the only key, so two rows may carry the same riskCode.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ConfigSms` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `riskCode` TEXT, `noticeLevel` INTEGER, `lastUpdate` INTEGER)");
        // ConfigSmsPhone: same shape as ConfigSms with tag in place of riskCode; duplicate tags
        // are likewise allowed.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ConfigSmsPhone` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `tag` TEXT, `noticeLevel` INTEGER, `lastUpdate` INTEGER)");
        // LocationConfig: every column is NOT NULL, so an insert must supply both times as well as
        // the id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `LocationConfig` (`id` INTEGER NOT NULL, `lastLocationTime` INTEGER NOT NULL, `lastUpdateTime` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // LocationContent: the composite key of relationId and timestamp allows one row per pair.
        // Inserting the same pair twice conflicts instead of adding a second row, so two rows with
        // the same timestamp for one relationId cannot both be kept.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `LocationContent` (`relationId` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `accuracy` REAL NOT NULL, `address` TEXT, `timestamp` INTEGER NOT NULL, `type` INTEGER NOT NULL, PRIMARY KEY(`relationId`, `timestamp`))");
        // LocationGeoFence: the local auto id is the key and serverId is a separate NOT NULL
        // column, so the schema allows the same serverId in several rows. radius is stored as an
        // integer, while latitude and longitude are REAL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `LocationGeoFence` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `serverId` INTEGER NOT NULL, `relationId` INTEGER NOT NULL, `name` TEXT, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `radius` INTEGER NOT NULL, `address` TEXT, `enable` INTEGER NOT NULL, `serialNumber` INTEGER NOT NULL, `version` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, `file` TEXT)");
        // LocationGeoFenceState: a nullable integer id keyed like Relation, without AUTOINCREMENT,
        // so ids freed at the top of the range can be handed out again.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `LocationGeoFenceState` (`id` INTEGER, `relationId` INTEGER NOT NULL, `state` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // LocationGeoFenceNotify: relationId alone is the key, so the table holds at most one row
        // per relationId. An insert for a relationId already present conflicts rather than adding
        // a row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `LocationGeoFenceNotify` (`relationId` INTEGER NOT NULL, `geoFenceServerId` INTEGER NOT NULL, `eventId` INTEGER NOT NULL, `type` INTEGER NOT NULL, `isIgnore` INTEGER NOT NULL, PRIMARY KEY(`relationId`))");
        // LocationGeoFenceLastedState: also at most one row per relationId; serverId, state and
        // sync are ordinary columns of that single row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `LocationGeoFenceLastedState` (`relationId` INTEGER NOT NULL, `serverId` INTEGER NOT NULL, `state` INTEGER NOT NULL, `sync` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, PRIMARY KEY(`relationId`))");
        // Timeline: auto id key. relationId, type and createTime are required, while triggerImsi,
        // content and number may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Timeline` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `relationId` INTEGER NOT NULL, `triggerImsi` TEXT, `type` INTEGER NOT NULL, `content` TEXT, `createTime` INTEGER NOT NULL, `number` TEXT)");
        // TimelineUpload: four columns with an auto id; relationId and type are required and
        // content may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TimelineUpload` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `relationId` INTEGER NOT NULL, `type` INTEGER NOT NULL, `content` TEXT)");
        // TimelineConfig: id has no AUTOINCREMENT. timeQueue is the only nullable column, and
        // isEnd and the three counts are plain integers with no range check.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TimelineConfig` (`id` INTEGER NOT NULL, `timeQueue` TEXT, `isEnd` INTEGER NOT NULL, `count` INTEGER NOT NULL, `geoFenceCount` INTEGER NOT NULL, `riskCount` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // TimelineState: id is NOT NULL and the key, with no AUTOINCREMENT. isRead and isIgnore
        // are INTEGER columns, so boolean fields mapped onto them are stored as 0 or 1.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TimelineState` (`id` INTEGER NOT NULL, `relationId` INTEGER NOT NULL, `isRead` INTEGER NOT NULL, `isIgnore` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // BlackList: phone is part of the key and therefore declared NOT NULL. A given
        // (relationId, phone) pair can exist once, so adding the same number twice for one
        // relationId conflicts.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `BlackList` (`relationId` INTEGER NOT NULL, `phone` TEXT NOT NULL, PRIMARY KEY(`relationId`, `phone`))");
        // BlackListUpload: same composite key as BlackList plus a status column, so each pair
        // carries exactly one status at a time.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `BlackListUpload` (`relationId` INTEGER NOT NULL, `phone` TEXT NOT NULL, `status` INTEGER NOT NULL, PRIMARY KEY(`relationId`, `phone`))");
        // PackageLimitCache: keyed by (packageName, relationId) rather than by packageLimitId, so
        // packageLimitId may repeat across rows while each packageName has one row per relationId.
        // The order inside PRIMARY KEY(...) is what the validation block records as key positions
        // 1 and 2.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PackageLimitCache` (`packageLimitId` INTEGER NOT NULL, `packageName` TEXT NOT NULL, `workdayLimit` INTEGER NOT NULL, `offDayLimit` INTEGER NOT NULL, `notifyOnly` INTEGER NOT NULL, `state` INTEGER NOT NULL, `enable` INTEGER NOT NULL, `interval` INTEGER NOT NULL, `lastHandleTime` INTEGER NOT NULL, `relationId` INTEGER NOT NULL, `version` INTEGER NOT NULL, PRIMARY KEY(`packageName`, `relationId`))");
        // CategoryLimitCache: same columns as PackageLimitCache with an integer categoryId in
        // place of packageName, keyed by (categoryId, relationId). enable and notifyOnly appear in
        // the opposite order from PackageLimitCache, which validation ignores because it compares
        // columns by name.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CategoryLimitCache` (`categoryLimitId` INTEGER NOT NULL, `categoryId` INTEGER NOT NULL, `workdayLimit` INTEGER NOT NULL, `offDayLimit` INTEGER NOT NULL, `enable` INTEGER NOT NULL, `notifyOnly` INTEGER NOT NULL, `state` INTEGER NOT NULL, `interval` INTEGER NOT NULL, `lastHandleTime` INTEGER NOT NULL, `relationId` INTEGER NOT NULL, `version` INTEGER NOT NULL, PRIMARY KEY(`categoryId`, `relationId`))");
        // UsingTimeStatsCache: the auto id is the only unique column, so rows with equal
        // relationId, interval and startTime can coexist; nothing in the schema merges them.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `UsingTimeStatsCache` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `interval` INTEGER NOT NULL, `startTime` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, `usingTime` INTEGER NOT NULL, `relationId` INTEGER NOT NULL)");
        // PackageUsingTimeStatsCache: the UsingTimeStatsCache columns plus a nullable packageName,
        // with the same lack of a natural key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PackageUsingTimeStatsCache` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `interval` INTEGER NOT NULL, `startTime` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, `usingTime` INTEGER NOT NULL, `packageName` TEXT, `relationId` INTEGER NOT NULL)");
        // CategoryUsingTimeStatsCache: like the package variant, but with a NOT NULL categoryId
        // instead of packageName.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CategoryUsingTimeStatsCache` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `interval` INTEGER NOT NULL, `startTime` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, `usingTime` INTEGER NOT NULL, `relationId` INTEGER NOT NULL, `categoryId` INTEGER NOT NULL)");
        // AppPackage: auto id key. packageName is nullable and not unique, so one packageName can
        // be stored more than once for the same relationId.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AppPackage` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `relationId` INTEGER NOT NULL, `packageName` TEXT, `label` TEXT, `iconUrl` TEXT, `iconUrlF8` TEXT)");
        // PickupTimeCache: one row per relationId holding a single NOT NULL count.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PickupTimeCache` (`relationId` INTEGER NOT NULL, `pickupTimes` INTEGER NOT NULL, PRIMARY KEY(`relationId`))");
        // BatteryInfoCache: one row per relationId; the four readings are NOT NULL integers, so an
        // insert must supply all of them.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `BatteryInfoCache` (`relationId` INTEGER NOT NULL, `capacity` INTEGER NOT NULL, `averageCurrent` INTEGER NOT NULL, `chargeCounter` INTEGER NOT NULL, `status` INTEGER NOT NULL, PRIMARY KEY(`relationId`))");
        // Permission: one row per relationId with an integer digitalHealthLimit and an update
        // time, both required.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Permission` (`relationId` INTEGER NOT NULL, `digitalHealthLimit` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, PRIMARY KEY(`relationId`))");
        // PackageCategoryCache: auto id key; no constraint keeps a packageName, categoryId and
        // relationId combination unique.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PackageCategoryCache` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `packageName` TEXT, `categoryId` INTEGER NOT NULL, `relationId` INTEGER NOT NULL)");
        // ImsiPhone: the key is TEXT, so unlike the integer keys above it is not an alias for the
        // rowid. imsi must be present and unique, and phone may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ImsiPhone` (`imsi` TEXT NOT NULL, `phone` TEXT, PRIMARY KEY(`imsi`))");
        // PeriodLimitCache: packageName (nullable) and categoryId (NOT NULL) both sit on every
        // row. Only the auto id is unique, so periodLimitId may repeat.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PeriodLimitCache` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `periodLimitId` INTEGER NOT NULL, `type` INTEGER NOT NULL, `packageName` TEXT, `categoryId` INTEGER NOT NULL, `notifyOnly` INTEGER NOT NULL, `enable` INTEGER NOT NULL, `remoteVersion` INTEGER NOT NULL, `relationId` INTEGER NOT NULL)");
        // RawPeriodCache: limitCacheId is an unconstrained integer that SQLite does not check
        // against PeriodLimitCache or any other table, and nothing checks that start is below end.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `RawPeriodCache` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `rawPeriodId` INTEGER NOT NULL, `weekDayType` INTEGER NOT NULL, `start` INTEGER NOT NULL, `end` INTEGER NOT NULL, `limitCacheId` INTEGER NOT NULL, `remoteVersion` INTEGER NOT NULL, `relationId` INTEGER NOT NULL)");
        // Bookkeeping table that RoomOpenHelper reads on every open. It is absent from
        // dropAllTables, the tracker list and clearAllTables, so clearing data leaves it intact,
        // and a destructive recreate keeps the table while the statement below overwrites its row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the identity hash under a fixed row id; it is the same string passed to
        // RoomOpenHelper at the end of createOpenHelper. On later opens RoomOpenHelper reads it
        // back and throws if the stored hash matches neither hash it was given. INSERT OR REPLACE
        // keeps a single row after a recreate.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"a53fc3288d5eebb21d3ddc2057163e08\")");
      }

      // RoomOpenHelper calls this on the destructive path and follows it with createAllTables, so
      // every row in these 34 tables is lost. IF EXISTS keeps it from failing on a file that lacks
      // some of them, and the order is free because no foreign keys link the tables.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `Account`");
        _db.execSQL("DROP TABLE IF EXISTS `User`");
        _db.execSQL("DROP TABLE IF EXISTS `Relation`");
        _db.execSQL("DROP TABLE IF EXISTS `Festival`");
        _db.execSQL("DROP TABLE IF EXISTS `FestivalEvent`");
        _db.execSQL("DROP TABLE IF EXISTS `Config`");
        _db.execSQL("DROP TABLE IF EXISTS `ConfigPhone`");
        _db.execSQL("DROP TABLE IF EXISTS `ConfigSms`");
        _db.execSQL("DROP TABLE IF EXISTS `ConfigSmsPhone`");
        _db.execSQL("DROP TABLE IF EXISTS `LocationConfig`");
        _db.execSQL("DROP TABLE IF EXISTS `LocationContent`");
        _db.execSQL("DROP TABLE IF EXISTS `LocationGeoFence`");
        _db.execSQL("DROP TABLE IF EXISTS `LocationGeoFenceState`");
        _db.execSQL("DROP TABLE IF EXISTS `LocationGeoFenceNotify`");
        _db.execSQL("DROP TABLE IF EXISTS `LocationGeoFenceLastedState`");
        _db.execSQL("DROP TABLE IF EXISTS `Timeline`");
        _db.execSQL("DROP TABLE IF EXISTS `TimelineUpload`");
        _db.execSQL("DROP TABLE IF EXISTS `TimelineConfig`");
        _db.execSQL("DROP TABLE IF EXISTS `TimelineState`");
        _db.execSQL("DROP TABLE IF EXISTS `BlackList`");
        _db.execSQL("DROP TABLE IF EXISTS `BlackListUpload`");
        _db.execSQL("DROP TABLE IF EXISTS `PackageLimitCache`");
        _db.execSQL("DROP TABLE IF EXISTS `CategoryLimitCache`");
        _db.execSQL("DROP TABLE IF EXISTS `UsingTimeStatsCache`");
        _db.execSQL("DROP TABLE IF EXISTS `PackageUsingTimeStatsCache`");
        _db.execSQL("DROP TABLE IF EXISTS `CategoryUsingTimeStatsCache`");
        _db.execSQL("DROP TABLE IF EXISTS `AppPackage`");
        _db.execSQL("DROP TABLE IF EXISTS `PickupTimeCache`");
        _db.execSQL("DROP TABLE IF EXISTS `BatteryInfoCache`");
        _db.execSQL("DROP TABLE IF EXISTS `Permission`");
        _db.execSQL("DROP TABLE IF EXISTS `PackageCategoryCache`");
        _db.execSQL("DROP TABLE IF EXISTS `ImsiPhone`");
        _db.execSQL("DROP TABLE IF EXISTS `PeriodLimitCache`");
        _db.execSQL("DROP TABLE IF EXISTS `RawPeriodCache`");
      }

      // Runs right after createAllTables on a new file and passes the event to callbacks
      // registered on the database builder, in registration order. mCallbacks is null when none
      // were registered, so the null check is needed to avoid a NullPointerException.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (FamilyGuardDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = FamilyGuardDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            FamilyGuardDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open, after any creation or migration. mDatabase and the invalidation
      // tracker are set up before the builder's callbacks run, so a callback that starts observing
      // or querying through this database finds a stored connection and active change tracking.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        FamilyGuardDatabase_Impl.this.mDatabase = _db;
        // Prepares the tracker on this connection so that later writes to the 34 tables listed in
        // createInvalidationTracker can be reported to observers.
        FamilyGuardDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (FamilyGuardDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = FamilyGuardDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            FamilyGuardDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Called by RoomOpenHelper after the migrations to a new version have run. Each block builds
      // the expected TableInfo for one table from column name, SQL type, not-null flag and
      // primary-key position. Position 0 means the column is outside the key; 1 and 2 give its
      // order inside a composite key. The block then reads the real layout with TableInfo.read and
      // compares the two. The first mismatch throws IllegalStateException, which aborts the open,
      // so the tables after it are not examined.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Account: id carries notNull false because its CREATE statement has no NOT NULL, and key
        // position 1. Renaming any column, changing its type or adding NOT NULL to id in a
        // migration makes this block throw even though the data is intact. The map capacity is
        // just the column count, seven here.
        final HashMap<String, TableInfo.Column> _columnsAccount = new HashMap<String, TableInfo.Column>(7);
        _columnsAccount.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsAccount.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsAccount.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
        _columnsAccount.put("phone", new TableInfo.Column("phone", "TEXT", false, 0));
        _columnsAccount.put("imei", new TableInfo.Column("imei", "TEXT", false, 0));
        _columnsAccount.put("featureVersion", new TableInfo.Column("featureVersion", "INTEGER", true, 0));
        _columnsAccount.put("imsi", new TableInfo.Column("imsi", "TEXT", false, 0));
        // Both sets are empty for every table in this method, matching createAllTables. TableInfo
        // compares foreign keys and indices as well as columns, so a migration that adds an index
        // to a table without it appearing here fails validation.
        final HashSet<TableInfo.ForeignKey> _foreignKeysAccount = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAccount = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAccount = new TableInfo("Account", _columnsAccount, _foreignKeysAccount, _indicesAccount);
        // Reads the live layout of Account from the migrated file; a table that does not exist
        // comes back with no columns and fails the comparison below.
        final TableInfo _existingAccount = TableInfo.read(_db, "Account");
        // The message prints the expected layout and the found layout one after the other, which
        // shows which column differs.
        if (! _infoAccount.equals(_existingAccount)) {
          throw new IllegalStateException("Migration didn't properly handle Account(com.meizu.familyguard.db.entity.Account).\n"
                  + " Expected:\n" + _infoAccount + "\n"
                  + " Found:\n" + _existingAccount);
        }
        // User: ten columns. id, imsi, imei, phone, serverMessage and message are the nullable
        // ones, exactly those declared without NOT NULL in the CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsUser = new HashMap<String, TableInfo.Column>(10);
        _columnsUser.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsUser.put("imsi", new TableInfo.Column("imsi", "TEXT", false, 0));
        _columnsUser.put("imei", new TableInfo.Column("imei", "TEXT", false, 0));
        _columnsUser.put("phone", new TableInfo.Column("phone", "TEXT", false, 0));
        _columnsUser.put("role", new TableInfo.Column("role", "INTEGER", true, 0));
        _columnsUser.put("serverCode", new TableInfo.Column("serverCode", "INTEGER", true, 0));
        _columnsUser.put("serverMessage", new TableInfo.Column("serverMessage", "TEXT", false, 0));
        _columnsUser.put("code", new TableInfo.Column("code", "INTEGER", true, 0));
        _columnsUser.put("message", new TableInfo.Column("message", "TEXT", false, 0));
        _columnsUser.put("states", new TableInfo.Column("states", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUser = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUser = new TableInfo("User", _columnsUser, _foreignKeysUser, _indicesUser);
        final TableInfo _existingUser = TableInfo.read(_db, "User");
        if (! _infoUser.equals(_existingUser)) {
          throw new IllegalStateException("Migration didn't properly handle User(com.meizu.familyguard.db.entity.User).\n"
                  + " Expected:\n" + _infoUser + "\n"
                  + " Found:\n" + _existingUser);
        }
        // Relation: twenty columns, the largest table. id is nullable with key position 1, which
        // is how TableInfo sees the table-level PRIMARY KEY(`id`) on a nullable INTEGER;
        // masterRoleType is the only other nullable integer.
        final HashMap<String, TableInfo.Column> _columnsRelation = new HashMap<String, TableInfo.Column>(20);
        _columnsRelation.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsRelation.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0));
        _columnsRelation.put("lmodify", new TableInfo.Column("lmodify", "INTEGER", true, 0));
        _columnsRelation.put("postTime", new TableInfo.Column("postTime", "INTEGER", true, 0));
        _columnsRelation.put("imsi", new TableInfo.Column("imsi", "TEXT", false, 0));
        _columnsRelation.put("imei", new TableInfo.Column("imei", "TEXT", false, 0));
        _columnsRelation.put("phone", new TableInfo.Column("phone", "TEXT", false, 0));
        _columnsRelation.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
        _columnsRelation.put("watchDays", new TableInfo.Column("watchDays", "INTEGER", true, 0));
        _columnsRelation.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsRelation.put("mark", new TableInfo.Column("mark", "INTEGER", true, 0));
        _columnsRelation.put("sDeviceType", new TableInfo.Column("sDeviceType", "INTEGER", true, 0));
        _columnsRelation.put("isTrack", new TableInfo.Column("isTrack", "INTEGER", true, 0));
        _columnsRelation.put("flymeVersion", new TableInfo.Column("flymeVersion", "INTEGER", true, 0));
        _columnsRelation.put("appVersion", new TableInfo.Column("appVersion", "INTEGER", true, 0));
        _columnsRelation.put("lastAppVersion", new TableInfo.Column("lastAppVersion", "INTEGER", true, 0));
        _columnsRelation.put("masterRoleType", new TableInfo.Column("masterRoleType", "INTEGER", false, 0));
        _columnsRelation.put("masterRoleName", new TableInfo.Column("masterRoleName", "TEXT", false, 0));
        _columnsRelation.put("slaveRoleName", new TableInfo.Column("slaveRoleName", "TEXT", false, 0));
        _columnsRelation.put("isDeleted", new TableInfo.Column("isDeleted", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRelation = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRelation = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRelation = new TableInfo("Relation", _columnsRelation, _foreignKeysRelation, _indicesRelation);
        final TableInfo _existingRelation = TableInfo.read(_db, "Relation");
        if (! _infoRelation.equals(_existingRelation)) {
          throw new IllegalStateException("Migration didn't properly handle Relation(com.meizu.familyguard.db.entity.Relation).\n"
                  + " Expected:\n" + _infoRelation + "\n"
                  + " Found:\n" + _existingRelation);
        }
        // Festival: the keyword-named columns end and delete appear here by their bare names,
        // since quoting only matters inside SQL text.
        final HashMap<String, TableInfo.Column> _columnsFestival = new HashMap<String, TableInfo.Column>(8);
        _columnsFestival.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsFestival.put("start", new TableInfo.Column("start", "INTEGER", true, 0));
        _columnsFestival.put("end", new TableInfo.Column("end", "INTEGER", true, 0));
        _columnsFestival.put("webUrl", new TableInfo.Column("webUrl", "TEXT", false, 0));
        _columnsFestival.put("serviceUpdateTime", new TableInfo.Column("serviceUpdateTime", "INTEGER", true, 0));
        _columnsFestival.put("delete", new TableInfo.Column("delete", "INTEGER", true, 0));
        _columnsFestival.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0));
        _columnsFestival.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFestival = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFestival = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFestival = new TableInfo("Festival", _columnsFestival, _foreignKeysFestival, _indicesFestival);
        final TableInfo _existingFestival = TableInfo.read(_db, "Festival");
        if (! _infoFestival.equals(_existingFestival)) {
          throw new IllegalStateException("Migration didn't properly handle Festival(com.meizu.familyguard.db.entity.Festival).\n"
                  + " Expected:\n" + _infoFestival + "\n"
                  + " Found:\n" + _existingFestival);
        }
        // FestivalEvent: seventeen columns. Besides id, only url, extra and file are nullable, and
        // festivalId is an ordinary column with key position 0.
        final HashMap<String, TableInfo.Column> _columnsFestivalEvent = new HashMap<String, TableInfo.Column>(17);
        _columnsFestivalEvent.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsFestivalEvent.put("festivalId", new TableInfo.Column("festivalId", "INTEGER", true, 0));
        _columnsFestivalEvent.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsFestivalEvent.put("interval", new TableInfo.Column("interval", "INTEGER", true, 0));
        _columnsFestivalEvent.put("url", new TableInfo.Column("url", "TEXT", false, 0));
        _columnsFestivalEvent.put("width", new TableInfo.Column("width", "INTEGER", true, 0));
        _columnsFestivalEvent.put("height", new TableInfo.Column("height", "INTEGER", true, 0));
        _columnsFestivalEvent.put("position", new TableInfo.Column("position", "INTEGER", true, 0));
        _columnsFestivalEvent.put("left", new TableInfo.Column("left", "INTEGER", true, 0));
        _columnsFestivalEvent.put("top", new TableInfo.Column("top", "INTEGER", true, 0));
        _columnsFestivalEvent.put("right", new TableInfo.Column("right", "INTEGER", true, 0));
        _columnsFestivalEvent.put("bottom", new TableInfo.Column("bottom", "INTEGER", true, 0));
        _columnsFestivalEvent.put("extra", new TableInfo.Column("extra", "TEXT", false, 0));
        _columnsFestivalEvent.put("file", new TableInfo.Column("file", "TEXT", false, 0));
        _columnsFestivalEvent.put("activeTime", new TableInfo.Column("activeTime", "INTEGER", true, 0));
        _columnsFestivalEvent.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0));
        _columnsFestivalEvent.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFestivalEvent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFestivalEvent = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFestivalEvent = new TableInfo("FestivalEvent", _columnsFestivalEvent, _foreignKeysFestivalEvent, _indicesFestivalEvent);
        final TableInfo _existingFestivalEvent = TableInfo.read(_db, "FestivalEvent");
        if (! _infoFestivalEvent.equals(_existingFestivalEvent)) {
          throw new IllegalStateException("Migration didn't properly handle FestivalEvent(com.meizu.familyguard.db.entity.FestivalEvent).\n"
                  + " Expected:\n" + _infoFestivalEvent + "\n"
                  + " Found:\n" + _existingFestivalEvent);
        }
        // Config: here id has notNull true because its CREATE statement spells out NOT NULL,
        // unlike Account's AUTOINCREMENT id.
        final HashMap<String, TableInfo.Column> _columnsConfig = new HashMap<String, TableInfo.Column>(3);
        _columnsConfig.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsConfig.put("lastModify", new TableInfo.Column("lastModify", "INTEGER", false, 0));
        _columnsConfig.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysConfig = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesConfig = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoConfig = new TableInfo("Config", _columnsConfig, _foreignKeysConfig, _indicesConfig);
        final TableInfo _existingConfig = TableInfo.read(_db, "Config");
        if (! _infoConfig.equals(_existingConfig)) {
          throw new IllegalStateException("Migration didn't properly handle Config(com.meizu.familyguard.db.entity.Config).\n"
                  + " Expected:\n" + _infoConfig + "\n"
                  + " Found:\n" + _existingConfig);
        }
        // ConfigPhone: every column except id is nullable, including the integers durationMin,
        // durationMax, behavior, noticeLevel and lastUpdate, so a migration must not add NOT NULL
        // to any of them.
        final HashMap<String, TableInfo.Column> _columnsConfigPhone = new HashMap<String, TableInfo.Column>(7);
        _columnsConfigPhone.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsConfigPhone.put("typeName", new TableInfo.Column("typeName", "TEXT", false, 0));
        _columnsConfigPhone.put("durationMin", new TableInfo.Column("durationMin", "INTEGER", false, 0));
        _columnsConfigPhone.put("durationMax", new TableInfo.Column("durationMax", "INTEGER", false, 0));
        _columnsConfigPhone.put("behavior", new TableInfo.Column("behavior", "INTEGER", false, 0));
        _columnsConfigPhone.put("noticeLevel", new TableInfo.Column("noticeLevel", "INTEGER", false, 0));
        _columnsConfigPhone.put("lastUpdate", new TableInfo.Column("lastUpdate", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysConfigPhone = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesConfigPhone = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoConfigPhone = new TableInfo("ConfigPhone", _columnsConfigPhone, _foreignKeysConfigPhone, _indicesConfigPhone);
        final TableInfo _existingConfigPhone = TableInfo.read(_db, "ConfigPhone");
        if (! _infoConfigPhone.equals(_existingConfigPhone)) {
          throw new IllegalStateException("Migration didn't properly handle ConfigPhone(com.meizu.familyguard.db.entity.ConfigPhone).\n"
                  + " Expected:\n" + _infoConfigPhone + "\n"
                  + " Found:\n" + _existingConfigPhone);
        }
        // ConfigSms: four columns with id as the sole key column and the rest nullable.
        final HashMap<String, TableInfo.Column> _columnsConfigSms = new HashMap<String, TableInfo.Column>(4);
        _columnsConfigSms.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsConfigSms.put("riskCode", new TableInfo.Column("riskCode", "TEXT", false, 0));
        _columnsConfigSms.put("noticeLevel", new TableInfo.Column("noticeLevel", "INTEGER", false, 0));
        _columnsConfigSms.put("lastUpdate", new TableInfo.Column("lastUpdate", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysConfigSms = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesConfigSms = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoConfigSms = new TableInfo("ConfigSms", _columnsConfigSms, _foreignKeysConfigSms, _indicesConfigSms);
        final TableInfo _existingConfigSms = TableInfo.read(_db, "ConfigSms");
        if (! _infoConfigSms.equals(_existingConfigSms)) {
          throw new IllegalStateException("Migration didn't properly handle ConfigSms(com.meizu.familyguard.db.entity.ConfigSms).\n"
                  + " Expected:\n" + _infoConfigSms + "\n"
                  + " Found:\n" + _existingConfigSms);
        }
        // ConfigSmsPhone: same expectations as ConfigSms with tag instead of riskCode.
        final HashMap<String, TableInfo.Column> _columnsConfigSmsPhone = new HashMap<String, TableInfo.Column>(4);
        _columnsConfigSmsPhone.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsConfigSmsPhone.put("tag", new TableInfo.Column("tag", "TEXT", false, 0));
        _columnsConfigSmsPhone.put("noticeLevel", new TableInfo.Column("noticeLevel", "INTEGER", false, 0));
        _columnsConfigSmsPhone.put("lastUpdate", new TableInfo.Column("lastUpdate", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysConfigSmsPhone = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesConfigSmsPhone = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoConfigSmsPhone = new TableInfo("ConfigSmsPhone", _columnsConfigSmsPhone, _foreignKeysConfigSmsPhone, _indicesConfigSmsPhone);
        final TableInfo _existingConfigSmsPhone = TableInfo.read(_db, "ConfigSmsPhone");
        if (! _infoConfigSmsPhone.equals(_existingConfigSmsPhone)) {
          throw new IllegalStateException("Migration didn't properly handle ConfigSmsPhone(com.meizu.familyguard.db.entity.ConfigSmsPhone).\n"
                  + " Expected:\n" + _infoConfigSmsPhone + "\n"
                  + " Found:\n" + _existingConfigSmsPhone);
        }
        // LocationConfig: all three columns are expected NOT NULL, with id as the key.
        final HashMap<String, TableInfo.Column> _columnsLocationConfig = new HashMap<String, TableInfo.Column>(3);
        _columnsLocationConfig.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsLocationConfig.put("lastLocationTime", new TableInfo.Column("lastLocationTime", "INTEGER", true, 0));
        _columnsLocationConfig.put("lastUpdateTime", new TableInfo.Column("lastUpdateTime", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLocationConfig = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLocationConfig = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLocationConfig = new TableInfo("LocationConfig", _columnsLocationConfig, _foreignKeysLocationConfig, _indicesLocationConfig);
        final TableInfo _existingLocationConfig = TableInfo.read(_db, "LocationConfig");
        if (! _infoLocationConfig.equals(_existingLocationConfig)) {
          throw new IllegalStateException("Migration didn't properly handle LocationConfig(com.meizu.familyguard.db.entity.LocationConfig).\n"
                  + " Expected:\n" + _infoLocationConfig + "\n"
                  + " Found:\n" + _existingLocationConfig);
        }
        // LocationContent: relationId has key position 1 and timestamp position 2, encoding
        // PRIMARY KEY(`relationId`, `timestamp`). A migration that built the key in the other
        // order would swap these numbers and fail here.
        final HashMap<String, TableInfo.Column> _columnsLocationContent = new HashMap<String, TableInfo.Column>(7);
        _columnsLocationContent.put("relationId", new TableInfo.Column("relationId", "INTEGER", true, 1));
        _columnsLocationContent.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0));
        _columnsLocationContent.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0));
        _columnsLocationContent.put("accuracy", new TableInfo.Column("accuracy", "REAL", true, 0));
        _columnsLocationContent.put("address", new TableInfo.Column("address", "TEXT", false, 0));
        _columnsLocationContent.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 2));
        _columnsLocationContent.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLocationContent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLocationContent = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLocationContent = new TableInfo("LocationContent", _columnsLocationContent, _foreignKeysLocationContent, _indicesLocationContent);
        final TableInfo _existingLocationContent = TableInfo.read(_db, "LocationContent");
        if (! _infoLocationContent.equals(_existingLocationContent)) {
          throw new IllegalStateException("Migration didn't properly handle LocationContent(com.meizu.familyguard.db.entity.LocationContent).\n"
                  + " Expected:\n" + _infoLocationContent + "\n"
                  + " Found:\n" + _existingLocationContent);
        }
        // LocationGeoFence: fifteen columns. id is nullable at key position 1 like Account's, and
        // serverId is an ordinary column at position 0.
        final HashMap<String, TableInfo.Column> _columnsLocationGeoFence = new HashMap<String, TableInfo.Column>(15);
        _columnsLocationGeoFence.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsLocationGeoFence.put("serverId", new TableInfo.Column("serverId", "INTEGER", true, 0));
        _columnsLocationGeoFence.put("relationId", new TableInfo.Column("relationId", "INTEGER", true, 0));
        _columnsLocationGeoFence.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsLocationGeoFence.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0));
        _columnsLocationGeoFence.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0));
        _columnsLocationGeoFence.put("radius", new TableInfo.Column("radius", "INTEGER", true, 0));
        _columnsLocationGeoFence.put("address", new TableInfo.Column("address", "TEXT", false, 0));
        _columnsLocationGeoFence.put("enable", new TableInfo.Column("enable", "INTEGER", true, 0));
        _columnsLocationGeoFence.put("serialNumber", new TableInfo.Column("serialNumber", "INTEGER", true, 0));
        _columnsLocationGeoFence.put("version", new TableInfo.Column("version", "INTEGER", true, 0));
        _columnsLocationGeoFence.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0));
        _columnsLocationGeoFence.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0));
        _columnsLocationGeoFence.put("deleted", new TableInfo.Column("deleted", "INTEGER", true, 0));
        _columnsLocationGeoFence.put("file", new TableInfo.Column("file", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLocationGeoFence = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLocationGeoFence = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLocationGeoFence = new TableInfo("LocationGeoFence", _columnsLocationGeoFence, _foreignKeysLocationGeoFence, _indicesLocationGeoFence);
        final TableInfo _existingLocationGeoFence = TableInfo.read(_db, "LocationGeoFence");
        if (! _infoLocationGeoFence.equals(_existingLocationGeoFence)) {
          throw new IllegalStateException("Migration didn't properly handle LocationGeoFence(com.meizu.familyguard.db.entity.LocationGeoFence).\n"
                  + " Expected:\n" + _infoLocationGeoFence + "\n"
                  + " Found:\n" + _existingLocationGeoFence);
        }
        // LocationGeoFenceState: four columns, of which only id is nullable.
        final HashMap<String, TableInfo.Column> _columnsLocationGeoFenceState = new HashMap<String, TableInfo.Column>(4);
        _columnsLocationGeoFenceState.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsLocationGeoFenceState.put("relationId", new TableInfo.Column("relationId", "INTEGER", true, 0));
        _columnsLocationGeoFenceState.put("state", new TableInfo.Column("state", "INTEGER", true, 0));
        _columnsLocationGeoFenceState.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLocationGeoFenceState = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLocationGeoFenceState = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLocationGeoFenceState = new TableInfo("LocationGeoFenceState", _columnsLocationGeoFenceState, _foreignKeysLocationGeoFenceState, _indicesLocationGeoFenceState);
        final TableInfo _existingLocationGeoFenceState = TableInfo.read(_db, "LocationGeoFenceState");
        if (! _infoLocationGeoFenceState.equals(_existingLocationGeoFenceState)) {
          throw new IllegalStateException("Migration didn't properly handle LocationGeoFenceState(com.meizu.familyguard.db.entity.LocationGeoFenceState).\n"
                  + " Expected:\n" + _infoLocationGeoFenceState + "\n"
                  + " Found:\n" + _existingLocationGeoFenceState);
        }
        // LocationGeoFenceNotify: relationId is the only column with a nonzero key position, which
        // is what limits the table to one row per relationId.
        final HashMap<String, TableInfo.Column> _columnsLocationGeoFenceNotify = new HashMap<String, TableInfo.Column>(5);
        _columnsLocationGeoFenceNotify.put("relationId", new TableInfo.Column("relationId", "INTEGER", true, 1));
        _columnsLocationGeoFenceNotify.put("geoFenceServerId", new TableInfo.Column("geoFenceServerId", "INTEGER", true, 0));
        _columnsLocationGeoFenceNotify.put("eventId", new TableInfo.Column("eventId", "INTEGER", true, 0));
        _columnsLocationGeoFenceNotify.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsLocationGeoFenceNotify.put("isIgnore", new TableInfo.Column("isIgnore", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLocationGeoFenceNotify = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLocationGeoFenceNotify = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLocationGeoFenceNotify = new TableInfo("LocationGeoFenceNotify", _columnsLocationGeoFenceNotify, _foreignKeysLocationGeoFenceNotify, _indicesLocationGeoFenceNotify);
        final TableInfo _existingLocationGeoFenceNotify = TableInfo.read(_db, "LocationGeoFenceNotify");
        if (! _infoLocationGeoFenceNotify.equals(_existingLocationGeoFenceNotify)) {
          throw new IllegalStateException("Migration didn't properly handle LocationGeoFenceNotify(com.meizu.familyguard.db.entity.LocationGeoFenceNotify).\n"
                  + " Expected:\n" + _infoLocationGeoFenceNotify + "\n"
                  + " Found:\n" + _existingLocationGeoFenceNotify);
        }
        // LocationGeoFenceLastedState: the same single-column key as LocationGeoFenceNotify, with
        // serverId, state, sync and updateTime as required columns.
        final HashMap<String, TableInfo.Column> _columnsLocationGeoFenceLastedState = new HashMap<String, TableInfo.Column>(5);
        _columnsLocationGeoFenceLastedState.put("relationId", new TableInfo.Column("relationId", "INTEGER", true, 1));
        _columnsLocationGeoFenceLastedState.put("serverId", new TableInfo.Column("serverId", "INTEGER", true, 0));
        _columnsLocationGeoFenceLastedState.put("state", new TableInfo.Column("state", "INTEGER", true, 0));
        _columnsLocationGeoFenceLastedState.put("sync", new TableInfo.Column("sync", "INTEGER", true, 0));
        _columnsLocationGeoFenceLastedState.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLocationGeoFenceLastedState = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLocationGeoFenceLastedState = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLocationGeoFenceLastedState = new TableInfo("LocationGeoFenceLastedState", _columnsLocationGeoFenceLastedState, _foreignKeysLocationGeoFenceLastedState, _indicesLocationGeoFenceLastedState);
        final TableInfo _existingLocationGeoFenceLastedState = TableInfo.read(_db, "LocationGeoFenceLastedState");
        if (! _infoLocationGeoFenceLastedState.equals(_existingLocationGeoFenceLastedState)) {
          throw new IllegalStateException("Migration didn't properly handle LocationGeoFenceLastedState(com.meizu.familyguard.db.entity.LocationGeoFenceLastedState).\n"
                  + " Expected:\n" + _infoLocationGeoFenceLastedState + "\n"
                  + " Found:\n" + _existingLocationGeoFenceLastedState);
        }
        // Timeline: id, triggerImsi, content and number are the nullable columns.
        final HashMap<String, TableInfo.Column> _columnsTimeline = new HashMap<String, TableInfo.Column>(7);
        _columnsTimeline.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsTimeline.put("relationId", new TableInfo.Column("relationId", "INTEGER", true, 0));
        _columnsTimeline.put("triggerImsi", new TableInfo.Column("triggerImsi", "TEXT", false, 0));
        _columnsTimeline.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsTimeline.put("content", new TableInfo.Column("content", "TEXT", false, 0));
        _columnsTimeline.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0));
        _columnsTimeline.put("number", new TableInfo.Column("number", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTimeline = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTimeline = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTimeline = new TableInfo("Timeline", _columnsTimeline, _foreignKeysTimeline, _indicesTimeline);
        final TableInfo _existingTimeline = TableInfo.read(_db, "Timeline");
        if (! _infoTimeline.equals(_existingTimeline)) {
          throw new IllegalStateException("Migration didn't properly handle Timeline(com.meizu.familyguard.db.entity.Timeline).\n"
                  + " Expected:\n" + _infoTimeline + "\n"
                  + " Found:\n" + _existingTimeline);
        }
        // TimelineUpload: four columns; content is the only nullable one besides id.
        final HashMap<String, TableInfo.Column> _columnsTimelineUpload = new HashMap<String, TableInfo.Column>(4);
        _columnsTimelineUpload.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsTimelineUpload.put("relationId", new TableInfo.Column("relationId", "INTEGER", true, 0));
        _columnsTimelineUpload.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsTimelineUpload.put("content", new TableInfo.Column("content", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTimelineUpload = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTimelineUpload = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTimelineUpload = new TableInfo("TimelineUpload", _columnsTimelineUpload, _foreignKeysTimelineUpload, _indicesTimelineUpload);
        final TableInfo _existingTimelineUpload = TableInfo.read(_db, "TimelineUpload");
        if (! _infoTimelineUpload.equals(_existingTimelineUpload)) {
          throw new IllegalStateException("Migration didn't properly handle TimelineUpload(com.meizu.familyguard.db.entity.TimelineUpload).\n"
                  + " Expected:\n" + _infoTimelineUpload + "\n"
                  + " Found:\n" + _existingTimelineUpload);
        }
        // TimelineConfig: id is expected NOT NULL and timeQueue is the lone nullable column.
        final HashMap<String, TableInfo.Column> _columnsTimelineConfig = new HashMap<String, TableInfo.Column>(6);
        _columnsTimelineConfig.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsTimelineConfig.put("timeQueue", new TableInfo.Column("timeQueue", "TEXT", false, 0));
        _columnsTimelineConfig.put("isEnd", new TableInfo.Column("isEnd", "INTEGER", true, 0));
        _columnsTimelineConfig.put("count", new TableInfo.Column("count", "INTEGER", true, 0));
        _columnsTimelineConfig.put("geoFenceCount", new TableInfo.Column("geoFenceCount", "INTEGER", true, 0));
        _columnsTimelineConfig.put("riskCount", new TableInfo.Column("riskCount", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTimelineConfig = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTimelineConfig = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTimelineConfig = new TableInfo("TimelineConfig", _columnsTimelineConfig, _foreignKeysTimelineConfig, _indicesTimelineConfig);
        final TableInfo _existingTimelineConfig = TableInfo.read(_db, "TimelineConfig");
        if (! _infoTimelineConfig.equals(_existingTimelineConfig)) {
          throw new IllegalStateException("Migration didn't properly handle TimelineConfig(com.meizu.familyguard.db.entity.TimelineConfig).\n"
                  + " Expected:\n" + _infoTimelineConfig + "\n"
                  + " Found:\n" + _existingTimelineConfig);
        }
        // TimelineState: all four columns are expected NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsTimelineState = new HashMap<String, TableInfo.Column>(4);
        _columnsTimelineState.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsTimelineState.put("relationId", new TableInfo.Column("relationId", "INTEGER", true, 0));
        _columnsTimelineState.put("isRead", new TableInfo.Column("isRead", "INTEGER", true, 0));
        _columnsTimelineState.put("isIgnore", new TableInfo.Column("isIgnore", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTimelineState = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTimelineState = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTimelineState = new TableInfo("TimelineState", _columnsTimelineState, _foreignKeysTimelineState, _indicesTimelineState);
        final TableInfo _existingTimelineState = TableInfo.read(_db, "TimelineState");
        if (! _infoTimelineState.equals(_existingTimelineState)) {
          throw new IllegalStateException("Migration didn't properly handle TimelineState(com.meizu.familyguard.db.entity.TimelineState).\n"
                  + " Expected:\n" + _infoTimelineState + "\n"
                  + " Found:\n" + _existingTimelineState);
        }
        // BlackList: both columns are NOT NULL and both are in the key, relationId first and phone
        // second. The TEXT type of phone is checked too, so storing it as INTEGER after a
        // migration would fail.
        final HashMap<String, TableInfo.Column> _columnsBlackList = new HashMap<String, TableInfo.Column>(2);
        _columnsBlackList.put("relationId", new TableInfo.Column("relationId", "INTEGER", true, 1));
        _columnsBlackList.put("phone", new TableInfo.Column("phone", "TEXT", true, 2));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBlackList = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBlackList = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBlackList = new TableInfo("BlackList", _columnsBlackList, _foreignKeysBlackList, _indicesBlackList);
        final TableInfo _existingBlackList = TableInfo.read(_db, "BlackList");
        if (! _infoBlackList.equals(_existingBlackList)) {
          throw new IllegalStateException("Migration didn't properly handle BlackList(com.meizu.familyguard.db.entity.BlackList).\n"
                  + " Expected:\n" + _infoBlackList + "\n"
                  + " Found:\n" + _existingBlackList);
        }
        // BlackListUpload: the BlackList key plus a required status column at position 0.
        final HashMap<String, TableInfo.Column> _columnsBlackListUpload = new HashMap<String, TableInfo.Column>(3);
        _columnsBlackListUpload.put("relationId", new TableInfo.Column("relationId", "INTEGER", true, 1));
        _columnsBlackListUpload.put("phone", new TableInfo.Column("phone", "TEXT", true, 2));
        _columnsBlackListUpload.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBlackListUpload = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBlackListUpload = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBlackListUpload = new TableInfo("BlackListUpload", _columnsBlackListUpload, _foreignKeysBlackListUpload, _indicesBlackListUpload);
        final TableInfo _existingBlackListUpload = TableInfo.read(_db, "BlackListUpload");
        if (! _infoBlackListUpload.equals(_existingBlackListUpload)) {
          throw new IllegalStateException("Migration didn't properly handle BlackListUpload(com.meizu.familyguard.db.entity.BlackListUpload).\n"
                  + " Expected:\n" + _infoBlackListUpload + "\n"
                  + " Found:\n" + _existingBlackListUpload);
        }
        // PackageLimitCache: key positions follow the PRIMARY KEY clause, not column order.
        // packageName, declared second, is position 1; relationId, declared tenth, is position 2;
        // packageLimitId, declared first, is 0.
        final HashMap<String, TableInfo.Column> _columnsPackageLimitCache = new HashMap<String, TableInfo.Column>(11);
        _columnsPackageLimitCache.put("packageLimitId", new TableInfo.Column("packageLimitId", "INTEGER", true, 0));
        _columnsPackageLimitCache.put("packageName", new TableInfo.Column("packageName", "TEXT", true, 1));
        _columnsPackageLimitCache.put("workdayLimit", new TableInfo.Column("workdayLimit", "INTEGER", true, 0));
        _columnsPackageLimitCache.put("offDayLimit", new TableInfo.Column("offDayLimit", "INTEGER", true, 0));
        _columnsPackageLimitCache.put("notifyOnly", new TableInfo.Column("notifyOnly", "INTEGER", true, 0));
        _columnsPackageLimitCache.put("state", new TableInfo.Column("state", "INTEGER", true, 0));
        _columnsPackageLimitCache.put("enable", new TableInfo.Column("enable", "INTEGER", true, 0));
        _columnsPackageLimitCache.put("interval", new TableInfo.Column("interval", "INTEGER", true, 0));
        _columnsPackageLimitCache.put("lastHandleTime", new TableInfo.Column("lastHandleTime", "INTEGER", true, 0));
        _columnsPackageLimitCache.put("relationId", new TableInfo.Column("relationId", "INTEGER", true, 2));
        _columnsPackageLimitCache.put("version", new TableInfo.Column("version", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPackageLimitCache = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPackageLimitCache = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPackageLimitCache = new TableInfo("PackageLimitCache", _columnsPackageLimitCache, _foreignKeysPackageLimitCache, _indicesPackageLimitCache);
        final TableInfo _existingPackageLimitCache = TableInfo.read(_db, "PackageLimitCache");
        if (! _infoPackageLimitCache.equals(_existingPackageLimitCache)) {
          throw new IllegalStateException("Migration didn't properly handle PackageLimitCache(com.meizu.familyguard.db.entity.PackageLimitCache).\n"
                  + " Expected:\n" + _infoPackageLimitCache + "\n"
                  + " Found:\n" + _existingPackageLimitCache);
        }
        // CategoryLimitCache: categoryId takes key position 1 and relationId position 2;
        // categoryLimitId, although declared first, is outside the key.
        final HashMap<String, TableInfo.Column> _columnsCategoryLimitCache = new HashMap<String, TableInfo.Column>(11);
        _columnsCategoryLimitCache.put("categoryLimitId", new TableInfo.Column("categoryLimitId", "INTEGER", true, 0));
        _columnsCategoryLimitCache.put("categoryId", new TableInfo.Column("categoryId", "INTEGER", true, 1));
        _columnsCategoryLimitCache.put("workdayLimit", new TableInfo.Column("workdayLimit", "INTEGER", true, 0));
        _columnsCategoryLimitCache.put("offDayLimit", new TableInfo.Column("offDayLimit", "INTEGER", true, 0));
        _columnsCategoryLimitCache.put("enable", new TableInfo.Column("enable", "INTEGER", true, 0));
        _columnsCategoryLimitCache.put("notifyOnly", new TableInfo.Column("notifyOnly", "INTEGER", true, 0));
        _columnsCategoryLimitCache.put("state", new TableInfo.Column("state", "INTEGER", true, 0));
        _columnsCategoryLimitCache.put("interval", new TableInfo.Column("interval", "INTEGER", true, 0));
        _columnsCategoryLimitCache.put("lastHandleTime", new TableInfo.Column("lastHandleTime", "INTEGER", true, 0));
        _columnsCategoryLimitCache.put("relationId", new TableInfo.Column("relationId", "INTEGER", true, 2));
        _columnsCategoryLimitCache.put("version", new TableInfo.Column("version", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCategoryLimitCache = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCategoryLimitCache = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCategoryLimitCache = new TableInfo("CategoryLimitCache", _columnsCategoryLimitCache, _foreignKeysCategoryLimitCache, _indicesCategoryLimitCache);
        final TableInfo _existingCategoryLimitCache = TableInfo.read(_db, "CategoryLimitCache");
        if (! _infoCategoryLimitCache.equals(_existingCategoryLimitCache)) {
          throw new IllegalStateException("Migration didn't properly handle CategoryLimitCache(com.meizu.familyguard.db.entity.CategoryLimitCache).\n"
                  + " Expected:\n" + _infoCategoryLimitCache + "\n"
                  + " Found:\n" + _existingCategoryLimitCache);
        }
        // UsingTimeStatsCache: id is NOT NULL at position 1, and every other column is a required
        // integer.
        final HashMap<String, TableInfo.Column> _columnsUsingTimeStatsCache = new HashMap<String, TableInfo.Column>(6);
        _columnsUsingTimeStatsCache.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsUsingTimeStatsCache.put("interval", new TableInfo.Column("interval", "INTEGER", true, 0));
        _columnsUsingTimeStatsCache.put("startTime", new TableInfo.Column("startTime", "INTEGER", true, 0));
        _columnsUsingTimeStatsCache.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0));
        _columnsUsingTimeStatsCache.put("usingTime", new TableInfo.Column("usingTime", "INTEGER", true, 0));
        _columnsUsingTimeStatsCache.put("relationId", new TableInfo.Column("relationId", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUsingTimeStatsCache = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUsingTimeStatsCache = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUsingTimeStatsCache = new TableInfo("UsingTimeStatsCache", _columnsUsingTimeStatsCache, _foreignKeysUsingTimeStatsCache, _indicesUsingTimeStatsCache);
        final TableInfo _existingUsingTimeStatsCache = TableInfo.read(_db, "UsingTimeStatsCache");
        if (! _infoUsingTimeStatsCache.equals(_existingUsingTimeStatsCache)) {
          throw new IllegalStateException("Migration didn't properly handle UsingTimeStatsCache(com.meizu.familyguard.db.entity.UsingTimeStatsCache).\n"
                  + " Expected:\n" + _infoUsingTimeStatsCache + "\n"
                  + " Found:\n" + _existingUsingTimeStatsCache);
        }
        // PackageUsingTimeStatsCache: as UsingTimeStatsCache plus packageName, its only nullable
        // column.
        final HashMap<String, TableInfo.Column> _columnsPackageUsingTimeStatsCache = new HashMap<String, TableInfo.Column>(7);
        _columnsPackageUsingTimeStatsCache.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsPackageUsingTimeStatsCache.put("interval", new TableInfo.Column("interval", "INTEGER", true, 0));
        _columnsPackageUsingTimeStatsCache.put("startTime", new TableInfo.Column("startTime", "INTEGER", true, 0));
        _columnsPackageUsingTimeStatsCache.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0));
        _columnsPackageUsingTimeStatsCache.put("usingTime", new TableInfo.Column("usingTime", "INTEGER", true, 0));
        _columnsPackageUsingTimeStatsCache.put("packageName", new TableInfo.Column("packageName", "TEXT", false, 0));
        _columnsPackageUsingTimeStatsCache.put("relationId", new TableInfo.Column("relationId", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPackageUsingTimeStatsCache = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPackageUsingTimeStatsCache = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPackageUsingTimeStatsCache = new TableInfo("PackageUsingTimeStatsCache", _columnsPackageUsingTimeStatsCache, _foreignKeysPackageUsingTimeStatsCache, _indicesPackageUsingTimeStatsCache);
        final TableInfo _existingPackageUsingTimeStatsCache = TableInfo.read(_db, "PackageUsingTimeStatsCache");
        if (! _infoPackageUsingTimeStatsCache.equals(_existingPackageUsingTimeStatsCache)) {
          throw new IllegalStateException("Migration didn't properly handle PackageUsingTimeStatsCache(com.meizu.familyguard.db.entity.PackageUsingTimeStatsCache).\n"
                  + " Expected:\n" + _infoPackageUsingTimeStatsCache + "\n"
                  + " Found:\n" + _existingPackageUsingTimeStatsCache);
        }
        // CategoryUsingTimeStatsCache: as UsingTimeStatsCache plus a required categoryId.
        final HashMap<String, TableInfo.Column> _columnsCategoryUsingTimeStatsCache = new HashMap<String, TableInfo.Column>(7);
        _columnsCategoryUsingTimeStatsCache.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsCategoryUsingTimeStatsCache.put("interval", new TableInfo.Column("interval", "INTEGER", true, 0));
        _columnsCategoryUsingTimeStatsCache.put("startTime", new TableInfo.Column("startTime", "INTEGER", true, 0));
        _columnsCategoryUsingTimeStatsCache.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0));
        _columnsCategoryUsingTimeStatsCache.put("usingTime", new TableInfo.Column("usingTime", "INTEGER", true, 0));
        _columnsCategoryUsingTimeStatsCache.put("relationId", new TableInfo.Column("relationId", "INTEGER", true, 0));
        _columnsCategoryUsingTimeStatsCache.put("categoryId", new TableInfo.Column("categoryId", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCategoryUsingTimeStatsCache = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCategoryUsingTimeStatsCache = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCategoryUsingTimeStatsCache = new TableInfo("CategoryUsingTimeStatsCache", _columnsCategoryUsingTimeStatsCache, _foreignKeysCategoryUsingTimeStatsCache, _indicesCategoryUsingTimeStatsCache);
        final TableInfo _existingCategoryUsingTimeStatsCache = TableInfo.read(_db, "CategoryUsingTimeStatsCache");
        if (! _infoCategoryUsingTimeStatsCache.equals(_existingCategoryUsingTimeStatsCache)) {
          throw new IllegalStateException("Migration didn't properly handle CategoryUsingTimeStatsCache(com.meizu.familyguard.db.entity.CategoryUsingTimeStatsCache).\n"
                  + " Expected:\n" + _infoCategoryUsingTimeStatsCache + "\n"
                  + " Found:\n" + _existingCategoryUsingTimeStatsCache);
        }
        // AppPackage: id and relationId are required; packageName, label and both icon URL columns
        // are nullable.
        final HashMap<String, TableInfo.Column> _columnsAppPackage = new HashMap<String, TableInfo.Column>(6);
        _columnsAppPackage.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsAppPackage.put("relationId", new TableInfo.Column("relationId", "INTEGER", true, 0));
        _columnsAppPackage.put("packageName", new TableInfo.Column("packageName", "TEXT", false, 0));
        _columnsAppPackage.put("label", new TableInfo.Column("label", "TEXT", false, 0));
        _columnsAppPackage.put("iconUrl", new TableInfo.Column("iconUrl", "TEXT", false, 0));
        _columnsAppPackage.put("iconUrlF8", new TableInfo.Column("iconUrlF8", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppPackage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppPackage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppPackage = new TableInfo("AppPackage", _columnsAppPackage, _foreignKeysAppPackage, _indicesAppPackage);
        final TableInfo _existingAppPackage = TableInfo.read(_db, "AppPackage");
        if (! _infoAppPackage.equals(_existingAppPackage)) {
          throw new IllegalStateException("Migration didn't properly handle AppPackage(com.meizu.familyguard.db.entity.AppPackage).\n"
                  + " Expected:\n" + _infoAppPackage + "\n"
                  + " Found:\n" + _existingAppPackage);
        }
        // PickupTimeCache: two required columns, with relationId as the whole key.
        final HashMap<String, TableInfo.Column> _columnsPickupTimeCache = new HashMap<String, TableInfo.Column>(2);
        _columnsPickupTimeCache.put("relationId", new TableInfo.Column("relationId", "INTEGER", true, 1));
        _columnsPickupTimeCache.put("pickupTimes", new TableInfo.Column("pickupTimes", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPickupTimeCache = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPickupTimeCache = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPickupTimeCache = new TableInfo("PickupTimeCache", _columnsPickupTimeCache, _foreignKeysPickupTimeCache, _indicesPickupTimeCache);
        final TableInfo _existingPickupTimeCache = TableInfo.read(_db, "PickupTimeCache");
        if (! _infoPickupTimeCache.equals(_existingPickupTimeCache)) {
          throw new IllegalStateException("Migration didn't properly handle PickupTimeCache(com.meizu.familyguard.db.entity.PickupTimeCache).\n"
                  + " Expected:\n" + _infoPickupTimeCache + "\n"
                  + " Found:\n" + _existingPickupTimeCache);
        }
        // BatteryInfoCache: five required integers keyed by relationId alone.
        final HashMap<String, TableInfo.Column> _columnsBatteryInfoCache = new HashMap<String, TableInfo.Column>(5);
        _columnsBatteryInfoCache.put("relationId", new TableInfo.Column("relationId", "INTEGER", true, 1));
        _columnsBatteryInfoCache.put("capacity", new TableInfo.Column("capacity", "INTEGER", true, 0));
        _columnsBatteryInfoCache.put("averageCurrent", new TableInfo.Column("averageCurrent", "INTEGER", true, 0));
        _columnsBatteryInfoCache.put("chargeCounter", new TableInfo.Column("chargeCounter", "INTEGER", true, 0));
        _columnsBatteryInfoCache.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBatteryInfoCache = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBatteryInfoCache = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBatteryInfoCache = new TableInfo("BatteryInfoCache", _columnsBatteryInfoCache, _foreignKeysBatteryInfoCache, _indicesBatteryInfoCache);
        final TableInfo _existingBatteryInfoCache = TableInfo.read(_db, "BatteryInfoCache");
        if (! _infoBatteryInfoCache.equals(_existingBatteryInfoCache)) {
          throw new IllegalStateException("Migration didn't properly handle BatteryInfoCache(com.meizu.familyguard.db.entity.BatteryInfoCache).\n"
                  + " Expected:\n" + _infoBatteryInfoCache + "\n"
                  + " Found:\n" + _existingBatteryInfoCache);
        }
        // Permission: three required integers keyed by relationId.
        final HashMap<String, TableInfo.Column> _columnsPermission = new HashMap<String, TableInfo.Column>(3);
        _columnsPermission.put("relationId", new TableInfo.Column("relationId", "INTEGER", true, 1));
        _columnsPermission.put("digitalHealthLimit", new TableInfo.Column("digitalHealthLimit", "INTEGER", true, 0));
        _columnsPermission.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPermission = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPermission = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPermission = new TableInfo("Permission", _columnsPermission, _foreignKeysPermission, _indicesPermission);
        final TableInfo _existingPermission = TableInfo.read(_db, "Permission");
        if (! _infoPermission.equals(_existingPermission)) {
          throw new IllegalStateException("Migration didn't properly handle Permission(com.meizu.familyguard.db.entity.Permission).\n"
                  + " Expected:\n" + _infoPermission + "\n"
                  + " Found:\n" + _existingPermission);
        }
        // PackageCategoryCache: packageName is the only nullable column; categoryId and relationId
        // are required but outside the key.
        final HashMap<String, TableInfo.Column> _columnsPackageCategoryCache = new HashMap<String, TableInfo.Column>(4);
        _columnsPackageCategoryCache.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsPackageCategoryCache.put("packageName", new TableInfo.Column("packageName", "TEXT", false, 0));
        _columnsPackageCategoryCache.put("categoryId", new TableInfo.Column("categoryId", "INTEGER", true, 0));
        _columnsPackageCategoryCache.put("relationId", new TableInfo.Column("relationId", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPackageCategoryCache = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPackageCategoryCache = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPackageCategoryCache = new TableInfo("PackageCategoryCache", _columnsPackageCategoryCache, _foreignKeysPackageCategoryCache, _indicesPackageCategoryCache);
        final TableInfo _existingPackageCategoryCache = TableInfo.read(_db, "PackageCategoryCache");
        if (! _infoPackageCategoryCache.equals(_existingPackageCategoryCache)) {
          throw new IllegalStateException("Migration didn't properly handle PackageCategoryCache(com.meizu.familyguard.db.entity.PackageCategoryCache).\n"
                  + " Expected:\n" + _infoPackageCategoryCache + "\n"
                  + " Found:\n" + _existingPackageCategoryCache);
        }
        // ImsiPhone: imsi is TEXT, NOT NULL and at key position 1; phone may be null.
        final HashMap<String, TableInfo.Column> _columnsImsiPhone = new HashMap<String, TableInfo.Column>(2);
        _columnsImsiPhone.put("imsi", new TableInfo.Column("imsi", "TEXT", true, 1));
        _columnsImsiPhone.put("phone", new TableInfo.Column("phone", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysImsiPhone = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesImsiPhone = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoImsiPhone = new TableInfo("ImsiPhone", _columnsImsiPhone, _foreignKeysImsiPhone, _indicesImsiPhone);
        final TableInfo _existingImsiPhone = TableInfo.read(_db, "ImsiPhone");
        if (! _infoImsiPhone.equals(_existingImsiPhone)) {
          throw new IllegalStateException("Migration didn't properly handle ImsiPhone(com.meizu.familyguard.db.entity.ImsiPhone).\n"
                  + " Expected:\n" + _infoImsiPhone + "\n"
                  + " Found:\n" + _existingImsiPhone);
        }
        // PeriodLimitCache: nine columns, with packageName the only nullable one.
        final HashMap<String, TableInfo.Column> _columnsPeriodLimitCache = new HashMap<String, TableInfo.Column>(9);
        _columnsPeriodLimitCache.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsPeriodLimitCache.put("periodLimitId", new TableInfo.Column("periodLimitId", "INTEGER", true, 0));
        _columnsPeriodLimitCache.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsPeriodLimitCache.put("packageName", new TableInfo.Column("packageName", "TEXT", false, 0));
        _columnsPeriodLimitCache.put("categoryId", new TableInfo.Column("categoryId", "INTEGER", true, 0));
        _columnsPeriodLimitCache.put("notifyOnly", new TableInfo.Column("notifyOnly", "INTEGER", true, 0));
        _columnsPeriodLimitCache.put("enable", new TableInfo.Column("enable", "INTEGER", true, 0));
        _columnsPeriodLimitCache.put("remoteVersion", new TableInfo.Column("remoteVersion", "INTEGER", true, 0));
        _columnsPeriodLimitCache.put("relationId", new TableInfo.Column("relationId", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPeriodLimitCache = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPeriodLimitCache = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPeriodLimitCache = new TableInfo("PeriodLimitCache", _columnsPeriodLimitCache, _foreignKeysPeriodLimitCache, _indicesPeriodLimitCache);
        final TableInfo _existingPeriodLimitCache = TableInfo.read(_db, "PeriodLimitCache");
        if (! _infoPeriodLimitCache.equals(_existingPeriodLimitCache)) {
          throw new IllegalStateException("Migration didn't properly handle PeriodLimitCache(com.meizu.familyguard.db.entity.PeriodLimitCache).\n"
                  + " Expected:\n" + _infoPeriodLimitCache + "\n"
                  + " Found:\n" + _existingPeriodLimitCache);
        }
        // RawPeriodCache: the last check. If it passes, validateMigration returns normally and the
        // open goes on to onOpen.
        final HashMap<String, TableInfo.Column> _columnsRawPeriodCache = new HashMap<String, TableInfo.Column>(8);
        _columnsRawPeriodCache.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsRawPeriodCache.put("rawPeriodId", new TableInfo.Column("rawPeriodId", "INTEGER", true, 0));
        _columnsRawPeriodCache.put("weekDayType", new TableInfo.Column("weekDayType", "INTEGER", true, 0));
        _columnsRawPeriodCache.put("start", new TableInfo.Column("start", "INTEGER", true, 0));
        _columnsRawPeriodCache.put("end", new TableInfo.Column("end", "INTEGER", true, 0));
        _columnsRawPeriodCache.put("limitCacheId", new TableInfo.Column("limitCacheId", "INTEGER", true, 0));
        _columnsRawPeriodCache.put("remoteVersion", new TableInfo.Column("remoteVersion", "INTEGER", true, 0));
        _columnsRawPeriodCache.put("relationId", new TableInfo.Column("relationId", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRawPeriodCache = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRawPeriodCache = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRawPeriodCache = new TableInfo("RawPeriodCache", _columnsRawPeriodCache, _foreignKeysRawPeriodCache, _indicesRawPeriodCache);
        final TableInfo _existingRawPeriodCache = TableInfo.read(_db, "RawPeriodCache");
        if (! _infoRawPeriodCache.equals(_existingRawPeriodCache)) {
          throw new IllegalStateException("Migration didn't properly handle RawPeriodCache(com.meizu.familyguard.db.entity.RawPeriodCache).\n"
                  + " Expected:\n" + _infoRawPeriodCache + "\n"
                  + " Found:\n" + _existingRawPeriodCache);
        }
      }
    }, "a53fc3288d5eebb21d3ddc2057163e08", "07505c5c765cb94057f2e5613c326928");
    // Bundles the app context, the file name and the callback above into the helper configuration.
    // configuration.name is passed as given; a null name, which SupportSQLiteOpenHelper treats as
    // an in-memory database, means nothing is written to disk.
    final SupportSQLiteOpenHelper.Configuration _sHelperConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The helper comes from the factory set on the database builder, so changing the factory swaps
    // the SQLite implementation without touching the schema code above. The RoomOpenHelper
    // callback is what ties any such helper to this schema.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sHelperConfig);
    return _helper;
  }

  /**
   * Names every table whose writes can be observed through Room. The list is the same 34 tables in
   * the same order as createAllTables, and a table left out here could not be observed.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "Account","User","Relation","Festival","FestivalEvent","Config","ConfigPhone","ConfigSms","ConfigSmsPhone","LocationConfig","LocationContent","LocationGeoFence","LocationGeoFenceState","LocationGeoFenceNotify","LocationGeoFenceLastedState","Timeline","TimelineUpload","TimelineConfig","TimelineState","BlackList","BlackListUpload","PackageLimitCache","CategoryLimitCache","UsingTimeStatsCache","PackageUsingTimeStatsCache","CategoryUsingTimeStatsCache","AppPackage","PickupTimeCache","BatteryInfoCache","Permission","PackageCategoryCache","ImsiPhone","PeriodLimitCache","RawPeriodCache");
  }

  /**
   * Empties every table while keeping the schema and the master table's identity row, so the next
   * open needs no recreation. The deletes share one transaction: if any of them throws,
   * setTransactionSuccessful is skipped and endTransaction rolls all of them back, leaving every
   * table as it was. The compaction steps run in the finally block whether or not the deletes
   * succeeded.
   */
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the builder allowed main-thread queries, since
    // the deletes and the VACUUM can take long on a large file.
    super.assertNotMainThread();
    // Getting the writable database may itself open the file and run creation or migration if
    // nothing has opened it yet.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Goes through RoomDatabase rather than _db so that Room's transaction handling runs. Its
      // endTransaction is what lets the invalidation tracker notice the deletes and notify
      // observers of the cleared tables.
      super.beginTransaction();
      // Table order is free because no foreign keys are declared. DELETE without WHERE leaves the
      // AUTOINCREMENT counters in sqlite_sequence untouched, so if Account's highest id was 10
      // before clearing, the next inserted Account still gets 11.
      _db.execSQL("DELETE FROM `Account`");
      _db.execSQL("DELETE FROM `User`");
      _db.execSQL("DELETE FROM `Relation`");
      _db.execSQL("DELETE FROM `Festival`");
      _db.execSQL("DELETE FROM `FestivalEvent`");
      _db.execSQL("DELETE FROM `Config`");
      _db.execSQL("DELETE FROM `ConfigPhone`");
      _db.execSQL("DELETE FROM `ConfigSms`");
      _db.execSQL("DELETE FROM `ConfigSmsPhone`");
      _db.execSQL("DELETE FROM `LocationConfig`");
      _db.execSQL("DELETE FROM `LocationContent`");
      _db.execSQL("DELETE FROM `LocationGeoFence`");
      _db.execSQL("DELETE FROM `LocationGeoFenceState`");
      _db.execSQL("DELETE FROM `LocationGeoFenceNotify`");
      _db.execSQL("DELETE FROM `LocationGeoFenceLastedState`");
      _db.execSQL("DELETE FROM `Timeline`");
      _db.execSQL("DELETE FROM `TimelineUpload`");
      _db.execSQL("DELETE FROM `TimelineConfig`");
      _db.execSQL("DELETE FROM `TimelineState`");
      _db.execSQL("DELETE FROM `BlackList`");
      _db.execSQL("DELETE FROM `BlackListUpload`");
      _db.execSQL("DELETE FROM `PackageLimitCache`");
      _db.execSQL("DELETE FROM `CategoryLimitCache`");
      _db.execSQL("DELETE FROM `UsingTimeStatsCache`");
      _db.execSQL("DELETE FROM `PackageUsingTimeStatsCache`");
      _db.execSQL("DELETE FROM `CategoryUsingTimeStatsCache`");
      _db.execSQL("DELETE FROM `AppPackage`");
      _db.execSQL("DELETE FROM `PickupTimeCache`");
      _db.execSQL("DELETE FROM `BatteryInfoCache`");
      _db.execSQL("DELETE FROM `Permission`");
      _db.execSQL("DELETE FROM `PackageCategoryCache`");
      _db.execSQL("DELETE FROM `ImsiPhone`");
      _db.execSQL("DELETE FROM `PeriodLimitCache`");
      _db.execSQL("DELETE FROM `RawPeriodCache`");
      // Reached only when all 34 deletes succeed; without it endTransaction rolls the deletes
      // back.
      super.setTransactionSuccessful();
    } finally {
      // Runs even after a failure, so the transaction opened above is always closed before
      // compaction.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM fails inside a transaction, and the caller may still hold an outer one because
      // endTransaction above only closes this method's level, so it is skipped in that case.
      // Otherwise it rebuilds the file and returns the freed pages to the file system.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Double-checked lazy creation, the pattern every getter below repeats. Once the DAO exists, the
   * unlocked read returns it at once. Otherwise the field is tested again inside
   * synchronized(this) so that two threads arriving together build only one AccountDao. The lock
   * is this database object, shared by all getters, so first calls to different getters briefly
   * wait on each other.
   */
  @Override
  public AccountDao getAccountDao() {
    if (accountDao != null) {
      return accountDao;
    } else {
      synchronized(this) {
        // The second test is needed because another thread may have stored a DAO between the
        // unlocked read and acquiring the lock.
        if(accountDao == null) {
          // If the constructor throws, the field stays null and the next call tries the creation
          // again.
          accountDao = new AccountDao(this);
        }
        return accountDao;
      }
    }
  }

  /**
   * Builds a UserDaoImpl but stores and returns it through the UserDao type, so callers depend
   * only on that declared type.
   */
  @Override
  public UserDao getUserDao() {
    if (userDao != null) {
      return userDao;
    } else {
      synchronized(this) {
        if(userDao == null) {
          userDao = new UserDaoImpl(this);
        }
        return userDao;
      }
    }
  }

  /**
   * Every DAO here is constructed with this database as its only argument, and the instance lives
   * as long as this object; clearAllTables empties tables but does not reset any DAO field.
   */
  @Override
  public RelationDao getRelationDao() {
    if (relationDao != null) {
      return relationDao;
    } else {
      synchronized(this) {
        if(relationDao == null) {
          relationDao = new RelationDao(this);
        }
        return relationDao;
      }
    }
  }

  /**
   * After the first call, every caller on any thread gets the same TimelineDao instance.
   */
  @Override
  public TimelineDao getTimelineDao() {
    if (timelineDao != null) {
      return timelineDao;
    } else {
      synchronized(this) {
        if(timelineDao == null) {
          timelineDao = new TimelineDao(this);
        }
        return timelineDao;
      }
    }
  }

  /**
   * Once the DAO exists, the unlocked read costs a single volatile load, so repeated calls take no
   * lock.
   */
  @Override
  public TimelineStateDao getTimelineStateDao() {
    if (timelineStateDao != null) {
      return timelineStateDao;
    } else {
      synchronized(this) {
        if(timelineStateDao == null) {
          timelineStateDao = new TimelineStateDao(this);
        }
        return timelineStateDao;
      }
    }
  }

  /**
   * The return inside the synchronized block reads the field after any write, so a thread that
   * lost the race still returns the instance the winner stored.
   */
  @Override
  public TimelineConfigDao getTimelineConfigDao() {
    if (timelineConfigDao != null) {
      return timelineConfigDao;
    } else {
      synchronized(this) {
        if(timelineConfigDao == null) {
          timelineConfigDao = new TimelineConfigDao(this);
        }
        return timelineConfigDao;
      }
    }
  }

  @Override
  public TimelineUploadDao getTimelineUploadDao() {
    if (timelineUploadDao != null) {
      return timelineUploadDao;
    } else {
      synchronized(this) {
        if(timelineUploadDao == null) {
          timelineUploadDao = new TimelineUploadDao(this);
        }
        return timelineUploadDao;
      }
    }
  }

  @Override
  public BlackListDao getBlackListDao() {
    if (blackListDao != null) {
      return blackListDao;
    } else {
      synchronized(this) {
        if(blackListDao == null) {
          blackListDao = new BlackListDao(this);
        }
        return blackListDao;
      }
    }
  }

  @Override
  public BlackListUploadDao getBlackListUploadDao() {
    if (blackListUploadDao != null) {
      return blackListUploadDao;
    } else {
      synchronized(this) {
        if(blackListUploadDao == null) {
          blackListUploadDao = new BlackListUploadDao(this);
        }
        return blackListUploadDao;
      }
    }
  }

  @Override
  public ConfigDao getConfigDao() {
    if (configDao != null) {
      return configDao;
    } else {
      synchronized(this) {
        if(configDao == null) {
          configDao = new ConfigDao(this);
        }
        return configDao;
      }
    }
  }

  /**
   * Builds a CategoryLimitCacheDao directly, with no separate implementation class, unlike
   * getCategoryLimitDao further down.
   */
  @Override
  public CategoryLimitCacheDao getCategoryLimitCacheDao() {
    if (categoryLimitCacheDao != null) {
      return categoryLimitCacheDao;
    } else {
      synchronized(this) {
        if(categoryLimitCacheDao == null) {
          categoryLimitCacheDao = new CategoryLimitCacheDao(this);
        }
        return categoryLimitCacheDao;
      }
    }
  }

  @Override
  public UsingTimeStatsCacheDao getUsingTimeStatsCacheDao() {
    if (usingTimeStatsCacheDao != null) {
      return usingTimeStatsCacheDao;
    } else {
      synchronized(this) {
        if(usingTimeStatsCacheDao == null) {
          usingTimeStatsCacheDao = new UsingTimeStatsCacheDao(this);
        }
        return usingTimeStatsCacheDao;
      }
    }
  }

  @Override
  public PackageUsingTimeStatsCacheDao getPackageUsingTimeStatsCacheDao() {
    if (packageUsingTimeStatsCacheDao != null) {
      return packageUsingTimeStatsCacheDao;
    } else {
      synchronized(this) {
        if(packageUsingTimeStatsCacheDao == null) {
          packageUsingTimeStatsCacheDao = new PackageUsingTimeStatsCacheDao(this);
        }
        return packageUsingTimeStatsCacheDao;
      }
    }
  }

  @Override
  public FestivalDao getFestivalDao() {
    if (festivalDao != null) {
      return festivalDao;
    } else {
      synchronized(this) {
        if(festivalDao == null) {
          festivalDao = new FestivalDao(this);
        }
        return festivalDao;
      }
    }
  }

  /**
   * Names FestivalEventDaoImpl with its full package path because that class is not among the
   * imports; the object is stored through the FestivalEventDao type.
   */
  @Override
  public FestivalEventDao getFestivalEventDao() {
    if (festivalEventDao != null) {
      return festivalEventDao;
    } else {
      synchronized(this) {
        if(festivalEventDao == null) {
          festivalEventDao = new com.meizu.flyme.policy.sdk.FestivalEventDaoImpl(this);
        }
        return festivalEventDao;
      }
    }
  }

  @Override
  public PackageLimitDao getPackageLimitDao() {
    if (packageLimitDao != null) {
      return packageLimitDao;
    } else {
      synchronized(this) {
        if(packageLimitDao == null) {
          packageLimitDao = new PackageLimitDao(this);
        }
        return packageLimitDao;
      }
    }
  }

  /**
   * The object built is a CategoryLimitDaoImpl, returned through the CategoryLimitDao type.
   */
  @Override
  public CategoryLimitDao getCategoryLimitDao() {
    if (categoryLimitDao != null) {
      return categoryLimitDao;
    } else {
      synchronized(this) {
        if(categoryLimitDao == null) {
          categoryLimitDao = new CategoryLimitDaoImpl(this);
        }
        return categoryLimitDao;
      }
    }
  }

  /**
   * Builds a PeriodLimitCacheDaoImpl from the entity package and returns it as
   * PeriodLimitCacheDao.
   */
  @Override
  public PeriodLimitCacheDao getPeriodLimitCacheDao() {
    if (periodLimitCacheDao != null) {
      return periodLimitCacheDao;
    } else {
      synchronized(this) {
        if(periodLimitCacheDao == null) {
          periodLimitCacheDao = new PeriodLimitCacheDaoImpl(this);
        }
        return periodLimitCacheDao;
      }
    }
  }

  /**
   * The class built, RawPeriodCacheDaoImpl, has a different base name from the returned
   * RawPeriodDao type; callers only see RawPeriodDao.
   */
  @Override
  public RawPeriodDao getRawPeriodDao() {
    if (rawPeriodDao != null) {
      return rawPeriodDao;
    } else {
      synchronized(this) {
        if(rawPeriodDao == null) {
          rawPeriodDao = new RawPeriodCacheDaoImpl(this);
        }
        return rawPeriodDao;
      }
    }
  }

  @Override
  public PermissionDao getPermissionDao() {
    if (permissionDao != null) {
      return permissionDao;
    } else {
      synchronized(this) {
        if(permissionDao == null) {
          permissionDao = new PermissionDao(this);
        }
        return permissionDao;
      }
    }
  }

  @Override
  public LocationGeoFenceLastedStateDao getLocationGeoFenceLastedStateDao() {
    if (locationGeoFenceLastedStateDao != null) {
      return locationGeoFenceLastedStateDao;
    } else {
      synchronized(this) {
        if(locationGeoFenceLastedStateDao == null) {
          locationGeoFenceLastedStateDao = new LocationGeoFenceLastedStateDao(this);
        }
        return locationGeoFenceLastedStateDao;
      }
    }
  }

  @Override
  public LocationGeoFenceStateDao getLocationGeoFenceStateDao() {
    if (locationGeoFenceStateDao != null) {
      return locationGeoFenceStateDao;
    } else {
      synchronized(this) {
        if(locationGeoFenceStateDao == null) {
          locationGeoFenceStateDao = new LocationGeoFenceStateDao(this);
        }
        return locationGeoFenceStateDao;
      }
    }
  }

  @Override
  public ImsiPhoneDao getImsiPhoneDao() {
    if (imsiPhoneDao != null) {
      return imsiPhoneDao;
    } else {
      synchronized(this) {
        if(imsiPhoneDao == null) {
          imsiPhoneDao = new ImsiPhoneDao(this);
        }
        return imsiPhoneDao;
      }
    }
  }

  /**
   * Builds a LocationGeoFenceDaoImpl and returns it as LocationGeoFenceDao.
   */
  @Override
  public LocationGeoFenceDao getLocationGeoFenceDao() {
    if (locationGeoFenceDao != null) {
      return locationGeoFenceDao;
    } else {
      synchronized(this) {
        if(locationGeoFenceDao == null) {
          locationGeoFenceDao = new LocationGeoFenceDaoImpl(this);
        }
        return locationGeoFenceDao;
      }
    }
  }

  @Override
  public LocationContentDao getLocationContentDao() {
    if (locationContentDao != null) {
      return locationContentDao;
    } else {
      synchronized(this) {
        if(locationContentDao == null) {
          locationContentDao = new LocationContentDao(this);
        }
        return locationContentDao;
      }
    }
  }

  @Override
  public UsingTimeStatsDao getUsingTimeStatsDao() {
    if (usingTimeStatsDao != null) {
      return usingTimeStatsDao;
    } else {
      synchronized(this) {
        if(usingTimeStatsDao == null) {
          usingTimeStatsDao = new UsingTimeStatsDao(this);
        }
        return usingTimeStatsDao;
      }
    }
  }

  @Override
  public PackageUsingTimeStatsDao getPackageUsingTimeStatsDao() {
    if (packageUsingTimeStatsDao != null) {
      return packageUsingTimeStatsDao;
    } else {
      synchronized(this) {
        if(packageUsingTimeStatsDao == null) {
          packageUsingTimeStatsDao = new PackageUsingTimeStatsDao(this);
        }
        return packageUsingTimeStatsDao;
      }
    }
  }

  /**
   * The object stored is a CategoryUsingTimeStatsDaoImpl handed out as FamilyRecordDao, so that
   * class must stay assignable to FamilyRecordDao for this getter to compile.
   */
  @Override
  public FamilyRecordDao getFamilyRecordDao() {
    if (familyRecordDao != null) {
      return familyRecordDao;
    } else {
      synchronized(this) {
        if(familyRecordDao == null) {
          familyRecordDao = new CategoryUsingTimeStatsDaoImpl(this);
        }
        return familyRecordDao;
      }
    }
  }

  /**
   * The field and return type are AppPackageDaoInterface, while the object built is an
   * AppPackageDao.
   */
  @Override
  public AppPackageDaoInterface getAppPackageDao() {
    if (appPackageDaoInterface != null) {
      return appPackageDaoInterface;
    } else {
      synchronized(this) {
        if(appPackageDaoInterface == null) {
          appPackageDaoInterface = new AppPackageDao(this);
        }
        return appPackageDaoInterface;
      }
    }
  }

  @Override
  public BatteryInfoCacheDao getBatteryInfoCacheDao() {
    if (batteryInfoCacheDao != null) {
      return batteryInfoCacheDao;
    } else {
      synchronized(this) {
        if(batteryInfoCacheDao == null) {
          batteryInfoCacheDao = new BatteryInfoCacheDao(this);
        }
        return batteryInfoCacheDao;
      }
    }
  }

  /**
   * As in the other getters, nothing in this class sets the field back to null, so the first
   * PickupTimeCacheDao built is kept for the life of the database object.
   */
  @Override
  public PickupTimeCacheDao getPickupTimeCacheDao() {
    if (pickupTimeCacheDao != null) {
      return pickupTimeCacheDao;
    } else {
      synchronized(this) {
        if(pickupTimeCacheDao == null) {
          pickupTimeCacheDao = new PickupTimeCacheDao(this);
        }
        return pickupTimeCacheDao;
      }
    }
  }

  /**
   * The getter name leaves out the Location prefix that the field, the return type and the built
   * LocationGeoFenceNotifyDaoImpl all carry.
   */
  @Override
  public LocationGeoFenceNotifyDao getGeoFenceNotifyDao() {
    if (locationGeoFenceNotifyDao != null) {
      return locationGeoFenceNotifyDao;
    } else {
      synchronized(this) {
        if(locationGeoFenceNotifyDao == null) {
          locationGeoFenceNotifyDao = new LocationGeoFenceNotifyDaoImpl(this);
        }
        return locationGeoFenceNotifyDao;
      }
    }
  }
}
