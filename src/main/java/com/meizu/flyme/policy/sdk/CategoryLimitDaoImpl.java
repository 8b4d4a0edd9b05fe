/*
 * Stores and reads `CategoryLimitCache` rows in the `categorylimitcache` table through Room. The
 * constructor prepares one insertion adapter and three reusable delete statements. Each write
 * method wraps its statement in a transaction that is marked successful only after the statement
 * returns, so a thrown error leaves the transaction unmarked when `endTransaction` runs. The read
 * methods bind `interval`, `relationId` and optionally `categoryId`, then map every cursor column
 * by name into the 11-argument `CategoryLimitCache` constructor. The `Single` variants defer the
 * query until subscription, while the `list`/`find` variants run it at once on the caller's
 * thread.
 */
package com.meizu.flyme.policy.sdk;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import android.database.Cursor;

import com.meizu.familyguard.db.entity.CategoryLimitCache;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Single;
import java.util.NoSuchElementException;

/**
 * Room DAO for `CategoryLimitCache`, with every call going through the single `RoomDatabase`
 * passed to the constructor.
 */
public final class CategoryLimitDaoImpl implements CategoryLimitDao {
  /**
   * Database shared by all statements here; it supplies the transactions and the cursors.
   */
  private final RoomDatabase __db;

  /**
   * Turns one entity into an `INSERT OR REPLACE` row, so a row that clashes on a unique or primary
   * key is replaced rather than rejected.
   */
  private final EntityInsertionAdapter __insertionAdapterOfCategoryLimitCache;

