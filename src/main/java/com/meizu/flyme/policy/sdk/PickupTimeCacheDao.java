package com.meizu.flyme.policy.sdk;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;

import com.meizu.familyguard.db.DaoSupport;
import com.meizu.familyguard.db.entity.ValueTypePair;

/**
 * DAO of table PickupTimeCache (how often a child picked the phone up today, one row per
 * relation). Row class ValueTypePair: value holds relationId and type pickupTimes.
 */
public class PickupTimeCacheDao {
    private final RoomDatabase db;

    public PickupTimeCacheDao(RoomDatabase db) {
        this.db = db;
    }

    /** Emits null until the relation has a row. */
    public LiveData<ValueTypePair> observe(long relationId) {
        return DaoSupport.live(db, new String[]{"PickupTimeCache"}, () -> {
            long pickups = DaoSupport.number(db, "SELECT `pickupTimes` FROM `PickupTimeCache` WHERE `relationId` = ?", relationId);
            boolean found = DaoSupport.number(db, "SELECT COUNT(*) FROM `PickupTimeCache` WHERE `relationId` = ?", relationId) > 0;
            return found ? new ValueTypePair((int) pickups, relationId) : null;
        });
    }

    public long insert(ValueTypePair pickups) {
        return DaoSupport.insert(db, "INSERT OR REPLACE INTO `PickupTimeCache` (`relationId`,`pickupTimes`) VALUES (?,?)", pickups.value, pickups.type);
    }
}
