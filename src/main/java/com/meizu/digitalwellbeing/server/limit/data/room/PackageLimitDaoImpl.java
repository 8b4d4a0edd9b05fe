/*
 * Stores and reads PackageLimit rows in a Room database using hand-written SQL. An
 * insert-or-replace adapter, an update adapter and a delete adapter each bind an entity's fields
 * to positional parameters, and the query methods map cursor columns back onto new PackageLimit
 * objects by column name. Each write method runs inside a database transaction that is marked
 * successful only after its statement returns, so a thrown exception rolls the write back. Queries
 * borrow pooled RoomSQLiteQuery objects and release them in finally blocks. Booleans are stored as
 * 1 or 0 and are read back as true for any nonzero value.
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

public final class PackageLimitDaoImpl implements PackageLimitDao {
    /**
     * Database that every adapter and statement below is built on; all queries and transactions in
     * this class go through it.
     */
    private final RoomDatabase database;
    private final EntityInsertionAdapter insertionAdapter;
    private final EntityDeletionOrUpdateAdapter deletionAdapter;
    private final EntityDeletionOrUpdateAdapter updateAdapter;
    /**
     * Compiled delete statement that is acquired for each call and released afterwards;
     * SharedSQLiteStatement hands out a separate statement when the shared one is already in use,
     * so concurrent callers do not overwrite each other's bound parameters.
     */
    private final SharedSQLiteStatement deleteByAdminIdStatement;

    public PackageLimitDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<PackageLimit>(database) {
            @Override
            public String createQuery() {
                // OR REPLACE removes any existing row that clashes on a unique constraint before
                // writing, and nullif(?, 0) turns an id of 0 into NULL. An entity with id 0
                // therefore inserts a NULL id, which SQLite fills with a fresh rowid when id is an
                // INTEGER PRIMARY KEY, while a nonzero id overwrites the row that has that id.
                return "INSERT OR REPLACE INTO `PackageLimit`(`id`,`packageName`,`workdayLimit`,`offDayLimit`,`notifyOnly`,`state`,`interval`,`enable`,`lastHandleTime`,`adminId`,`isChild`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, PackageLimit packageLimit) {
                // Parameter positions follow the column list in the query: 1 is id and 11 is
                // isChild. Reordering one side without the other silently writes values into the
                // wrong columns.
                statement.bindLong(1, packageLimit.getId());
                // A null package name is bound as SQL NULL because bindString rejects null.
                if (packageLimit.getPackageName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, packageLimit.getPackageName());
                }
                statement.bindLong(3, packageLimit.getWorkdayLimit());
                statement.bindLong(4, packageLimit.getOffDayLimit());
                // Booleans are written as 1 or 0. The readers below treat any nonzero value as
                // true.
                statement.bindLong(5, packageLimit.isNotifyOnly() ? 1 : 0);
                statement.bindLong(6, (long) packageLimit.getState());
                statement.bindLong(7, (long) packageLimit.getInterval());
                statement.bindLong(8, packageLimit.isEnable() ? 1 : 0);
                statement.bindLong(9, packageLimit.getLastHandleTime());
                statement.bindLong(10, packageLimit.getAdminId());
                statement.bindLong(11, packageLimit.isChild() ? 1 : 0);
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<PackageLimit>(database) {
            @Override
            public String createQuery() {
                // Matches on id alone, so only the entity's id is bound and its other fields have
                // no effect.
                return "DELETE FROM `PackageLimit` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, PackageLimit packageLimit) {
                statement.bindLong(1, packageLimit.getId());
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<PackageLimit>(database) {
            @Override
            public String createQuery() {
                // SET id and WHERE id both receive the entity's own id (positions 1 and 12), so
                // the row keeps its key. With UPDATE OR ABORT, a constraint violation fails the
                // statement and undoes its changes.
                return "UPDATE OR ABORT `PackageLimit` SET `id` = ?,`packageName` = ?,`workdayLimit` = ?,`offDayLimit` = ?,`notifyOnly` = ?,`state` = ?,`interval` = ?,`enable` = ?,`lastHandleTime` = ?,`adminId` = ?,`isChild` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, PackageLimit packageLimit) {
                statement.bindLong(1, packageLimit.getId());
                if (packageLimit.getPackageName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, packageLimit.getPackageName());
                }
                statement.bindLong(3, packageLimit.getWorkdayLimit());
                statement.bindLong(4, packageLimit.getOffDayLimit());
                statement.bindLong(5, packageLimit.isNotifyOnly() ? 1 : 0);
                statement.bindLong(6, (long) packageLimit.getState());
                statement.bindLong(7, (long) packageLimit.getInterval());
                statement.bindLong(8, packageLimit.isEnable() ? 1 : 0);
                statement.bindLong(9, packageLimit.getLastHandleTime());
                statement.bindLong(10, packageLimit.getAdminId());
                statement.bindLong(11, packageLimit.isChild() ? 1 : 0);
                // Position 12 feeds the WHERE clause. An id that matches no row updates nothing
                // and raises no error.
                statement.bindLong(12, packageLimit.getId());
            }
        };
        this.deleteByAdminIdStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Removes every limit that belongs to one admin in a single statement. An admin
                // with no rows is a no-op.
                return "DELETE FROM packagelimit WHERE adminId = (?)";
            }
        };
    }

    @Override
    public List<PackageLimit> listByAdminId(long adminId) {
        // The query object comes from a shared pool sized by its argument count of 1. It is
        // returned to that pool in the finally block once the cursor is closed.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM packagelimit WHERE adminId = (?)", 1);
        query.bindLong(1, adminId);
        Cursor cursor = this.database.query(query);
        try {
            // Columns are looked up by name once, before the loop. A missing column throws
            // IllegalArgumentException rather than reading the wrong data.
            int columnIndexOrThrow = cursor.getColumnIndexOrThrow("id");
            int columnIndexOrThrow2 = cursor.getColumnIndexOrThrow("packageName");
            int columnIndexOrThrow3 = cursor.getColumnIndexOrThrow("workdayLimit");
            int columnIndexOrThrow4 = cursor.getColumnIndexOrThrow("offDayLimit");
            int columnIndexOrThrow5 = cursor.getColumnIndexOrThrow("notifyOnly");
            int columnIndexOrThrow6 = cursor.getColumnIndexOrThrow("state");
            int columnIndexOrThrow7 = cursor.getColumnIndexOrThrow("interval");
            int columnIndexOrThrow8 = cursor.getColumnIndexOrThrow("enable");
            int columnIndexOrThrow9 = cursor.getColumnIndexOrThrow("lastHandleTime");
            int columnIndexOrThrow10 = cursor.getColumnIndexOrThrow("adminId");
            int columnIndexOrThrow11 = cursor.getColumnIndexOrThrow("isChild");
            // Sized to the row count. With no matching rows the method returns this empty list,
            // never null.
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                PackageLimit packageLimit = new PackageLimit();
                packageLimit.setId(cursor.getLong(columnIndexOrThrow));
                packageLimit.setPackageName(cursor.getString(columnIndexOrThrow2));
                packageLimit.setWorkdayLimit(cursor.getLong(columnIndexOrThrow3));
                packageLimit.setOffDayLimit(cursor.getLong(columnIndexOrThrow4));
                // Any nonzero stored value reads as true, matching the 1 or 0 written by the
                // adapters.
                packageLimit.setNotifyOnly(cursor.getInt(columnIndexOrThrow5) != 0);
                packageLimit.setState(cursor.getInt(columnIndexOrThrow6));
                packageLimit.setInterval(cursor.getInt(columnIndexOrThrow7));
                packageLimit.setEnable(cursor.getInt(columnIndexOrThrow8) != 0);
                packageLimit.setLastHandleTime(cursor.getLong(columnIndexOrThrow9));
                packageLimit.setAdminId(cursor.getLong(columnIndexOrThrow10));
                packageLimit.setChild(cursor.getInt(columnIndexOrThrow11) != 0);
                arrayList.add(packageLimit);
            }
            return arrayList;
        } finally {
            // Runs even when a getter throws, so the cursor and the pooled query are not leaked.
            cursor.close();
            query.release();
        }
    }

    @Override
    public void deleteByAdminId(long adminId) {
        // The statement is acquired before the transaction begins and released in finally after
        // endTransaction, so it goes back to its shared slot on success and failure alike.
        SupportSQLiteStatement statement = this.deleteByAdminIdStatement.acquire();
        this.database.beginTransaction();
        try {
            statement.bindLong(1, adminId);
            statement.executeUpdateDelete();
            // Skipped if executeUpdateDelete throws, in which case endTransaction rolls the delete
            // back.
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteByAdminIdStatement.release(statement);
        }
    }

    @Override
    public long insert(PackageLimit packageLimit) {
        this.database.beginTransaction();
        try {
            // Returns the rowid SQLite reports for the written row. For example, an entity with id
            // 0 is bound as NULL and the returned value is the rowid the database chose. The
            // entity object itself is not given that id here.
            long id = this.insertionAdapter.insertAndReturnId(packageLimit);
            this.database.setTransactionSuccessful();
            return id;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void update(PackageLimit packageLimit) {
        this.database.beginTransaction();
        try {
            // handle binds the entity and runs the UPDATE. Its affected-row count is discarded, so
            // a caller cannot tell whether any row matched.
            this.updateAdapter.handle(packageLimit);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public PackageLimit findByPackageAndAdmin(String packageName, long adminId) {
        // Package name binds at position 1 and admin id at position 2, matching the order of the
        // placeholders.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM packagelimit WHERE packageName = (?) AND adminId = (?)", 2);
        if (packageName == null) {
            // For a null package the condition packageName = NULL is never true in SQL, so the
            // lookup matches nothing and returns null, even for rows whose name is null.
            query.bindNull(1);
        } else {
            query.bindString(1, packageName);
        }
        query.bindLong(2, adminId);
        Cursor cursor = this.database.query(query);
        try {
            int columnIndexOrThrow = cursor.getColumnIndexOrThrow("id");
            int columnIndexOrThrow2 = cursor.getColumnIndexOrThrow("packageName");
            int columnIndexOrThrow3 = cursor.getColumnIndexOrThrow("workdayLimit");
            int columnIndexOrThrow4 = cursor.getColumnIndexOrThrow("offDayLimit");
            int columnIndexOrThrow5 = cursor.getColumnIndexOrThrow("notifyOnly");
            int columnIndexOrThrow6 = cursor.getColumnIndexOrThrow("state");
            int columnIndexOrThrow7 = cursor.getColumnIndexOrThrow("interval");
            int columnIndexOrThrow8 = cursor.getColumnIndexOrThrow("enable");
            int columnIndexOrThrow9 = cursor.getColumnIndexOrThrow("lastHandleTime");
            int columnIndexOrThrow10 = cursor.getColumnIndexOrThrow("adminId");
            int columnIndexOrThrow11 = cursor.getColumnIndexOrThrow("isChild");
            PackageLimit packageLimit = null;
            // Only the first row is read. Without ORDER BY, which row comes first among several
            // with the same package and admin is up to the database.
            if (cursor.moveToFirst()) {
                PackageLimit packageLimit2 = new PackageLimit();
                packageLimit2.setId(cursor.getLong(columnIndexOrThrow));
                packageLimit2.setPackageName(cursor.getString(columnIndexOrThrow2));
                packageLimit2.setWorkdayLimit(cursor.getLong(columnIndexOrThrow3));
                packageLimit2.setOffDayLimit(cursor.getLong(columnIndexOrThrow4));
                packageLimit2.setNotifyOnly(cursor.getInt(columnIndexOrThrow5) != 0);
                packageLimit2.setState(cursor.getInt(columnIndexOrThrow6));
                packageLimit2.setInterval(cursor.getInt(columnIndexOrThrow7));
                packageLimit2.setEnable(cursor.getInt(columnIndexOrThrow8) != 0);
                packageLimit2.setLastHandleTime(cursor.getLong(columnIndexOrThrow9));
                packageLimit2.setAdminId(cursor.getLong(columnIndexOrThrow10));
                packageLimit2.setChild(cursor.getInt(columnIndexOrThrow11) != 0);
                packageLimit = packageLimit2;
            }
            // Null when no row matched.
            return packageLimit;
        } finally {
            cursor.close();
            query.release();
        }
    }
}
