/*
 * Keeps the blocked numbers of each relation, with lookups by relation and by relation plus phone.
 * The two bulk methods wrap the per-row insert and delete in one transaction, so a list is stored
 * or removed as a whole.
 */
package com.meizu.flyme.policy.sdk;

import androidx.room.RoomDatabase;

import com.meizu.familyguard.db.DaoSupport;
import com.meizu.familyguard.db.entity.NamedRecord;

import java.util.List;

/**
 * DAO of table BlackList (the numbers blocked for a relation). Row class NamedRecord: id holds
 * relationId and name the phone.
 */
public class BlackListDao {
    private final RoomDatabase db;

    public BlackListDao(RoomDatabase db) {
        this.db = db;
    }

    /**
     * The aliases put relationId in NamedRecord.id and phone in name, the same pairing insert and
     * delete read back.
     */
    public List<NamedRecord> findByUser(long relationId) {
        return DaoSupport.list(db, NamedRecord.class, "SELECT `relationId` AS id, `phone` AS name FROM `BlackList` WHERE `relationId` = ?", relationId);
    }

    /**
     * True when at least one row matches both relation and phone; a count of 0 gives false.
     */
    public boolean isBlacklisted(long relationId, String phone) {
        return DaoSupport.number(db, "SELECT COUNT(*) FROM `BlackList` WHERE `relationId` = ? AND `phone` = ?", relationId, phone) > 0;
    }

    public void insert(NamedRecord record) {
        DaoSupport.insert(db, "INSERT OR REPLACE INTO `BlackList` (`relationId`,`phone`) VALUES (?,?)", record.id, record.name);
    }

    /**
     * If any insert throws, setTransactionSuccessful is skipped and endTransaction in finally
     * rolls the whole batch back.
     */
    public void insertAll(List<NamedRecord> records) {
        db.beginTransaction();
        try {
            for (NamedRecord record : records) {
                insert(record);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public int delete(NamedRecord record) {
        return delete(record.id, record.name);
    }

    /**
     * Same pattern as insertAll; the per-row delete counts are dropped, and a record with no
     * matching row deletes nothing.
     */
    public void deleteAll(List<NamedRecord> records) {
        db.beginTransaction();
        try {
            for (NamedRecord record : records) {
                delete(record);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public int deleteByUser(long relationId) {
        return DaoSupport.update(db, "DELETE FROM `BlackList` WHERE `relationId` = ?", relationId);
    }

    public int delete(long relationId, String phone) {
        return DaoSupport.update(db, "DELETE FROM `BlackList` WHERE `relationId` = ? AND `phone` = ?", relationId, phone);
    }
}
