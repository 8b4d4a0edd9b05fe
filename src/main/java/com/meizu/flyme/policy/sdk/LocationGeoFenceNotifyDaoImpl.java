/*
 * Maintains the `LocationGeoFenceNotify` table through Room. `observeAll` joins each non-deleted
 * relation and its user with its notify row and with an enabled, non-deleted geofence, then passes
 * each result through `fill()`. The other methods write the table: `insert` uses an `INSERT OR
 * REPLACE` adapter, and the reset and ignore methods set `isIgnore` to 1 for a fence-id list, a
 * single relation or a relation-id list. Multi-id statements are built per call with one
 * placeholder per id.
 */
package com.meizu.flyme.policy.sdk;

import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.SharedSQLiteStatement;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import com.meizu.familyguard.db.DaoSupport;

import io.reactivex.Observable;

import com.meizu.familyguard.db.entity.LocationGeoFenceNotifyUi;
import com.meizu.familyguard.db.entity.TimedSwitch;

import java.util.List;

public final class LocationGeoFenceNotifyDaoImpl implements LocationGeoFenceNotifyDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfTimedSwitch;

  private final SharedSQLiteStatement __preparedStmtOfIgnoreByRelationStatement;

  public LocationGeoFenceNotifyDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // Maps a `TimedSwitch` onto the five notify columns in the order given by `createQuery`,
    // replacing any row with a clashing key.
    this.__insertionAdapterOfTimedSwitch = new EntityInsertionAdapter<TimedSwitch>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `LocationGeoFenceNotify`(`relationId`,`geoFenceServerId`,`eventId`,`type`,`isIgnore`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TimedSwitch value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.relationId);
        stmt.bindLong(3, value.time);
        stmt.bindLong(4, value.type);
        final int _tmp;
        _tmp = value.enabled ? 1 : 0;
        // The `enabled` flag is stored as 1 or 0 in `isIgnore`.
        stmt.bindLong(5, _tmp);
      }
    };
    this.__preparedStmtOfIgnoreByRelationStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // One placeholder for the relation id, bound in `ignoreByRelationId`.
        final String _query = "update locationgeofencenotify set isIgnore = 1 where relationId = ?";
        return _query;
      }
    };
  }

  @Override
  public Observable<List<LocationGeoFenceNotifyUi>> observeAll() {
    // Each relation's last geofence event, joined with the relation, its local user and the
    // (enabled, not deleted) fence it names; relations without such an event are left out.
    final String _sql = "select E.*,F.name as fenceName from (select C.*,D.geoFenceServerId as fenceId,D.eventId as endTime,D.type as fenceType,D.isIgnore as entered from (SELECT B.role as role,B.imsi as imsi,B.imei as imei,B.phone as phone,A.id as id,A.userId as userId,A.lmodify as lastModify,A.postTime as postTime,A.imsi as relationImsi,A.imei as relationImei,A.phone as relationPhone,A.status as status,A.watchDays as watchDays,A.mark as mark,A.isTrack as isTrack,A.flymeVersion as flymeVersion,A.appVersion as appVersion, A.lastAppVersion as lastAppVersion,A.type as type,A.masterRoleType as masterRoleType,A.masterRoleName as masterRoleName,A.slaveRoleName as slaveRoleName FROM Relation AS A JOIN User AS B ON A.userId = B.id WHERE A.isDeleted = 0) as C left join LocationGeoFenceNotify as D on C.id = D.relationId ) as E left join (select id,name,serverId from LocationGeoFence where enable = 1 and deleted = 0) as F on E.fenceId = F.serverId where E.fenceId is not null and F.id is not null";
    // The array names the four tables the query reads from. The lambda runs the query through
    // `DaoSupport.list` and returns the filled items.
    return DaoSupport.observe(__db, new String[]{"Relation","User","LocationGeoFenceNotify","LocationGeoFence"}, () -> {
      List<LocationGeoFenceNotifyUi> items = DaoSupport.list(__db, LocationGeoFenceNotifyUi.class, _sql);
      for (LocationGeoFenceNotifyUi item : items) {
        item.fill();
      }
      return items;
    });
  }

  @Override
  public int reset(final List<Long> fenceIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("update locationgeofencenotify set isIgnore = 1 where geoFenceServerId in(");
    // One `?` per id; for example, three ids make the SQL end with `in(?,?,?)`. A null list throws
    // from `size()`.
    StringUtil.appendPlaceholders(_stringBuilder, fenceIds.size());
    _stringBuilder.append(")");
    // The ids are passed as array arguments in list order, so they line up with the placeholders.
    return DaoSupport.update(__db, _stringBuilder.toString(), fenceIds.toArray());
  }

  @Override
  public long insert(final TimedSwitch data) {
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfTimedSwitch.insertAndReturnId(data);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Marks every notify row of one relation as ignored and returns the number changed. A null id
   * binds SQL NULL, and since `= NULL` matches nothing, no rows change.
   */
  @Override
  public int ignoreByRelationId(final Long relationId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfIgnoreByRelationStatement.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (relationId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, relationId);
      }
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // The shared statement is released after the transaction ends, whether the update succeeded
      // or not.
      __preparedStmtOfIgnoreByRelationStatement.release(_stmt);
    }
  }

  @Override
  public int ignoreByRelationIds(final List<Long> relationIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("update locationgeofencenotify set isIgnore = 1 where relationId in(");
    final int _inputSize = relationIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Compiled fresh on each call because the placeholder count depends on the list size; it is
    // closed in the `finally` below.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (Long _item : relationIds) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        // Arguments are bound in list order starting at 1, so each id fills its own placeholder. A
        // null element binds NULL, which matches no row.
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      // Returns the total number of rows updated across all listed relations.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      try {
        // Closing happens after the transaction ends, and an `IOException` from `close` is
        // dropped, so it cannot replace the method's result.
        _stmt.close();
      } catch (java.io.IOException ignored) {
      }
    }
  }
}
