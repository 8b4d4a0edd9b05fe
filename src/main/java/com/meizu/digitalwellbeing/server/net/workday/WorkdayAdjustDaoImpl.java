/*
 * Room-backed implementation of WorkdayAdjustDao that writes and reads the WorkdayAdjustEntity
 * table with hand-written SQL. Inserts go through an EntityInsertionAdapter inside a transaction
 * and replace any conflicting row. Reads map every cursor row back into an entity, newest time
 * first. The boolean workday flag is stored as integer 1 or 0 and read back the same way.
 */
package com.meizu.digitalwellbeing.server.net.workday;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class WorkdayAdjustDaoImpl extends WorkdayAdjustDao {

    private final RoomDatabase database;
    /**
     * Prepared once per DAO and reused for every insert; it holds the insert SQL and the binding
     * logic.
     */
    private final EntityInsertionAdapter __insertionAdapterOfWorkdayAdjustEntity;

    public WorkdayAdjustDaoImpl(RoomDatabase database) {
        this.database = database;
        this.__insertionAdapterOfWorkdayAdjustEntity = new EntityInsertionAdapter<WorkdayAdjustEntity>(database) {
            @Override
            public String createQuery() {
                // OR REPLACE means a row that conflicts with an existing one deletes the old row
                // instead of making the insert fail.
                return "INSERT OR REPLACE INTO `WorkdayAdjustEntity`(`time`,`workday`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, WorkdayAdjustEntity value) {
                // Placeholders are 1-based: index 1 binds time, index 2 binds workday.
                stmt.bindLong(1, value.time);
                final int _tmp;
                // SQLite has no boolean column type, so true is bound as 1 and false as 0.
                _tmp = value.workday ? 1 : 0;
                stmt.bindLong(2, _tmp);
            }
        };
    }

    @Override
    public long insert(WorkdayAdjustEntity entity) {
        // The transaction wraps the single insert; setTransactionSuccessful must run before
        // endTransaction, or the insert is rolled back.
        this.database.beginTransaction();
        try {
            // Holds the row id of the inserted row.
            long _result = this.__insertionAdapterOfWorkdayAdjustEntity.insertAndReturnId(entity);
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            // Runs even if the insert throws, closing the transaction and rolling back when it was
            // not marked successful.
            this.database.endTransaction();
        }
    }

    @Override
    public List<WorkdayAdjustEntity> getAll() {
        // Sorted newest time first; SQLite matches unquoted table names case-insensitively, so
        // this reads the same table that insert writes.
        final String _sql = "SELECT * FROM workdayadjustentity ORDER BY time DESC";
        // The query has no bind arguments, hence the count of 0.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = this.database.query(_statement);
        try {
            // Column indices are looked up once before the loop; a missing column throws
            // IllegalArgumentException.
            final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
            final int _cursorIndexOfWorkday = _cursor.getColumnIndexOrThrow("workday");
            // Presized to the row count; an empty table yields an empty list, not null.
            final List<WorkdayAdjustEntity> _result = new ArrayList<WorkdayAdjustEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final WorkdayAdjustEntity _item;
                _item = new WorkdayAdjustEntity();
                _item.time = _cursor.getLong(_cursorIndexOfTime);
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfWorkday);
                // Any non-zero stored value reads back as true, mirroring the 1/0 write in bind.
                _item.workday = _tmp != 0;
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closes the cursor and returns the query object to Room's pool even when mapping
            // throws.
            _cursor.close();
            _statement.release();
        }
    }
}
