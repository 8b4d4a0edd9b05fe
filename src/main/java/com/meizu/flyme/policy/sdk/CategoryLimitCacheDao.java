/*
 * Replaces the stored phone rules as a set: clear empties ConfigPhone, then insert adds each rule
 * and stores its new row id back on it.
 */
package com.meizu.flyme.policy.sdk;

import androidx.room.RoomDatabase;

import com.meizu.familyguard.db.DaoSupport;
import com.meizu.familyguard.db.entity.PhoneConfig;

/**
 * DAO of table ConfigPhone (the phone rules of the risk-identification config; replaced on each fetch).
 */
public class CategoryLimitCacheDao {
    private final RoomDatabase db;

    public CategoryLimitCacheDao(RoomDatabase db) {
        this.db = db;
    }

    public void clear() {
        DaoSupport.update(db, "DELETE FROM `ConfigPhone`");
    }

    /**
     * The returned row id is also written to c.id, so a caller holding c sees its key without
     * reading the row again.
     */
    public long insert(PhoneConfig c) {
        c.id = DaoSupport.insert(db, "INSERT INTO `ConfigPhone` (`typeName`,`durationMin`,`durationMax`,`behavior`,`noticeLevel`,`lastUpdate`) VALUES (?,?,?,?,?,?)",
                c.typeName, c.durationMin, c.durationMax, c.behavior, c.noticeLevel, c.lastUpdate);
        return c.id;
    }
}
