package com.meizu.flyme.policy.sdk;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;

import com.meizu.familyguard.db.DaoSupport;
import com.meizu.familyguard.db.entity.GeneralConfig;

/**
 * DAO of table TimelineConfig (one row per relation, id = relation id). Row class GeneralConfig:
 * name holds timeQueue, enabled isEnd, type count, level geoFenceCount and mark riskCount.
 */
public class TimelineConfigDao {
    private static final String SELECT = "SELECT `id`, `timeQueue` AS name, `isEnd` AS enabled, `count` AS type,"
            + " `geoFenceCount` AS level, `riskCount` AS mark FROM `TimelineConfig` WHERE `id` = ?";
    private final RoomDatabase db;

    public TimelineConfigDao(RoomDatabase db) {
        this.db = db;
    }

    public GeneralConfig findByRelation(long relationId) {
        return DaoSupport.first(db, GeneralConfig.class, SELECT, relationId);
    }

    public LiveData<GeneralConfig> observeUserInfo(long relationId) {
        return DaoSupport.live(db, new String[]{"TimelineConfig"}, () -> findByRelation(relationId));
    }

    public void save(GeneralConfig config) {
        DaoSupport.insert(db, "INSERT OR REPLACE INTO `TimelineConfig` (`id`,`timeQueue`,`isEnd`,`count`,`geoFenceCount`,`riskCount`) VALUES (?,?,?,?,?,?)",
                config.id, config.name, config.enabled, config.type, config.level, config.mark);
    }
}
