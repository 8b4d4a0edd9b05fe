/*
 * Room data access for the CategoryUsingTimeStatsCache table: one insert, one delete by
 * relationId, and two reads of the rows for an interval and relationId, sorted by usingTime from
 * highest to lowest. Each write runs inside a database transaction that is marked successful only
 * after its statement completes. The delete's shared statement is acquired and released around
 * each call. The LiveData read re-runs its query whenever the table is invalidated, while the
 * Single read runs it once per subscription without watching for changes.
 */
package com.meizu.flyme.policy.sdk;

import androidx.room.InvalidationTracker;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import android.database.Cursor;

import androidx.lifecycle.LiveData;

import com.meizu.familyguard.db.entity.CategoryUsingTimeStatsCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import io.reactivex.Single;

public final class CategoryUsingTimeStatsDaoImpl implements FamilyRecordDao {
  private final RoomDatabase database;

  /**
   * Writes one entity with INSERT OR REPLACE; the bind order below must match the column list in
   * createQuery.
   */
  private final EntityInsertionAdapter insertionAdapter;

  /**
   * One compiled delete statement reused across calls; each acquire must be paired with a release.
   */
  private final SharedSQLiteStatement deleteByRelationIdStatement;

  public CategoryUsingTimeStatsDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<CategoryUsingTimeStatsCache>(database) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns a new row id, while any other
        // id replaces the row that already has it; e.g. id 0 inserts a new row, id 12 overwrites
        // row 12.
        return "INSERT OR REPLACE INTO `CategoryUsingTimeStatsCache`(`id`,`interval`,`startTime`,`updateTime`,`usingTime`,`relationId`,`categoryId`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement supportSQLiteStatement,
          CategoryUsingTimeStatsCache value) {
        supportSQLiteStatement.bindLong(1, value.getId());
        supportSQLiteStatement.bindLong(2, value.getInterval());
        supportSQLiteStatement.bindLong(3, value.getStartTime());
        supportSQLiteStatement.bindLong(4, value.getUpdateTime());
        supportSQLiteStatement.bindLong(5, value.getUsingTime());
        supportSQLiteStatement.bindLong(6, value.getRelationId());
        supportSQLiteStatement.bindLong(7, value.getCategoryId());
      }
    };
    this.deleteByRelationIdStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "delete from categoryusingtimestatscache where relationId =?";
      }
    };
  }

  /**
   * Deletes every row with the given relationId and returns how many were
   * deleted.
   */
  @Override
  public int deleteByRelationId(long relationId) {
    SupportSQLiteStatement statement = this.deleteByRelationIdStatement.acquire();
    this.database.beginTransaction();

    int deletedRows;
    // If the update throws, setTransactionSuccessful is skipped, so endTransaction rolls the
    // delete back, and the statement is still released for the next caller.
    try {
      statement.bindLong(1, relationId);
      deletedRows = statement.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      this.deleteByRelationIdStatement.release(statement);
    }

    return deletedRows;
  }

  @Override
  public LiveData<List<CategoryUsingTimeStatsCache>> getEntitiesLiveData(int interval, long relationId) {
    // The query is acquired and bound once here and reused by every compute run; it is released
    // only when the computer object is finalized.
    RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM categoryusingtimestatscache where interval = (?) AND relationId = (?) order by usingTime DESC", 2);
    query.bindLong(1, interval);
    query.bindLong(2, relationId);
    return (new androidx.lifecycle.ComputableLiveData<List<CategoryUsingTimeStatsCache>>(database.getQueryExecutor()) {
      private InvalidationTracker.Observer observer;

      @Override
      protected List<CategoryUsingTimeStatsCache> compute() {
        // The table observer is created and registered only on the first compute; registering it
        // weakly ties its lifetime to this computer, and each invalidation of the table calls
        // invalidate, which schedules compute again on the query executor.
        if (this.observer == null) {
          this.observer = new InvalidationTracker.Observer("categoryusingtimestatscache") {
            @Override
            public void onInvalidated(Set<String> set) {
              invalidate();
            }
          };
          database.getInvalidationTracker().addWeakObserver(this.observer);
        }

        Cursor cursor = database.query(query);

        try {
          int idColumn = cursor.getColumnIndexOrThrow("id");
          int intervalColumn = cursor.getColumnIndexOrThrow("interval");
          int startTimeColumn = cursor.getColumnIndexOrThrow("startTime");
          int updateTimeColumn = cursor.getColumnIndexOrThrow("updateTime");
          int usingTimeColumn = cursor.getColumnIndexOrThrow("usingTime");
          int relationIdColumn = cursor.getColumnIndexOrThrow("relationId");
          int categoryIdColumn = cursor.getColumnIndexOrThrow("categoryId");
          // An empty result yields an empty list, not null.
          List<CategoryUsingTimeStatsCache> entities = new ArrayList<>(cursor.getCount());

          while (cursor.moveToNext()) {
            CategoryUsingTimeStatsCache entity;
            // The constructor takes categoryId before relationId, unlike the column order; the id
            // is not a constructor argument and is set afterwards.
            entity = new CategoryUsingTimeStatsCache(cursor.getInt(intervalColumn), cursor.getLong(startTimeColumn),
                cursor.getLong(updateTimeColumn), cursor.getLong(usingTimeColumn), cursor.getInt(categoryIdColumn),
                cursor.getLong(relationIdColumn));
            entity.setId(cursor.getLong(idColumn));
            entities.add(entity);
          }

          return entities;
        } finally {
          // The cursor is closed even when a column is missing and getColumnIndexOrThrow throws.
          cursor.close();
        }
      }

      @Override
      protected void finalize() {
        query.release();
      }
    }).getLiveData();
  }

  @Override
  public Single<List<CategoryUsingTimeStatsCache>> getEntitiesSingle(int interval, long relationId) {
    RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM categoryusingtimestatscache where interval = (?) AND relationId = (?) order by usingTime DESC", 2);
    query.bindLong(1, interval);
    query.bindLong(2, relationId);
    // Nothing runs until subscription; each subscription executes the same bound query again, and
    // no invalidation observer is registered, so later table changes are not pushed.
    return Single.fromCallable(new Callable<List<CategoryUsingTimeStatsCache>>() {
      @Override
      public List<CategoryUsingTimeStatsCache> call() throws Exception {
        Cursor cursor = database.query(query);

        try {
          int idColumn = cursor.getColumnIndexOrThrow("id");
          int intervalColumn = cursor.getColumnIndexOrThrow("interval");
          int startTimeColumn = cursor.getColumnIndexOrThrow("startTime");
          int updateTimeColumn = cursor.getColumnIndexOrThrow("updateTime");
          int usingTimeColumn = cursor.getColumnIndexOrThrow("usingTime");
          int relationIdColumn = cursor.getColumnIndexOrThrow("relationId");
          int categoryIdColumn = cursor.getColumnIndexOrThrow("categoryId");
          List<CategoryUsingTimeStatsCache> entities = new ArrayList<>(cursor.getCount());

          while (cursor.moveToNext()) {
            CategoryUsingTimeStatsCache entity;
            entity = new CategoryUsingTimeStatsCache(cursor.getInt(intervalColumn), cursor.getLong(startTimeColumn),
                    cursor.getLong(updateTimeColumn), cursor.getLong(usingTimeColumn), cursor.getInt(categoryIdColumn),
                    cursor.getLong(relationIdColumn));
            entity.setId(cursor.getLong(idColumn));
            entities.add(entity);
          }

          return entities;
        } finally {
          cursor.close();
        }
      }

      @Override
      protected void finalize() {
        query.release();
      }
    });
  }

  @Override
  public long insertRecord(CategoryUsingTimeStatsCache value) {
    // Returns the row id reported by the insertion adapter; the transaction commits only if the
    // insert completes without throwing.
    this.database.beginTransaction();

    long rowId;
    try {
      rowId = this.insertionAdapter.insertAndReturnId(value);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }

    return rowId;
  }
}
