package com.meizu.flyme.policy.sdk;

import android.database.Cursor;

import com.meizu.familyguard.db.entity.LocationGeoFenceNotifyUi;
import com.meizu.familyguard.db.entity.TimedSwitch;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * DAO for LocationGeoFenceNotify rows. It reads them joined with relation, user and geofence data.
 */
public final class LocationGeoFenceNotifyDaoImpl implements LocationGeoFenceNotifyDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfTimedSwitch;

  private final SharedSQLiteStatement __preparedStmtOfIgnoreByRelationStatement;

  public LocationGeoFenceNotifyDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTimedSwitch = new EntityInsertionAdapter<TimedSwitch>(__db) {
      @Override
      public String createQuery() {
        // Fields bind by position: id goes to relationId, relationId to geoFenceServerId, time to
        // eventId, type to type, and enabled to isIgnore.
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
        stmt.bindLong(5, _tmp);
      }
    };
    this.__preparedStmtOfIgnoreByRelationStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Marks every notification of one relation as ignored, leaving the rows in place.
        final String _query = "update locationgeofencenotify set isIgnore = 1 where relationId = ?";
        return _query;
      }
    };
  }

  @Override
  public bx0<List<LocationGeoFenceNotifyUi>> queryGeoFenceNotifyUis() {
    // Relation joins User, then left-joins its notifications and the enabled, non-deleted fences.
    // The final WHERE drops relations with no notification and notifications whose fence is
    // missing, disabled or deleted, so both left joins behave like inner joins.
    final String _sql = "select E.*,F.name as geoFenceName from (select C.*,D.geoFenceServerId as serverId,D.eventId,D.type as eventType,D.isIgnore from (SELECT B.role as role,B.imsi as mImsi,B.imei as mImei,B.phone as mPhone,A.id as id,A.lmodify as lmodify,A.postTime as postTime,A.imsi as rImsi,A.imei as rImei,A.phone as rPhone,A.status as status,A.watchDays as watchDays,A.mark as mark,A.isTrack as isTrack,A.flymeVersion as rFlymeVersion,A.appVersion as rAppVersion, A.lastAppVersion as rLastAppVersion,A.type as type,A.masterRoleType as masterRoleType,A.masterRoleName as masterRoleName,A.slaveRoleName as slaveRoleName FROM Relation AS A JOIN User AS B ON A.userId = B.id ) as C left join LocationGeoFenceNotify as D on C.id = D.relationId ) as E left join (select id,name,serverId from LocationGeoFence where enable = 1 and deleted = 0) as F on E.serverId = F.serverId where E.serverId is not null and F.id is not null";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table array names exactly the four tables the SQL reads. Add any table a changed query
    // joins.
    return RxRoom.b(__db, new String[]{"Relation","User","LocationGeoFenceNotify","LocationGeoFence"}, new Callable<List<LocationGeoFenceNotifyUi>>() {
      @Override
      public List<LocationGeoFenceNotifyUi> call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          // Each alias in the SQL must match these names. Renaming one on either side makes
          // getColumnIndexOrThrow throw.
          final int _cursorIndexOfRole = _cursor.getColumnIndexOrThrow("role");
          final int _cursorIndexOfMImsi = _cursor.getColumnIndexOrThrow("mImsi");
          final int _cursorIndexOfMImei = _cursor.getColumnIndexOrThrow("mImei");
          final int _cursorIndexOfMPhone = _cursor.getColumnIndexOrThrow("mPhone");
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfLmodify = _cursor.getColumnIndexOrThrow("lmodify");
          final int _cursorIndexOfPostTime = _cursor.getColumnIndexOrThrow("postTime");
          final int _cursorIndexOfRImsi = _cursor.getColumnIndexOrThrow("rImsi");
          final int _cursorIndexOfRImei = _cursor.getColumnIndexOrThrow("rImei");
          final int _cursorIndexOfRPhone = _cursor.getColumnIndexOrThrow("rPhone");
          final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
          final int _cursorIndexOfWatchDays = _cursor.getColumnIndexOrThrow("watchDays");
          final int _cursorIndexOfMark = _cursor.getColumnIndexOrThrow("mark");
          final int _cursorIndexOfIsTrack = _cursor.getColumnIndexOrThrow("isTrack");
          final int _cursorIndexOfRFlymeVersion = _cursor.getColumnIndexOrThrow("rFlymeVersion");
          final int _cursorIndexOfRAppVersion = _cursor.getColumnIndexOrThrow("rAppVersion");
          final int _cursorIndexOfRLastAppVersion = _cursor.getColumnIndexOrThrow("rLastAppVersion");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfMasterRoleType = _cursor.getColumnIndexOrThrow("masterRoleType");
          final int _cursorIndexOfMasterRoleName = _cursor.getColumnIndexOrThrow("masterRoleName");
          final int _cursorIndexOfSlaveRoleName = _cursor.getColumnIndexOrThrow("slaveRoleName");
          final int _cursorIndexOfServerId = _cursor.getColumnIndexOrThrow("serverId");
          final int _cursorIndexOfEventId = _cursor.getColumnIndexOrThrow("eventId");
          final int _cursorIndexOfEventType = _cursor.getColumnIndexOrThrow("eventType");
          final int _cursorIndexOfIsIgnore = _cursor.getColumnIndexOrThrow("isIgnore");
          final int _cursorIndexOfGeoFenceName = _cursor.getColumnIndexOrThrow("geoFenceName");
          final List<LocationGeoFenceNotifyUi> _result = new ArrayList<LocationGeoFenceNotifyUi>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final LocationGeoFenceNotifyUi _item;
            _item = new LocationGeoFenceNotifyUi();
            _item.role = _cursor.getInt(_cursorIndexOfRole);
            _item.mImsi = _cursor.getString(_cursorIndexOfMImsi);
            _item.mImei = _cursor.getString(_cursorIndexOfMImei);
            _item.mPhone = _cursor.getString(_cursorIndexOfMPhone);
            _item.id = _cursor.getLong(_cursorIndexOfId);
            _item.lmodify = _cursor.getLong(_cursorIndexOfLmodify);
            _item.postTime = _cursor.getLong(_cursorIndexOfPostTime);
            _item.rImsi = _cursor.getString(_cursorIndexOfRImsi);
            _item.rImei = _cursor.getString(_cursorIndexOfRImei);
            _item.rPhone = _cursor.getString(_cursorIndexOfRPhone);
            _item.status = _cursor.getInt(_cursorIndexOfStatus);
            _item.watchDays = _cursor.getInt(_cursorIndexOfWatchDays);
            _item.mark = _cursor.getInt(_cursorIndexOfMark);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsTrack);
            // Any non-zero stored value counts as true for both isTrack and isIgnore.
            _item.isTrack = _tmp != 0;
            _item.rFlymeVersion = _cursor.getInt(_cursorIndexOfRFlymeVersion);
            _item.rAppVersion = _cursor.getInt(_cursorIndexOfRAppVersion);
            _item.rLastAppVersion = _cursor.getInt(_cursorIndexOfRLastAppVersion);
            _item.type = _cursor.getInt(_cursorIndexOfType);
            _item.masterRoleType = _cursor.getInt(_cursorIndexOfMasterRoleType);
            _item.masterRoleName = _cursor.getString(_cursorIndexOfMasterRoleName);
            _item.slaveRoleName = _cursor.getString(_cursorIndexOfSlaveRoleName);
            _item.serverId = _cursor.getLong(_cursorIndexOfServerId);
            _item.eventId = _cursor.getLong(_cursorIndexOfEventId);
            _item.eventType = _cursor.getInt(_cursorIndexOfEventType);
            final boolean _tmpIsIgnore;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsIgnore);
            _tmpIsIgnore = _tmp_1 != 0;
            _item.isIgnore = _tmpIsIgnore;
            _item.geoFenceName = _cursor.getString(_cursorIndexOfGeoFenceName);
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
    // The SQL text depends on the list size, so the statement is compiled fresh on every call
    // instead of being shared.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (Long _item : relationIds) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Only the execution is inside the transaction. Building and binding the statement happen
    // before it starts.
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }
}
