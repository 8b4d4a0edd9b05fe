/*
 * Keeps one process-wide holder around a Room database file named digitalWellbeingDataBase and
 * registers five migrations that carry an older file from schema version 1 up to 6. getInstance
 * builds the holder on its first call, and callers reach the DAOs through getDatabase. Migrations
 * 1→2, 2→3 and 5→6 drop and recreate tables, which discards their rows. Migration 3→4 only adds a
 * table, and 4→5 only adds columns.
 */
package com.meizu.digitalwellbeing;

import android.content.Context;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.room.Room;
import androidx.room.migration.Migration;

public final class DigitalWellbeingDatabaseHolder {
    /**
     * Assigned once in the constructor and never replaced afterwards.
     */
    private DigitalWellbeingDataBase database;
    /**
     * Set by the first getInstance call and read only under the class lock that getInstance holds.
     */
    private static DigitalWellbeingDatabaseHolder instance;


	private DigitalWellbeingDatabaseHolder(Context context) {
        // Room runs the registered migrations one after another from the file's version. For
        // example, a version 3 file goes through 3→4, 4→5 and 5→6 before validateMigration checks
        // it. The MIGRATION fields are static, so they are set when the class initializes, before
        // this constructor can run.
        database = Room.databaseBuilder(context,
                DigitalWellbeingDataBase.class, "digitalWellbeingDataBase").addMigrations(MIGRATION_1_2).addMigrations(
                MIGRATION_2_3).addMigrations(MIGRATION_3_4).addMigrations(MIGRATION_4_5).addMigrations(MIGRATION_5_6).build();
    }

    /**
     * Rebuilds PackageLimit and CategoryLimit without adminId or isChild; those columns come in
     * later steps, and the DROP empties both tables.
     */
    private static final Migration MIGRATION_1_2 = new Migration(1, 2) {
            @Override
            public void migrate(SupportSQLiteDatabase database) {
                database.execSQL(
                        "DROP TABLE IF EXISTS `PackageLimit`");
                database.execSQL("CREATE TABLE IF NOT EXISTS `PackageLimit` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `packageName` TEXT, `workdayLimit` INTEGER NOT NULL, `offDayLimit` INTEGER NOT NULL, `notifyOnly` INTEGER NOT NULL, `state` INTEGER NOT NULL, `interval` INTEGER NOT NULL, `enable` INTEGER NOT NULL, `lastHandleTime` INTEGER NOT NULL)");
                database.execSQL("DROP TABLE IF EXISTS `CategoryLimit`");
                database.execSQL(
                        "CREATE TABLE IF NOT EXISTS `CategoryLimit` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `categoryId` INTEGER NOT NULL, `workdayLimit` INTEGER NOT NULL, `offDayLimit` INTEGER NOT NULL, `notifyOnly` INTEGER NOT NULL, `state` INTEGER NOT NULL, `enable` INTEGER NOT NULL, `interval` INTEGER NOT NULL, `lastHandleTime` INTEGER NOT NULL)");
            }
    };

    /**
     * Rebuilds both limit tables again, now with adminId, so any rows they held are lost.
     */
    private static final Migration MIGRATION_2_3 = new Migration(2, 3) {
            @Override
            public void migrate(SupportSQLiteDatabase database) {
                database.execSQL(
                        "DROP TABLE IF EXISTS `PackageLimit`");
                database.execSQL("CREATE TABLE IF NOT EXISTS `PackageLimit` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `packageName` TEXT, `workdayLimit` INTEGER NOT NULL, `offDayLimit` INTEGER NOT NULL, `notifyOnly` INTEGER NOT NULL, `state` INTEGER NOT NULL, `interval` INTEGER NOT NULL, `enable` INTEGER NOT NULL, `lastHandleTime` INTEGER NOT NULL, `adminId` INTEGER NOT NULL)");
                database.execSQL("DROP TABLE IF EXISTS `CategoryLimit`");
                database.execSQL(
                        "CREATE TABLE IF NOT EXISTS `CategoryLimit` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `categoryId` INTEGER NOT NULL, `workdayLimit` INTEGER NOT NULL, `offDayLimit` INTEGER NOT NULL, `notifyOnly` INTEGER NOT NULL, `state` INTEGER NOT NULL, `enable` INTEGER NOT NULL, `interval` INTEGER NOT NULL, `lastHandleTime` INTEGER NOT NULL, `adminId` INTEGER NOT NULL)");
            }
    };

