/*
 * Implements period limit storage on Room for one RoomDatabase. Inserts and updates go through two
 * adapters that bind the same nine columns in the same order. Three shared DELETE statements
 * remove rows by package (type 0), by category (type 1) or by whole relation. Each write runs in
 * its own transaction, which rolls back on any exception. Reads bind a pooled RoomSQLiteQuery and
 * map each cursor row onto a PeriodLimitCache through setters. The blocking reads release the
 * query in finally, and the Single reads defer the work to subscription time. observeCategories
 * reads the PackageCategoryCache table instead.
 */
package com.meizu.familyguard.db.entity;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.meizu.familyguard.db.DaoSupport;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class PeriodLimitCacheDaoImpl implements PeriodLimitCacheDao {
  /**
   * Database that all adapters and statements below were created against; it also drives every
   * transaction.
   */
  private final RoomDatabase __db;

  /**
   * Used by both insert and insertAll.
   */
  private final EntityInsertionAdapter<PeriodLimitCache> __insertionAdapterOfPeriodLimitCache;

  /**
   * Matches rows by id, so the entity's id must already be set for an update to touch anything.
   */
  private final EntityDeletionOrUpdateAdapter<PeriodLimitCache> __updateAdapterOfPeriodLimitCache;

  /**
   * Deletes category-keyed rows (type 1) of one relation.
   */
  private final SharedSQLiteStatement __deleteByCategoryIdStatement;

  /**
   * Deletes package-keyed rows (type 0) of one relation.
   */
  private final SharedSQLiteStatement __deleteByPackageNameStatement;

  /**
   * Deletes every row of one relation regardless of type.
   */
  private final SharedSQLiteStatement __deleteByRelationIdStatement;

  /**
   * Builds the adapters and shared statements once; each DAO call reuses them.
   */
  public PeriodLimitCacheDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // Writes all nine PeriodLimitCache columns in one INSERT.
    this.__insertionAdapterOfPeriodLimitCache = new EntityInsertionAdapter<PeriodLimitCache>(__db) {
      @Override
      public String createQuery() {
        // nullif maps an id of 0 to NULL, so an entity whose id was never set is not inserted as
        // id 0. OR REPLACE deletes any row that conflicts on a unique key and writes this one in
        // its place.
        return "INSERT OR REPLACE INTO `PeriodLimitCache`(`id`,`periodLimitId`,`type`,`packageName`,`categoryId`,`notifyOnly`,`enable`,`remoteVersion`,`relationId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PeriodLimitCache value) {
        // Bind indexes 1 to 9 follow the column list of createQuery exactly; changing the order of
        // either one alone would write values into the wrong columns.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getPeriodLimitId());
        stmt.bindLong(3, value.getType());
        // A null packageName is written as SQL NULL through bindNull.
        if (value.getPackageName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPackageName());
        }
        stmt.bindLong(5, value.getCategoryId());
        final int _tmp;
        // Booleans are stored as 1 or 0.
        _tmp = value.isNotifyOnly() ? 1 : 0;
        stmt.bindLong(6, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isEnable() ? 1 : 0;
        stmt.bindLong(7, _tmp_1);
        stmt.bindLong(8, value.getRemoteVersion());
        stmt.bindLong(9, value.getRelationId());
      }
    };
    // Binds the same nine columns as the insertion adapter, plus the id a second time for the
    // WHERE clause.
    this.__updateAdapterOfPeriodLimitCache = new EntityDeletionOrUpdateAdapter<PeriodLimitCache>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT stops this statement on a constraint violation and throws. Setting id to itself
        // keeps the SET list complete. If no row has that id, nothing changes and no error is
        // raised.
        return "UPDATE OR ABORT `PeriodLimitCache` SET `id` = ?,`periodLimitId` = ?,`type` = ?,`packageName` = ?,`categoryId` = ?,`notifyOnly` = ?,`enable` = ?,`remoteVersion` = ?,`relationId` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PeriodLimitCache value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getPeriodLimitId());
        stmt.bindLong(3, value.getType());
        if (value.getPackageName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPackageName());
        }
        stmt.bindLong(5, value.getCategoryId());
        final int _tmp;
        _tmp = value.isNotifyOnly() ? 1 : 0;
        stmt.bindLong(6, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isEnable() ? 1 : 0;
        stmt.bindLong(7, _tmp_1);
        stmt.bindLong(8, value.getRemoteVersion());
        stmt.bindLong(9, value.getRelationId());
        // Index 10 feeds the WHERE clause: the entity's current id picks the row to overwrite.
        stmt.bindLong(10, value.getId());
      }
    };
    // Each shared statement keeps its compiled SQL for reuse; acquire and release bracket every
    // use in the delete methods.
    this.__deleteByCategoryIdStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only type 1 rows match, so a package-keyed row of the same relation is left alone.
        final String _query = "DELETE FROM PeriodLimitCache WHERE categoryId = (?) AND type = 1 AND relationId = (?)";
        return _query;
      }
    };
    this.__deleteByPackageNameStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Restricted to type 0 rows; a row goes only if its packageName equals the bound value.
        final String _query = "DELETE FROM PeriodLimitCache WHERE packageName = (?) AND type = 0 AND relationId = (?)";
        return _query;
      }
    };
    this.__deleteByRelationIdStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No type filter: this clears every period limit of the relation.
        final String _query = "DELETE FROM PeriodLimitCache WHERE relationId = (?)";
        return _query;
      }
    };
  }

  /**
   * Inserts the whole list in one transaction, so either all rows are written or none are.
   */
  @Override
  public long[] insertAll(List<PeriodLimitCache> caches) {
    // If the adapter throws partway through the list, setTransactionSuccessful is skipped and
    // endTransaction rolls back the rows already written.
    __db.beginTransaction();
    try {
      // The array has one row id per entity, in list order; for example, three entities give three
      // ids.
      long[] _result = __insertionAdapterOfPeriodLimitCache.insertAndReturnIdsArray(caches);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(PeriodLimitCache cache) {
    // A constraint failure from OR ABORT propagates out of handle and rolls this transaction back.
    __db.beginTransaction();
    try {
      // handle binds and runs the UPDATE; its affected-row count is discarded, so the caller
      // cannot tell whether a row matched.
      __updateAdapterOfPeriodLimitCache.handle(cache);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes the category-keyed row of one category and relation; zero matches is not an error.
   */
  @Override
  public void deleteByCategoryAndRelation(long categoryId, long relationId) {
    // The statement from a() goes back through f(_stmt) in finally, after __db.endTransaction().
    final SupportSQLiteStatement _stmt = __deleteByCategoryIdStatement.acquire();
    __db.beginTransaction();
    try {
      // categoryId fills placeholder 1 and relationId fills placeholder 2, following the WHERE
      // clause order.
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, categoryId);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, relationId);
      // The deleted-row count from executeUpdateDelete is not returned.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __deleteByCategoryIdStatement.release(_stmt);
    }
  }

  /**
   * Clears all of the relation's rows in one transaction; the shared statement goes back in
   * finally even when the delete throws.
   */
  @Override
  public void deleteByRelation(long relationId) {
    // acquire hands out the shared compiled statement for this DELETE.
    final SupportSQLiteStatement _stmt = __deleteByRelationIdStatement.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, relationId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction comes before release, so the statement is returned only after the
      // transaction has been committed or rolled back.
      __db.endTransaction();
      __deleteByRelationIdStatement.release(_stmt);
    }
  }

  /**
   * Blocking read of every period limit for the relation, in whatever order SQLite returns them;
   * no rows gives an empty list.
   */
  @Override
  public List<PeriodLimitCache> getPeriodLimits(long relationId) {
    final String _sql = "SELECT * FROM PeriodLimitCache WHERE relationId = (?)";
    // acquire takes a pooled query sized for one argument; the release in finally returns it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, relationId);
    final Cursor _cursor = __db.query(_statement);
    try {
      // getColumnIndexOrThrow throws IllegalArgumentException if the result lacks one of these
      // columns, before any row is read.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfPeriodLimitId = _cursor.getColumnIndexOrThrow("periodLimitId");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("packageName");
      final int _cursorIndexOfCategoryId = _cursor.getColumnIndexOrThrow("categoryId");
      final int _cursorIndexOfNotifyOnly = _cursor.getColumnIndexOrThrow("notifyOnly");
      final int _cursorIndexOfEnable = _cursor.getColumnIndexOrThrow("enable");
      final int _cursorIndexOfRemoteVersion = _cursor.getColumnIndexOrThrow("remoteVersion");
      final int _cursorIndexOfRelationId = _cursor.getColumnIndexOrThrow("relationId");
      // getCount sizes the list to the row count; for example, 4 rows give capacity 4.
      final List<PeriodLimitCache> _result = new ArrayList<PeriodLimitCache>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PeriodLimitCache _item;
        _item = new PeriodLimitCache();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpPeriodLimitId;
        _tmpPeriodLimitId = _cursor.getLong(_cursorIndexOfPeriodLimitId);
        _item.setPeriodLimitId(_tmpPeriodLimitId);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        final String _tmpPackageName;
        // A NULL packageName comes back as null.
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        _item.setPackageName(_tmpPackageName);
        final long _tmpCategoryId;
        _tmpCategoryId = _cursor.getLong(_cursorIndexOfCategoryId);
        _item.setCategoryId(_tmpCategoryId);
        final boolean _tmpNotifyOnly;
        final int _tmp;
        // Any nonzero stored value reads as true: 1 and 2 both give notifyOnly true, and only 0
        // gives false.
        _tmp = _cursor.getInt(_cursorIndexOfNotifyOnly);
        _tmpNotifyOnly = _tmp != 0;
        _item.setNotifyOnly(_tmpNotifyOnly);
        final boolean _tmpEnable;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfEnable);
        _tmpEnable = _tmp_1 != 0;
        _item.setEnable(_tmpEnable);
        final long _tmpRemoteVersion;
        _tmpRemoteVersion = _cursor.getLong(_cursorIndexOfRemoteVersion);
        _item.setRemoteVersion(_tmpRemoteVersion);
        final long _tmpRelationId;
        _tmpRelationId = _cursor.getLong(_cursorIndexOfRelationId);
        _item.setRelationId(_tmpRelationId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query goes back to the pool, even when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the row with this id only if it also belongs to relationId, otherwise null.
   */
  @Override
  public PeriodLimitCache findByIdAndRelationId(long id, long relationId) {
    final String _sql = "SELECT * FROM PeriodLimitCache WHERE id = (?) AND relationId = (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    _argIndex = 2;
    _statement.bindLong(_argIndex, relationId);
    // Runs synchronously on the calling thread.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfPeriodLimitId = _cursor.getColumnIndexOrThrow("periodLimitId");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("packageName");
      final int _cursorIndexOfCategoryId = _cursor.getColumnIndexOrThrow("categoryId");
      final int _cursorIndexOfNotifyOnly = _cursor.getColumnIndexOrThrow("notifyOnly");
      final int _cursorIndexOfEnable = _cursor.getColumnIndexOrThrow("enable");
      final int _cursorIndexOfRemoteVersion = _cursor.getColumnIndexOrThrow("remoteVersion");
      final int _cursorIndexOfRelationId = _cursor.getColumnIndexOrThrow("relationId");
      final PeriodLimitCache _result;
      // Only the first matching row is mapped; any further rows are ignored.
      if(_cursor.moveToFirst()) {
        _result = new PeriodLimitCache();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final long _tmpPeriodLimitId;
        _tmpPeriodLimitId = _cursor.getLong(_cursorIndexOfPeriodLimitId);
        _result.setPeriodLimitId(_tmpPeriodLimitId);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _result.setType(_tmpType);
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        _result.setPackageName(_tmpPackageName);
        final long _tmpCategoryId;
        _tmpCategoryId = _cursor.getLong(_cursorIndexOfCategoryId);
        _result.setCategoryId(_tmpCategoryId);
        final boolean _tmpNotifyOnly;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfNotifyOnly);
        _tmpNotifyOnly = _tmp != 0;
        _result.setNotifyOnly(_tmpNotifyOnly);
        final boolean _tmpEnable;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfEnable);
        _tmpEnable = _tmp_1 != 0;
        _result.setEnable(_tmpEnable);
        final long _tmpRemoteVersion;
        _tmpRemoteVersion = _cursor.getLong(_cursorIndexOfRemoteVersion);
        _result.setRemoteVersion(_tmpRemoteVersion);
        final long _tmpRelationId;
        _tmpRelationId = _cursor.getLong(_cursorIndexOfRelationId);
        _result.setRelationId(_tmpRelationId);
      } else {
        // No match yields null rather than an exception, so callers must check for it.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up the package-keyed (type 0) row for a package within a relation.
   */
  @Override
  public PeriodLimitCache findByPackageNameAndRelation(String packageName, long relationId) {
    final String _sql = "SELECT * FROM PeriodLimitCache WHERE relationId = (?) AND packageName = (?) AND type = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, relationId);
    _argIndex = 2;
    // A null packageName binds NULL, and packageName = NULL never matches in SQL, so the result is
    // then null.
    if (packageName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packageName);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfPeriodLimitId = _cursor.getColumnIndexOrThrow("periodLimitId");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("packageName");
      final int _cursorIndexOfCategoryId = _cursor.getColumnIndexOrThrow("categoryId");
      final int _cursorIndexOfNotifyOnly = _cursor.getColumnIndexOrThrow("notifyOnly");
      final int _cursorIndexOfEnable = _cursor.getColumnIndexOrThrow("enable");
      final int _cursorIndexOfRemoteVersion = _cursor.getColumnIndexOrThrow("remoteVersion");
      final int _cursorIndexOfRelationId = _cursor.getColumnIndexOrThrow("relationId");
      final PeriodLimitCache _result;
      // Only the first row is mapped when several rows share the package, relation and type.
      if(_cursor.moveToFirst()) {
        _result = new PeriodLimitCache();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final long _tmpPeriodLimitId;
        _tmpPeriodLimitId = _cursor.getLong(_cursorIndexOfPeriodLimitId);
        _result.setPeriodLimitId(_tmpPeriodLimitId);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _result.setType(_tmpType);
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        _result.setPackageName(_tmpPackageName);
        final long _tmpCategoryId;
        _tmpCategoryId = _cursor.getLong(_cursorIndexOfCategoryId);
        _result.setCategoryId(_tmpCategoryId);
        final boolean _tmpNotifyOnly;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfNotifyOnly);
        _tmpNotifyOnly = _tmp != 0;
        _result.setNotifyOnly(_tmpNotifyOnly);
        final boolean _tmpEnable;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfEnable);
        _tmpEnable = _tmp_1 != 0;
        _result.setEnable(_tmpEnable);
        final long _tmpRemoteVersion;
        _tmpRemoteVersion = _cursor.getLong(_cursorIndexOfRemoteVersion);
        _result.setRemoteVersion(_tmpRemoteVersion);
        final long _tmpRelationId;
        _tmpRelationId = _cursor.getLong(_cursorIndexOfRelationId);
        _result.setRelationId(_tmpRelationId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up the category-keyed (type 1) row. The arguments arrive as categoryId then relationId,
   * but the SQL wants relationId first.
   */
  @Override
  public PeriodLimitCache findByRelationAndCategory(long categoryId, long relationId) {
    final String _sql = "SELECT * FROM PeriodLimitCache WHERE relationId = (?) AND categoryId = (?) AND type = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // relationId goes to placeholder 1 and categoryId to placeholder 2, the reverse of the
    // parameter order.
    _statement.bindLong(_argIndex, relationId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, categoryId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfPeriodLimitId = _cursor.getColumnIndexOrThrow("periodLimitId");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("packageName");
      final int _cursorIndexOfCategoryId = _cursor.getColumnIndexOrThrow("categoryId");
      final int _cursorIndexOfNotifyOnly = _cursor.getColumnIndexOrThrow("notifyOnly");
      final int _cursorIndexOfEnable = _cursor.getColumnIndexOrThrow("enable");
      final int _cursorIndexOfRemoteVersion = _cursor.getColumnIndexOrThrow("remoteVersion");
      final int _cursorIndexOfRelationId = _cursor.getColumnIndexOrThrow("relationId");
      final PeriodLimitCache _result;
      // As in the other lookups, only the first matching row becomes the result.
      if(_cursor.moveToFirst()) {
        _result = new PeriodLimitCache();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final long _tmpPeriodLimitId;
        _tmpPeriodLimitId = _cursor.getLong(_cursorIndexOfPeriodLimitId);
        _result.setPeriodLimitId(_tmpPeriodLimitId);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _result.setType(_tmpType);
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        _result.setPackageName(_tmpPackageName);
        final long _tmpCategoryId;
        _tmpCategoryId = _cursor.getLong(_cursorIndexOfCategoryId);
        _result.setCategoryId(_tmpCategoryId);
        final boolean _tmpNotifyOnly;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfNotifyOnly);
        _tmpNotifyOnly = _tmp != 0;
        _result.setNotifyOnly(_tmpNotifyOnly);
        final boolean _tmpEnable;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfEnable);
        _tmpEnable = _tmp_1 != 0;
        _result.setEnable(_tmpEnable);
        final long _tmpRemoteVersion;
        _tmpRemoteVersion = _cursor.getLong(_cursorIndexOfRemoteVersion);
        _result.setRemoteVersion(_tmpRemoteVersion);
        final long _tmpRelationId;
        _tmpRelationId = _cursor.getLong(_cursorIndexOfRelationId);
        _result.setRelationId(_tmpRelationId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Wraps the read in Single.fromCallable: nothing runs until subscription, and each subscription
   * queries again and emits one list, or an error if the query throws.
   */
  @Override
  public Single<List<PeriodLimitCache>> observeByRelationId(long relationId) {
    final String _sql = "SELECT * FROM PeriodLimitCache WHERE relationId = (?)";
    // The query is bound now, while relationId is at hand, and reused by every run of the
    // callable.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, relationId);
    return Single.fromCallable(new Callable<List<PeriodLimitCache>>() {
      @Override
      public List<PeriodLimitCache> call() throws Exception {
        // Runs on the thread that subscribes unless a scheduler moves it.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfPeriodLimitId = _cursor.getColumnIndexOrThrow("periodLimitId");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("packageName");
          final int _cursorIndexOfCategoryId = _cursor.getColumnIndexOrThrow("categoryId");
          final int _cursorIndexOfNotifyOnly = _cursor.getColumnIndexOrThrow("notifyOnly");
          final int _cursorIndexOfEnable = _cursor.getColumnIndexOrThrow("enable");
          final int _cursorIndexOfRemoteVersion = _cursor.getColumnIndexOrThrow("remoteVersion");
          final int _cursorIndexOfRelationId = _cursor.getColumnIndexOrThrow("relationId");
          // An empty match emits an empty list, not an error.
          final List<PeriodLimitCache> _result = new ArrayList<PeriodLimitCache>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final PeriodLimitCache _item;
            _item = new PeriodLimitCache();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            final long _tmpPeriodLimitId;
            _tmpPeriodLimitId = _cursor.getLong(_cursorIndexOfPeriodLimitId);
            _item.setPeriodLimitId(_tmpPeriodLimitId);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            _item.setType(_tmpType);
            final String _tmpPackageName;
            _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
            _item.setPackageName(_tmpPackageName);
            final long _tmpCategoryId;
            _tmpCategoryId = _cursor.getLong(_cursorIndexOfCategoryId);
            _item.setCategoryId(_tmpCategoryId);
            final boolean _tmpNotifyOnly;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfNotifyOnly);
            _tmpNotifyOnly = _tmp != 0;
            _item.setNotifyOnly(_tmpNotifyOnly);
            final boolean _tmpEnable;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfEnable);
            _tmpEnable = _tmp_1 != 0;
            _item.setEnable(_tmpEnable);
            final long _tmpRemoteVersion;
            _tmpRemoteVersion = _cursor.getLong(_cursorIndexOfRemoteVersion);
            _item.setRemoteVersion(_tmpRemoteVersion);
            final long _tmpRelationId;
            _tmpRelationId = _cursor.getLong(_cursorIndexOfRelationId);
            _item.setRelationId(_tmpRelationId);
            _result.add(_item);
          }
          // Returning the list ends the callable; the Single emits it as its only value.
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The query is released only when the callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Same query and mapping as observeByRelationId, returning a deferred Single of the relation's
   * rows.
   */
  @Override
  public Single<List<PeriodLimitCache>> observeListByRelationId(long relationId) {
    final String _sql = "SELECT * FROM PeriodLimitCache WHERE relationId = (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, relationId);
    return Single.fromCallable(new Callable<List<PeriodLimitCache>>() {
      @Override
      public List<PeriodLimitCache> call() throws Exception {
        // Each subscription opens its own cursor on the same bound query.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfPeriodLimitId = _cursor.getColumnIndexOrThrow("periodLimitId");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("packageName");
          final int _cursorIndexOfCategoryId = _cursor.getColumnIndexOrThrow("categoryId");
          final int _cursorIndexOfNotifyOnly = _cursor.getColumnIndexOrThrow("notifyOnly");
          final int _cursorIndexOfEnable = _cursor.getColumnIndexOrThrow("enable");
          final int _cursorIndexOfRemoteVersion = _cursor.getColumnIndexOrThrow("remoteVersion");
          final int _cursorIndexOfRelationId = _cursor.getColumnIndexOrThrow("relationId");
          final List<PeriodLimitCache> _result = new ArrayList<PeriodLimitCache>(_cursor.getCount());
          // Maps rows one by one in cursor order, exactly as observeByRelationId does.
          while(_cursor.moveToNext()) {
            final PeriodLimitCache _item;
            _item = new PeriodLimitCache();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            final long _tmpPeriodLimitId;
            _tmpPeriodLimitId = _cursor.getLong(_cursorIndexOfPeriodLimitId);
            _item.setPeriodLimitId(_tmpPeriodLimitId);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            _item.setType(_tmpType);
            final String _tmpPackageName;
            _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
            _item.setPackageName(_tmpPackageName);
            final long _tmpCategoryId;
            _tmpCategoryId = _cursor.getLong(_cursorIndexOfCategoryId);
            _item.setCategoryId(_tmpCategoryId);
            final boolean _tmpNotifyOnly;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfNotifyOnly);
            _tmpNotifyOnly = _tmp != 0;
            _item.setNotifyOnly(_tmpNotifyOnly);
            final boolean _tmpEnable;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfEnable);
            _tmpEnable = _tmp_1 != 0;
            _item.setEnable(_tmpEnable);
            final long _tmpRemoteVersion;
            _tmpRemoteVersion = _cursor.getLong(_cursorIndexOfRemoteVersion);
            _item.setRemoteVersion(_tmpRemoteVersion);
            final long _tmpRelationId;
            _tmpRelationId = _cursor.getLong(_cursorIndexOfRelationId);
            _item.setRelationId(_tmpRelationId);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing in finally frees the cursor even when a column lookup or the mapping throws.
          _cursor.close();
        }
      }

      // The query is released only when the callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Reads PackageCategoryCache, not PeriodLimitCache. packageName and categoryId are aliased to
   * name and type, so the rows come out as columns id, name and type for CategoryPackageRecord.
   * DaoSupport.observe is given that table name alongside the read.
   */
  @Override
  public Observable<List<CategoryPackageRecord>> observeCategories(long relationId, int categoryId) {
    return DaoSupport.observe(__db, new String[]{"PackageCategoryCache"}, () -> DaoSupport.list(__db, CategoryPackageRecord.class,
        "SELECT `id`, `packageName` AS name, `categoryId` AS type FROM `PackageCategoryCache` WHERE `relationId` = ? AND `categoryId` = ?",
        relationId, categoryId));
  }

  /**
   * Inserts one entity in its own transaction.
   */
  @Override
  public long insert(PeriodLimitCache cache) {
    __db.beginTransaction();
    try {
      // insertAndReturnId gives the row id that SQLite reports for the inserted row.
      long _result = __insertionAdapterOfPeriodLimitCache.insertAndReturnId(cache);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes the package-keyed row of one package and relation in a single transaction.
   */
  @Override
  public void deleteByPackageNameAndRelation(String packageName, long relationId) {
    final SupportSQLiteStatement _stmt = __deleteByPackageNameStatement.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null packageName binds NULL, and since packageName = NULL never matches, nothing is
      // deleted.
      if (packageName == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, packageName);
      }
      _argIndex = 2;
      _stmt.bindLong(_argIndex, relationId);
      // executeUpdateDelete returns the deleted-row count, which is discarded here.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      // The shared statement is released only after endTransaction, whether the delete succeeded
      // or threw.
      __db.endTransaction();
      __deleteByPackageNameStatement.release(_stmt);
    }
  }
}
