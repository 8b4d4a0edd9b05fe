package com.meizu.flyme.policy.sdk;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import com.meizu.familyguard.db.entity.TimelineConfig;

import java.util.Set;

/**
 * Reads and writes TimelineConfig rows through a database wrapper. Inserts run through a single
 * reusable adapter inside a committed transaction. There are two read paths. getById queries once.
 * getLiveById returns an observable object that re-runs the same query and adds a table observer
 * the first time it runs, which calls c() when the table is invalidated.
 */
public final class TimelineConfigDaoImpl implements TimelineConfigDao {
  private final Database __db;

  /**
   * Built once in the constructor. Its INSERT OR REPLACE statement overwrites a row with the same
   * key rather than failing.
   */
  private final EntityInsertAdapter __insertionAdapterOfTimelineConfig;

  public TimelineConfigDaoImpl(Database __db) {
    this.__db = __db;
    this.__insertionAdapterOfTimelineConfig = new EntityInsertAdapter<TimelineConfig>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `TimelineConfig`(`id`,`timeQueue`,`isEnd`,`count`,`geoFenceCount`,`riskCount`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SqlStatement statement, TimelineConfig entity) {
        statement.bindLong(1, entity.id);
        if (entity.timeQueue == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.timeQueue);
        }
        final int _tmp;
        // The boolean is stored as an integer, true as 1 and false as 0. The readers turn any
        // non-zero value back into true.
        _tmp = entity.isEnd ? 1 : 0;
        statement.bindLong(3, _tmp);
        statement.bindLong(4, entity.count);
        statement.bindLong(5, entity.geoFenceCount);
        statement.bindLong(6, entity.riskCount);
      }
    };
  }

  @Override
  public TimelineConfig getById(long id) {
    final String _sql = "select * from timelineconfig where id = ?";
    final SqlQuery _statement = SqlQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfTimeQueue = _cursor.getColumnIndexOrThrow("timeQueue");
      final int _cursorIndexOfIsEnd = _cursor.getColumnIndexOrThrow("isEnd");
      final int _cursorIndexOfCount = _cursor.getColumnIndexOrThrow("count");
      final int _cursorIndexOfGeoFenceCount = _cursor.getColumnIndexOrThrow("geoFenceCount");
      final int _cursorIndexOfRiskCount = _cursor.getColumnIndexOrThrow("riskCount");
      final TimelineConfig _result;
      if (_cursor.moveToFirst()) {
        _result = new TimelineConfig();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.timeQueue = _cursor.getString(_cursorIndexOfTimeQueue);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsEnd);
        _result.isEnd = _tmp != 0;
        _result.count = _cursor.getInt(_cursorIndexOfCount);
        _result.geoFenceCount = _cursor.getInt(_cursorIndexOfGeoFenceCount);
        _result.riskCount = _cursor.getInt(_cursorIndexOfRiskCount);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<TimelineConfig> getLiveById(long id) {
    final String _sql = "select * from timelineconfig where id = ?";
    final SqlQuery _statement = SqlQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    return new androidx.lifecycle.d<TimelineConfig>(__db.getQueryExecutor()) {
      private TableTracker.Observer _observer;

      @Override
      protected TimelineConfig a() {
        // Register the table observer once, on the first computation
        if (_observer == null) {
          // The observer watches the timelineconfig table. Any invalidation it reports calls c()
          // on the enclosing object.
          _observer = new TableTracker.Observer("timelineconfig") {
            @Override
            public void onInvalidated(Set<String> tables) {
              c();
            }
          };
          __db.getTableTracker().addObserver(_observer);
        }
        // Each run of a() opens a new cursor and closes only that cursor, leaving the shared query
        // open for the next run.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfTimeQueue = _cursor.getColumnIndexOrThrow("timeQueue");
          final int _cursorIndexOfIsEnd = _cursor.getColumnIndexOrThrow("isEnd");
          final int _cursorIndexOfCount = _cursor.getColumnIndexOrThrow("count");
          final int _cursorIndexOfGeoFenceCount = _cursor.getColumnIndexOrThrow("geoFenceCount");
          final int _cursorIndexOfRiskCount = _cursor.getColumnIndexOrThrow("riskCount");
          final TimelineConfig _result;
          if (_cursor.moveToFirst()) {
            _result = new TimelineConfig();
            _result.id = _cursor.getLong(_cursorIndexOfId);
            _result.timeQueue = _cursor.getString(_cursorIndexOfTimeQueue);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsEnd);
            _result.isEnd = _tmp != 0;
            _result.count = _cursor.getInt(_cursorIndexOfCount);
            _result.geoFenceCount = _cursor.getInt(_cursorIndexOfGeoFenceCount);
            _result.riskCount = _cursor.getInt(_cursorIndexOfRiskCount);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.b();
  }

  @Override
  public long insert(final TimelineConfig timelineConfig) {
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfTimelineConfig.insertAndReturnId(timelineConfig);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }
}
