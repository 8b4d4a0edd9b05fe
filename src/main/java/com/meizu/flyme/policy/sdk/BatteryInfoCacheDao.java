/*
 * Reads and writes the cached battery row of a relation through DaoSupport. The relationId column
 * is carried in the row object's time field in both directions.
 */
package com.meizu.flyme.policy.sdk;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;

import com.meizu.familyguard.db.DaoSupport;
import com.meizu.familyguard.db.entity.BatteryCache;

/**
 * DAO of table BatteryInfoCache (a child's last battery state, one row per relation). Row class
 * BatteryCache: time holds relationId.
 */
public class BatteryInfoCacheDao {
    private final RoomDatabase db;

    public BatteryInfoCacheDao(RoomDatabase db) {
        this.db = db;
    }

    /**
     * Aliasing relationId AS time fills BatteryCache.time, the same field insert writes back into
     * relationId, so a row read here can be written again unchanged.
     */
    public LiveData<BatteryCache> observe(long relationId) {
        return DaoSupport.live(db, new String[]{"BatteryInfoCache"}, () -> DaoSupport.first(db, BatteryCache.class,
                "SELECT `relationId` AS `time`, `capacity`, `averageCurrent`, `chargeCounter`, `status` FROM `BatteryInfoCache` WHERE `relationId` = ?", relationId));
    }

    /**
     * INSERT OR REPLACE overwrites a row that collides on a unique key instead of failing, so
     * writing a relation's battery again replaces its old state when relationId is that key.
     */
    public long insert(BatteryCache battery) {
        return DaoSupport.insert(db, "INSERT OR REPLACE INTO `BatteryInfoCache` (`relationId`,`capacity`,`averageCurrent`,`chargeCounter`,`status`) VALUES (?,?,?,?,?)",
                battery.time, battery.capacity, battery.averageCurrent, battery.chargeCounter, battery.status);
    }
}
