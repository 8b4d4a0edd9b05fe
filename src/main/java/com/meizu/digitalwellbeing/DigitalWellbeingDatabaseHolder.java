package com.meizu.digitalwellbeing;

import android.content.Context;

import com.meizu.flyme.policy.sdk.ef;
import com.meizu.flyme.policy.sdk.se;
import com.meizu.flyme.policy.sdk.ze;

/**
 * Holds the single DigitalWellbeingDataBase for the process. It is opened under the name
 * "digitalWellbeingDataBase" with the migrations below.
 */
public final class DigitalWellbeingDatabaseHolder {
    private DigitalWellbeingDataBase database;
    private static DigitalWellbeingDatabaseHolder instance;


	private DigitalWellbeingDatabaseHolder(Context context) {
        // The static migration fields are set during class initialisation, before getInstance can
        // reach this constructor, so their position after it causes no harm. The steps chain
        // 1→2→3→4→5→6 with no gaps, and a later version needs another step appended here.
        database = se.a(context,
                DigitalWellbeingDataBase.class, "digitalWellbeingDataBase").a(MIGRATION_1_2).a(
                MIGRATION_2_3).a(MIGRATION_3_4).a(MIGRATION_4_5).a(MIGRATION_5_6).b();
    }

    private static final ze MIGRATION_1_2 = new ze(1, 2) {
            @Override
            public void a(ef database) {
                // Dropping and recreating the tables discards every stored row in PackageLimit and
                // CategoryLimit. The drop is needed because IF NOT EXISTS alone would keep the old
                // columns.
                database.o(
                        "DROP TABLE IF EXISTS `PackageLimit`");
                database.o("CREATE TABLE IF NOT EXISTS `PackageLimit` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `packageName` TEXT, `workdayLimit` INTEGER NOT NULL, `offDayLimit` INTEGER NOT NULL, `notifyOnly` INTEGER NOT NULL, `state` INTEGER NOT NULL, `interval` INTEGER NOT NULL, `enable` INTEGER NOT NULL, `lastHandleTime` INTEGER NOT NULL)");
                database.o("DROP TABLE IF EXISTS `CategoryLimit`");
                database.o(
                        "CREATE TABLE IF NOT EXISTS `CategoryLimit` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `categoryId` INTEGER NOT NULL, `workdayLimit` INTEGER NOT NULL, `offDayLimit` INTEGER NOT NULL, `notifyOnly` INTEGER NOT NULL, `state` INTEGER NOT NULL, `enable` INTEGER NOT NULL, `interval` INTEGER NOT NULL, `lastHandleTime` INTEGER NOT NULL)");
            }
    };

    private static final ze MIGRATION_2_3 = new ze(2, 3) {
            @Override
            public void a(ef database) {
                // The same drop and recreate, now with adminId; stored limits are discarded again.
                database.o(
                        "DROP TABLE IF EXISTS `PackageLimit`");
                database.o("CREATE TABLE IF NOT EXISTS `PackageLimit` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `packageName` TEXT, `workdayLimit` INTEGER NOT NULL, `offDayLimit` INTEGER NOT NULL, `notifyOnly` INTEGER NOT NULL, `state` INTEGER NOT NULL, `interval` INTEGER NOT NULL, `enable` INTEGER NOT NULL, `lastHandleTime` INTEGER NOT NULL, `adminId` INTEGER NOT NULL)");
                database.o("DROP TABLE IF EXISTS `CategoryLimit`");
                database.o(
                        "CREATE TABLE IF NOT EXISTS `CategoryLimit` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `categoryId` INTEGER NOT NULL, `workdayLimit` INTEGER NOT NULL, `offDayLimit` INTEGER NOT NULL, `notifyOnly` INTEGER NOT NULL, `state` INTEGER NOT NULL, `enable` INTEGER NOT NULL, `interval` INTEGER NOT NULL, `lastHandleTime` INTEGER NOT NULL, `adminId` INTEGER NOT NULL)");
            }
    };

    private static final ze MIGRATION_3_4 = new ze(3, 4) {
            @Override
            public void a(ef database) {
                // Only adds the new table; existing tables and rows are untouched.
                database.o("CREATE TABLE IF NOT EXISTS `WorkdayAdjustEntity` (`time` INTEGER NOT NULL, `workday` INTEGER NOT NULL, PRIMARY KEY(`time`))");
            }
    };

    private static final ze MIGRATION_4_5 = new ze(4, 5) {
            @Override
            public void a(ef database) {
                // SQLite needs a non-null default to add a NOT NULL column. Existing rows
                // therefore keep their data and get isChild = 0.
                database.o("ALTER TABLE 'PackageLimit' ADD COLUMN `isChild` INTEGER NOT NULL DEFAULT 0");
                database.o("ALTER TABLE 'CategoryLimit' ADD COLUMN `isChild` INTEGER NOT NULL DEFAULT 0");
            }
    };

    private static final ze MIGRATION_5_6 = new ze(5, 6) {
            @Override
            public void a(ef database) {
                // Dropping first guarantees the new column layout even if a table with the same
                // name already existed. The extra spaces in these statements do not change any
                // column type.
                database.o("DROP TABLE IF EXISTS 'PeriodLimit'");
                database.o(
                        "CREATE TABLE IF NOT EXISTS `PeriodLimit` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` INTEGER NOT NULL, `packageName` TEXT, `categoryId` INTEGER NOT NULL, `adminId` INTEGER  NOT NULL, `notifyOnly` INTEGER  NOT NULL, `isChild` INTEGER  NOT NULL, `enable` INTEGER  NOT NULL, `version` INTEGER  NOT NULL )");
                database.o("DROP TABLE IF EXISTS 'RawPeriod'");
                database.o(
                        "CREATE TABLE IF NOT EXISTS `RawPeriod` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `weekDayType` INTEGER NOT NULL, `start` INTEGER NOT NULL, `end` INTEGER NOT NULL , `limitId` INTEGER  NOT NULL )");
                database.o("DROP TABLE IF EXISTS 'RipePeriod'");
                database.o(
                        "CREATE TABLE IF NOT EXISTS `RipePeriod` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `time` INTEGER NOT NULL, `limitId` INTEGER  NOT NULL ,"
                        +
                        "`limitType` INTEGER NOT NULL, `adminId` INTEGER NOT NULL, `limitPackageName` TEXT, `limitCategoryId` INTEGER NOT NULL, `version` INTEGER NOT NULL, `type` INTEGER NOT NULL, "
                        +
                        "`mergedWeekDayType` INTEGER NOT NULL )");
            }
    };

    /**
     * Lazy initialisation under a class lock. Only the first caller's context is used to open the
     * database, and later contexts are ignored.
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
