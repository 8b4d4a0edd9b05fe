/*
 * Room database implementation behind DigitalWellbeingDataBase. It describes seven tables, creates
 * them on a new file, checks their schema after a migration, and hands out one DAO object per
 * type. createOpenHelper wraps a RoomOpenHelper delegate in the configured open-helper factory.
 * Through it, Room calls createAllTables and onCreate for a new file, validateMigration after an
 * upgrade, and onOpen each time the file opens. The same seven table names appear in the
 * invalidation tracker, the CREATE, DROP and DELETE statements and the schema checks, so adding or
 * renaming a table means touching every one of those places.
 */
package com.meizu.digitalwellbeing;

import com.meizu.digitalwellbeing.server.category.data.room.PackageCategoryDao;
import com.meizu.digitalwellbeing.server.category.data.room.PackageCategoryDaoImpl;
import com.meizu.digitalwellbeing.server.limit.data.room.CategoryLimitDao;
import com.meizu.digitalwellbeing.server.limit.data.room.CategoryLimitDaoImpl;
import com.meizu.digitalwellbeing.server.limit.data.room.PackageLimitDao;
import com.meizu.digitalwellbeing.server.limit.data.room.PackageLimitDaoImpl;
import com.meizu.digitalwellbeing.server.limit.data.room.PeriodLimitDao;
import com.meizu.digitalwellbeing.server.limit.data.room.PeriodLimitDaoImpl;
import com.meizu.digitalwellbeing.server.limit.data.room.RawPeriodDao;
import com.meizu.digitalwellbeing.server.limit.data.room.RawPeriodDaoImpl;
import com.meizu.digitalwellbeing.server.limit.data.room.RipePeriodDao;
import com.meizu.digitalwellbeing.server.limit.data.room.RipePeriodDaoImpl;
import com.meizu.digitalwellbeing.server.net.workday.WorkdayAdjustDao;
import com.meizu.digitalwellbeing.server.net.workday.WorkdayAdjustDaoImpl;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Supplies the open helper, invalidation tracker, table clearing and seven DAO getters that it
 * overrides from DigitalWellbeingDataBase, sharing this object as the lock for lazy DAO creation.
 */
public final class DigitalWellbeingDataBase_Impl extends DigitalWellbeingDataBase {
  /**
   * Holds the PackageLimitDao returned by getPackageLimitDao.
   * Every DAO field is volatile so that the unlocked null check in the getters never sees a partly
   * built instance.
   */
  private volatile PackageLimitDao packageLimitDao;

  /**
   * Holds the CategoryLimitDao returned by getCategoryLimitDao.
   */
  private volatile CategoryLimitDao categoryLimitDao;

  /**
   * Holds the PackageCategoryDao returned by getPackageCategoryDao.
   */
  private volatile PackageCategoryDao packageCategoryDao;

  /**
   * Holds the WorkdayAdjustDao returned by getWorkdayAdjustDao; null until that getter is first
   * called.
   */
  private volatile WorkdayAdjustDao workdayAdjustDao;

  /**
   * Holds the PeriodLimitDao returned by getPeriodLimitDao; null until first use.
   */
  private volatile PeriodLimitDao periodLimitDao;

  /**
   * Holds the RawPeriodDao returned by getRawPeriodDao; null until first use.
   */
  private volatile RawPeriodDao rawPeriodDao;

