package com.meizu.flyme.policy.sdk;

import androidx.room.RoomDatabase;

import com.meizu.familyguard.db.DaoSupport;
import com.meizu.familyguard.db.entity.RecordEntry;

/**
 * DAO of table LocationGeoFenceLastedState (one row per relation: the fence type last applied).
 * Row class RecordEntry: fenceId holds serverId, roleType state and uploaded sync.
 */
public class LocationGeoFenceLastedStateDao {
    private final RoomDatabase db;

    public LocationGeoFenceLastedStateDao(RoomDatabase db) {
        this.db = db;
    }

    public RecordEntry getRecord(long relationId) {
        return DaoSupport.first(db, RecordEntry.class, "SELECT `relationId`, `serverId` AS fenceId, `state` AS roleType, `sync` AS uploaded, `updateTime` FROM `LocationGeoFenceLastedState` WHERE `relationId` = ?", relationId);
    }

    public void insertRecord(RecordEntry record) {
        DaoSupport.insert(db, "INSERT OR REPLACE INTO `LocationGeoFenceLastedState` (`relationId`,`serverId`,`state`,`sync`,`updateTime`) VALUES (?,?,?,?,?)",
                record.relationId, record.fenceId, record.roleType, record.uploaded, record.updateTime);
    }
}
