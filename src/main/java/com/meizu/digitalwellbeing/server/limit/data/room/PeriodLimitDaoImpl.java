/*
 * Reads and writes PeriodLimit rows in a Room database using hand-written SQL. An
 * insert-or-replace adapter and an update adapter bind an entity's nine fields positionally, two
 * compiled delete statements are prepared for deleting by id or by admin, and the query methods
 * map cursor columns back onto new PeriodLimit objects by name. Each write method runs inside a
 * transaction that commits only when its statement returns normally. The single-row lookups return
 * the first match or null, and the list query returns an empty list when nothing matches. Pooled
 * queries and shared statements are released in finally blocks, so a failure does not leak them.
 */
package com.meizu.digitalwellbeing.server.limit.data.room;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.SharedSQLiteStatement;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class PeriodLimitDaoImpl implements PeriodLimitDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter insertionAdapter;
    private final EntityDeletionOrUpdateAdapter updateAdapter;
    /**
     * Compiled delete by id, reused through acquire and release in the same way as the admin
     * delete below.
     */
    private final SharedSQLiteStatement deleteByIdStatement;
    private final SharedSQLiteStatement deleteByAdminIdStatement;

    public PeriodLimitDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<PeriodLimit>(database) {
            @Override
            public String createQuery() {
                // nullif(?, 0) stores an id of 0 as NULL, and SQLite fills that with a fresh rowid
                // when id is an INTEGER PRIMARY KEY. OR REPLACE overwrites any row that clashes on
                // a unique constraint, such as a row with the same nonzero id.
                return "INSERT OR REPLACE INTO `PeriodLimit`(`id`,`type`,`packageName`,`categoryId`,`adminId`,`notifyOnly`,`isChild`,`enable`,`version`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, PeriodLimit periodLimit) {
                // Positions 1 to 9 follow the column list: id, type, packageName, categoryId,
                // adminId, notifyOnly, isChild, enable, version. Changing one side without the
                // other shifts values into the wrong columns.
                statement.bindLong(1, periodLimit.getId());
                statement.bindLong(2, (long) periodLimit.getType());
                // A null package name is bound as SQL NULL because bindString rejects null.
                if (periodLimit.getPackageName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, periodLimit.getPackageName());
                }
                statement.bindLong(4, periodLimit.getCategoryId());
                statement.bindLong(5, periodLimit.getAdminId());
                // Booleans are written as 1 or 0, and the readers treat any nonzero value as true.
                statement.bindLong(6, periodLimit.isNotifyOnly() ? 1 : 0);
                statement.bindLong(7, periodLimit.isChild() ? 1 : 0);
                statement.bindLong(8, periodLimit.isEnable() ? 1 : 0);
                // The version is written exactly as the entity holds it; neither adapter changes
                // it.
                statement.bindLong(9, periodLimit.getVersion());
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<PeriodLimit>(database) {
            @Override
            public String createQuery() {
                // The same id fills SET id and WHERE id (positions 1 and 10), so the row keeps its
                // key. UPDATE OR ABORT makes a constraint violation fail the statement and undo
                // its changes.
                return "UPDATE OR ABORT `PeriodLimit` SET `id` = ?,`type` = ?,`packageName` = ?,`categoryId` = ?,`adminId` = ?,`notifyOnly` = ?,`isChild` = ?,`enable` = ?,`version` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, PeriodLimit periodLimit) {
                statement.bindLong(1, periodLimit.getId());
                statement.bindLong(2, (long) periodLimit.getType());
                if (periodLimit.getPackageName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, periodLimit.getPackageName());
                }
                statement.bindLong(4, periodLimit.getCategoryId());
                statement.bindLong(5, periodLimit.getAdminId());
                statement.bindLong(6, periodLimit.isNotifyOnly() ? 1 : 0);
                statement.bindLong(7, periodLimit.isChild() ? 1 : 0);
                statement.bindLong(8, periodLimit.isEnable() ? 1 : 0);
                statement.bindLong(9, periodLimit.getVersion());
                // Feeds the WHERE clause. An id that matches no row updates nothing and raises no
                // error.
                statement.bindLong(10, periodLimit.getId());
            }
        };
        this.deleteByIdStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Deletes the row whose id equals the bound value. When no row matches, nothing
                // changes.
                return "DELETE FROM PeriodLimit WHERE id = (?)";
            }
        };
        this.deleteByAdminIdStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Deletes every period limit of one admin, whatever its type.
                return "DELETE FROM PeriodLimit WHERE adminId = (?)";
            }
        };
    }

    @Override
    public void deleteByAdminId(long adminId) {
        // The statement is acquired before the transaction and released in finally after
        // endTransaction, so it returns to its shared slot even when the delete fails.
        SupportSQLiteStatement statement = this.deleteByAdminIdStatement.acquire();
        this.database.beginTransaction();
        try {
            statement.bindLong(1, adminId);
            statement.executeUpdateDelete();
            // Skipped when executeUpdateDelete throws, and endTransaction then rolls the delete
            // back.
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteByAdminIdStatement.release(statement);
        }
    }

    @Override
    public PeriodLimit getByAdminAndCategoryId(long categoryId, long adminId) {
        // Starts true and is cleared only when the stored enable value is 0, which gives the same
        // result as the != 0 check used for the other booleans.
        boolean enabled = true;
        // The filter type = 1 is fixed. Placeholders bind in SQL order, so adminId goes to
        // position 1 and categoryId to position 2, even though the method receives categoryId
        // first.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM PeriodLimit WHERE adminId = (?) AND categoryId = (?) AND type = 1", 2);
        query.bindLong(1, adminId);
        query.bindLong(2, categoryId);
        Cursor cursor = this.database.query(query);
        try {
            // Columns are looked up by name once. A missing column throws IllegalArgumentException
            // instead of reading a shifted value.
            int columnIndexOrThrow = cursor.getColumnIndexOrThrow("id");
            int columnIndexOrThrow2 = cursor.getColumnIndexOrThrow("type");
            int columnIndexOrThrow3 = cursor.getColumnIndexOrThrow("packageName");
            int columnIndexOrThrow4 = cursor.getColumnIndexOrThrow("categoryId");
            int columnIndexOrThrow5 = cursor.getColumnIndexOrThrow("adminId");
            int columnIndexOrThrow6 = cursor.getColumnIndexOrThrow("notifyOnly");
            int columnIndexOrThrow7 = cursor.getColumnIndexOrThrow("isChild");
            int columnIndexOrThrow8 = cursor.getColumnIndexOrThrow("enable");
            int columnIndexOrThrow9 = cursor.getColumnIndexOrThrow("version");
            PeriodLimit periodLimit = null;
            // Only the first row is read. Without ORDER BY, which of several matching rows comes
            // back is up to the database.
            if (cursor.moveToFirst()) {
                PeriodLimit periodLimit2 = new PeriodLimit();
                periodLimit2.setId(cursor.getLong(columnIndexOrThrow));
                periodLimit2.setType(cursor.getInt(columnIndexOrThrow2));
                periodLimit2.setPackageName(cursor.getString(columnIndexOrThrow3));
                periodLimit2.setCategoryId(cursor.getLong(columnIndexOrThrow4));
                periodLimit2.setAdminId(cursor.getLong(columnIndexOrThrow5));
                periodLimit2.setNotifyOnly(cursor.getInt(columnIndexOrThrow6) != 0);
                periodLimit2.setChild(cursor.getInt(columnIndexOrThrow7) != 0);
                if (cursor.getInt(columnIndexOrThrow8) == 0) {
                    enabled = false;
                }
                periodLimit2.setEnable(enabled);
                periodLimit2.setVersion(cursor.getLong(columnIndexOrThrow9));
                periodLimit = periodLimit2;
            }
            // Null when no row matches the admin, the category and the type filter.
            return periodLimit;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public PeriodLimit getByPackageAndAdminId(String packageName, long adminId) {
        boolean enabled = true;
        // The filter type = 0 is fixed here, while the category lookup uses type = 1. The admin id
        // binds first and the package name second.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM PeriodLimit WHERE adminId = (?) AND packageName = (?) AND type = 0", 2);
        query.bindLong(1, adminId);
        if (packageName == null) {
            // A null package name makes the condition packageName = NULL, which is never true in
            // SQL, so this lookup then returns null.
            query.bindNull(2);
        } else {
            query.bindString(2, packageName);
        }
        Cursor cursor = this.database.query(query);
        try {
            int columnIndexOrThrow = cursor.getColumnIndexOrThrow("id");
            int columnIndexOrThrow2 = cursor.getColumnIndexOrThrow("type");
            int columnIndexOrThrow3 = cursor.getColumnIndexOrThrow("packageName");
            int columnIndexOrThrow4 = cursor.getColumnIndexOrThrow("categoryId");
            int columnIndexOrThrow5 = cursor.getColumnIndexOrThrow("adminId");
            int columnIndexOrThrow6 = cursor.getColumnIndexOrThrow("notifyOnly");
            int columnIndexOrThrow7 = cursor.getColumnIndexOrThrow("isChild");
            int columnIndexOrThrow8 = cursor.getColumnIndexOrThrow("enable");
            int columnIndexOrThrow9 = cursor.getColumnIndexOrThrow("version");
            PeriodLimit periodLimit = null;
            if (cursor.moveToFirst()) {
                PeriodLimit periodLimit2 = new PeriodLimit();
                periodLimit2.setId(cursor.getLong(columnIndexOrThrow));
                periodLimit2.setType(cursor.getInt(columnIndexOrThrow2));
                periodLimit2.setPackageName(cursor.getString(columnIndexOrThrow3));
                periodLimit2.setCategoryId(cursor.getLong(columnIndexOrThrow4));
                periodLimit2.setAdminId(cursor.getLong(columnIndexOrThrow5));
                periodLimit2.setNotifyOnly(cursor.getInt(columnIndexOrThrow6) != 0);
                periodLimit2.setChild(cursor.getInt(columnIndexOrThrow7) != 0);
                if (cursor.getInt(columnIndexOrThrow8) == 0) {
                    enabled = false;
                }
                periodLimit2.setEnable(enabled);
                periodLimit2.setVersion(cursor.getLong(columnIndexOrThrow9));
                periodLimit = periodLimit2;
            }
            return periodLimit;
        } finally {
            cursor.close();
            // Runs on every exit path, after the cursor is closed, so the pooled query is always
            // returned.
            query.release();
        }
    }

    @Override
    public long insert(PeriodLimit periodLimit) {
        this.database.beginTransaction();
        try {
            // Returns the rowid of the written row. For example, with id 0 the value is bound as
            // NULL and the returned number is the id the database chose. The entity passed in is
            // not updated with it.
            long id = this.insertionAdapter.insertAndReturnId(periodLimit);
            this.database.setTransactionSuccessful();
            return id;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void update(PeriodLimit periodLimit) {
        this.database.beginTransaction();
        try {
            // handle binds the entity and runs the UPDATE. The affected-row count it produces is
            // discarded, so a missing row goes unnoticed.
            this.updateAdapter.handle(periodLimit);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public List<PeriodLimit> getByTypeAndAdminId(int limitType, long adminId) {
        // Both filters are bound parameters, so any type value can be listed, not only the 0 and 1
        // hard-coded in the single-row lookups.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM PeriodLimit WHERE type = (?) AND adminId = (?)", 2);
        query.bindLong(1, (long) limitType);
        query.bindLong(2, adminId);
        Cursor cursor = this.database.query(query);
        try {
            int columnIndexOrThrow = cursor.getColumnIndexOrThrow("id");
            int columnIndexOrThrow2 = cursor.getColumnIndexOrThrow("type");
            int columnIndexOrThrow3 = cursor.getColumnIndexOrThrow("packageName");
            int columnIndexOrThrow4 = cursor.getColumnIndexOrThrow("categoryId");
            int columnIndexOrThrow5 = cursor.getColumnIndexOrThrow("adminId");
            int columnIndexOrThrow6 = cursor.getColumnIndexOrThrow("notifyOnly");
            int columnIndexOrThrow7 = cursor.getColumnIndexOrThrow("isChild");
            int columnIndexOrThrow8 = cursor.getColumnIndexOrThrow("enable");
            int columnIndexOrThrow9 = cursor.getColumnIndexOrThrow("version");
            // Sized to the row count. With no matching rows the method returns this empty list,
            // never null.
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                PeriodLimit periodLimit = new PeriodLimit();
                periodLimit.setId(cursor.getLong(columnIndexOrThrow));
                periodLimit.setType(cursor.getInt(columnIndexOrThrow2));
                periodLimit.setPackageName(cursor.getString(columnIndexOrThrow3));
                periodLimit.setCategoryId(cursor.getLong(columnIndexOrThrow4));
                periodLimit.setAdminId(cursor.getLong(columnIndexOrThrow5));
                // Declared inside the loop so that each row starts from true. If it were hoisted
                // out of the loop, every later row would stay disabled once one row had enable 0.
                boolean enabled = true;
                periodLimit.setNotifyOnly(cursor.getInt(columnIndexOrThrow6) != 0);
                periodLimit.setChild(cursor.getInt(columnIndexOrThrow7) != 0);
                if (cursor.getInt(columnIndexOrThrow8) == 0) {
                    enabled = false;
                }
                periodLimit.setEnable(enabled);
                periodLimit.setVersion(cursor.getLong(columnIndexOrThrow9));
                arrayList.add(periodLimit);
            }
            return arrayList;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public PeriodLimit getById(long id) {
        boolean enabled = true;
        // Looks up one row by its id, with no admin or type filter.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM PeriodLimit WHERE id = (?)", 1);
        query.bindLong(1, id);
        Cursor cursor = this.database.query(query);
        try {
            int columnIndexOrThrow = cursor.getColumnIndexOrThrow("id");
            int columnIndexOrThrow2 = cursor.getColumnIndexOrThrow("type");
            int columnIndexOrThrow3 = cursor.getColumnIndexOrThrow("packageName");
            int columnIndexOrThrow4 = cursor.getColumnIndexOrThrow("categoryId");
            int columnIndexOrThrow5 = cursor.getColumnIndexOrThrow("adminId");
            int columnIndexOrThrow6 = cursor.getColumnIndexOrThrow("notifyOnly");
            int columnIndexOrThrow7 = cursor.getColumnIndexOrThrow("isChild");
            int columnIndexOrThrow8 = cursor.getColumnIndexOrThrow("enable");
            int columnIndexOrThrow9 = cursor.getColumnIndexOrThrow("version");
            PeriodLimit periodLimit = null;
            // Reads the first row only and leaves the result null when the id does not exist.
            if (cursor.moveToFirst()) {
                PeriodLimit periodLimit2 = new PeriodLimit();
                periodLimit2.setId(cursor.getLong(columnIndexOrThrow));
                periodLimit2.setType(cursor.getInt(columnIndexOrThrow2));
                periodLimit2.setPackageName(cursor.getString(columnIndexOrThrow3));
                periodLimit2.setCategoryId(cursor.getLong(columnIndexOrThrow4));
                periodLimit2.setAdminId(cursor.getLong(columnIndexOrThrow5));
                periodLimit2.setNotifyOnly(cursor.getInt(columnIndexOrThrow6) != 0);
                periodLimit2.setChild(cursor.getInt(columnIndexOrThrow7) != 0);
                if (cursor.getInt(columnIndexOrThrow8) == 0) {
                    enabled = false;
                }
                periodLimit2.setEnable(enabled);
                periodLimit2.setVersion(cursor.getLong(columnIndexOrThrow9));
                periodLimit = periodLimit2;
            }
            return periodLimit;
        } finally {
            cursor.close();
            // Releases the pooled query after the cursor is closed, on success and on exceptions
            // alike.
            query.release();
        }
    }
}