  /**
   * Holds the RipePeriodDao returned by getRipePeriodDao; null until first use.
   */
  private volatile RipePeriodDao ripePeriodDao;

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only the tables named here are tracked for changes, so observers of a table left off this
    // list would not hear about writes to it; each name must match its CREATE statement exactly.
    return new InvalidationTracker(this, "PackageLimit","PackageCategoryInfo","CategoryLimit","WorkdayAdjustEntity","PeriodLimit","RawPeriod","RipePeriod");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 6 is the schema version Room compares with the file's stored version; the holder
    // registers migrations 1→2 through 5→6 so any older file can reach it. The first hash passed
    // after the delegate is the same string createAllTables writes into room_master_table.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(6) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // IF NOT EXISTS lets each CREATE run on a file that already has the table without failing
        // or touching its rows.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PackageLimit` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `packageName` TEXT, `workdayLimit` INTEGER NOT NULL, `offDayLimit` INTEGER NOT NULL, `notifyOnly` INTEGER NOT NULL, `state` INTEGER NOT NULL, `interval` INTEGER NOT NULL, `enable` INTEGER NOT NULL, `lastHandleTime` INTEGER NOT NULL, `adminId` INTEGER NOT NULL, `isChild` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PackageCategoryInfo` (`packageName` TEXT NOT NULL, `categoryId` INTEGER NOT NULL, PRIMARY KEY(`packageName`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CategoryLimit` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `categoryId` INTEGER NOT NULL, `workdayLimit` INTEGER NOT NULL, `offDayLimit` INTEGER NOT NULL, `notifyOnly` INTEGER NOT NULL, `state` INTEGER NOT NULL, `enable` INTEGER NOT NULL, `interval` INTEGER NOT NULL, `lastHandleTime` INTEGER NOT NULL, `adminId` INTEGER NOT NULL, `isChild` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `WorkdayAdjustEntity` (`time` INTEGER NOT NULL, `workday` INTEGER NOT NULL, PRIMARY KEY(`time`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PeriodLimit` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` INTEGER NOT NULL, `packageName` TEXT, `categoryId` INTEGER NOT NULL, `adminId` INTEGER NOT NULL, `notifyOnly` INTEGER NOT NULL, `isChild` INTEGER NOT NULL, `enable` INTEGER NOT NULL, `version` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `RawPeriod` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `weekDayType` INTEGER NOT NULL, `start` INTEGER NOT NULL, `end` INTEGER NOT NULL, `limitId` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `RipePeriod` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `time` INTEGER NOT NULL, `limitId` INTEGER NOT NULL, `limitType` INTEGER NOT NULL, `adminId` INTEGER NOT NULL, `limitPackageName` TEXT, `limitCategoryId` INTEGER NOT NULL, `version` INTEGER NOT NULL, `type` INTEGER NOT NULL, `mergedWeekDayType` INTEGER NOT NULL)");
        // room_master_table keeps a single row with id 42 holding the identity hash; INSERT OR
        // REPLACE overwrites that row rather than adding a second one.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"e336ccd4dd92fbb59117bd43576e66c7\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops the seven entity tables only; room_master_table is left in place.
        _db.execSQL("DROP TABLE IF EXISTS `PackageLimit`");
        _db.execSQL("DROP TABLE IF EXISTS `PackageCategoryInfo`");
        _db.execSQL("DROP TABLE IF EXISTS `CategoryLimit`");
        _db.execSQL("DROP TABLE IF EXISTS `WorkdayAdjustEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `PeriodLimit`");
        _db.execSQL("DROP TABLE IF EXISTS `RawPeriod`");
        _db.execSQL("DROP TABLE IF EXISTS `RipePeriod`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no callbacks were registered; otherwise each one is called in
        // list order.
        if (DigitalWellbeingDataBase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = DigitalWellbeingDataBase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            DigitalWellbeingDataBase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase and the invalidation tracker are set before any callback runs, so a callback
        // that uses this database finds both ready.
        DigitalWellbeingDataBase_Impl.this.mDatabase = _db;
        DigitalWellbeingDataBase_Impl.this.internalInitInvalidationTracker(_db);
        if (DigitalWellbeingDataBase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = DigitalWellbeingDataBase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            DigitalWellbeingDataBase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs after migrations. For each table, the expected columns, foreign keys and indices are
      // compared with what TableInfo.read finds in the file. The first mismatch throws
      // IllegalStateException showing both. Tables are checked in a fixed order from PackageLimit
      // to RipePeriod, so tables after a failing one are not checked.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Each map is sized to its column count, 11 here. In every TableInfo.a entry the third argument
        // is true exactly where the CREATE statement says NOT NULL, and the fourth is 1 only for
        // the primary-key column. For example, "id" gives true and 1, while the nullable TEXT
        // "packageName" gives false and 0.
        final HashMap<String, TableInfo.Column> _columnsPackageLimit = new HashMap<String, TableInfo.Column>(11);
        _columnsPackageLimit.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsPackageLimit.put("packageName", new TableInfo.Column("packageName", "TEXT", false, 0));
        _columnsPackageLimit.put("workdayLimit", new TableInfo.Column("workdayLimit", "INTEGER", true, 0));
        _columnsPackageLimit.put("offDayLimit", new TableInfo.Column("offDayLimit", "INTEGER", true, 0));
        _columnsPackageLimit.put("notifyOnly", new TableInfo.Column("notifyOnly", "INTEGER", true, 0));
        _columnsPackageLimit.put("state", new TableInfo.Column("state", "INTEGER", true, 0));
        _columnsPackageLimit.put("interval", new TableInfo.Column("interval", "INTEGER", true, 0));
        _columnsPackageLimit.put("enable", new TableInfo.Column("enable", "INTEGER", true, 0));
        _columnsPackageLimit.put("lastHandleTime", new TableInfo.Column("lastHandleTime", "INTEGER", true, 0));
        _columnsPackageLimit.put("adminId", new TableInfo.Column("adminId", "INTEGER", true, 0));
        _columnsPackageLimit.put("isChild", new TableInfo.Column("isChild", "INTEGER", true, 0));
        // Empty sets mean the table in the file must have no foreign keys and no indices for the
        // comparison to succeed.
        final HashSet<TableInfo.ForeignKey> _foreignKeysPackageLimit = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPackageLimit = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPackageLimit = new TableInfo("PackageLimit", _columnsPackageLimit, _foreignKeysPackageLimit, _indicesPackageLimit);
        // Reads the table's schema as it now exists in the file, after whatever migrations ran.
        final TableInfo _existingPackageLimit = TableInfo.read(_db, "PackageLimit");
        if (!_infoPackageLimit.equals(_existingPackageLimit)) {
          throw new IllegalStateException("Migration didn't properly handle PackageLimit(com.meizu.digitalwellbeing.server.limit.data.room.PackageLimit).\n"
                  + " Expected:\n" + _infoPackageLimit + "\n"
                  + " Found:\n" + _existingPackageLimit);
        }
        final HashMap<String, TableInfo.Column> _columnsPackageCategoryInfo = new HashMap<String, TableInfo.Column>(2);
        // Here packageName is the primary key, so unlike in PackageLimit it is NOT NULL and gets
        // key position 1.
        _columnsPackageCategoryInfo.put("packageName", new TableInfo.Column("packageName", "TEXT", true, 1));
        _columnsPackageCategoryInfo.put("categoryId", new TableInfo.Column("categoryId", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPackageCategoryInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPackageCategoryInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPackageCategoryInfo = new TableInfo("PackageCategoryInfo", _columnsPackageCategoryInfo, _foreignKeysPackageCategoryInfo, _indicesPackageCategoryInfo);
        final TableInfo _existingPackageCategoryInfo = TableInfo.read(_db, "PackageCategoryInfo");
        if (!_infoPackageCategoryInfo.equals(_existingPackageCategoryInfo)) {
          throw new IllegalStateException("Migration didn't properly handle PackageCategoryInfo(com.meizu.digitalwellbeing.server.category.data.room.PackageCategoryInfo).\n"
                  + " Expected:\n" + _infoPackageCategoryInfo + "\n"
                  + " Found:\n" + _existingPackageCategoryInfo);
        }
        // CategoryLimit lists enable before interval, the reverse of PackageLimit; columns are
        // matched by name in a map, so only the set of columns and their attributes matters, not
        // their order.
        final HashMap<String, TableInfo.Column> _columnsCategoryLimit = new HashMap<String, TableInfo.Column>(11);
        _columnsCategoryLimit.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsCategoryLimit.put("categoryId", new TableInfo.Column("categoryId", "INTEGER", true, 0));
        _columnsCategoryLimit.put("workdayLimit", new TableInfo.Column("workdayLimit", "INTEGER", true, 0));
        _columnsCategoryLimit.put("offDayLimit", new TableInfo.Column("offDayLimit", "INTEGER", true, 0));
        _columnsCategoryLimit.put("notifyOnly", new TableInfo.Column("notifyOnly", "INTEGER", true, 0));
        _columnsCategoryLimit.put("state", new TableInfo.Column("state", "INTEGER", true, 0));
        _columnsCategoryLimit.put("enable", new TableInfo.Column("enable", "INTEGER", true, 0));
        _columnsCategoryLimit.put("interval", new TableInfo.Column("interval", "INTEGER", true, 0));
        _columnsCategoryLimit.put("lastHandleTime", new TableInfo.Column("lastHandleTime", "INTEGER", true, 0));
        _columnsCategoryLimit.put("adminId", new TableInfo.Column("adminId", "INTEGER", true, 0));
        _columnsCategoryLimit.put("isChild", new TableInfo.Column("isChild", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCategoryLimit = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCategoryLimit = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCategoryLimit = new TableInfo("CategoryLimit", _columnsCategoryLimit, _foreignKeysCategoryLimit, _indicesCategoryLimit);
        final TableInfo _existingCategoryLimit = TableInfo.read(_db, "CategoryLimit");
        if (!_infoCategoryLimit.equals(_existingCategoryLimit)) {
          throw new IllegalStateException("Migration didn't properly handle CategoryLimit(com.meizu.digitalwellbeing.server.limit.data.room.CategoryLimit).\n"
                  + " Expected:\n" + _infoCategoryLimit + "\n"
                  + " Found:\n" + _existingCategoryLimit);
        }
        final HashMap<String, TableInfo.Column> _columnsWorkdayAdjustEntity = new HashMap<String, TableInfo.Column>(2);
        // time is the only key column of WorkdayAdjustEntity, so it alone gets position 1.
        _columnsWorkdayAdjustEntity.put("time", new TableInfo.Column("time", "INTEGER", true, 1));
        _columnsWorkdayAdjustEntity.put("workday", new TableInfo.Column("workday", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWorkdayAdjustEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWorkdayAdjustEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWorkdayAdjustEntity = new TableInfo("WorkdayAdjustEntity", _columnsWorkdayAdjustEntity, _foreignKeysWorkdayAdjustEntity, _indicesWorkdayAdjustEntity);
        final TableInfo _existingWorkdayAdjustEntity = TableInfo.read(_db, "WorkdayAdjustEntity");
        if (!_infoWorkdayAdjustEntity.equals(_existingWorkdayAdjustEntity)) {
          throw new IllegalStateException("Migration didn't properly handle WorkdayAdjustEntity(com.meizu.digitalwellbeing.server.net.workday.WorkdayAdjustEntity).\n"
                  + " Expected:\n" + _infoWorkdayAdjustEntity + "\n"
                  + " Found:\n" + _existingWorkdayAdjustEntity);
        }
        // Nine columns; packageName is the one nullable column, matching the TEXT column without
        // NOT NULL in createAllTables.
        final HashMap<String, TableInfo.Column> _columnsPeriodLimit = new HashMap<String, TableInfo.Column>(9);
        _columnsPeriodLimit.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsPeriodLimit.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsPeriodLimit.put("packageName", new TableInfo.Column("packageName", "TEXT", false, 0));
        _columnsPeriodLimit.put("categoryId", new TableInfo.Column("categoryId", "INTEGER", true, 0));
        _columnsPeriodLimit.put("adminId", new TableInfo.Column("adminId", "INTEGER", true, 0));
        _columnsPeriodLimit.put("notifyOnly", new TableInfo.Column("notifyOnly", "INTEGER", true, 0));
        _columnsPeriodLimit.put("isChild", new TableInfo.Column("isChild", "INTEGER", true, 0));
        _columnsPeriodLimit.put("enable", new TableInfo.Column("enable", "INTEGER", true, 0));
        _columnsPeriodLimit.put("version", new TableInfo.Column("version", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPeriodLimit = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPeriodLimit = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPeriodLimit = new TableInfo("PeriodLimit", _columnsPeriodLimit, _foreignKeysPeriodLimit, _indicesPeriodLimit);
        final TableInfo _existingPeriodLimit = TableInfo.read(_db, "PeriodLimit");
        if (!_infoPeriodLimit.equals(_existingPeriodLimit)) {
          throw new IllegalStateException("Migration didn't properly handle PeriodLimit(com.meizu.digitalwellbeing.server.limit.data.room.PeriodLimit).\n"
                  + " Expected:\n" + _infoPeriodLimit + "\n"
                  + " Found:\n" + _existingPeriodLimit);
        }
        final HashMap<String, TableInfo.Column> _columnsRawPeriod = new HashMap<String, TableInfo.Column>(5);
        _columnsRawPeriod.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsRawPeriod.put("weekDayType", new TableInfo.Column("weekDayType", "INTEGER", true, 0));
        _columnsRawPeriod.put("start", new TableInfo.Column("start", "INTEGER", true, 0));
        _columnsRawPeriod.put("end", new TableInfo.Column("end", "INTEGER", true, 0));
        _columnsRawPeriod.put("limitId", new TableInfo.Column("limitId", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRawPeriod = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRawPeriod = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRawPeriod = new TableInfo("RawPeriod", _columnsRawPeriod, _foreignKeysRawPeriod, _indicesRawPeriod);
        final TableInfo _existingRawPeriod = TableInfo.read(_db, "RawPeriod");
        if (!_infoRawPeriod.equals(_existingRawPeriod)) {
          throw new IllegalStateException("Migration didn't properly handle RawPeriod(com.meizu.digitalwellbeing.server.limit.data.room.RawPeriod).\n"
                  + " Expected:\n" + _infoRawPeriod + "\n"
                  + " Found:\n" + _existingRawPeriod);
        }
        // Ten columns, of which limitPackageName is the only nullable one.
        final HashMap<String, TableInfo.Column> _columnsRipePeriod = new HashMap<String, TableInfo.Column>(10);
        _columnsRipePeriod.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsRipePeriod.put("time", new TableInfo.Column("time", "INTEGER", true, 0));
        _columnsRipePeriod.put("limitId", new TableInfo.Column("limitId", "INTEGER", true, 0));
        _columnsRipePeriod.put("limitType", new TableInfo.Column("limitType", "INTEGER", true, 0));
        _columnsRipePeriod.put("adminId", new TableInfo.Column("adminId", "INTEGER", true, 0));
        _columnsRipePeriod.put("limitPackageName", new TableInfo.Column("limitPackageName", "TEXT", false, 0));
        _columnsRipePeriod.put("limitCategoryId", new TableInfo.Column("limitCategoryId", "INTEGER", true, 0));
        _columnsRipePeriod.put("version", new TableInfo.Column("version", "INTEGER", true, 0));
        _columnsRipePeriod.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsRipePeriod.put("mergedWeekDayType", new TableInfo.Column("mergedWeekDayType", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRipePeriod = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRipePeriod = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRipePeriod = new TableInfo("RipePeriod", _columnsRipePeriod, _foreignKeysRipePeriod, _indicesRipePeriod);
        final TableInfo _existingRipePeriod = TableInfo.read(_db, "RipePeriod");
        if (!_infoRipePeriod.equals(_existingRipePeriod)) {
          throw new IllegalStateException("Migration didn't properly handle RipePeriod(com.meizu.digitalwellbeing.server.limit.data.room.RipePeriod).\n"
                  + " Expected:\n" + _infoRipePeriod + "\n"
                  + " Found:\n" + _existingRipePeriod);
        }
      }
    }, "e336ccd4dd92fbb59117bd43576e66c7", "a237a1e4e0e168ecca893e5baac0f510");
    // The configuration carries the database name and the RoomOpenHelper callback, so create,
    // upgrade and open events from the factory's helper all pass through the delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the DatabaseConfiguration, so the SQLite implementation is whichever
    // one was set when the database was built.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, since the deletes and VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All seven DELETEs share one transaction. If any of them throws, setTransactionSuccessful
      // is skipped and every table keeps its rows.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `PackageLimit`");
      _db.execSQL("DELETE FROM `PackageCategoryInfo`");
      _db.execSQL("DELETE FROM `CategoryLimit`");
      _db.execSQL("DELETE FROM `WorkdayAdjustEntity`");
      _db.execSQL("DELETE FROM `PeriodLimit`");
      _db.execSQL("DELETE FROM `RawPeriod`");
      _db.execSQL("DELETE FROM `RipePeriod`");
      super.setTransactionSuccessful();
    } finally {
      // Runs even after a failed DELETE; without the success mark it rolls the deletes back.
      super.endTransaction();
      // A full WAL checkpoint moves logged changes into the main file before VACUUM. The returned
      // cursor is closed at once because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction. When this call runs within an outer
      // transaction, the deletes stay part of that outer transaction and VACUUM is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Double-checked locking. The volatile read skips the lock once the DAO exists, and the second
   * null check inside synchronized(this) stops two threads from each building an instance. All
   * seven getters follow this pattern and share the lock on this.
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
   * Returns the one PackageCategoryDaoImpl, built on the first call with this database as its
   * argument.
   */
  @Override
  public PackageCategoryDao getPackageCategoryDao() {
    if (packageCategoryDao != null) {
      return packageCategoryDao;
    } else {
      synchronized(this) {
        if(packageCategoryDao == null) {
          packageCategoryDao = new PackageCategoryDaoImpl(this);
        }
        return packageCategoryDao;
      }
    }
  }

  /**
   * Returns the one PeriodLimitDaoImpl, built on the first call under the shared lock.
   */
  @Override
  public PeriodLimitDao getPeriodLimitDao() {
    if (periodLimitDao != null) {
      return periodLimitDao;
    } else {
      synchronized(this) {
        if(periodLimitDao == null) {
          periodLimitDao = new PeriodLimitDaoImpl(this);
        }
        return periodLimitDao;
      }
    }
  }

  /**
   * Returns the one RawPeriodDaoImpl, built on the first call under the shared lock.
   */
  @Override
  public RawPeriodDao getRawPeriodDao() {
    if (rawPeriodDao != null) {
      return rawPeriodDao;
    } else {
      synchronized(this) {
        if(rawPeriodDao == null) {
          rawPeriodDao = new RawPeriodDaoImpl(this);
        }
        return rawPeriodDao;
      }
    }
  }

  /**
   * Returns the one RipePeriodDaoImpl, built on the first call under the shared lock.
   */
  @Override
  public RipePeriodDao getRipePeriodDao() {
    if (ripePeriodDao != null) {
      return ripePeriodDao;
    } else {
      synchronized(this) {
        if(ripePeriodDao == null) {
          ripePeriodDao = new RipePeriodDaoImpl(this);
        }
        return ripePeriodDao;
      }
    }
  }

  /**
   * Returns the one WorkdayAdjustDaoImpl, built on the first call under the shared lock.
   */
  @Override
  public WorkdayAdjustDao getWorkdayAdjustDao() {
    if (workdayAdjustDao != null) {
      return workdayAdjustDao;
    } else {
      synchronized(this) {
        if(workdayAdjustDao == null) {
          workdayAdjustDao = new WorkdayAdjustDaoImpl(this);
        }
        return workdayAdjustDao;
      }
    }
  }

  /**
   * Returns the one PackageLimitDaoImpl, built on the first call under the shared lock.
   */
  @Override
  public PackageLimitDao getPackageLimitDao() {
    if (packageLimitDao != null) {
      return packageLimitDao;
    } else {
      synchronized(this) {
        if(packageLimitDao == null) {
          packageLimitDao = new PackageLimitDaoImpl(this);
        }
        return packageLimitDao;
      }
    }
  }
}
