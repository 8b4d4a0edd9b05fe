/*
 * Maps rows of the locationgeofence table to and from LocationGeoFence objects on top of Room, and
 * joins locationgeofencestate to add a role for LocationGeoFenceWithRole. Writes go through an
 * insertion adapter, an update adapter or one of three shared single-row statements, each run
 * inside its own database transaction so that a statement that throws is rolled back. Reads either
 * run at once and return a list, or hand back LiveData, RxJava Maybe or Observable wrappers whose
 * query runs later and may run again. The deleted column is a soft-delete flag: markDeletedById
 * sets it, findDeleted lists such rows, the two LiveData queries skip them, and deleteById removes
 * a row outright. Every read repeats the same fifteen-column cursor-to-object mapping, so a new
 * column is read nowhere until it is added to each mapping and to both adapters' SQL and bind
 * code.
 */
package com.meizu.flyme.policy.sdk;

import androidx.room.util.StringUtil;
import androidx.room.InvalidationTracker;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import android.database.Cursor;

import com.meizu.familyguard.db.DaoSupport;

import io.reactivex.Maybe;
import io.reactivex.Observable;

import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;

import com.meizu.familyguard.db.entity.LocationGeoFence;
import com.meizu.familyguard.db.entity.LocationGeoFenceWithRole;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Implements LocationGeoFenceDao over one RoomDatabase; the adapters and statements built in the
 * constructor live as long as the instance and are reused by every call.
 */
@SuppressWarnings("unchecked")
public final class LocationGeoFenceDaoImpl implements LocationGeoFenceDao {
  /**
   * Database that every query and transaction runs against; its query executor runs the LiveData
   * computations and its invalidation tracker signals them when the table changes.
   */
  private final RoomDatabase db;

  /**
   * Builds and binds the INSERT OR REPLACE used by insert; on a clash with a unique column SQLite
   * deletes the existing row before inserting, so a replaced row is written fresh rather than
   * merged.
   */
  private final EntityInsertionAdapter insertionAdapter;

  /**
   * Rewrites all fifteen columns of the row whose id matches the object's own id; used only by
   * update.
   */
  private final EntityDeletionOrUpdateAdapter updateAdapter;

  /**
   * Hard delete of one row by id, used by deleteById.
   */
  private final SharedSQLiteStatement deleteStatement;

  /**
   * Soft delete that sets the flag and leaves the row in place, used by markDeletedById.
   */
  private final SharedSQLiteStatement markDeletedStatement;

  /**
   * Replaces only the file column of one row, used by updateFileById.
   */
  private final SharedSQLiteStatement updateFileStatement;

