package com.meizu.flyme.policy.sdk;

import androidx.room.RoomDatabase;

import com.meizu.familyguard.db.DaoSupport;
import com.meizu.familyguard.db.entity.SmsPhoneConfig;

/**
 * DAO of table ConfigSmsPhone (the SMS sender rules of the risk-identification config; replaced on each fetch).
 */
public class PackageUsingTimeStatsCacheDao {
    private final RoomDatabase db;

    public PackageUsingTimeStatsCacheDao(RoomDatabase db) {
        this.db = db;
    }

    public void clear() {
        DaoSupport.update(db, "DELETE FROM `ConfigSmsPhone`");
    }

    public long insert(SmsPhoneConfig c) {
        c.id = DaoSupport.insert(db, "INSERT INTO `ConfigSmsPhone` (`tag`,`noticeLevel`,`lastUpdate`) VALUES (?,?,?)",
                c.tag, c.noticeLevel, c.lastUpdate);
        return c.id;
    }
}
