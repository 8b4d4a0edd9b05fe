/*
 * Persists and queries RipePeriod rows in a Room database. Each row carries a time, a limitId and
 * adminId, a limitType, an optional package name, a category id, a version and a merged week-day
 * type. The constructor prepares the insert adapter and the reusable statements against one
 * database. insert and deleteById each run inside their own transaction. The read methods bind
 * arguments into pooled queries and map each cursor row into a fresh RipePeriod; getMaxVersion
 * reports the highest stored version for an admin and limit pair, and the versioned lookups filter
 * on an exact version.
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

public final class RipePeriodDaoImpl implements RipePeriodDao {
  /**
   * Database shared by every adapter and statement in this class; each transaction is begun and
   * ended on it.
   */
  private final RoomDatabase __db;

  /**
   * Insert adapter used by insert(); it compiles its statement from createQuery and binds each
   * entity through bind.
   */
  private final EntityInsertionAdapter __insertionAdapterOfRipePeriod;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfRipePeriod;

  private final SharedSQLiteStatement __db_deleteByIdStatement;

  private final SharedSQLiteStatement __db_deleteByLimitIdStatement;

  private final SharedSQLiteStatement __db_deleteByLimitIdAndVersionStatement;

  private final SharedSQLiteStatement __db_deleteByAdminPackageStatement;

  private final SharedSQLiteStatement __db_deleteByAdminPackageAndVersionStatement;

  private final SharedSQLiteStatement __db_deleteByAdminCategoryStatement;

  private final SharedSQLiteStatement __db_deleteByAdminCategoryAndVersionStatement;

  public RipePeriodDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // All ten columns are bound in declaration order. The id goes through nullif, so 0 becomes
    // NULL and the row is inserted without an explicit id. OR REPLACE replaces a row that
    // conflicts on a unique constraint instead of failing.
    this.__insertionAdapterOfRipePeriod = new EntityInsertionAdapter<RipePeriod>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `RipePeriod`(`id`,`time`,`limitId`,`limitType`,`adminId`,`limitPackageName`,`limitCategoryId`,`version`,`type`,`mergedWeekDayType`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RipePeriod value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getTime());
        stmt.bindLong(3, value.getLimitId());
        stmt.bindLong(4, value.getLimitType());
        stmt.bindLong(5, value.getAdminId());
        // limitPackageName is a String that may be null, so a null value is bound with bindNull
        // rather than bindString and is stored as SQL NULL.
        if (value.getLimitPackageName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLimitPackageName());
        }
        stmt.bindLong(7, value.getLimitCategoryId());
        stmt.bindLong(8, value.getVersion());
        stmt.bindLong(9, value.getType());
        stmt.bindLong(10, value.getMergedWeekDayType());
      }
    };
    this.__updateAdapterOfRipePeriod = new EntityDeletionOrUpdateAdapter<RipePeriod>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `RipePeriod` SET `id` = ?,`time` = ?,`limitId` = ?,`limitType` = ?,`adminId` = ?,`limitPackageName` = ?,`limitCategoryId` = ?,`version` = ?,`type` = ?,`mergedWeekDayType` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RipePeriod value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getTime());
        stmt.bindLong(3, value.getLimitId());
        stmt.bindLong(4, value.getLimitType());
        stmt.bindLong(5, value.getAdminId());
        if (value.getLimitPackageName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLimitPackageName());
        }
        stmt.bindLong(7, value.getLimitCategoryId());
        stmt.bindLong(8, value.getVersion());
        stmt.bindLong(9, value.getType());
        stmt.bindLong(10, value.getMergedWeekDayType());
        stmt.bindLong(11, value.getId());
      }
    };
    // Reusable DELETE keyed on id and used by deleteById. acquire hands out the compiled
    // statement, and release returns it for the next call.
    this.__db_deleteByIdStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM RipePeriod WHERE id = (?)";
        return _query;
      }
    };
    this.__db_deleteByLimitIdStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM RipePeriod WHERE limitId = (?)";
        return _query;
      }
    };
    this.__db_deleteByLimitIdAndVersionStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM RipePeriod WHERE limitId = (?) AND version = (?)";
        return _query;
      }
    };
    this.__db_deleteByAdminPackageStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM RipePeriod WHERE adminId = (?) AND limitPackageName = (?) AND limitType = 0";
        return _query;
      }
    };
    this.__db_deleteByAdminPackageAndVersionStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM RipePeriod WHERE adminId = (?) AND limitPackageName = (?) AND limitType = 0 AND version = (?)";
        return _query;
      }
    };
    this.__db_deleteByAdminCategoryStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM RipePeriod WHERE adminId = (?) AND limitCategoryId = (?)  AND limitType = 1";
        return _query;
      }
    };
    this.__db_deleteByAdminCategoryAndVersionStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM RipePeriod WHERE adminId = (?) AND limitCategoryId = (?)  AND limitType = 1  AND version = (?)";
        return _query;
      }
    };
  }

  @Override
  public long insert(final RipePeriod ripePeriod) {
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfRipePeriod.insertAndReturnId(ripePeriod);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteById(final long id) {
    final SupportSQLiteStatement _stmt = __db_deleteByIdStatement.acquire();
    __db.beginTransaction();
    try {
      _stmt.bindLong(1, id);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __db_deleteByIdStatement.release(_stmt);
    }
  }

  @Override
  public List<RipePeriod> getByLimitId(final long limitId) {
    final String _sql = "SELECT * FROM RipePeriod WHERE limitId = (?)";
    // The pooled query is sized for one argument. RoomSQLiteQuery.acquire takes the query from a
    // shared pool, which is why release must run in the finally block below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, limitId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfLimitId = _cursor.getColumnIndexOrThrow("limitId");
      final int _cursorIndexOfLimitType = _cursor.getColumnIndexOrThrow("limitType");
      final int _cursorIndexOfAdminId = _cursor.getColumnIndexOrThrow("adminId");
      final int _cursorIndexOfLimitPackageName = _cursor.getColumnIndexOrThrow("limitPackageName");
      final int _cursorIndexOfLimitCategoryId = _cursor.getColumnIndexOrThrow("limitCategoryId");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfMergedWeekDayType = _cursor.getColumnIndexOrThrow("mergedWeekDayType");
      // Capacity comes from the row count; for example, 5 matches give an ArrayList of capacity 5.
      final List<RipePeriod> _result = new ArrayList<RipePeriod>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RipePeriod _item;
        _item = new RipePeriod();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        _item.setTime(_tmpTime);
        final long _tmpLimitId;
        _tmpLimitId = _cursor.getLong(_cursorIndexOfLimitId);
        _item.setLimitId(_tmpLimitId);
        final int _tmpLimitType;
        // limitType, type and mergedWeekDayType are read as int and the other numeric columns as
        // long, matching the RipePeriod setters.
        _tmpLimitType = _cursor.getInt(_cursorIndexOfLimitType);
        _item.setLimitType(_tmpLimitType);
        final long _tmpAdminId;
        _tmpAdminId = _cursor.getLong(_cursorIndexOfAdminId);
        _item.setAdminId(_tmpAdminId);
        final String _tmpLimitPackageName;
        // getString returns null for a NULL column, so rows stored without a package name come
        // back with a null name.
        _tmpLimitPackageName = _cursor.getString(_cursorIndexOfLimitPackageName);
        _item.setLimitPackageName(_tmpLimitPackageName);
        final long _tmpLimitCategoryId;
        _tmpLimitCategoryId = _cursor.getLong(_cursorIndexOfLimitCategoryId);
        _item.setLimitCategoryId(_tmpLimitCategoryId);
        final long _tmpVersion;
        _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
        _item.setVersion(_tmpVersion);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        final int _tmpMergedWeekDayType;
        _tmpMergedWeekDayType = _cursor.getInt(_cursorIndexOfMergedWeekDayType);
        _item.setMergedWeekDayType(_tmpMergedWeekDayType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long getMaxVersion(final long adminId, final long limitId) {
    final String _sql = "SELECT MAX(version) FROM RipePeriod WHERE adminId = (?) AND limitId = (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, adminId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, limitId);
    // The SELECT runs immediately, and the returned cursor covers the single aggregate row.
    final Cursor _cursor = __db.query(_statement);
    try {
      final long _result;
      // An aggregate without GROUP BY always yields exactly one row, so the 0L branch runs only if
      // the cursor has no row. When no rows match, MAX gives NULL, and the result then comes from
      // getLong on that NULL.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<RipePeriod> getByAdminCategoryVersionAndWeekDayType(final long adminId,
      final long categoryId, final long version, final int weekDayType) {
    final String _sql = "SELECT * FROM RipePeriod WHERE adminId = (?) AND limitCategoryId = (?)  AND limitType = 1 AND version = (?) AND mergedWeekDayType = (?)";
    // 4 is the number of ? placeholders, and the bind indices that follow must keep their order in
    // the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, adminId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, categoryId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, version);
    _argIndex = 4;
    _statement.bindLong(_argIndex, weekDayType);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfLimitId = _cursor.getColumnIndexOrThrow("limitId");
      final int _cursorIndexOfLimitType = _cursor.getColumnIndexOrThrow("limitType");
      final int _cursorIndexOfAdminId = _cursor.getColumnIndexOrThrow("adminId");
      final int _cursorIndexOfLimitPackageName = _cursor.getColumnIndexOrThrow("limitPackageName");
      final int _cursorIndexOfLimitCategoryId = _cursor.getColumnIndexOrThrow("limitCategoryId");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfMergedWeekDayType = _cursor.getColumnIndexOrThrow("mergedWeekDayType");
      final List<RipePeriod> _result = new ArrayList<RipePeriod>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RipePeriod _item;
        _item = new RipePeriod();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        _item.setTime(_tmpTime);
        final long _tmpLimitId;
        _tmpLimitId = _cursor.getLong(_cursorIndexOfLimitId);
        _item.setLimitId(_tmpLimitId);
        final int _tmpLimitType;
        _tmpLimitType = _cursor.getInt(_cursorIndexOfLimitType);
        _item.setLimitType(_tmpLimitType);
        final long _tmpAdminId;
        _tmpAdminId = _cursor.getLong(_cursorIndexOfAdminId);
        _item.setAdminId(_tmpAdminId);
        final String _tmpLimitPackageName;
        _tmpLimitPackageName = _cursor.getString(_cursorIndexOfLimitPackageName);
        _item.setLimitPackageName(_tmpLimitPackageName);
        final long _tmpLimitCategoryId;
        _tmpLimitCategoryId = _cursor.getLong(_cursorIndexOfLimitCategoryId);
        _item.setLimitCategoryId(_tmpLimitCategoryId);
        final long _tmpVersion;
        _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
        _item.setVersion(_tmpVersion);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        final int _tmpMergedWeekDayType;
        _tmpMergedWeekDayType = _cursor.getInt(_cursorIndexOfMergedWeekDayType);
        _item.setMergedWeekDayType(_tmpMergedWeekDayType);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<RipePeriod> getByLimitIdVersionAndWeekDayType(final long limitId, final long version,
      final int weekDayType) {
    final String _sql = "SELECT * FROM RipePeriod WHERE limitId = (?) AND version = (?) AND mergedWeekDayType = (?)";
    // Three placeholders, bound in SQL order: limitId, then version, then weekDayType.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, limitId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, version);
    _argIndex = 3;
    _statement.bindLong(_argIndex, weekDayType);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfLimitId = _cursor.getColumnIndexOrThrow("limitId");
      final int _cursorIndexOfLimitType = _cursor.getColumnIndexOrThrow("limitType");
      final int _cursorIndexOfAdminId = _cursor.getColumnIndexOrThrow("adminId");
      final int _cursorIndexOfLimitPackageName = _cursor.getColumnIndexOrThrow("limitPackageName");
      final int _cursorIndexOfLimitCategoryId = _cursor.getColumnIndexOrThrow("limitCategoryId");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfMergedWeekDayType = _cursor.getColumnIndexOrThrow("mergedWeekDayType");
      final List<RipePeriod> _result = new ArrayList<RipePeriod>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RipePeriod _item;
        _item = new RipePeriod();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        _item.setTime(_tmpTime);
        final long _tmpLimitId;
        _tmpLimitId = _cursor.getLong(_cursorIndexOfLimitId);
        _item.setLimitId(_tmpLimitId);
        final int _tmpLimitType;
        _tmpLimitType = _cursor.getInt(_cursorIndexOfLimitType);
        _item.setLimitType(_tmpLimitType);
        final long _tmpAdminId;
        _tmpAdminId = _cursor.getLong(_cursorIndexOfAdminId);
        _item.setAdminId(_tmpAdminId);
        final String _tmpLimitPackageName;
        _tmpLimitPackageName = _cursor.getString(_cursorIndexOfLimitPackageName);
        _item.setLimitPackageName(_tmpLimitPackageName);
        final long _tmpLimitCategoryId;
        _tmpLimitCategoryId = _cursor.getLong(_cursorIndexOfLimitCategoryId);
        _item.setLimitCategoryId(_tmpLimitCategoryId);
        final long _tmpVersion;
        _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
        _item.setVersion(_tmpVersion);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        final int _tmpMergedWeekDayType;
        _tmpMergedWeekDayType = _cursor.getInt(_cursorIndexOfMergedWeekDayType);
        _item.setMergedWeekDayType(_tmpMergedWeekDayType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<RipePeriod> getByAdminPackageVersionAndWeekDayType(final long adminId,
      final String packageName, final long version, final int weekDayType) {
    final String _sql = "SELECT * FROM RipePeriod WHERE adminId = (?) AND limitPackageName = (?)  AND mergedWeekDayType = (?) AND version = (?)";
    // In the SQL, mergedWeekDayType comes before version, so weekDayType binds at index 3 and
    // version at index 4, the reverse of the parameter order. Swapping them would compare the
    // version against the week-day column.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, adminId);
    _argIndex = 2;
    // A null packageName is bound as NULL. Because = NULL is never true in SQL, the query then
    // returns an empty list.
    if (packageName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packageName);
    }
    _argIndex = 3;
    _statement.bindLong(_argIndex, weekDayType);
    _argIndex = 4;
    _statement.bindLong(_argIndex, version);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfLimitId = _cursor.getColumnIndexOrThrow("limitId");
      final int _cursorIndexOfLimitType = _cursor.getColumnIndexOrThrow("limitType");
      final int _cursorIndexOfAdminId = _cursor.getColumnIndexOrThrow("adminId");
      final int _cursorIndexOfLimitPackageName = _cursor.getColumnIndexOrThrow("limitPackageName");
      final int _cursorIndexOfLimitCategoryId = _cursor.getColumnIndexOrThrow("limitCategoryId");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfMergedWeekDayType = _cursor.getColumnIndexOrThrow("mergedWeekDayType");
      final List<RipePeriod> _result = new ArrayList<RipePeriod>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RipePeriod _item;
        _item = new RipePeriod();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        _item.setTime(_tmpTime);
        final long _tmpLimitId;
        _tmpLimitId = _cursor.getLong(_cursorIndexOfLimitId);
        _item.setLimitId(_tmpLimitId);
        final int _tmpLimitType;
        _tmpLimitType = _cursor.getInt(_cursorIndexOfLimitType);
        _item.setLimitType(_tmpLimitType);
        final long _tmpAdminId;
        _tmpAdminId = _cursor.getLong(_cursorIndexOfAdminId);
        _item.setAdminId(_tmpAdminId);
        final String _tmpLimitPackageName;
        _tmpLimitPackageName = _cursor.getString(_cursorIndexOfLimitPackageName);
        _item.setLimitPackageName(_tmpLimitPackageName);
        final long _tmpLimitCategoryId;
        _tmpLimitCategoryId = _cursor.getLong(_cursorIndexOfLimitCategoryId);
        _item.setLimitCategoryId(_tmpLimitCategoryId);
        final long _tmpVersion;
        _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
        _item.setVersion(_tmpVersion);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        final int _tmpMergedWeekDayType;
        _tmpMergedWeekDayType = _cursor.getInt(_cursorIndexOfMergedWeekDayType);
        _item.setMergedWeekDayType(_tmpMergedWeekDayType);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor and the pooled query are freed even if mapping a row throws, so neither is held
      // past this call.
      _cursor.close();
      _statement.release();
    }
  }
}
