/*
 * Implements the package-category storage on a Room database, pairing each operation with an
 * adapter or shared statement built once in the constructor. Each write (insert, delete by name,
 * delete all) runs in its own transaction, which commits only when the statement finishes without
 * throwing; the lookup runs as a plain query. Pooled statements are acquired before use and
 * released in a finally block, so the next call can reuse them even after a failure. Table names
 * appear both quoted in mixed case and in lower case, and SQLite matches table names without
 * regard to case, so both refer to the same table.
 */
package com.meizu.digitalwellbeing.server.category.data.room;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

/**
 * Database access for {@link PackageCategoryInfo} rows, built on the bundled (shrunk) Room classes.
 */
public final class PackageCategoryDaoImpl implements PackageCategoryDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter __insertionAdapterOfPackageCategoryInfo;

    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfPackageCategoryInfo;

    private final EntityDeletionOrUpdateAdapter __updateAdapterOfPackageCategoryInfo;

    private final SharedSQLiteStatement __preparedStmtOfDeleteByPackageName;

    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    /**
     * Builds every adapter and shared statement up front, all bound to the same database;
     * constructing them executes no SQL.
     */
    public PackageCategoryDaoImpl(RoomDatabase __db) {
        super();
        this.__db = __db;
        this.__insertionAdapterOfPackageCategoryInfo = new EntityInsertionAdapter<PackageCategoryInfo>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE means an insert that collides with an existing unique or primary key
                // removes the old row and writes the new one instead of failing.
                return "INSERT OR REPLACE INTO `PackageCategoryInfo`(`packageName`,`categoryId`) VALUES (?,?)";
            }

            // binds the entity's columns to the statement's arguments
            @Override
            public void bind(SupportSQLiteStatement stmt, PackageCategoryInfo value) {
                // A null package name is bound as SQL NULL; the category id is a primitive and is
                // always bound as a long.
                if (value.getPackageName() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getPackageName());
                }
                stmt.bindLong(2, value.getCategoryId());
            }
        };
        this.__deletionAdapterOfPackageCategoryInfo = new EntityDeletionOrUpdateAdapter<PackageCategoryInfo>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `PackageCategoryInfo` WHERE `packageName` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PackageCategoryInfo value) {
                if (value.getPackageName() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getPackageName());
                }
            }
        };
        this.__updateAdapterOfPackageCategoryInfo = new EntityDeletionOrUpdateAdapter<PackageCategoryInfo>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `PackageCategoryInfo` SET `packageName` = ?,`categoryId` = ? WHERE `packageName` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PackageCategoryInfo value) {
                if (value.getPackageName() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getPackageName());
                }
                stmt.bindLong(2, value.getCategoryId());
                if (value.getPackageName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getPackageName());
                }
            }
        };
        this.__preparedStmtOfDeleteByPackageName = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                String _query = "DELETE FROM packagecategoryinfo WHERE packageName=(?)";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                String _query = "DELETE FROM packagecategoryinfo";
                return _query;
            }
        };
    }

    @Override
    public void deleteAll() {
        // The shared statement is taken before the transaction starts and given back in finally
        // after endTransaction, so it is returned even when the delete throws.
        final SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            // With no WHERE clause this removes every row; on an empty table it simply affects
            // zero rows.
            _stmt.executeUpdateDelete();
            // Only this call makes endTransaction commit; if executeUpdateDelete throws,
            // endTransaction rolls the work back.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            this.__preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public long insertAndReturnId(PackageCategoryInfo info) {
        // The insert runs in its own transaction, so a failure leaves the table as it was.
        __db.beginTransaction();
        try {
            // Returns the SQLite row id of the written row, as reported by the insertion adapter.
            final long _result = __insertionAdapterOfPackageCategoryInfo.insertAndReturnId(info);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public PackageCategoryInfo findByPackageName(String packageName) {
        // The query compares with =, so a null argument binds NULL and matches no row, because a
        // comparison with NULL is never true in SQL; the method then returns null.
        final String _sql = "SELECT * FROM packagecategoryinfo WHERE packageName=(?)";
        // Takes a pooled query object sized for one argument; it must be released after use, which
        // the finally block does.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (packageName == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, packageName);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            // Columns are looked up by name, so the result does not depend on column order, and a
            // missing column throws instead of reading the wrong field.
            final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("packageName");
            final int _cursorIndexOfCategoryId = _cursor.getColumnIndexOrThrow("categoryId");
            final PackageCategoryInfo _result;
            // Only the first row is read; an empty result yields null, so callers must handle a
            // package with no stored category.
            if (_cursor.moveToFirst()) {
                _result = new PackageCategoryInfo();
                _result.setPackageName(_cursor.getString(_cursorIndexOfPackageName));
                _result.setCategoryId(_cursor.getInt(_cursorIndexOfCategoryId));
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed before the query object goes back to the pool, on both the
            // return path and the exception path.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void deleteByPackageName(String packageName) {
        // Acquired outside the try, so the release in finally only runs once a statement is
        // actually held.
        final SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteByPackageName.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            // A null name binds NULL, which the = comparison never matches, so nothing is deleted.
            if (packageName == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, packageName);
            }
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            this.__preparedStmtOfDeleteByPackageName.release(_stmt);
        }
    }
}
