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
import com.meizu.flyme.policy.sdk.cf;
import com.meizu.flyme.policy.sdk.ef;
import com.meizu.flyme.policy.sdk.ff;
import com.meizu.flyme.policy.sdk.ne;
import com.meizu.flyme.policy.sdk.re;
import com.meizu.flyme.policy.sdk.ve;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Database implementation for seven tables. The CREATE statements in a(), the expected column maps
 * in e() and the migration chain in DigitalWellbeingDatabaseHolder all describe the same schema.
 * If one changes without the others, the comparison in e() fails and throws.
 */
public final class DigitalWellbeingDataBase_Impl extends DigitalWellbeingDataBase {
  /**
   * Despite its name, this field holds the PackageLimitDao returned by getPackageCategoryDao.
   * Every DAO field is volatile so that the unlocked null check in the getters never sees a partly
   * built instance.
   */
  private volatile PackageLimitDao packageCategoryDao;

  /**
   * Holds the CategoryLimitDao returned by getLimitDao.
   */
  private volatile CategoryLimitDao limitDao;

  /**
   * Holds the PackageCategoryDao returned by getCategoryDao.
   */
  private volatile PackageCategoryDao categoryDao;

  private volatile WorkdayAdjustDao workdayAdjustDao;

  private volatile PeriodLimitDao periodLimitDao;

  private volatile RawPeriodDao rawPeriodDao;

  private volatile RipePeriodDao ripePeriodDao;

  @Override
  protected re d() {
    // These seven names match the seven tables created in a() below, so a new table belongs in
    // both places.
    return new re(this, "PackageLimit","PackageCategoryInfo","CategoryLimit","WorkdayAdjustEntity","PeriodLimit","RawPeriod","RipePeriod");
  }

