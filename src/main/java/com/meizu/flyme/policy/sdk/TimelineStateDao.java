package com.meizu.flyme.policy.sdk;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;

import com.meizu.familyguard.db.DaoSupport;
import com.meizu.familyguard.db.entity.SwitchState;

import java.util.List;

/**
 * DAO of table TimelineState (read/ignored flags of a Timeline event, same id). Row class
 * SwitchState: enabled holds isRead, deleted isIgnore.
 */
public class TimelineStateDao {
    private static final String[] TABLES = {"Timeline", "TimelineState"};
    private final RoomDatabase db;

    public TimelineStateDao(RoomDatabase db) {
        this.db = db;
    }

    /** Adds the state of a new event; an event that already has one keeps it. */
    public void insert(SwitchState state) {
        DaoSupport.insert(db, "INSERT OR IGNORE INTO `TimelineState` (`id`,`relationId`,`isRead`,`isIgnore`) VALUES (?,?,?,?)",
                state.id, state.relationId, state.enabled, state.deleted);
    }

    public void insertAll(List<SwitchState> states) {
        db.beginTransaction();
        try {
            for (SwitchState state : states) {
                insert(state);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public int markAllRead(long relationId) {
        return DaoSupport.update(db, "UPDATE `TimelineState` SET `isRead` = 1 WHERE `relationId` = ?", relationId);
    }

    /** Hides one event from the timeline; a reload from the server keeps it hidden. */
    public int delete(long id) {
        return DaoSupport.update(db, "UPDATE `TimelineState` SET `isIgnore` = 1 WHERE `id` = ?", id);
    }

    /** Hides every event of the relation. */
    public int deleteAll(long relationId) {
        return DaoSupport.update(db, "UPDATE `TimelineState` SET `isIgnore` = 1 WHERE `relationId` = ?", relationId);
    }

    /** Whether the relation still has events on its timeline. */
    public LiveData<Boolean> hasItems(long relationId) {
        return DaoSupport.live(db, TABLES, () -> DaoSupport.number(db,
                "SELECT COUNT(*) FROM `Timeline` t LEFT JOIN `TimelineState` s ON s.`id` = t.`id` WHERE t.`relationId` = ? AND IFNULL(s.`isIgnore`, 0) = 0", relationId) > 0);
    }

    /** How many of the relation's events are not read yet. */
    public LiveData<Integer> observeTimelineCount(long relationId) {
        return DaoSupport.live(db, TABLES, () -> (int) DaoSupport.number(db,
                "SELECT COUNT(*) FROM `Timeline` t LEFT JOIN `TimelineState` s ON s.`id` = t.`id` WHERE t.`relationId` = ? AND IFNULL(s.`isIgnore`, 0) = 0 AND IFNULL(s.`isRead`, 0) = 0", relationId));
    }
}
