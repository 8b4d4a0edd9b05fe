/*
 * Robolectric tests of the wellbeing Room database opened through DigitalWellbeingDatabaseHolder.
 * Each test clears the holder's static instance before and after so a fresh database is built,
 * runs each database call on one background executor, and tearDown closes the database and stops
 * the executor. One test writes and reads back through each DAO; the other rewrites the file into
 * a version 3 shape and checks that reopening migrates it to version 6 and keeps its limit row.
 */
package com.meizu.digitalwellbeing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import androidx.sqlite.db.SupportSQLiteDatabase;
import org.robolectric.RuntimeEnvironment;

import com.meizu.digitalwellbeing.server.category.data.room.PackageCategoryInfo;
import com.meizu.digitalwellbeing.server.limit.data.room.PackageLimit;
import com.meizu.digitalwellbeing.server.limit.data.room.RawPeriod;
import com.meizu.digitalwellbeing.server.net.workday.WorkdayAdjustEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

// FamilyGuardApp (the manifest's application) is not needed to open the databases.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DigitalWellbeingDataBaseTest {
    /**
     * A single thread, so database calls run one after another in the order they are submitted.
     */
    private final ExecutorService io = Executors.newSingleThreadExecutor();
    private final Context context = RuntimeEnvironment.getApplication();
    private DigitalWellbeingDataBase db;

    @Before
    public void setUp() throws Exception {
        reset();
        db = DigitalWellbeingDatabaseHolder.getInstance(context).getDatabase();
    }

    @After
    public void tearDown() throws Exception {
        // Closing runs on the executor before reset, so the holder is cleared only after the old
        // database is closed.
        bg(() -> {
            db.close();
            return null;
        });
        reset();
        io.shutdownNow();
    }

    /**
     * Sets the private static instance field to null by reflection, so the next getInstance builds
     * a new database instead of handing back the closed one.
     */
    private static void reset() throws Exception {
        Field field = DigitalWellbeingDatabaseHolder.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Room refuses queries on the main thread, which is the test thread here. */
    private <T> T bg(Callable<T> call) throws Exception {
        // Waits at most 10 seconds; an exception in the task comes back as an ExecutionException,
        // and a hang fails the test with a TimeoutException.
        return io.submit(call).get(10, TimeUnit.SECONDS);
    }

    @Test
    public void eachAccessorReadsBackWhatItWrote() throws Exception {
        bg(() -> {
            db.getPackageLimitDao().insert(new PackageLimit(1, "com.example.game", 3_600_000L, 7_200_000L, 0, true, false, -1, true));
            db.getRawPeriodDao().insert(new RawPeriod(1, 0, 3_600_000L, 5));
            db.getPackageCategoryDao().insertAndReturnId(new PackageCategoryInfo("com.example.game", 204));
            WorkdayAdjustEntity day = new WorkdayAdjustEntity();
            day.time = 1_700_000_000_000L;
            day.workday = true;
            db.getWorkdayAdjustDao().insert(day);
            return null;
        });
        PackageLimit limit = bg(() -> db.getPackageLimitDao().findByPackageAndAdmin("com.example.game", -1));
        assertEquals(7_200_000L, limit.getOffDayLimit());
        assertTrue(limit.isChild());
        // The same package with admin id 3 finds no row, so the lookup matches on admin id as well
        // as package name.
        assertNull(bg(() -> db.getPackageLimitDao().findByPackageAndAdmin("com.example.game", 3)));
        List<RawPeriod> periods = bg(() -> db.getRawPeriodDao().getByAdminId(5));
        assertEquals(3_600_000L, periods.get(0).getEnd());
        assertEquals(204, bg(() -> db.getPackageCategoryDao().findByPackageName("com.example.game")).getCategoryId());
        assertTrue(bg(() -> db.getWorkdayAdjustDao().getAll()).get(0).workday);
        bg(() -> {
            db.getPackageCategoryDao().insertAndReturnId(new PackageCategoryInfo("com.example.game", 106));
            return null;
        });
        // one row per package: a second insert replaces the category
        assertEquals(106, bg(() -> db.getPackageCategoryDao().findByPackageName("com.example.game")).getCategoryId());
        bg(() -> {
            // clearAllTables empties every table; the empty list for admin id -1 that follows
            // shows it reached PackageLimit too.
            db.clearAllTables();
            return null;
        });
        assertTrue(bg(() -> db.getPackageLimitDao().listByAdminId(-1)).isEmpty());
    }

    @Test
    public void migratesAVersion3FileKeepingItsLimits() throws Exception {
        bg(() -> {
            // The open helper gives the raw SQLite file under Room, so tables can be dropped and
            // recreated by hand.
            SupportSQLiteDatabase file = db.getOpenHelper().getWritableDatabase();
            // what version 3 wrote: no isChild columns, no workday or period tables yet
            for (String table : new String[]{"PackageLimit", "CategoryLimit", "WorkdayAdjustEntity", "PeriodLimit", "RawPeriod", "RipePeriod"}) {
                file.execSQL("DROP TABLE `" + table + "`");
            }
            // The row inserted below has adminId -1 and the later lookup uses the same id, so the
            // migration must carry existing rows across, not just create empty tables.
            file.execSQL("CREATE TABLE `PackageLimit` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `packageName` TEXT, `workdayLimit` INTEGER NOT NULL, `offDayLimit` INTEGER NOT NULL, `notifyOnly` INTEGER NOT NULL, `state` INTEGER NOT NULL, `interval` INTEGER NOT NULL, `enable` INTEGER NOT NULL, `lastHandleTime` INTEGER NOT NULL, `adminId` INTEGER NOT NULL)");
            file.execSQL("CREATE TABLE `CategoryLimit` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `categoryId` INTEGER NOT NULL, `workdayLimit` INTEGER NOT NULL, `offDayLimit` INTEGER NOT NULL, `notifyOnly` INTEGER NOT NULL, `state` INTEGER NOT NULL, `enable` INTEGER NOT NULL, `interval` INTEGER NOT NULL, `lastHandleTime` INTEGER NOT NULL, `adminId` INTEGER NOT NULL)");
            file.execSQL("INSERT INTO `PackageLimit` (`packageName`,`workdayLimit`,`offDayLimit`,`notifyOnly`,`state`,`interval`,`enable`,`lastHandleTime`,`adminId`) VALUES ('com.example.video', 60000, 120000, 0, 0, 1, 1, 0, -1)");
            // Removes Room's bookkeeping table so the file looks like one written before the
            // current schema, and setVersion(3) makes the next open run the migrations from
            // version 3.
            file.execSQL("DROP TABLE room_master_table");
            file.setVersion(3);
            // Closed on the executor so that the next open reads the rewritten file from disk.
            db.close();
            return null;
        });
        // Clearing the holder forces getInstance to open the file again, which is when the
        // migration from 3 runs.
        reset();
        db = DigitalWellbeingDatabaseHolder.getInstance(context).getDatabase();
        PackageLimit kept = bg(() -> db.getPackageLimitDao().findByPackageAndAdmin("com.example.video", -1));
        assertEquals(120000L, kept.getOffDayLimit());
        // The kept row reads isChild as false, so rows that existed before the column was added
        // get false.
        assertFalse(kept.isChild());
        // The workday table comes back empty after the migration, since the version 3 file had
        // none.
        assertTrue(bg(() -> db.getWorkdayAdjustDao().getAll()).isEmpty());
        // The reopened file reports version 6, so the migrations carry a version 3 file all the
        // way to version 6.
        assertEquals(6, (int) bg(() -> db.getOpenHelper().getReadableDatabase().getVersion()));
    }
}
