package com.meizu.flyme.policy.sdk;

import androidx.room.RoomDatabase;

import com.meizu.familyguard.db.DaoSupport;
import com.meizu.familyguard.db.entity.SmsConfig;

/**
 * DAO of table ConfigSms (the SMS rules of the risk-identification config; replaced on each fetch).
 */
public class UsingTimeStatsCacheDao {
    private final RoomDatabase db;

    public UsingTimeStatsCacheDao(RoomDatabase db) {
        this.db = db;
    }

    public void clear() {
        DaoSupport.update(db, "DELETE FROM `ConfigSms`");
    }

    public long insert(SmsConfig c) {
        c.id = DaoSupport.insert(db, "INSERT INTO `ConfigSms` (`riskCode`,`noticeLevel`,`lastUpdate`) VALUES (?,?,?)",
                c.riskCode, c.noticeLevel, c.lastUpdate);
        return c.id;
    }
}
