package com.meizu.flyme.policy.sdk;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import com.meizu.familyguard.db.entity.CategoryUsingTimeStatsCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Room-style access to CategoryUsingTimeStatsCache rows, keyed by interval and relationId.
 */
public final class CategoryUsingTimeStatsDaoImpl implements FamilyRecordDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter insertionAdapter;

  private final SharedSQLiteStatement deleteByRelationIdStatement;

  public CategoryUsingTimeStatsDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<CategoryUsingTimeStatsCache>(database) {
      @Override
      public String d() {
        // nullif turns an id of 0 into NULL so SQLite assigns a new id. An existing id is replaced
        // because of OR REPLACE.
        return "INSERT OR REPLACE INTO `CategoryUsingTimeStatsCache`(`id`,`interval`,`startTime`,`updateTime`,`usingTime`,`relationId`,`categoryId`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void g(SupportSQLiteStatement supportSQLiteStatement,
          CategoryUsingTimeStatsCache value) {
        // Binding indexes must follow the column order in the INSERT statement above.
        supportSQLiteStatement.I(1, value.getId());
        supportSQLiteStatement.I(2, value.getInterval());
        supportSQLiteStatement.I(3, value.getStartTime());
        supportSQLiteStatement.I(4, value.getUpdateTime());
        supportSQLiteStatement.I(5, value.getUsingTime());
        supportSQLiteStatement.I(6, value.getRelationId());
        supportSQLiteStatement.I(7, value.getCategoryId());
      }
    };
    this.deleteByRelationIdStatement = new SharedSQLiteStatement(database) {
      @Override
      public String d() {
        String str = "delete from categoryusingtimestatscache where relationId =?";
        return str;
      }
    };
  }

  /**
   * Despite its name, this deletes every row with the given relationId and returns how many were
   * deleted.
   */
  @Override
  public int getCountByDate(long relationId) {
    SupportSQLiteStatement statement = this.deleteByRelationIdStatement.a();
    this.database.b();

    int deletedRows;
    // The finally block always runs both closing calls, even when the delete throws.
    try {
      statement.I(1, relationId);
      deletedRows = statement.u();
      this.database.s();
    } finally {
      this.database.f();
      this.deleteByRelationIdStatement.f(statement);
    }

    return deletedRows;
  }

  @Override
  public LiveData<List<CategoryUsingTimeStatsCache>> getEntitiesLiveData(int interval, long relationId) {
    // Rows come back largest usingTime first. Both arguments are bound by position.
    RoomSQLiteQuery query = RoomSQLiteQuery.A("SELECT * FROM categoryusingtimestatscache where interval = (?) AND relationId = (?) order by usingTime DESC", 2);
    query.I(1, interval);
    query.I(2, relationId);
    return (new androidx.lifecycle.ComputableLiveData<List<CategoryUsingTimeStatsCache>>(database.j()) {
      private InvalidationTracker.Observer observer;

      @Override
      protected List<CategoryUsingTimeStatsCache> a() {
        // The table observer is created and registered once, on the first computation.
        if (this.observer == null) {
          // Any change to the table triggers a recomputation of the list.
          this.observer = new InvalidationTracker.Observer("categoryusingtimestatscache") {
            @Override
            public void a(Set<String> set) {
              c();
            }
          };
          database.h().b(this.observer);
        }

        Cursor cursor = database.p(query);

        try {
          // Each lookup throws IllegalArgumentException if the column is missing from the result.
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
            // The constructor takes categoryId before relationId, which is the reverse of the
            // column order.
            entity = new CategoryUsingTimeStatsCache(cursor.getInt(intervalColumn), cursor.getLong(startTimeColumn),
                cursor.getLong(updateTimeColumn), cursor.getLong(usingTimeColumn), cursor.getInt(categoryIdColumn),
                cursor.getLong(relationIdColumn));
            entity.setId(cursor.getLong(idColumn));
            entities.add(entity);
          }

          return entities;
        } finally {
          // The cursor is closed even when reading a row throws.
          cursor.close();
        }
      }

      @Override
      protected void finalize() {
        query.Z();
      }
    }).b();
  }

  @Override
  public ReactiveResult<List<CategoryUsingTimeStatsCache>> getEntitiesSingle(int interval, long relationId) {
    RoomSQLiteQuery query = RoomSQLiteQuery.A("SELECT * FROM categoryusingtimestatscache where interval = (?) AND relationId = (?) order by usingTime DESC", 2);
    query.I(1, interval);
    query.I(2, relationId);
    // The query runs each time the callable is invoked, not when this method is called.
    return ReactiveResult.fromCallable(new Callable<List<CategoryUsingTimeStatsCache>>() {
      @Override
      public List<CategoryUsingTimeStatsCache> call() throws Exception {
        Cursor cursor = database.p(query);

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
        query.Z();
      }
    });
  }

  @Override
  public long insertRecord(CategoryUsingTimeStatsCache value) {
    this.database.b();

    long rowId;
    try {
      rowId = this.insertionAdapter.j(value);
      this.database.s();
    } finally {
      this.database.f();
    }

    return rowId;
  }
}