  /**
   * Deletes all rows of one relation; `deleteByRelation` is its only user.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Deletes the rows of one category within one relation; used by `deleteByRelationAndCategory`.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByRelationAndCategoryStatement;

  /**
   * Deletes every row in the table, whatever its relation; used by `clearAll`.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllStatement;

  /**
   * Only the SQL text and binding logic are defined here; the statements are compiled when they
   * are first acquired.
   */
  public CategoryLimitDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCategoryLimitCache = new EntityInsertionAdapter<CategoryLimitCache>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the bind indexes 1 to 11 below, so a new column must be
        // added in both places at the same position.
        return "INSERT OR REPLACE INTO `CategoryLimitCache`(`categoryLimitId`,`categoryId`,`workdayLimit`,`offDayLimit`,`enable`,`notifyOnly`,`state`,`interval`,`lastHandleTime`,`relationId`,`version`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CategoryLimitCache value) {
        // Each value is bound with `bindLong`, including the int fields, which are widened to
        // long.
        stmt.bindLong(1, value.getCategoryLimitId());
        stmt.bindLong(2, value.getCategoryId());
        stmt.bindLong(3, value.getWorkdayLimit());
        stmt.bindLong(4, value.getOffDayLimit());
        final int _tmp;
        // Booleans are stored as 1 or 0. Readers turn any non-zero value back into true.
        _tmp = value.isEnable() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isNotifyOnly() ? 1 : 0;
        stmt.bindLong(6, _tmp_1);
        stmt.bindLong(7, value.getState());
        stmt.bindLong(8, value.getInterval());
        // Position 9 is `lastHandleTime` and position 10 is `relationId`, matching the column list
        // above.
        stmt.bindLong(9, value.getLastHandleTime());
        stmt.bindLong(10, value.getRelationId());
        stmt.bindLong(11, value.getVersion());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // One placeholder, bound with the relation id at index 1.
        final String _query = "DELETE FROM categorylimitcache WHERE relationId =?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByRelationAndCategoryStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Two placeholders, bound in order: relationId at 1, then categoryId at 2.
        final String _query = "DELETE FROM categorylimitcache WHERE relationId =? AND categoryId = (?)";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No placeholders, so `clearAll` binds nothing before executing.
        final String _query = "DELETE FROM categorylimitcache";
        return _query;
      }
    };
  }

  /**
   * Removes every cache row of one relation and returns the count removed; for example, three rows
   * with relationId 7 give 3, and none give 0.
   */
  @Override
  public int deleteByRelation(final long relationId) {
    // The shared statement is handed out here and must be released in `finally` so the next caller
    // can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, relationId);
      final int _result = _stmt.executeUpdateDelete();
      // Runs only if the delete did not throw, so a failed delete is never committed.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Released after `endTransaction`, whether the delete succeeded or not.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * Inserts or replaces all entities in one transaction, so either all rows are written or none
   * are.
   */
  @Override
  public long[] insertAll(final List<CategoryLimitCache> entities) {
    __db.beginTransaction();
    try {
      // Returns one row id per entity, in list order; an empty list gives an empty array.
      long[] _result = __insertionAdapterOfCategoryLimitCache.insertAndReturnIdsArray(entities);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Empties the whole table for every relation and returns the number of rows deleted.
   */
  @Override
  public int clearAll() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllStatement.acquire();
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllStatement.release(_stmt);
    }
  }

  /**
   * Lazily lists the rows matching both interval and relation. No match still succeeds, with an
   * empty list.
   */
  @Override
  public Single<List<CategoryLimitCache>> queryByIntervalAndRelation(final int interval,
      final long relationId) {
    final String _sql = "SELECT * FROM categorylimitcache where interval = (?) AND relationId = (?)";
    // The statement is bound now with two arguments, but it is only run when the `Single` is
    // subscribed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, interval);
    _argIndex = 2;
    _statement.bindLong(_argIndex, relationId);
    // `fromCallable` runs `call` on the subscribing thread, once per subscription, reusing the
    // same bound statement each time.
    return Single.fromCallable(new Callable<List<CategoryLimitCache>>() {
      @Override
      public List<CategoryLimitCache> call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          // Indexes are looked up by column name, so the column order of `SELECT *` does not
          // matter. A missing column throws `IllegalArgumentException`.
          final int _cursorIndexOfCategoryLimitId = _cursor.getColumnIndexOrThrow("categoryLimitId");
          final int _cursorIndexOfCategoryId = _cursor.getColumnIndexOrThrow("categoryId");
          final int _cursorIndexOfWorkdayLimit = _cursor.getColumnIndexOrThrow("workdayLimit");
          final int _cursorIndexOfOffDayLimit = _cursor.getColumnIndexOrThrow("offDayLimit");
          final int _cursorIndexOfEnable = _cursor.getColumnIndexOrThrow("enable");
          final int _cursorIndexOfNotifyOnly = _cursor.getColumnIndexOrThrow("notifyOnly");
          final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
          final int _cursorIndexOfInterval = _cursor.getColumnIndexOrThrow("interval");
          final int _cursorIndexOfLastHandleTime = _cursor.getColumnIndexOrThrow("lastHandleTime");
          final int _cursorIndexOfRelationId = _cursor.getColumnIndexOrThrow("relationId");
          final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
          // Presized to the row count so the list does not grow while rows are added.
          final List<CategoryLimitCache> _result = new ArrayList<CategoryLimitCache>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final CategoryLimitCache _item;
            final long _tmpCategoryLimitId;
            _tmpCategoryLimitId = _cursor.getLong(_cursorIndexOfCategoryLimitId);
            final int _tmpCategoryId;
            _tmpCategoryId = _cursor.getInt(_cursorIndexOfCategoryId);
            final long _tmpWorkdayLimit;
            _tmpWorkdayLimit = _cursor.getLong(_cursorIndexOfWorkdayLimit);
            final long _tmpOffDayLimit;
            _tmpOffDayLimit = _cursor.getLong(_cursorIndexOfOffDayLimit);
            final boolean _tmpEnable;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfEnable);
            // Any non-zero stored value reads as true, matching the 1/0 written by the adapter.
            _tmpEnable = _tmp != 0;
            final boolean _tmpNotifyOnly;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfNotifyOnly);
            _tmpNotifyOnly = _tmp_1 != 0;
            final int _tmpState;
            _tmpState = _cursor.getInt(_cursorIndexOfState);
            final int _tmpInterval;
            _tmpInterval = _cursor.getInt(_cursorIndexOfInterval);
            final long _tmpLastHandleTime;
            _tmpLastHandleTime = _cursor.getLong(_cursorIndexOfLastHandleTime);
            final long _tmpRelationId;
            _tmpRelationId = _cursor.getLong(_cursorIndexOfRelationId);
            final long _tmpVersion;
            _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
            // The constructor's argument order differs from the table's: interval comes first and
            // categoryLimitId ninth. Keep this order if columns change.
            _item = new CategoryLimitCache(_tmpInterval,_tmpCategoryId,_tmpWorkdayLimit,_tmpOffDayLimit,_tmpEnable,_tmpNotifyOnly,_tmpState,_tmpLastHandleTime,_tmpCategoryLimitId,_tmpRelationId,_tmpVersion);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed even when mapping a row throws.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled statement goes back only when the callable is garbage-collected, because it
        // must stay bound for later subscriptions.
        _statement.release();
      }
    });
  }

  /**
   * Same query as `queryByIntervalAndRelation`, but it runs at once on the caller's thread and
   * returns an empty list when nothing matches.
   */
  @Override
  public List<CategoryLimitCache> listByIntervalAndRelation(final int interval,
      final long relationId) {
    final String _sql = "SELECT * FROM categorylimitcache where interval = (?) AND relationId = (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, interval);
    _argIndex = 2;
    _statement.bindLong(_argIndex, relationId);
    // The query runs immediately, before any column is mapped.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfCategoryLimitId = _cursor.getColumnIndexOrThrow("categoryLimitId");
      final int _cursorIndexOfCategoryId = _cursor.getColumnIndexOrThrow("categoryId");
      final int _cursorIndexOfWorkdayLimit = _cursor.getColumnIndexOrThrow("workdayLimit");
      final int _cursorIndexOfOffDayLimit = _cursor.getColumnIndexOrThrow("offDayLimit");
      final int _cursorIndexOfEnable = _cursor.getColumnIndexOrThrow("enable");
      final int _cursorIndexOfNotifyOnly = _cursor.getColumnIndexOrThrow("notifyOnly");
      final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
      final int _cursorIndexOfInterval = _cursor.getColumnIndexOrThrow("interval");
      final int _cursorIndexOfLastHandleTime = _cursor.getColumnIndexOrThrow("lastHandleTime");
      final int _cursorIndexOfRelationId = _cursor.getColumnIndexOrThrow("relationId");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final List<CategoryLimitCache> _result = new ArrayList<CategoryLimitCache>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CategoryLimitCache _item;
        final long _tmpCategoryLimitId;
        _tmpCategoryLimitId = _cursor.getLong(_cursorIndexOfCategoryLimitId);
        final int _tmpCategoryId;
        _tmpCategoryId = _cursor.getInt(_cursorIndexOfCategoryId);
        final long _tmpWorkdayLimit;
        _tmpWorkdayLimit = _cursor.getLong(_cursorIndexOfWorkdayLimit);
        final long _tmpOffDayLimit;
        _tmpOffDayLimit = _cursor.getLong(_cursorIndexOfOffDayLimit);
        final boolean _tmpEnable;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfEnable);
        _tmpEnable = _tmp != 0;
        final boolean _tmpNotifyOnly;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfNotifyOnly);
        _tmpNotifyOnly = _tmp_1 != 0;
        final int _tmpState;
        _tmpState = _cursor.getInt(_cursorIndexOfState);
        final int _tmpInterval;
        _tmpInterval = _cursor.getInt(_cursorIndexOfInterval);
        final long _tmpLastHandleTime;
        _tmpLastHandleTime = _cursor.getLong(_cursorIndexOfLastHandleTime);
        final long _tmpRelationId;
        _tmpRelationId = _cursor.getLong(_cursorIndexOfRelationId);
        final long _tmpVersion;
        _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
        _item = new CategoryLimitCache(_tmpInterval,_tmpCategoryId,_tmpWorkdayLimit,_tmpOffDayLimit,_tmpEnable,_tmpNotifyOnly,_tmpState,_tmpLastHandleTime,_tmpCategoryLimitId,_tmpRelationId,_tmpVersion);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Released right after the cursor, since nothing keeps the statement after this method
      // returns.
      _statement.release();
    }
  }

  /**
   * Removes only the given category's rows inside one relation and returns how many were deleted.
   */
  @Override
  public int deleteByRelationAndCategory(final long relationId, final int categoryId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByRelationAndCategoryStatement.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, relationId);
      _argIndex = 2;
      // The int categoryId is widened to long for binding.
      _stmt.bindLong(_argIndex, categoryId);
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByRelationAndCategoryStatement.release(_stmt);
    }
  }

  /**
   * Lazily loads one row matching interval, category and relation; an empty result makes the
   * `Single` fail instead of emitting null.
   */
  @Override
  public Single<CategoryLimitCache> queryByIntervalCategoryRelation(final int interval,
      final long categoryId, final long relationId) {
    final String _sql = "SELECT * FROM categorylimitcache WHERE interval = (?) AND categoryId = (?) AND relationId = (?)";
    // Three arguments are bound in SQL order: interval, categoryId, relationId.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, interval);
    _argIndex = 2;
    _statement.bindLong(_argIndex, categoryId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, relationId);
    return Single.fromCallable(new Callable<CategoryLimitCache>() {
      @Override
      public CategoryLimitCache call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfCategoryLimitId = _cursor.getColumnIndexOrThrow("categoryLimitId");
          final int _cursorIndexOfCategoryId = _cursor.getColumnIndexOrThrow("categoryId");
          final int _cursorIndexOfWorkdayLimit = _cursor.getColumnIndexOrThrow("workdayLimit");
          final int _cursorIndexOfOffDayLimit = _cursor.getColumnIndexOrThrow("offDayLimit");
          final int _cursorIndexOfEnable = _cursor.getColumnIndexOrThrow("enable");
          final int _cursorIndexOfNotifyOnly = _cursor.getColumnIndexOrThrow("notifyOnly");
          final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
          final int _cursorIndexOfInterval = _cursor.getColumnIndexOrThrow("interval");
          final int _cursorIndexOfLastHandleTime = _cursor.getColumnIndexOrThrow("lastHandleTime");
          final int _cursorIndexOfRelationId = _cursor.getColumnIndexOrThrow("relationId");
          final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
          final CategoryLimitCache _result;
          // Only the first matching row is read; any further matches are ignored.
          if(_cursor.moveToFirst()) {
            final long _tmpCategoryLimitId;
            _tmpCategoryLimitId = _cursor.getLong(_cursorIndexOfCategoryLimitId);
            final int _tmpCategoryId;
            _tmpCategoryId = _cursor.getInt(_cursorIndexOfCategoryId);
            final long _tmpWorkdayLimit;
            _tmpWorkdayLimit = _cursor.getLong(_cursorIndexOfWorkdayLimit);
            final long _tmpOffDayLimit;
            _tmpOffDayLimit = _cursor.getLong(_cursorIndexOfOffDayLimit);
            final boolean _tmpEnable;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfEnable);
            _tmpEnable = _tmp != 0;
            final boolean _tmpNotifyOnly;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfNotifyOnly);
            _tmpNotifyOnly = _tmp_1 != 0;
            final int _tmpState;
            _tmpState = _cursor.getInt(_cursorIndexOfState);
            final int _tmpInterval;
            _tmpInterval = _cursor.getInt(_cursorIndexOfInterval);
            final long _tmpLastHandleTime;
            _tmpLastHandleTime = _cursor.getLong(_cursorIndexOfLastHandleTime);
            final long _tmpRelationId;
            _tmpRelationId = _cursor.getLong(_cursorIndexOfRelationId);
            final long _tmpVersion;
            _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
            _result = new CategoryLimitCache(_tmpInterval,_tmpCategoryId,_tmpWorkdayLimit,_tmpOffDayLimit,_tmpEnable,_tmpNotifyOnly,_tmpState,_tmpLastHandleTime,_tmpCategoryLimitId,_tmpRelationId,_tmpVersion);
          } else {
            _result = null;
          }
          // `Single` cannot emit null, so no match becomes a `NoSuchElementException` whose
          // message carries the SQL text.
          if (_result == null) {
            throw new NoSuchElementException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Released only when the callable is garbage-collected, as in
        // `queryByIntervalAndRelation`.
        _statement.release();
      }
    });
  }

  /**
   * Inserts or replaces one row in its own transaction and returns the row id the adapter reports.
   */
  @Override
  public long insert(final CategoryLimitCache entity) {
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfCategoryLimitCache.insertAndReturnId(entity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Blocking counterpart of `queryByIntervalCategoryRelation` that returns null rather than
   * failing when no row matches.
   */
  @Override
  public CategoryLimitCache findByIntervalCategoryRelation(final int interval,
      final long categoryId, final long relationId) {
    final String _sql = "SELECT * FROM categorylimitcache WHERE interval = (?) AND categoryId = (?) AND relationId = (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, interval);
    _argIndex = 2;
    _statement.bindLong(_argIndex, categoryId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, relationId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfCategoryLimitId = _cursor.getColumnIndexOrThrow("categoryLimitId");
      final int _cursorIndexOfCategoryId = _cursor.getColumnIndexOrThrow("categoryId");
      final int _cursorIndexOfWorkdayLimit = _cursor.getColumnIndexOrThrow("workdayLimit");
      final int _cursorIndexOfOffDayLimit = _cursor.getColumnIndexOrThrow("offDayLimit");
      final int _cursorIndexOfEnable = _cursor.getColumnIndexOrThrow("enable");
      final int _cursorIndexOfNotifyOnly = _cursor.getColumnIndexOrThrow("notifyOnly");
      final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
      final int _cursorIndexOfInterval = _cursor.getColumnIndexOrThrow("interval");
      final int _cursorIndexOfLastHandleTime = _cursor.getColumnIndexOrThrow("lastHandleTime");
      final int _cursorIndexOfRelationId = _cursor.getColumnIndexOrThrow("relationId");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final CategoryLimitCache _result;
      // If several rows match, only the first one returned is mapped.
      if(_cursor.moveToFirst()) {
        final long _tmpCategoryLimitId;
        _tmpCategoryLimitId = _cursor.getLong(_cursorIndexOfCategoryLimitId);
        final int _tmpCategoryId;
        _tmpCategoryId = _cursor.getInt(_cursorIndexOfCategoryId);
        final long _tmpWorkdayLimit;
        _tmpWorkdayLimit = _cursor.getLong(_cursorIndexOfWorkdayLimit);
        final long _tmpOffDayLimit;
        _tmpOffDayLimit = _cursor.getLong(_cursorIndexOfOffDayLimit);
        final boolean _tmpEnable;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfEnable);
        _tmpEnable = _tmp != 0;
        final boolean _tmpNotifyOnly;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfNotifyOnly);
        _tmpNotifyOnly = _tmp_1 != 0;
        final int _tmpState;
        _tmpState = _cursor.getInt(_cursorIndexOfState);
        final int _tmpInterval;
        _tmpInterval = _cursor.getInt(_cursorIndexOfInterval);
        final long _tmpLastHandleTime;
        _tmpLastHandleTime = _cursor.getLong(_cursorIndexOfLastHandleTime);
        final long _tmpRelationId;
        _tmpRelationId = _cursor.getLong(_cursorIndexOfRelationId);
        final long _tmpVersion;
        _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
        _result = new CategoryLimitCache(_tmpInterval,_tmpCategoryId,_tmpWorkdayLimit,_tmpOffDayLimit,_tmpEnable,_tmpNotifyOnly,_tmpState,_tmpLastHandleTime,_tmpCategoryLimitId,_tmpRelationId,_tmpVersion);
      } else {
        _result = null;
      }
      // Null here means no row matched; callers must check for it.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
