/*
 * Keeps a queue of events in the TimelineUpload table: insert adds a row, getAll returns the queue
 * in id order, and delete removes one row by its id.
 */
package com.meizu.flyme.policy.sdk;

import androidx.room.RoomDatabase;

import com.meizu.familyguard.db.DaoSupport;
import com.meizu.familyguard.db.entity.ContentRecord;

import java.util.List;

/**
 * DAO of table TimelineUpload (events waiting to be sent to the server).
 */
public class TimelineUploadDao {
    private final RoomDatabase db;

    public TimelineUploadDao(RoomDatabase db) {
        this.db = db;
    }

    public long insert(ContentRecord record) {
        // The id given back by the insert is written into record.id, so the caller's object
        // carries the stored row's id and a later delete with the same object finds that row.
        record.id = DaoSupport.insert(db, "INSERT INTO `TimelineUpload` (`id`,`relationId`,`type`,`content`) VALUES (?,?,?,?)",
                record.id, record.relationId, record.type, record.content);
        return record.id;
    }

    public List<ContentRecord> getAll() {
        return DaoSupport.list(db, ContentRecord.class, "SELECT * FROM `TimelineUpload` ORDER BY `id`");
    }

    /** Returns the number of rows removed (0 or 1). */
    public int delete(ContentRecord record) {
        return DaoSupport.update(db, "DELETE FROM `TimelineUpload` WHERE `id` = ?", record.id);
    }
}
