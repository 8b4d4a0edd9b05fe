package com.meizu.flyme.policy.sdk;

import androidx.room.RoomDatabase;

import com.meizu.familyguard.db.entity.RecordWithTime;

/**
 * DAO of table LocationGeoFenceState (the last in/out event of each fence, id = fence id), under
 * the names its callers use; {@link LocationGeoFenceStateDaoImpl} runs the statements. Row class
 * RecordWithTime: fenceId holds id, event state and time updateTime.
 */
public class LocationGeoFenceStateDao {
    private final LocationGeoFenceStateDaoImpl impl;

    public LocationGeoFenceStateDao(RoomDatabase db) {
        impl = new LocationGeoFenceStateDaoImpl(db);
    }

    public void insertEvent(RecordWithTime record) {
        impl.insert(record);
    }

    /** Forgets the events of a relation whose fences are being registered again. */
    public int resetForRelation(long relationId) {
        return impl.deleteByRelationId(relationId);
    }

    public int deleteByFence(long fenceId) {
        return impl.deleteById(fenceId);
    }
}
