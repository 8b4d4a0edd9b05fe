/*
 * Maps CategoryLimit objects to and from the CategoryLimit table through a RoomDatabase. The
 * constructor builds reusable insert, update and delete adapters and shared delete statements, all
 * tied to that one database. Write methods bind values onto these. Read methods acquire a pooled
 * RoomSQLiteQuery, find cursor columns by name and rebuild objects through setters. Booleans are
 * stored as 0 or 1 and read back as true for any nonzero value. Nothing is cached between calls,
 * so every read goes to the database.
 */
package com.meizu.digitalwellbeing.server.limit.data.room;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for the CategoryLimit table. Every write runs between __db.beginTransaction() and __db.endTransaction().
 * __db.setTransactionSuccessful() is reached only when the write returned without throwing.
 */
public final class CategoryLimitDaoImpl implements CategoryLimitDao {
    /**
     * Every adapter and shared statement below is created against this same database, so a
     * transaction begun here covers their writes.
     */
    private final RoomDatabase __db;

    /**
     * Writes all eleven columns with INSERT OR REPLACE; see createQuery for how an id of 0 is
     * treated.
     */
    private final EntityInsertionAdapter<CategoryLimit> __insertionAdapterOfCategoryLimit;

    private final EntityDeletionOrUpdateAdapter<CategoryLimit> __deletionAdapterOfCategoryLimit;

    private final EntityDeletionOrUpdateAdapter<CategoryLimit> __updateAdapterOfCategoryLimit;