  /**
   * Only wires the adapters and statements to the database; nothing is executed here.
   */
  public LocationGeoFenceDaoImpl(RoomDatabase __db) {
    this.db = __db;
    this.insertionAdapter = new EntityInsertionAdapter<LocationGeoFence>(__db) {
      @Override
      public String createQuery() {
        // The fifteen column names fix the placeholder order that bind must follow, from position
        // 1 for id to position 15 for file.
        return "INSERT OR REPLACE INTO `LocationGeoFence`(`id`,`serverId`,`relationId`,`name`,`latitude`,`longitude`,`radius`,`address`,`enable`,`serialNumber`,`version`,`updateTime`,`createTime`,`deleted`,`file`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocationGeoFence value) {
        // A null id binds SQL NULL instead of a number; name, address and file, the other nullable
        // fields, are handled the same way.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        // serverId and relationId are primitives, so they are always bound as numbers and can
        // never be NULL here.
        stmt.bindLong(2, value.serverId);
        stmt.bindLong(3, value.relationId);
        if (value.name == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.name);
        }
        // Coordinates bind as REAL values; radius, serial number, version and both times bind as
        // integers.
        stmt.bindDouble(5, value.latitude);
        stmt.bindDouble(6, value.longitude);
        stmt.bindLong(7, value.radius);
        if (value.address == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.address);
        }
        final int _tmp;
        // Booleans are stored as 1 or 0; every reader below turns any nonzero value back into
        // true.
        _tmp = value.enable ? 1 : 0;
        stmt.bindLong(9, _tmp);
        stmt.bindLong(10, value.serialNumber);
        stmt.bindLong(11, value.version);
        stmt.bindLong(12, value.updateTime);
        stmt.bindLong(13, value.createTime);
        final int _tmp_1;
        _tmp_1 = value.deleted ? 1 : 0;
        stmt.bindLong(14, _tmp_1);
        if (value.file == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.file);
        }
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<LocationGeoFence>(__db) {
      @Override
      public String createQuery() {
        // Positions 1 to 15 mirror the insert's column order and position 16 is the key in the
        // WHERE clause, so id is also rewritten to its own value at position 1. OR ABORT makes a
        // constraint clash throw instead of skipping the row.
        return "UPDATE OR ABORT `LocationGeoFence` SET `id` = ?,`serverId` = ?,`relationId` = ?,`name` = ?,`latitude` = ?,`longitude` = ?,`radius` = ?,`address` = ?,`enable` = ?,`serialNumber` = ?,`version` = ?,`updateTime` = ?,`createTime` = ?,`deleted` = ?,`file` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocationGeoFence value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        stmt.bindLong(2, value.serverId);
        stmt.bindLong(3, value.relationId);
        if (value.name == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.name);
        }
        stmt.bindDouble(5, value.latitude);
        stmt.bindDouble(6, value.longitude);
        stmt.bindLong(7, value.radius);
        if (value.address == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.address);
        }
        final int _tmp;
        _tmp = value.enable ? 1 : 0;
        stmt.bindLong(9, _tmp);
        stmt.bindLong(10, value.serialNumber);
        stmt.bindLong(11, value.version);
        stmt.bindLong(12, value.updateTime);
        stmt.bindLong(13, value.createTime);
        final int _tmp_1;
        _tmp_1 = value.deleted ? 1 : 0;
        stmt.bindLong(14, _tmp_1);
        if (value.file == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.file);
        }
        // WHERE `id` = ?
        if (value.id == null) {
          // When id is null the clause becomes id = NULL, which SQL never treats as true, so no
          // row changes and this object adds 0 to the update count.
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, value.id);
        }
      }
    };
    this.deleteStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes the row itself, unlike the soft delete below.
        final String _query = "delete from locationgeofence where id = ?";
        return _query;
      }
    };
    this.markDeletedStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only the flag changes, so the row stays visible to queries that do not test deleted,
        // such as findByServerId, findById and observeFences.
        final String _query = "update locationgeofence set deleted = 1 where id = ?";
        return _query;
      }
    };
    this.updateFileStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholder 1 is the new file value and placeholder 2 the id; updateFileById binds them
        // in that order.
        final String _query = "update locationgeofence set file = ? where id = ?";
        return _query;
      }
    };
  }

  /**
   * Live list of one relation's fences that are not soft-deleted, enabled or not; the list is
   * recomputed on the query executor whenever the locationgeofence table is invalidated.
   */
  @Override
  public LiveData<List<LocationGeoFence>> findLiveByRelation(long relationId) {
    final String _sql = "select * from locationgeofence where relationId = ? AND deleted = 0";
    // The query is bound once here and reused by every recomputation, so it can only be released
    // in finalize, not after a single run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, relationId);
    // Built on the database's query executor, so compute runs off the calling thread; getLiveData
    // at the end returns the holder observers subscribe to.
    return new ComputableLiveData<List<LocationGeoFence>>(db.getQueryExecutor()) {
      // Created on the first compute and kept in this field, which keeps the weakly registered
      // observer reachable for as long as this computable lives.
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<LocationGeoFence> compute() {
        // Register once so that changes to the table recompute the value
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("locationgeofence") {
            @Override
            public void onInvalidated(Set<String> tables) {
              // Marks the value stale so compute runs again and the fresh list is posted to
              // observers.
              invalidate();
            }
          };
          // Registered weakly, so the tracker alone does not keep this LiveData alive.
          db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // Runs synchronously on the executor thread; the cursor is closed in finally even when
        // mapping throws.
        final Cursor _cursor = db.query(_statement);
        try {
          // Column positions are looked up by name once per run; a missing column throws
          // IllegalArgumentException before any row is read.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfServerId = _cursor.getColumnIndexOrThrow("serverId");
          final int _cursorIndexOfRelationId = _cursor.getColumnIndexOrThrow("relationId");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
          final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
          final int _cursorIndexOfRadius = _cursor.getColumnIndexOrThrow("radius");
          final int _cursorIndexOfAddress = _cursor.getColumnIndexOrThrow("address");
          final int _cursorIndexOfEnable = _cursor.getColumnIndexOrThrow("enable");
          final int _cursorIndexOfSerialNumber = _cursor.getColumnIndexOrThrow("serialNumber");
          final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
          final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
          final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
          final int _cursorIndexOfDeleted = _cursor.getColumnIndexOrThrow("deleted");
          final int _cursorIndexOfFile = _cursor.getColumnIndexOrThrow("file");
          // Presized to the row count; no matching rows yield an empty list, never null.
          final List<LocationGeoFence> _result = new ArrayList<LocationGeoFence>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final LocationGeoFence _item;
            _item = new LocationGeoFence();
            // id is the only field read with a null check because it is the only boxed number; the
            // other columns go straight into primitives or strings.
            if (_cursor.isNull(_cursorIndexOfId)) {
              _item.id = null;
            } else {
              _item.id = _cursor.getLong(_cursorIndexOfId);
            }
            _item.serverId = _cursor.getLong(_cursorIndexOfServerId);
            _item.relationId = _cursor.getLong(_cursorIndexOfRelationId);
            _item.name = _cursor.getString(_cursorIndexOfName);
            _item.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
            _item.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
            _item.radius = _cursor.getInt(_cursorIndexOfRadius);
            _item.address = _cursor.getString(_cursorIndexOfAddress);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfEnable);
            // Any nonzero stored value maps to true, so 1 and 2 both give enable = true and only 0
            // gives false.
            _item.enable = _tmp != 0;
            _item.serialNumber = _cursor.getInt(_cursorIndexOfSerialNumber);
            _item.version = _cursor.getInt(_cursorIndexOfVersion);
            _item.updateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
            _item.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfDeleted);
            _item.deleted = _tmp_1 != 0;
            _item.file = _cursor.getString(_cursorIndexOfFile);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Hands the pooled query back only when this computable is garbage-collected, since any
        // later invalidation may need it again.
        _statement.release();
      }
    }.getLiveData();
  }

  /**
   * Removes the row with the given id and returns how many rows were deleted, 0 when no row has
   * that id.
   */
  @Override
  public int deleteById(long id) {
    // The shared statement is taken before binding and handed back in finally after the
    // transaction ends, so it returns to its holder even when execution throws.
    final SupportSQLiteStatement _stmt = deleteStatement.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      // Reached only when execution did not throw; without this call endTransaction rolls the
      // delete back.
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
      deleteStatement.release(_stmt);
    }
  }

  /**
   * Inserts or replaces one fence inside its own transaction and returns the row id SQLite reports
   * for the written row.
   */
  @Override
  public long insert(LocationGeoFence locationGeoFence) {
    db.beginTransaction();
    try {
      // Under OR REPLACE a clash on a unique column first deletes the old row, so the returned id
      // belongs to the newly written one.
      long _result = insertionAdapter.insertAndReturnId(locationGeoFence);
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Blocking lookup of every fence whose relationId is in the given set, including disabled and
   * soft-deleted rows; the IN list is sized to the set at call time.
   */
  @Override
  public List<LocationGeoFence> findByRelationIds(Set<Long> relationIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("select * from locationgeofence where relationId in (");
    final int _inputSize = relationIds.size();
    // Appends one comma-separated placeholder per element: for {7, 9} the SQL becomes "... in
    // (?,?)" and the query is acquired for 2 arguments.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binds in the set's iteration order starting at position 1, so if {7, 9} iterates as 7 then
    // 9, 7 goes to position 1 and 9 to position 2; the order does not change which rows IN
    // matches.
    for (Long _item : relationIds) {
      if (_item == null) {
        // A null element binds NULL, which SQL never finds equal to a relationId, so it adds no
        // rows.
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Runs on the calling thread and blocks until the whole cursor is mapped.
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfServerId = _cursor.getColumnIndexOrThrow("serverId");
      final int _cursorIndexOfRelationId = _cursor.getColumnIndexOrThrow("relationId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
      final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
      final int _cursorIndexOfRadius = _cursor.getColumnIndexOrThrow("radius");
      final int _cursorIndexOfAddress = _cursor.getColumnIndexOrThrow("address");
      final int _cursorIndexOfEnable = _cursor.getColumnIndexOrThrow("enable");
      final int _cursorIndexOfSerialNumber = _cursor.getColumnIndexOrThrow("serialNumber");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfDeleted = _cursor.getColumnIndexOrThrow("deleted");
      final int _cursorIndexOfFile = _cursor.getColumnIndexOrThrow("file");
      final List<LocationGeoFence> _result = new ArrayList<LocationGeoFence>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LocationGeoFence _item_1;
        _item_1 = new LocationGeoFence();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item_1.id = null;
        } else {
          _item_1.id = _cursor.getLong(_cursorIndexOfId);
        }
        _item_1.serverId = _cursor.getLong(_cursorIndexOfServerId);
        _item_1.relationId = _cursor.getLong(_cursorIndexOfRelationId);
        _item_1.name = _cursor.getString(_cursorIndexOfName);
        _item_1.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _item_1.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _item_1.radius = _cursor.getInt(_cursorIndexOfRadius);
        _item_1.address = _cursor.getString(_cursorIndexOfAddress);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfEnable);
        _item_1.enable = _tmp != 0;
        _item_1.serialNumber = _cursor.getInt(_cursorIndexOfSerialNumber);
        _item_1.version = _cursor.getInt(_cursorIndexOfVersion);
        _item_1.updateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _item_1.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfDeleted);
        _item_1.deleted = _tmp_1 != 0;
        _item_1.file = _cursor.getString(_cursorIndexOfFile);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      // Synchronous, so the query goes back to the pool right after this one use.
      _statement.release();
    }
  }

  /**
   * Single enabled fence for one relation and server id, joined with its state row; the Maybe
   * emits nothing when no such fence is stored or it is disabled.
   */
  @Override
  public Maybe<LocationGeoFenceWithRole> getFence(long relationId,
      long serverId) {
    // The left join keeps fences that have no state row, and B.id is matched against the fence's
    // serverId, not its local id. deleted is not tested, so a soft-deleted fence that is still
    // enabled is returned.
    final String _sql = "select A.*,B.state,B.updateTime from locationgeofence as A left join locationgeofencestate as B on A.serverId = B.id where A.relationId = ? AND A.enable = 1 AND A.serverId = ?";
    // Bound once for the lifetime of the Maybe; each subscription reruns the same bound query,
    // which is released only in finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, relationId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, serverId);
    // fromCallable runs call once per subscriber, on the thread the subscription happens on, and
    // turns the null returned for no row into an empty completion.
    return Maybe.fromCallable(new Callable<LocationGeoFenceWithRole>() {
      @Override
      public LocationGeoFenceWithRole call() throws Exception {
        final Cursor _cursor = db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfServerId = _cursor.getColumnIndexOrThrow("serverId");
          final int _cursorIndexOfRelationId = _cursor.getColumnIndexOrThrow("relationId");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
          final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
          final int _cursorIndexOfRadius = _cursor.getColumnIndexOrThrow("radius");
          final int _cursorIndexOfAddress = _cursor.getColumnIndexOrThrow("address");
          final int _cursorIndexOfEnable = _cursor.getColumnIndexOrThrow("enable");
          final int _cursorIndexOfSerialNumber = _cursor.getColumnIndexOrThrow("serialNumber");
          final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
          final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
          final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
          final int _cursorIndexOfDeleted = _cursor.getColumnIndexOrThrow("deleted");
          final int _cursorIndexOfFile = _cursor.getColumnIndexOrThrow("file");
          final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
          final int _cursorIndexOfUpdateTime_1 = _cursor.getColumnIndexOrThrow("updateTime");
          final LocationGeoFenceWithRole _result;
          // Only the first row is read; if several rows match, the rest are ignored.
          if(_cursor.moveToFirst()) {
            _result = new LocationGeoFenceWithRole();
            if (_cursor.isNull(_cursorIndexOfId)) {
              _result.id = null;
            } else {
              _result.id = _cursor.getLong(_cursorIndexOfId);
            }
            _result.serverId = _cursor.getLong(_cursorIndexOfServerId);
            _result.relationId = _cursor.getLong(_cursorIndexOfRelationId);
            _result.name = _cursor.getString(_cursorIndexOfName);
            _result.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
            _result.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
            _result.radius = _cursor.getInt(_cursorIndexOfRadius);
            _result.address = _cursor.getString(_cursorIndexOfAddress);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfEnable);
            _result.enable = _tmp != 0;
            _result.serialNumber = _cursor.getInt(_cursorIndexOfSerialNumber);
            _result.version = _cursor.getInt(_cursorIndexOfVersion);
            _result.updateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
            _result.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfDeleted);
            _result.deleted = _tmp_1 != 0;
            _result.file = _cursor.getString(_cursorIndexOfFile);
            // A NULL state means the left join found no state row for this fence, so
            // `role` stays null rather than 0.
            if (_cursor.isNull(_cursorIndexOfState)) {
              _result.role = null;
            } else {
              _result.role = _cursor.getInt(_cursorIndexOfState);
            }
            _result.updateTime = _cursor.getLong(_cursorIndexOfUpdateTime_1);
          } else {
            // No matching row: the Maybe completes empty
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
    });
  }

  /**
   * Enabled fences of one relation with their state, most recently updated state first, wrapped in
   * an Observable built by DaoSupport.observe; soft-deleted fences are not filtered out.
   */
  @Override
  public Observable<List<LocationGeoFenceWithRole>> observeFencesWithRole(long relationId) {
    // SQLite sorts NULL below every other value, so under descending order the fences with no
    // joined state row come last.
    final String _sql = "select A.*,B.state,B.updateTime from locationgeofence as A left join locationgeofencestate as B on A.serverId = B.id where A.relationId = ? AND A.enable = 1 order by B.updateTime desc";
    // As in getFence, the bound query serves every run of the callable and is released only in
    // finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, relationId);
    // Both tables this query reads are named here together with the callable that runs it.
    return DaoSupport.observe(db, new String[]{"locationgeofence","locationgeofencestate"}, new Callable<List<LocationGeoFenceWithRole>>() {
      @Override
      public List<LocationGeoFenceWithRole> call() throws Exception {
        final Cursor _cursor = db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfServerId = _cursor.getColumnIndexOrThrow("serverId");
          final int _cursorIndexOfRelationId = _cursor.getColumnIndexOrThrow("relationId");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
          final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
          final int _cursorIndexOfRadius = _cursor.getColumnIndexOrThrow("radius");
          final int _cursorIndexOfAddress = _cursor.getColumnIndexOrThrow("address");
          final int _cursorIndexOfEnable = _cursor.getColumnIndexOrThrow("enable");
          final int _cursorIndexOfSerialNumber = _cursor.getColumnIndexOrThrow("serialNumber");
          final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
          final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
          final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
          final int _cursorIndexOfDeleted = _cursor.getColumnIndexOrThrow("deleted");
          final int _cursorIndexOfFile = _cursor.getColumnIndexOrThrow("file");
          final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
          final int _cursorIndexOfUpdateTime_1 = _cursor.getColumnIndexOrThrow("updateTime");
          // Presized to the row count; an empty result gives an empty list rather than null.
          final List<LocationGeoFenceWithRole> _result = new ArrayList<LocationGeoFenceWithRole>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final LocationGeoFenceWithRole _item;
            _item = new LocationGeoFenceWithRole();
            if (_cursor.isNull(_cursorIndexOfId)) {
              _item.id = null;
            } else {
              _item.id = _cursor.getLong(_cursorIndexOfId);
            }
            _item.serverId = _cursor.getLong(_cursorIndexOfServerId);
            _item.relationId = _cursor.getLong(_cursorIndexOfRelationId);
            _item.name = _cursor.getString(_cursorIndexOfName);
            _item.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
            _item.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
            _item.radius = _cursor.getInt(_cursorIndexOfRadius);
            _item.address = _cursor.getString(_cursorIndexOfAddress);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfEnable);
            _item.enable = _tmp != 0;
            _item.serialNumber = _cursor.getInt(_cursorIndexOfSerialNumber);
            _item.version = _cursor.getInt(_cursorIndexOfVersion);
            _item.updateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
            _item.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfDeleted);
            _item.deleted = _tmp_1 != 0;
            _item.file = _cursor.getString(_cursorIndexOfFile);
            // NULL here means no state row was joined, and this is kept as a null
            // `role`.
            if (_cursor.isNull(_cursorIndexOfState)) {
              _item.role = null;
            } else {
              _item.role = _cursor.getInt(_cursorIndexOfState);
            }
            _item.updateTime = _cursor.getLong(_cursorIndexOfUpdateTime_1);
            _result.add(_item);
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
    });
  }

  /**
   * Updates each given fence by its id inside one transaction and returns the total number of rows
   * changed; no arguments give 0.
   */
  @Override
  public int update(LocationGeoFence... objects) {
    int _total = 0;
    db.beginTransaction();
    try {
      // handleMultiple runs the update once per object and sums the affected rows, e.g. three
      // fences of which one has no stored row give 2. If any update throws,
      // setTransactionSuccessful is skipped and endTransaction rolls back the earlier ones too.
      _total +=updateAdapter.handleMultiple(objects);
      db.setTransactionSuccessful();
      return _total;
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Looks up one fence by its local id, whatever its enable or deleted value, as a Maybe that
   * emits it or completes empty.
   */
  @Override
  public Maybe<LocationGeoFence> findById(long id) {
    final String _sql = "select * from locationgeofence where id =?";
    // The bound query lives as long as the returned Maybe and is released in finalize, because
    // every subscription runs it again.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    return Maybe.fromCallable(new Callable<LocationGeoFence>() {
      @Override
      public LocationGeoFence call() throws Exception {
        final Cursor _cursor = db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfServerId = _cursor.getColumnIndexOrThrow("serverId");
          final int _cursorIndexOfRelationId = _cursor.getColumnIndexOrThrow("relationId");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
          final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
          final int _cursorIndexOfRadius = _cursor.getColumnIndexOrThrow("radius");
          final int _cursorIndexOfAddress = _cursor.getColumnIndexOrThrow("address");
          final int _cursorIndexOfEnable = _cursor.getColumnIndexOrThrow("enable");
          final int _cursorIndexOfSerialNumber = _cursor.getColumnIndexOrThrow("serialNumber");
          final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
          final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
          final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
          final int _cursorIndexOfDeleted = _cursor.getColumnIndexOrThrow("deleted");
          final int _cursorIndexOfFile = _cursor.getColumnIndexOrThrow("file");
          final LocationGeoFence _result;
          // moveToFirst fails on an empty cursor, which sends the code to the else branch below.
          if(_cursor.moveToFirst()) {
            _result = new LocationGeoFence();
            if (_cursor.isNull(_cursorIndexOfId)) {
              _result.id = null;
            } else {
              _result.id = _cursor.getLong(_cursorIndexOfId);
            }
            _result.serverId = _cursor.getLong(_cursorIndexOfServerId);
            _result.relationId = _cursor.getLong(_cursorIndexOfRelationId);
            _result.name = _cursor.getString(_cursorIndexOfName);
            _result.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
            _result.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
            _result.radius = _cursor.getInt(_cursorIndexOfRadius);
            _result.address = _cursor.getString(_cursorIndexOfAddress);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfEnable);
            _result.enable = _tmp != 0;
            _result.serialNumber = _cursor.getInt(_cursorIndexOfSerialNumber);
            _result.version = _cursor.getInt(_cursorIndexOfVersion);
            _result.updateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
            _result.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfDeleted);
            _result.deleted = _tmp_1 != 0;
            _result.file = _cursor.getString(_cursorIndexOfFile);
          } else {
            // No matching row: the Maybe completes empty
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
    });
  }

  /**
   * Enabled fences of one relation as an Observable over the locationgeofence table; rows flagged
   * deleted are still included while enabled.
   */
  @Override
  public Observable<List<LocationGeoFence>> observeFences(long relationId) {
    final String _sql = "select * from locationgeofence where relationId = ? AND enable = 1";
    // Bound once and reused by every run of the callable; released only in finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, relationId);
    // Only locationgeofence is named, since this query reads no other table.
    return DaoSupport.observe(db, new String[]{"locationgeofence"}, new Callable<List<LocationGeoFence>>() {
      @Override
      public List<LocationGeoFence> call() throws Exception {
        final Cursor _cursor = db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfServerId = _cursor.getColumnIndexOrThrow("serverId");
          final int _cursorIndexOfRelationId = _cursor.getColumnIndexOrThrow("relationId");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
          final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
          final int _cursorIndexOfRadius = _cursor.getColumnIndexOrThrow("radius");
          final int _cursorIndexOfAddress = _cursor.getColumnIndexOrThrow("address");
          final int _cursorIndexOfEnable = _cursor.getColumnIndexOrThrow("enable");
          final int _cursorIndexOfSerialNumber = _cursor.getColumnIndexOrThrow("serialNumber");
          final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
          final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
          final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
          final int _cursorIndexOfDeleted = _cursor.getColumnIndexOrThrow("deleted");
          final int _cursorIndexOfFile = _cursor.getColumnIndexOrThrow("file");
          final List<LocationGeoFence> _result = new ArrayList<LocationGeoFence>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final LocationGeoFence _item;
            _item = new LocationGeoFence();
            if (_cursor.isNull(_cursorIndexOfId)) {
              _item.id = null;
            } else {
              _item.id = _cursor.getLong(_cursorIndexOfId);
            }
            _item.serverId = _cursor.getLong(_cursorIndexOfServerId);
            _item.relationId = _cursor.getLong(_cursorIndexOfRelationId);
            _item.name = _cursor.getString(_cursorIndexOfName);
            _item.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
            _item.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
            _item.radius = _cursor.getInt(_cursorIndexOfRadius);
            _item.address = _cursor.getString(_cursorIndexOfAddress);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfEnable);
            _item.enable = _tmp != 0;
            _item.serialNumber = _cursor.getInt(_cursorIndexOfSerialNumber);
            _item.version = _cursor.getInt(_cursorIndexOfVersion);
            _item.updateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
            _item.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfDeleted);
            _item.deleted = _tmp_1 != 0;
            _item.file = _cursor.getString(_cursorIndexOfFile);
            _result.add(_item);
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
    });
  }

  /**
   * Same live mechanism as findLiveByRelation, narrowed to rows that are both enabled and not
   * soft-deleted.
   */
  @Override
  public LiveData<List<LocationGeoFence>> liveEnabledByRelation(long relationId) {
    final String _sql = "select * from locationgeofence where relationId = ? AND deleted = 0 AND enable = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, relationId);
    return new ComputableLiveData<List<LocationGeoFence>>(db.getQueryExecutor()) {
      // Stays null until the first compute, so the observer is registered exactly once per
      // LiveData.
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<LocationGeoFence> compute() {
        // Register once so that changes to the table recompute the value
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("locationgeofence") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          // Weak registration, as in findLiveByRelation; the field above keeps the observer
          // reachable.
          db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfServerId = _cursor.getColumnIndexOrThrow("serverId");
          final int _cursorIndexOfRelationId = _cursor.getColumnIndexOrThrow("relationId");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
          final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
          final int _cursorIndexOfRadius = _cursor.getColumnIndexOrThrow("radius");
          final int _cursorIndexOfAddress = _cursor.getColumnIndexOrThrow("address");
          final int _cursorIndexOfEnable = _cursor.getColumnIndexOrThrow("enable");
          final int _cursorIndexOfSerialNumber = _cursor.getColumnIndexOrThrow("serialNumber");
          final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
          final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
          final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
          final int _cursorIndexOfDeleted = _cursor.getColumnIndexOrThrow("deleted");
          final int _cursorIndexOfFile = _cursor.getColumnIndexOrThrow("file");
          final List<LocationGeoFence> _result = new ArrayList<LocationGeoFence>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final LocationGeoFence _item;
            _item = new LocationGeoFence();
            if (_cursor.isNull(_cursorIndexOfId)) {
              _item.id = null;
            } else {
              _item.id = _cursor.getLong(_cursorIndexOfId);
            }
            _item.serverId = _cursor.getLong(_cursorIndexOfServerId);
            _item.relationId = _cursor.getLong(_cursorIndexOfRelationId);
            _item.name = _cursor.getString(_cursorIndexOfName);
            _item.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
            _item.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
            _item.radius = _cursor.getInt(_cursorIndexOfRadius);
            _item.address = _cursor.getString(_cursorIndexOfAddress);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfEnable);
            _item.enable = _tmp != 0;
            _item.serialNumber = _cursor.getInt(_cursorIndexOfSerialNumber);
            _item.version = _cursor.getInt(_cursorIndexOfVersion);
            _item.updateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
            _item.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfDeleted);
            _item.deleted = _tmp_1 != 0;
            _item.file = _cursor.getString(_cursorIndexOfFile);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Released only when this computable is collected, because each invalidation reruns the
        // same bound query.
        _statement.release();
      }
    }.getLiveData();
  }

  /**
   * Sets the file column of the row with the given id and returns the number of rows changed, 0
   * when no row has that id.
   */
  @Override
  public int updateFileById(long id, String file) {
    final SupportSQLiteStatement _stmt = updateFileStatement.acquire();
    int _argIndex = 1;
    // A null file binds NULL, which clears the stored value.
    if (file == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, file);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    // Executed in its own transaction; if the update throws, endTransaction rolls it back and the
    // statement is still released.
    db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
      updateFileStatement.release(_stmt);
    }
  }

  /**
   * Soft-deletes one fence: it drops out of both LiveData queries and appears in findDeleted, but
   * stays in the table unless deleteById removes it.
   */
  @Override
  public int markDeletedById(long id) {
    final SupportSQLiteStatement _stmt = markDeletedStatement.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    db.beginTransaction();
    try {
      // The count includes a row that was already flagged, since the UPDATE still matches it.
      final int _result = _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
      markDeletedStatement.release(_stmt);
    }
  }

  /**
   * Blocking list of every soft-deleted fence across all relations, in no stated order and
   * whatever its enable value.
   */
  @Override
  public List<LocationGeoFence> findDeleted() {
    final String _sql = "select * from locationgeofence where deleted = 1";
    // The SQL has no placeholders, so the query is acquired for zero arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Runs on the calling thread; the cursor and the query are both freed in finally.
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfServerId = _cursor.getColumnIndexOrThrow("serverId");
      final int _cursorIndexOfRelationId = _cursor.getColumnIndexOrThrow("relationId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
      final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
      final int _cursorIndexOfRadius = _cursor.getColumnIndexOrThrow("radius");
      final int _cursorIndexOfAddress = _cursor.getColumnIndexOrThrow("address");
      final int _cursorIndexOfEnable = _cursor.getColumnIndexOrThrow("enable");
      final int _cursorIndexOfSerialNumber = _cursor.getColumnIndexOrThrow("serialNumber");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfDeleted = _cursor.getColumnIndexOrThrow("deleted");
      final int _cursorIndexOfFile = _cursor.getColumnIndexOrThrow("file");
      final List<LocationGeoFence> _result = new ArrayList<LocationGeoFence>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LocationGeoFence _item;
        _item = new LocationGeoFence();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getLong(_cursorIndexOfId);
        }
        _item.serverId = _cursor.getLong(_cursorIndexOfServerId);
        _item.relationId = _cursor.getLong(_cursorIndexOfRelationId);
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _item.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _item.radius = _cursor.getInt(_cursorIndexOfRadius);
        _item.address = _cursor.getString(_cursorIndexOfAddress);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfEnable);
        _item.enable = _tmp != 0;
        _item.serialNumber = _cursor.getInt(_cursorIndexOfSerialNumber);
        _item.version = _cursor.getInt(_cursorIndexOfVersion);
        _item.updateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _item.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfDeleted);
        _item.deleted = _tmp_1 != 0;
        _item.file = _cursor.getString(_cursorIndexOfFile);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Synchronous, so the query is released right after this single use.
      _statement.release();
    }
  }

  /**
   * Blocking list of all local rows that carry the given serverId, whatever their relation, enable
   * or deleted value; it may hold several rows or none.
   */
  @Override
  public List<LocationGeoFence> findByServerId(long serverId) {
    final String _sql = "select * from locationgeofence where serverId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, serverId);
    // Runs on the calling thread and maps every matching row before returning.
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfServerId = _cursor.getColumnIndexOrThrow("serverId");
      final int _cursorIndexOfRelationId = _cursor.getColumnIndexOrThrow("relationId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
      final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
      final int _cursorIndexOfRadius = _cursor.getColumnIndexOrThrow("radius");
      final int _cursorIndexOfAddress = _cursor.getColumnIndexOrThrow("address");
      final int _cursorIndexOfEnable = _cursor.getColumnIndexOrThrow("enable");
      final int _cursorIndexOfSerialNumber = _cursor.getColumnIndexOrThrow("serialNumber");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfDeleted = _cursor.getColumnIndexOrThrow("deleted");
      final int _cursorIndexOfFile = _cursor.getColumnIndexOrThrow("file");
      final List<LocationGeoFence> _result = new ArrayList<LocationGeoFence>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LocationGeoFence _item;
        _item = new LocationGeoFence();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getLong(_cursorIndexOfId);
        }
        _item.serverId = _cursor.getLong(_cursorIndexOfServerId);
        _item.relationId = _cursor.getLong(_cursorIndexOfRelationId);
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _item.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _item.radius = _cursor.getInt(_cursorIndexOfRadius);
        _item.address = _cursor.getString(_cursorIndexOfAddress);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfEnable);
        _item.enable = _tmp != 0;
        _item.serialNumber = _cursor.getInt(_cursorIndexOfSerialNumber);
        _item.version = _cursor.getInt(_cursorIndexOfVersion);
        _item.updateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _item.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfDeleted);
        _item.deleted = _tmp_1 != 0;
        _item.file = _cursor.getString(_cursorIndexOfFile);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Released in finally so that a mapping exception still returns the query to the pool.
      _statement.release();
    }
  }
}
