package com.meizu.flyme.policy.sdk;

import androidx.room.RoomDatabase;

import com.meizu.familyguard.db.DaoSupport;
import com.meizu.familyguard.db.entity.ConfigStamp;

/**
 * DAO of table Config (when the risk-identification config was last fetched). Row class
 * ConfigStamp: version holds id and createTime updateTime.
 */
public class ConfigDao {
    private final RoomDatabase db;

    public ConfigDao(RoomDatabase db) {
        this.db = db;
    }

    public void save(ConfigStamp stamp) {
        DaoSupport.insert(db, "INSERT OR REPLACE INTO `Config` (`id`,`lastModify`,`updateTime`) VALUES (?,?,?)",
                stamp.version, stamp.lastModify, stamp.createTime);
    }

    public ConfigStamp getLatest() {
        return DaoSupport.first(db, ConfigStamp.class, "SELECT `id` AS version, `lastModify`, `updateTime` AS createTime FROM `Config` ORDER BY `updateTime` DESC LIMIT 1");
    }
}