    private final SharedSQLiteStatement __preparedStmtOfDeleteByAdminId;

    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public CategoryLimitDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfCategoryLimit = new EntityInsertionAdapter<CategoryLimit>(__db) {
            @Override
            public void bind(SupportSQLiteStatement statement, CategoryLimit value) {
                // Bind indices 1 to 11 must follow the column order in createQuery exactly. Every
                // value is bound as a long, so swapping two indices would silently store values in
                // the wrong columns rather than fail.
                statement.bindLong(1, value.getId());
                statement.bindLong(2, value.getCategoryId());
                statement.bindLong(3, value.getWorkdayLimit());
                statement.bindLong(4, value.getOffDayLimit());
                final int _tmp;
                // The flag is stored as an integer, true as 1 and false as 0; the readers below
                // turn any nonzero value back into true.
                _tmp = value.isNotifyOnly() ? 1 : 0;
                statement.bindLong(5, _tmp);
                statement.bindLong(6, value.getState());
                final int _tmp_1;
                _tmp_1 = value.isEnable() ? 1 : 0;
                statement.bindLong(7, _tmp_1);
                statement.bindLong(8, value.getInterval());
                statement.bindLong(9, value.getLastHandleTime());
                statement.bindLong(10, value.getAdminId());
                final int _tmp_2;
                _tmp_2 = value.isChild() ? 1 : 0;
                statement.bindLong(11, _tmp_2);
            }

            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, so SQLite picks the row id itself and
                // insertAndReturnId reports it. A nonzero id that already exists replaces that row
                // instead of failing.
                return "INSERT OR REPLACE INTO `CategoryLimit`(`id`,`categoryId`,`workdayLimit`,`offDayLimit`,`notifyOnly`,`state`,`enable`,`interval`,`lastHandleTime`,`adminId`,`isChild`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
            }
        };
        this.__deletionAdapterOfCategoryLimit = new EntityDeletionOrUpdateAdapter<CategoryLimit>(__db) {
            @Override
            public void bind(SupportSQLiteStatement statement, CategoryLimit value) {
                // Only the id is bound, so a delete matches on id alone and ignores every other
                // field of the passed object.
                statement.bindLong(1, value.getId());
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `CategoryLimit` WHERE `id` = ?";
            }
        };
        this.__updateAdapterOfCategoryLimit = new EntityDeletionOrUpdateAdapter<CategoryLimit>(__db) {
            @Override
            public void bind(SupportSQLiteStatement statement, CategoryLimit value) {
                // Indices 1 to 11 fill the SET list in the same order as the insert; index 12
                // binds the id again for the WHERE clause.
                statement.bindLong(1, value.getId());
                statement.bindLong(2, value.getCategoryId());
                statement.bindLong(3, value.getWorkdayLimit());
                statement.bindLong(4, value.getOffDayLimit());
                final int _tmp;
                _tmp = value.isNotifyOnly() ? 1 : 0;
                statement.bindLong(5, _tmp);
                statement.bindLong(6, value.getState());
                final int _tmp_1;
                _tmp_1 = value.isEnable() ? 1 : 0;
                statement.bindLong(7, _tmp_1);
                statement.bindLong(8, value.getInterval());
                statement.bindLong(9, value.getLastHandleTime());
                statement.bindLong(10, value.getAdminId());
                final int _tmp_2;
                _tmp_2 = value.isChild() ? 1 : 0;
                statement.bindLong(11, _tmp_2);
                // The id is both set and matched with the same value, so an update never moves a
                // row to a new key. An id with no row changes nothing and raises no error.
                statement.bindLong(12, value.getId());
            }

            @Override
            public String createQuery() {
                // OR ABORT makes a constraint violation throw, so the transaction is never marked
                // successful and endTransaction rolls it back.
                return "UPDATE OR ABORT `CategoryLimit` SET `id` = ?,`categoryId` = ?,`workdayLimit` = ?,`offDayLimit` = ?,`notifyOnly` = ?,`state` = ?,`enable` = ?,`interval` = ?,`lastHandleTime` = ?,`adminId` = ?,`isChild` = ? WHERE `id` = ?";
            }
        };
        // A shared statement is compiled once and handed out by acquire. Each acquire must be
        // paired with release, as the delete methods do in their finally blocks.
        this.__preparedStmtOfDeleteByAdminId = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // The lowercase table name still reaches the CategoryLimit table because SQLite
                // matches table names without regard to case. The parentheses around ? change
                // nothing.
                final String _query = "DELETE FROM categorylimit WHERE adminId = (?)";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // There is no WHERE clause, so every row for every adminId is removed.
                final String _query = "DELETE FROM categorylimit";
                return _query;
            }
        };
    }

    @Override
    public long insert(CategoryLimit limit) {
        __db.beginTransaction();
        try {
            // For a limit with id 0 this is the newly assigned row id, and for a nonzero id it is
            // that same id. The id field of the passed object is not updated here.
            long _result = __insertionAdapterOfCategoryLimit.insertAndReturnId(limit);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(CategoryLimit limit) {
        __db.beginTransaction();
        try {
            // handle returns the number of rows changed, and that count is dropped here. A caller
            // therefore cannot tell whether a row with this id existed.
            __updateAdapterOfCategoryLimit.handle(limit);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        // The statement is acquired before the transaction opens and released only after
        // endTransaction. It is therefore returned even when execution throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            // The count of deleted rows is discarded; deleting from an empty table is not an
            // error.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public void deleteByAdminId(long adminId) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByAdminId.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            // The shared statement is reused across calls, so adminId must be bound each time,
            // overwriting the value from the previous call.
            _stmt.bindLong(_argIndex, adminId);
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            // endTransaction runs before release, so the statement goes back only once the
            // transaction has committed or rolled back.
            __db.endTransaction();
            __preparedStmtOfDeleteByAdminId.release(_stmt);
        }
    }

    @Override
    public CategoryLimit findById(long id) {
        final String _sql = "SELECT * FROM categorylimit WHERE id = (?)";
        // RoomSQLiteQuery.acquire hands out a pooled query sized for one argument. It returns to
        // the pool through release in the finally block and must not be touched after that.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        // Reads run outside any explicit transaction, unlike the writes above.
        final Cursor _cursor = __db.query(_statement);
        try {
            // Columns are found by name, so the column order of SELECT * does not matter. A
            // missing column throws IllegalArgumentException before any row is read.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfCategoryId = _cursor.getColumnIndexOrThrow("categoryId");
            final int _cursorIndexOfWorkdayLimit = _cursor.getColumnIndexOrThrow("workdayLimit");
            final int _cursorIndexOfOffDayLimit = _cursor.getColumnIndexOrThrow("offDayLimit");
            final int _cursorIndexOfNotifyOnly = _cursor.getColumnIndexOrThrow("notifyOnly");
            final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
            final int _cursorIndexOfEnable = _cursor.getColumnIndexOrThrow("enable");
            final int _cursorIndexOfInterval = _cursor.getColumnIndexOrThrow("interval");
            final int _cursorIndexOfLastHandleTime = _cursor.getColumnIndexOrThrow("lastHandleTime");
            final int _cursorIndexOfAdminId = _cursor.getColumnIndexOrThrow("adminId");
            final int _cursorIndexOfIsChild = _cursor.getColumnIndexOrThrow("isChild");
            final CategoryLimit _result;
            // Only the first row is read; an empty result goes to the else branch.
            if (_cursor.moveToFirst()) {
                _result = new CategoryLimit();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _result.setId(_tmpId);
                final int _tmpCategoryId;
                _tmpCategoryId = _cursor.getInt(_cursorIndexOfCategoryId);
                _result.setCategoryId(_tmpCategoryId);
                final long _tmpWorkdayLimit;
                _tmpWorkdayLimit = _cursor.getLong(_cursorIndexOfWorkdayLimit);
                _result.setWorkdayLimit(_tmpWorkdayLimit);
                final long _tmpOffDayLimit;
                _tmpOffDayLimit = _cursor.getLong(_cursorIndexOfOffDayLimit);
                _result.setOffDayLimit(_tmpOffDayLimit);
                final boolean _tmpNotifyOnly;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfNotifyOnly);
                // Any nonzero stored value reads as true. A stored 2, for example, comes back as
                // true and is written as 1 on the next insert or update.
                _tmpNotifyOnly = _tmp != 0;
                _result.setNotifyOnly(_tmpNotifyOnly);
                final int _tmpState;
                _tmpState = _cursor.getInt(_cursorIndexOfState);
                _result.setState(_tmpState);
                final boolean _tmpEnable;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfEnable);
                _tmpEnable = _tmp_1 != 0;
                _result.setEnable(_tmpEnable);
                final int _tmpInterval;
                _tmpInterval = _cursor.getInt(_cursorIndexOfInterval);
                _result.setInterval(_tmpInterval);
                final long _tmpLastHandleTime;
                _tmpLastHandleTime = _cursor.getLong(_cursorIndexOfLastHandleTime);
                _result.setLastHandleTime(_tmpLastHandleTime);
                final long _tmpAdminId;
                _tmpAdminId = _cursor.getLong(_cursorIndexOfAdminId);
                _result.setAdminId(_tmpAdminId);
                final boolean _tmpIsChild;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsChild);
                _tmpIsChild = _tmp_2 != 0;
                _result.setChild(_tmpIsChild);
            } else {
                // No matching row yields null rather than an empty object, so callers must check
                // before use.
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed and _statement.release() runs on every path, including when a column
            // lookup throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public CategoryLimit findByCategoryAndAdmin(int categoryId, long adminId) {
        // Both conditions must match. categoryId is an int and is widened to long by bindLong.
        final String _sql = "SELECT * FROM categorylimit WHERE categoryId = (?) AND adminId = (?)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, categoryId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, adminId);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfCategoryId = _cursor.getColumnIndexOrThrow("categoryId");
            final int _cursorIndexOfWorkdayLimit = _cursor.getColumnIndexOrThrow("workdayLimit");
            final int _cursorIndexOfOffDayLimit = _cursor.getColumnIndexOrThrow("offDayLimit");
            final int _cursorIndexOfNotifyOnly = _cursor.getColumnIndexOrThrow("notifyOnly");
            final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
            final int _cursorIndexOfEnable = _cursor.getColumnIndexOrThrow("enable");
            final int _cursorIndexOfInterval = _cursor.getColumnIndexOrThrow("interval");
            final int _cursorIndexOfLastHandleTime = _cursor.getColumnIndexOrThrow("lastHandleTime");
            final int _cursorIndexOfAdminId = _cursor.getColumnIndexOrThrow("adminId");
            final int _cursorIndexOfIsChild = _cursor.getColumnIndexOrThrow("isChild");
            final CategoryLimit _result;
            // There is no ORDER BY. If several rows share this categoryId and adminId, only one is
            // returned, and which one is up to SQLite.
            if (_cursor.moveToFirst()) {
                _result = new CategoryLimit();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _result.setId(_tmpId);
                final int _tmpCategoryId;
                _tmpCategoryId = _cursor.getInt(_cursorIndexOfCategoryId);
                _result.setCategoryId(_tmpCategoryId);
                final long _tmpWorkdayLimit;
                _tmpWorkdayLimit = _cursor.getLong(_cursorIndexOfWorkdayLimit);
                _result.setWorkdayLimit(_tmpWorkdayLimit);
                final long _tmpOffDayLimit;
                _tmpOffDayLimit = _cursor.getLong(_cursorIndexOfOffDayLimit);
                _result.setOffDayLimit(_tmpOffDayLimit);
                final boolean _tmpNotifyOnly;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfNotifyOnly);
                _tmpNotifyOnly = _tmp != 0;
                _result.setNotifyOnly(_tmpNotifyOnly);
                final int _tmpState;
                _tmpState = _cursor.getInt(_cursorIndexOfState);
                _result.setState(_tmpState);
                final boolean _tmpEnable;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfEnable);
                _tmpEnable = _tmp_1 != 0;
                _result.setEnable(_tmpEnable);
                final int _tmpInterval;
                _tmpInterval = _cursor.getInt(_cursorIndexOfInterval);
                _result.setInterval(_tmpInterval);
                final long _tmpLastHandleTime;
                _tmpLastHandleTime = _cursor.getLong(_cursorIndexOfLastHandleTime);
                _result.setLastHandleTime(_tmpLastHandleTime);
                final long _tmpAdminId;
                _tmpAdminId = _cursor.getLong(_cursorIndexOfAdminId);
                _result.setAdminId(_tmpAdminId);
                final boolean _tmpIsChild;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsChild);
                _tmpIsChild = _tmp_2 != 0;
                _result.setChild(_tmpIsChild);
            } else {
                // null when no row has this category for this adminId.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<CategoryLimit> listByAdminId(long adminId) {
        // There is no ORDER BY, so the list comes back in whatever order SQLite returns, which
        // need not follow id.
        final String _sql = "SELECT * FROM categorylimit WHERE adminId = (?)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, adminId);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfCategoryId = _cursor.getColumnIndexOrThrow("categoryId");
            final int _cursorIndexOfWorkdayLimit = _cursor.getColumnIndexOrThrow("workdayLimit");
            final int _cursorIndexOfOffDayLimit = _cursor.getColumnIndexOrThrow("offDayLimit");
            final int _cursorIndexOfNotifyOnly = _cursor.getColumnIndexOrThrow("notifyOnly");
            final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
            final int _cursorIndexOfEnable = _cursor.getColumnIndexOrThrow("enable");
            final int _cursorIndexOfInterval = _cursor.getColumnIndexOrThrow("interval");
            final int _cursorIndexOfLastHandleTime = _cursor.getColumnIndexOrThrow("lastHandleTime");
            final int _cursorIndexOfAdminId = _cursor.getColumnIndexOrThrow("adminId");
            final int _cursorIndexOfIsChild = _cursor.getColumnIndexOrThrow("isChild");
            // The list is presized to the row count. moveToNext starts from before the first row,
            // so no row is skipped. No matching rows give an empty list, never null.
            final List<CategoryLimit> _result = new ArrayList<CategoryLimit>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final CategoryLimit _item;
                _item = new CategoryLimit();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                final int _tmpCategoryId;
                _tmpCategoryId = _cursor.getInt(_cursorIndexOfCategoryId);
                _item.setCategoryId(_tmpCategoryId);
                final long _tmpWorkdayLimit;
                _tmpWorkdayLimit = _cursor.getLong(_cursorIndexOfWorkdayLimit);
                _item.setWorkdayLimit(_tmpWorkdayLimit);
                final long _tmpOffDayLimit;
                _tmpOffDayLimit = _cursor.getLong(_cursorIndexOfOffDayLimit);
                _item.setOffDayLimit(_tmpOffDayLimit);
                final boolean _tmpNotifyOnly;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfNotifyOnly);
                _tmpNotifyOnly = _tmp != 0;
                _item.setNotifyOnly(_tmpNotifyOnly);
                final int _tmpState;
                _tmpState = _cursor.getInt(_cursorIndexOfState);
                _item.setState(_tmpState);
                final boolean _tmpEnable;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfEnable);
                _tmpEnable = _tmp_1 != 0;
                _item.setEnable(_tmpEnable);
                final int _tmpInterval;
                _tmpInterval = _cursor.getInt(_cursorIndexOfInterval);
                _item.setInterval(_tmpInterval);
                final long _tmpLastHandleTime;
                _tmpLastHandleTime = _cursor.getLong(_cursorIndexOfLastHandleTime);
                _item.setLastHandleTime(_tmpLastHandleTime);
                final long _tmpAdminId;
                _tmpAdminId = _cursor.getLong(_cursorIndexOfAdminId);
                _item.setAdminId(_tmpAdminId);
                final boolean _tmpIsChild;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsChild);
                _tmpIsChild = _tmp_2 != 0;
                _item.setChild(_tmpIsChild);
                // Each row produces its own new CategoryLimit, so the returned objects share no
                // fields with each other.
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
