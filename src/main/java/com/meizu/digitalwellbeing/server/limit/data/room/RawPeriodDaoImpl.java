/*
 * Reads and writes RawPeriod rows through a Room database; each row holds a week-day type, start
 * and end values and an owning limitId. The constructor builds the insert and update adapters and
 * the reusable delete statements once, all bound to the same database. Each write method wraps its
 * statement in its own transaction. Each read method binds its arguments into a pooled query, maps
 * every cursor row into a new RawPeriod, and releases the cursor and query afterwards.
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

public final class RawPeriodDaoImpl implements RawPeriodDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfRawPeriod;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfRawPeriod;

  private final SharedSQLiteStatement __db_deleteByAdminId;

  private final SharedSQLiteStatement __db_deleteByLimitId;

  public RawPeriodDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // nullif(?, 0) turns an id of 0 into NULL, so an entity still holding the default 0 is
    // inserted without an explicit id, while any other id is kept. OR REPLACE makes a row that
    // conflicts on a unique constraint be replaced instead of failing the insert.
    this.__insertionAdapterOfRawPeriod = new EntityInsertionAdapter<RawPeriod>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `RawPeriod`(`id`,`weekDayType`,`start`,`end`,`limitId`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RawPeriod value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getWeekDayType());
        stmt.bindLong(3, value.getStart());
        stmt.bindLong(4, value.getEnd());
        stmt.bindLong(5, value.getLimitId());
      }
    };
    // The id is bound twice: as the new value at index 1 and as the WHERE key at index 6, so the
    // row is found by its current id. If no row has that id, nothing changes. OR ABORT backs out
    // this statement on a constraint violation and throws.
    this.__updateAdapterOfRawPeriod = new EntityDeletionOrUpdateAdapter<RawPeriod>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `RawPeriod` SET `id` = ?,`weekDayType` = ?,`start` = ?,`end` = ?,`limitId` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RawPeriod value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getWeekDayType());
        stmt.bindLong(3, value.getStart());
        stmt.bindLong(4, value.getEnd());
        stmt.bindLong(5, value.getLimitId());
        stmt.bindLong(6, value.getId());
      }
    };
    this.__db_deleteByAdminId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM RawPeriod WHERE id = (?)";
        return _query;
      }
    };
    this.__db_deleteByLimitId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM RawPeriod WHERE limitId = (?)";
        return _query;
      }
    };
  }

  @Override
  public void deleteByAdminId(final long id) {
    final SupportSQLiteStatement _stmt = __db_deleteByAdminId.acquire();
    __db.beginTransaction();
    try {
      _stmt.bindLong(1, id);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __db_deleteByAdminId.release(_stmt);
    }
  }

  @Override
  public List<RawPeriod> getByAdminId(final long limitId) {
    final String _sql = "SELECT * FROM RawPeriod WHERE limitId = (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, limitId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfWeekDayType = _cursor.getColumnIndexOrThrow("weekDayType");
      final int _cursorIndexOfStart = _cursor.getColumnIndexOrThrow("start");
      final int _cursorIndexOfEnd = _cursor.getColumnIndexOrThrow("end");
      final int _cursorIndexOfLimitId = _cursor.getColumnIndexOrThrow("limitId");
      // The list is sized from the row count up front; for example, 3 matching rows give an
      // ArrayList of capacity 3.
      final List<RawPeriod> _result = new ArrayList<RawPeriod>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RawPeriod _item;
        _item = new RawPeriod();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final int _tmpWeekDayType;
        // weekDayType is read as int and the other columns as long, matching the RawPeriod
        // setters.
        _tmpWeekDayType = _cursor.getInt(_cursorIndexOfWeekDayType);
        _item.setWeekDayType(_tmpWeekDayType);
        final long _tmpStart;
        _tmpStart = _cursor.getLong(_cursorIndexOfStart);
        _item.setStart(_tmpStart);
        final long _tmpEnd;
        _tmpEnd = _cursor.getLong(_cursorIndexOfEnd);
        _item.setEnd(_tmpEnd);
        final long _tmpLimitId;
        _tmpLimitId = _cursor.getLong(_cursorIndexOfLimitId);
        _item.setLimitId(_tmpLimitId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Both calls run even if mapping a row throws, so the cursor is closed and the pooled query
      // is handed back to the pool.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long insert(final RawPeriod period) {
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfRawPeriod.insertAndReturnId(period);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<RawPeriod> getByAdminIdAndType(final long limitId, final int weekDayType) {
    final String _sql = "SELECT * FROM RawPeriod WHERE limitId = (?) AND weekDayType = (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, limitId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, weekDayType);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfWeekDayType = _cursor.getColumnIndexOrThrow("weekDayType");
      final int _cursorIndexOfStart = _cursor.getColumnIndexOrThrow("start");
      final int _cursorIndexOfEnd = _cursor.getColumnIndexOrThrow("end");
      final int _cursorIndexOfLimitId = _cursor.getColumnIndexOrThrow("limitId");
      final List<RawPeriod> _result = new ArrayList<RawPeriod>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RawPeriod _item;
        _item = new RawPeriod();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final int _tmpWeekDayType;
        _tmpWeekDayType = _cursor.getInt(_cursorIndexOfWeekDayType);
        _item.setWeekDayType(_tmpWeekDayType);
        final long _tmpStart;
        _tmpStart = _cursor.getLong(_cursorIndexOfStart);
        _item.setStart(_tmpStart);
        final long _tmpEnd;
        _tmpEnd = _cursor.getLong(_cursorIndexOfEnd);
        _item.setEnd(_tmpEnd);
        final long _tmpLimitId;
        _tmpLimitId = _cursor.getLong(_cursorIndexOfLimitId);
        _item.setLimitId(_tmpLimitId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void update(final RawPeriod period) {
    __db.beginTransaction();
    try {
      __updateAdapterOfRawPeriod.handle(period);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
