package com.meizu.flyme.policy.sdk;

import androidx.room.RoomDatabase;

import com.meizu.familyguard.db.DaoSupport;
import com.meizu.familyguard.db.entity.RecordWithTime;

/**
 * DAO of table LocationGeoFenceState (the last in/out event of each fence, id = fence id). Row
 * class RecordWithTime: fenceId holds id, event state and time updateTime.
 */
public class LocationGeoFenceStateDao {
    private final RoomDatabase db;

    public LocationGeoFenceStateDao(RoomDatabase db) {
        this.db = db;
    }

    public void insertEvent(RecordWithTime record) {
        DaoSupport.insert(db, "INSERT OR REPLACE INTO `LocationGeoFenceState` (`id`,`relationId`,`state`,`updateTime`) VALUES (?,?,?,?)",
                record.fenceId, record.relationId, record.event, record.time);
    }

    /** Forgets the events of a relation whose fences are being registered again. */
    public int resetForRelation(long relationId) {
        return DaoSupport.update(db, "DELETE FROM `LocationGeoFenceState` WHERE `relationId` = ?", relationId);
    }

    public int deleteByFence(long fenceId) {
        return DaoSupport.update(db, "DELETE FROM `LocationGeoFenceState` WHERE `id` = ?", fenceId);
    }
}
