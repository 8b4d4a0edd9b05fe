/*
 * Implements the package-category cache on Room for one RoomDatabase. An insertion adapter writes
 * a single row. A SELECT filtered by relation and category is handed to DaoSupport.observe as an
 * RxJava Observable. A shared DELETE clears a relation's rows. Both writes run in their own
 * transaction, so an exception skips setTransactionSuccessful and endTransaction rolls the change
 * back.
 */
package com.meizu.familyguard.db.entity;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import com.meizu.familyguard.db.DaoSupport;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class PackageCategoryCacheDaoImpl implements PackageCategoryCacheDao {
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and reused by every insert call.
   */
  private final EntityInsertionAdapter<PackageCategoryCache> __insertionAdapterOfPackageCategoryCache;

  private final SharedSQLiteStatement __deleteStatement;

  public PackageCategoryCacheDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPackageCategoryCache = new EntityInsertionAdapter<PackageCategoryCache>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so an entity whose id was never set is not written
        // with id 0. OR REPLACE deletes any row that conflicts on a unique key and writes this one
        // instead.
        return "INSERT OR REPLACE INTO `PackageCategoryCache`(`id`,`packageName`,`categoryId`,`relationId`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PackageCategoryCache value) {
        stmt.bindLong(1, value.id);
        // A null packageName is written as SQL NULL through bindNull.
        if (value.packageName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.packageName);
        }
        stmt.bindLong(3, value.categoryId);
        stmt.bindLong(4, value.relationId);
      }
    };
    this.__deleteStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM packagecategorycache WHERE relationId = (?)";
        return _query;
      }
    };
  }

  @Override
  public void insert(PackageCategoryCache cache) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfPackageCategoryCache.insert(cache);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The two values are bound once here, relationId to placeholder 1 and categoryId to 2, and every
   * run of the callable reads with that same query.
   */
  @Override
  public Observable<List<PackageCategoryCache>> queryByRelationAndCategory(long relationId,
      int categoryId) {
    final String _sql = "SELECT * FROM packagecategorycache WHERE relationId = (?) AND categoryId = (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, relationId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, categoryId);
    // DaoSupport.observe receives the table name and the callable that performs the read; a
    // relation or category with no rows yields an empty list, not null.
    return DaoSupport.observe(__db, new String[]{"packagecategorycache"}, new Callable<List<PackageCategoryCache>>() {
      @Override
      public List<PackageCategoryCache> call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("packageName");
          final int _cursorIndexOfCategoryId = _cursor.getColumnIndexOrThrow("categoryId");
          final int _cursorIndexOfRelationId = _cursor.getColumnIndexOrThrow("relationId");
          // getCount sizes the list up front, e.g. five matching rows give capacity five.
          final List<PackageCategoryCache> _result = new ArrayList<PackageCategoryCache>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final PackageCategoryCache _item;
            _item = new PackageCategoryCache();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.id = _tmpId;
            final String _tmpPackageName;
            _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
            _item.packageName = _tmpPackageName;
            final int _tmpCategoryId;
            _tmpCategoryId = _cursor.getInt(_cursorIndexOfCategoryId);
            _item.categoryId = _tmpCategoryId;
            final long _tmpRelationId;
            _tmpRelationId = _cursor.getLong(_cursorIndexOfRelationId);
            _item.relationId = _tmpRelationId;
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing in finally frees the cursor even when getColumnIndexOrThrow throws for a
          // missing column.
          _cursor.close();
        }
      }

      // The query is kept for repeated emissions and released only when the callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Removes every cached row of the relation in one transaction; a relation with no rows deletes
   * nothing and raises no error.
   */
  @Override
  public void deleteByRelationId(long relationId) {
    // The statement taken from a() is handed back through f(_stmt) after __db.endTransaction(), even when the
    // delete throws.
    final SupportSQLiteStatement _stmt = __deleteStatement.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, relationId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __deleteStatement.release(_stmt);
    }
  }
}
