package com.meizu.flyme.policy.sdk;

import androidx.room.RoomDatabase;

import com.meizu.familyguard.db.DaoSupport;
import com.meizu.familyguard.db.entity.KeyValue;

/**
 * DAO of table ImsiPhone (the phone number found for a SIM's IMSI). Row class KeyValue: key holds
 * imsi and value phone.
 */
public class ImsiPhoneDao {
    private final RoomDatabase db;

    public ImsiPhoneDao(RoomDatabase db) {
        this.db = db;
    }

    public KeyValue get(String imsi) {
        return DaoSupport.first(db, KeyValue.class, "SELECT `imsi` AS `key`, `phone` AS `value` FROM `ImsiPhone` WHERE `imsi` = ?", imsi);
    }

    public void insert(KeyValue kv) {
        DaoSupport.insert(db, "INSERT OR REPLACE INTO `ImsiPhone` (`imsi`,`phone`) VALUES (?,?)", kv.key, kv.value);
    }
}