    /**
     * Only adds WorkdayAdjustEntity; IF NOT EXISTS keeps an existing table and its rows.
     */
    private static final Migration MIGRATION_3_4 = new Migration(3, 4) {
            @Override
            public void migrate(SupportSQLiteDatabase database) {
                database.execSQL("CREATE TABLE IF NOT EXISTS `WorkdayAdjustEntity` (`time` INTEGER NOT NULL, `workday` INTEGER NOT NULL, PRIMARY KEY(`time`))");
            }
    };

    /**
     * SQLite will not add a NOT NULL column without a default, so DEFAULT 0 is required, and every
     * existing row gets isChild 0.
     */
    private static final Migration MIGRATION_4_5 = new Migration(4, 5) {
            @Override
            public void migrate(SupportSQLiteDatabase database) {
                database.execSQL("ALTER TABLE 'PackageLimit' ADD COLUMN `isChild` INTEGER NOT NULL DEFAULT 0");
                database.execSQL("ALTER TABLE 'CategoryLimit' ADD COLUMN `isChild` INTEGER NOT NULL DEFAULT 0");
            }
    };

    /**
     * Drops and recreates the three period tables, so they start empty with the version 6 layout.
     */
    private static final Migration MIGRATION_5_6 = new Migration(5, 6) {
            @Override
            public void migrate(SupportSQLiteDatabase database) {
                database.execSQL("DROP TABLE IF EXISTS 'PeriodLimit'");
                database.execSQL(
                        "CREATE TABLE IF NOT EXISTS `PeriodLimit` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` INTEGER NOT NULL, `packageName` TEXT, `categoryId` INTEGER NOT NULL, `adminId` INTEGER  NOT NULL, `notifyOnly` INTEGER  NOT NULL, `isChild` INTEGER  NOT NULL, `enable` INTEGER  NOT NULL, `version` INTEGER  NOT NULL )");
                database.execSQL("DROP TABLE IF EXISTS 'RawPeriod'");
                database.execSQL(
                        "CREATE TABLE IF NOT EXISTS `RawPeriod` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `weekDayType` INTEGER NOT NULL, `start` INTEGER NOT NULL, `end` INTEGER NOT NULL , `limitId` INTEGER  NOT NULL )");
                database.execSQL("DROP TABLE IF EXISTS 'RipePeriod'");
                database.execSQL(
                        "CREATE TABLE IF NOT EXISTS `RipePeriod` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `time` INTEGER NOT NULL, `limitId` INTEGER  NOT NULL ,"
                        +
                        "`limitType` INTEGER NOT NULL, `adminId` INTEGER NOT NULL, `limitPackageName` TEXT, `limitCategoryId` INTEGER NOT NULL, `version` INTEGER NOT NULL, `type` INTEGER NOT NULL, "
                        +
                        "`mergedWeekDayType` INTEGER NOT NULL )");
            }
    };

    /**
     * synchronized makes the null check and construction one step, so concurrent first calls share
     * one holder. The context passed on any later call is ignored.
     */
    public static synchronized DigitalWellbeingDatabaseHolder getInstance(Context context) {
        if (instance == null) {
            instance = new DigitalWellbeingDatabaseHolder(context);
        }
        return instance;
    }

    public DigitalWellbeingDataBase getDatabase() {
        return database;
    }
}