  @Override
  protected ff e(ne configuration) {
    // The 6 here equals the target version of MIGRATION_5_6, the last step in the holder's
    // migration chain, so the two must move together.
    final ve _openCallback = new ve(configuration, new ve.a(6) {
      @Override
      public void a(ef _db) {
        // IF NOT EXISTS makes each statement do nothing when the table is already there. Each
        // column list must match the map built for that table in e(), column for column.
        _db.o("CREATE TABLE IF NOT EXISTS `PackageLimit` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `packageName` TEXT, `workdayLimit` INTEGER NOT NULL, `offDayLimit` INTEGER NOT NULL, `notifyOnly` INTEGER NOT NULL, `state` INTEGER NOT NULL, `interval` INTEGER NOT NULL, `enable` INTEGER NOT NULL, `lastHandleTime` INTEGER NOT NULL, `adminId` INTEGER NOT NULL, `isChild` INTEGER NOT NULL)");
        _db.o("CREATE TABLE IF NOT EXISTS `PackageCategoryInfo` (`packageName` TEXT NOT NULL, `categoryId` INTEGER NOT NULL, PRIMARY KEY(`packageName`))");
        _db.o("CREATE TABLE IF NOT EXISTS `CategoryLimit` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `categoryId` INTEGER NOT NULL, `workdayLimit` INTEGER NOT NULL, `offDayLimit` INTEGER NOT NULL, `notifyOnly` INTEGER NOT NULL, `state` INTEGER NOT NULL, `enable` INTEGER NOT NULL, `interval` INTEGER NOT NULL, `lastHandleTime` INTEGER NOT NULL, `adminId` INTEGER NOT NULL, `isChild` INTEGER NOT NULL)");
        _db.o("CREATE TABLE IF NOT EXISTS `WorkdayAdjustEntity` (`time` INTEGER NOT NULL, `workday` INTEGER NOT NULL, PRIMARY KEY(`time`))");
        _db.o("CREATE TABLE IF NOT EXISTS `PeriodLimit` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` INTEGER NOT NULL, `packageName` TEXT, `categoryId` INTEGER NOT NULL, `adminId` INTEGER NOT NULL, `notifyOnly` INTEGER NOT NULL, `isChild` INTEGER NOT NULL, `enable` INTEGER NOT NULL, `version` INTEGER NOT NULL)");
        _db.o("CREATE TABLE IF NOT EXISTS `RawPeriod` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `weekDayType` INTEGER NOT NULL, `start` INTEGER NOT NULL, `end` INTEGER NOT NULL, `limitId` INTEGER NOT NULL)");
        _db.o("CREATE TABLE IF NOT EXISTS `RipePeriod` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `time` INTEGER NOT NULL, `limitId` INTEGER NOT NULL, `limitType` INTEGER NOT NULL, `adminId` INTEGER NOT NULL, `limitPackageName` TEXT, `limitCategoryId` INTEGER NOT NULL, `version` INTEGER NOT NULL, `type` INTEGER NOT NULL, `mergedWeekDayType` INTEGER NOT NULL)");
        // room_master_table always gets a single row with id 42. INSERT OR REPLACE overwrites that
        // row on a repeated run instead of adding a second one.
        _db.o("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The literal stored here is the same one passed as the first string after this callback.
        _db.o("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"e336ccd4dd92fbb59117bd43576e66c7\")");
      }

      @Override
      public void b(ef _db) {
        // Only the seven data tables are dropped; room_master_table stays in place.
        _db.o("DROP TABLE IF EXISTS `PackageLimit`");
        _db.o("DROP TABLE IF EXISTS `PackageCategoryInfo`");
        _db.o("DROP TABLE IF EXISTS `CategoryLimit`");
        _db.o("DROP TABLE IF EXISTS `WorkdayAdjustEntity`");
        _db.o("DROP TABLE IF EXISTS `PeriodLimit`");
        _db.o("DROP TABLE IF EXISTS `RawPeriod`");
        _db.o("DROP TABLE IF EXISTS `RipePeriod`");
      }

      @Override
      protected void c(ef _db) {
        // g may be null, so this loop and the one in d() both check it first. The size is read
        // once before iterating.
        if (DigitalWellbeingDataBase_Impl.this.g != null) {
          for (int _i = 0, _size = DigitalWellbeingDataBase_Impl.this.g.size(); _i < _size; _i++) {
            DigitalWellbeingDataBase_Impl.this.g.get(_i).a(_db);
          }
        }
      }

      @Override
      public void d(ef _db) {
        // The handle is stored in field a before m(_db) and the listeners in g run.
        DigitalWellbeingDataBase_Impl.this.a = _db;
        DigitalWellbeingDataBase_Impl.this.m(_db);
        if (DigitalWellbeingDataBase_Impl.this.g != null) {
          for (int _i = 0, _size = DigitalWellbeingDataBase_Impl.this.g.size(); _i < _size; _i++) {
            DigitalWellbeingDataBase_Impl.this.g.get(_i).b(_db);
          }
        }
      }

      @Override
      protected void e(ef _db) {
        // Each map is sized to its column count, 11 here. In every cf.a entry the third argument
        // is true exactly where the CREATE statement says NOT NULL, and the fourth is 1 only for
        // the primary-key column. For example, "id" gives true and 1, while the nullable TEXT
        // "packageName" gives false and 0.
        final HashMap<String, cf.a> _columnsPackageLimit = new HashMap<String, cf.a>(11);
        _columnsPackageLimit.put("id", new cf.a("id", "INTEGER", true, 1));
        _columnsPackageLimit.put("packageName", new cf.a("packageName", "TEXT", false, 0));
        _columnsPackageLimit.put("workdayLimit", new cf.a("workdayLimit", "INTEGER", true, 0));
        _columnsPackageLimit.put("offDayLimit", new cf.a("offDayLimit", "INTEGER", true, 0));
        _columnsPackageLimit.put("notifyOnly", new cf.a("notifyOnly", "INTEGER", true, 0));
        _columnsPackageLimit.put("state", new cf.a("state", "INTEGER", true, 0));
        _columnsPackageLimit.put("interval", new cf.a("interval", "INTEGER", true, 0));
        _columnsPackageLimit.put("enable", new cf.a("enable", "INTEGER", true, 0));
        _columnsPackageLimit.put("lastHandleTime", new cf.a("lastHandleTime", "INTEGER", true, 0));
        _columnsPackageLimit.put("adminId", new cf.a("adminId", "INTEGER", true, 0));
        _columnsPackageLimit.put("isChild", new cf.a("isChild", "INTEGER", true, 0));
        // No table declares foreign keys or indices, so both sets stay empty for every table.
        final HashSet<cf.b> _foreignKeysPackageLimit = new HashSet<cf.b>(0);
        final HashSet<cf.d> _indicesPackageLimit = new HashSet<cf.d>(0);
        final cf _infoPackageLimit = new cf("PackageLimit", _columnsPackageLimit, _foreignKeysPackageLimit, _indicesPackageLimit);
        final cf _existingPackageLimit = cf.a(_db, "PackageLimit");
        // If the expected description differs from the one obtained for the existing table, an
        // IllegalStateException is thrown that lists both. The same check repeats for each of the
        // seven tables.
        if (!_infoPackageLimit.equals(_existingPackageLimit)) {
          throw new IllegalStateException("Migration didn't properly handle PackageLimit(com.meizu.digitalwellbeing.server.limit.data.room.PackageLimit).\n"
                  + " Expected:\n" + _infoPackageLimit + "\n"
                  + " Found:\n" + _existingPackageLimit);
        }
        // The primary key here is packageName rather than an autoincrement id, so each package has
        // at most one category row.
        final HashMap<String, cf.a> _columnsPackageCategoryInfo = new HashMap<String, cf.a>(2);
        _columnsPackageCategoryInfo.put("packageName", new cf.a("packageName", "TEXT", true, 1));
        _columnsPackageCategoryInfo.put("categoryId", new cf.a("categoryId", "INTEGER", true, 0));
        final HashSet<cf.b> _foreignKeysPackageCategoryInfo = new HashSet<cf.b>(0);
        final HashSet<cf.d> _indicesPackageCategoryInfo = new HashSet<cf.d>(0);
        final cf _infoPackageCategoryInfo = new cf("PackageCategoryInfo", _columnsPackageCategoryInfo, _foreignKeysPackageCategoryInfo, _indicesPackageCategoryInfo);
        final cf _existingPackageCategoryInfo = cf.a(_db, "PackageCategoryInfo");
        if (!_infoPackageCategoryInfo.equals(_existingPackageCategoryInfo)) {
          throw new IllegalStateException("Migration didn't properly handle PackageCategoryInfo(com.meizu.digitalwellbeing.server.category.data.room.PackageCategoryInfo).\n"
                  + " Expected:\n" + _infoPackageCategoryInfo + "\n"
                  + " Found:\n" + _existingPackageCategoryInfo);
        }
        final HashMap<String, cf.a> _columnsCategoryLimit = new HashMap<String, cf.a>(11);
        _columnsCategoryLimit.put("id", new cf.a("id", "INTEGER", true, 1));
        _columnsCategoryLimit.put("categoryId", new cf.a("categoryId", "INTEGER", true, 0));
        _columnsCategoryLimit.put("workdayLimit", new cf.a("workdayLimit", "INTEGER", true, 0));
        _columnsCategoryLimit.put("offDayLimit", new cf.a("offDayLimit", "INTEGER", true, 0));
        _columnsCategoryLimit.put("notifyOnly", new cf.a("notifyOnly", "INTEGER", true, 0));
        _columnsCategoryLimit.put("state", new cf.a("state", "INTEGER", true, 0));
        _columnsCategoryLimit.put("enable", new cf.a("enable", "INTEGER", true, 0));
        _columnsCategoryLimit.put("interval", new cf.a("interval", "INTEGER", true, 0));
        _columnsCategoryLimit.put("lastHandleTime", new cf.a("lastHandleTime", "INTEGER", true, 0));
        _columnsCategoryLimit.put("adminId", new cf.a("adminId", "INTEGER", true, 0));
        _columnsCategoryLimit.put("isChild", new cf.a("isChild", "INTEGER", true, 0));
        final HashSet<cf.b> _foreignKeysCategoryLimit = new HashSet<cf.b>(0);
        final HashSet<cf.d> _indicesCategoryLimit = new HashSet<cf.d>(0);
        final cf _infoCategoryLimit = new cf("CategoryLimit", _columnsCategoryLimit, _foreignKeysCategoryLimit, _indicesCategoryLimit);
        final cf _existingCategoryLimit = cf.a(_db, "CategoryLimit");
        if (!_infoCategoryLimit.equals(_existingCategoryLimit)) {
          throw new IllegalStateException("Migration didn't properly handle CategoryLimit(com.meizu.digitalwellbeing.server.limit.data.room.CategoryLimit).\n"
                  + " Expected:\n" + _infoCategoryLimit + "\n"
                  + " Found:\n" + _existingCategoryLimit);
        }
        // time is the primary key, so there is at most one workday row per time value.
        final HashMap<String, cf.a> _columnsWorkdayAdjustEntity = new HashMap<String, cf.a>(2);
        _columnsWorkdayAdjustEntity.put("time", new cf.a("time", "INTEGER", true, 1));
        _columnsWorkdayAdjustEntity.put("workday", new cf.a("workday", "INTEGER", true, 0));
        final HashSet<cf.b> _foreignKeysWorkdayAdjustEntity = new HashSet<cf.b>(0);
        final HashSet<cf.d> _indicesWorkdayAdjustEntity = new HashSet<cf.d>(0);
        final cf _infoWorkdayAdjustEntity = new cf("WorkdayAdjustEntity", _columnsWorkdayAdjustEntity, _foreignKeysWorkdayAdjustEntity, _indicesWorkdayAdjustEntity);
        final cf _existingWorkdayAdjustEntity = cf.a(_db, "WorkdayAdjustEntity");
        if (!_infoWorkdayAdjustEntity.equals(_existingWorkdayAdjustEntity)) {
          throw new IllegalStateException("Migration didn't properly handle WorkdayAdjustEntity(com.meizu.digitalwellbeing.server.net.workday.WorkdayAdjustEntity).\n"
                  + " Expected:\n" + _infoWorkdayAdjustEntity + "\n"
                  + " Found:\n" + _existingWorkdayAdjustEntity);
        }
        final HashMap<String, cf.a> _columnsPeriodLimit = new HashMap<String, cf.a>(9);
        _columnsPeriodLimit.put("id", new cf.a("id", "INTEGER", true, 1));
        _columnsPeriodLimit.put("type", new cf.a("type", "INTEGER", true, 0));
        _columnsPeriodLimit.put("packageName", new cf.a("packageName", "TEXT", false, 0));
        _columnsPeriodLimit.put("categoryId", new cf.a("categoryId", "INTEGER", true, 0));
        _columnsPeriodLimit.put("adminId", new cf.a("adminId", "INTEGER", true, 0));
        _columnsPeriodLimit.put("notifyOnly", new cf.a("notifyOnly", "INTEGER", true, 0));
        _columnsPeriodLimit.put("isChild", new cf.a("isChild", "INTEGER", true, 0));
        _columnsPeriodLimit.put("enable", new cf.a("enable", "INTEGER", true, 0));
        _columnsPeriodLimit.put("version", new cf.a("version", "INTEGER", true, 0));
        final HashSet<cf.b> _foreignKeysPeriodLimit = new HashSet<cf.b>(0);
        final HashSet<cf.d> _indicesPeriodLimit = new HashSet<cf.d>(0);
        final cf _infoPeriodLimit = new cf("PeriodLimit", _columnsPeriodLimit, _foreignKeysPeriodLimit, _indicesPeriodLimit);
        final cf _existingPeriodLimit = cf.a(_db, "PeriodLimit");
        if (!_infoPeriodLimit.equals(_existingPeriodLimit)) {
          throw new IllegalStateException("Migration didn't properly handle PeriodLimit(com.meizu.digitalwellbeing.server.limit.data.room.PeriodLimit).\n"
                  + " Expected:\n" + _infoPeriodLimit + "\n"
                  + " Found:\n" + _existingPeriodLimit);
        }
        final HashMap<String, cf.a> _columnsRawPeriod = new HashMap<String, cf.a>(5);
        _columnsRawPeriod.put("id", new cf.a("id", "INTEGER", true, 1));
        _columnsRawPeriod.put("weekDayType", new cf.a("weekDayType", "INTEGER", true, 0));
        _columnsRawPeriod.put("start", new cf.a("start", "INTEGER", true, 0));
        _columnsRawPeriod.put("end", new cf.a("end", "INTEGER", true, 0));
        _columnsRawPeriod.put("limitId", new cf.a("limitId", "INTEGER", true, 0));
        final HashSet<cf.b> _foreignKeysRawPeriod = new HashSet<cf.b>(0);
        final HashSet<cf.d> _indicesRawPeriod = new HashSet<cf.d>(0);
        final cf _infoRawPeriod = new cf("RawPeriod", _columnsRawPeriod, _foreignKeysRawPeriod, _indicesRawPeriod);
        final cf _existingRawPeriod = cf.a(_db, "RawPeriod");
        if (!_infoRawPeriod.equals(_existingRawPeriod)) {
          throw new IllegalStateException("Migration didn't properly handle RawPeriod(com.meizu.digitalwellbeing.server.limit.data.room.RawPeriod).\n"
                  + " Expected:\n" + _infoRawPeriod + "\n"
                  + " Found:\n" + _existingRawPeriod);
        }
        final HashMap<String, cf.a> _columnsRipePeriod = new HashMap<String, cf.a>(10);
        _columnsRipePeriod.put("id", new cf.a("id", "INTEGER", true, 1));
        _columnsRipePeriod.put("time", new cf.a("time", "INTEGER", true, 0));
        _columnsRipePeriod.put("limitId", new cf.a("limitId", "INTEGER", true, 0));
        _columnsRipePeriod.put("limitType", new cf.a("limitType", "INTEGER", true, 0));
        _columnsRipePeriod.put("adminId", new cf.a("adminId", "INTEGER", true, 0));
        _columnsRipePeriod.put("limitPackageName", new cf.a("limitPackageName", "TEXT", false, 0));
        _columnsRipePeriod.put("limitCategoryId", new cf.a("limitCategoryId", "INTEGER", true, 0));
        _columnsRipePeriod.put("version", new cf.a("version", "INTEGER", true, 0));
        _columnsRipePeriod.put("type", new cf.a("type", "INTEGER", true, 0));
        _columnsRipePeriod.put("mergedWeekDayType", new cf.a("mergedWeekDayType", "INTEGER", true, 0));
        final HashSet<cf.b> _foreignKeysRipePeriod = new HashSet<cf.b>(0);
        final HashSet<cf.d> _indicesRipePeriod = new HashSet<cf.d>(0);
        final cf _infoRipePeriod = new cf("RipePeriod", _columnsRipePeriod, _foreignKeysRipePeriod, _indicesRipePeriod);
        final cf _existingRipePeriod = cf.a(_db, "RipePeriod");
        if (!_infoRipePeriod.equals(_existingRipePeriod)) {
          throw new IllegalStateException("Migration didn't properly handle RipePeriod(com.meizu.digitalwellbeing.server.limit.data.room.RipePeriod).\n"
                  + " Expected:\n" + _infoRipePeriod + "\n"
                  + " Found:\n" + _existingRipePeriod);
        }
      }
    }, "e336ccd4dd92fbb59117bd43576e66c7", "a237a1e4e0e168ecca893e5baac0f510");
    final ff.b _sqliteConfig = ff.b.a(configuration.b)
        .c(configuration.c)
        .b(_openCallback)
        .a();
    final ff _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  public CategoryLimitDao getLimitDao() {
    // The unlocked read returns the cached DAO, so only early callers take the lock. The second
    // check inside the lock stops a racing thread from creating a second instance. Every getter
    // below follows this pattern.
    if (limitDao != null) {
      return limitDao;
    } else {
      synchronized(this) {
        if(limitDao == null) {
          limitDao = new CategoryLimitDaoImpl(this);
        }
        return limitDao;
      }
    }
  }

  @Override
  public PackageCategoryDao getCategoryDao() {
    if (categoryDao != null) {
      return categoryDao;
    } else {
      synchronized(this) {
        if(categoryDao == null) {
          categoryDao = new PackageCategoryDaoImpl(this);
        }
        return categoryDao;
      }
    }
  }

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

  @Override
  public PackageLimitDao getPackageCategoryDao() {
    // Returns a PackageLimitDaoImpl even though the method is named for categories; the field
    // holds that type.
    if (packageCategoryDao != null) {
      return packageCategoryDao;
    } else {
      synchronized(this) {
        if(packageCategoryDao == null) {
          packageCategoryDao = new PackageLimitDaoImpl(this);
        }
        return packageCategoryDao;
      }
    }
  }
}
