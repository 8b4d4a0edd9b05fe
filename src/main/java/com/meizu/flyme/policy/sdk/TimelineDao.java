package com.meizu.flyme.policy.sdk;

import androidx.room.RoomDatabase;

import com.meizu.familyguard.db.DaoSupport;
import com.meizu.familyguard.db.entity.RelationBase;

import java.util.List;

/**
 * DAO of table Timeline (the relation's events). Row class RelationBase: userId holds relationId,
 * imsi triggerImsi, role type, imei content, lastModify createTime and phone number.
 */
public class TimelineDao {
    private final RoomDatabase db;

    public TimelineDao(RoomDatabase db) {
        this.db = db;
    }

    /** Stores (or replaces, by id) one event and sets its id. */
    public long insert(RelationBase item) {
        item.id = DaoSupport.insert(db, "INSERT OR REPLACE INTO `Timeline` (`id`,`relationId`,`triggerImsi`,`type`,`content`,`createTime`,`number`) VALUES (?,?,?,?,?,?,?)",
                item.id, item.userId, item.imsi, item.role, item.imei, item.lastModify, item.phone);
        return item.id;
    }

    public void insertAll(List<RelationBase> items) {
        db.beginTransaction();
        try {
            for (RelationBase item : items) {
                insert(item);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public int countByRelation(long relationId) {
        return (int) DaoSupport.number(db, "SELECT COUNT(*) FROM `Timeline` WHERE `relationId` = ?", relationId);
    }

    /** Replaces the event's content (its JSON) after an operation on it. */
    public int updateRemark(long id, String content) {
        return DaoSupport.update(db, "UPDATE `Timeline` SET `content` = ? WHERE `id` = ?", content, id);
    }
}
