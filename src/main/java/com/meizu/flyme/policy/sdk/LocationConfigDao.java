/*
 * Room-style data access for the LocationConfig table, mapping each row into a TimeRange whose id,
 * startTime and endTime fields hold the id, lastLocationTime and lastUpdateTime columns. The
 * constructor builds an insert adapter and two shared update statements. findById reads one row
 * through a pooled query, and each update method acquires its statement, binds and runs it inside
 * a transaction, then releases it.
 */
package com.meizu.flyme.policy.sdk;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import android.database.Cursor;

import com.meizu.familyguard.db.entity.TimeRange;

public final class LocationConfigDao implements LocationConfigDaoInterface {
    private final RoomDatabase database;
    private final EntityInsertionAdapter insertAdapter;
    private final SharedSQLiteStatement updateTimesAdapter;
    private final SharedSQLiteStatement updateUpdateTimeAdapter;

    public LocationConfigDao(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<TimeRange>(database) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE overwrites a clashing row instead of failing; the id is bound
                // unchanged, so an id of 0 is written as 0.
                return "INSERT OR REPLACE INTO `LocationConfig`(`id`,`lastLocationTime`,`lastUpdateTime`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, TimeRange value) {
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.startTime);
                stmt.bindLong(3, value.endTime);
            }
        };
        this.updateTimesAdapter = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Placeholders run lastUpdateTime, lastLocationTime, id, so the bind order below
                // follows this SQL rather than the method's parameter order.
                return "update locationconfig set lastUpdateTime = ?,lastLocationTime = ? where id = ?";
            }
        };
        this.updateUpdateTimeAdapter = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "update locationconfig set lastUpdateTime = ? where id = ?";
            }
        };
    }

    @Override
    public TimeRange findById(long id) {
        RoomSQLiteQuery sort = RoomSQLiteQuery.acquire("SELECT * FROM LocationConfig where id = ?", 1);
        sort.bindLong(1, id);
        Cursor cursor = this.database.query(sort);
        try {
            int idxId = cursor.getColumnIndexOrThrow("id");
            int idxLocation = cursor.getColumnIndexOrThrow("lastLocationTime");
            int idxUpdate = cursor.getColumnIndexOrThrow("lastUpdateTime");

            TimeRange result;
            // A missing id gives an empty cursor and so null; otherwise the first row is used.
            if (cursor.moveToFirst()) {
                result = new TimeRange();
                result.id = cursor.getLong(idxId);
                result.startTime = cursor.getLong(idxLocation);
                result.endTime = cursor.getLong(idxUpdate);
            } else {
                result = null;
            }
            return result;
        } finally {
            cursor.close();
            sort.release();
        }
    }

    @Override
    public int updateLastUpdateTime(long id, long lastUpdateTime) {
        // Returns the number of rows changed, 0 when no row has that id; the statement is released
        // after the transaction ends, even if the update throws.
        SupportSQLiteStatement stmt = this.updateUpdateTimeAdapter.acquire();
        this.database.beginTransaction();
        int result;
        try {
            stmt.bindLong(1, lastUpdateTime);
            stmt.bindLong(2, id);
            result = stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return result;
        } finally {
            this.database.endTransaction();
            this.updateUpdateTimeAdapter.release(stmt);
        }
    }

    @Override
    public int updateLastLocationAndUpdateTime(long id, long lastLocationTime, long lastUpdateTime) {
        SupportSQLiteStatement stmt = this.updateTimesAdapter.acquire();
        this.database.beginTransaction();

        int result;
        try {
            // Position 1 gets lastUpdateTime, the last parameter; for id 7, location 100 and
            // update 200 the statement runs with 200, 100, 7.
            stmt.bindLong(1, lastUpdateTime);
            stmt.bindLong(2, lastLocationTime);
            stmt.bindLong(3, id);
            result = stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return result;
        } finally {
            this.database.endTransaction();
            this.updateTimesAdapter.release(stmt);
        }
    }
}
