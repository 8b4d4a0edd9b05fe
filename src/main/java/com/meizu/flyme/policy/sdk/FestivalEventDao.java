package com.meizu.flyme.policy.sdk;

import androidx.room.RoomDatabase;

import com.meizu.familyguard.db.DaoSupport;
import com.meizu.familyguard.db.entity.FestivalEvent;

import java.util.List;

/**
 * DAO of table FestivalEvent (the activities of a festival, with their downloaded files).
 */
public class FestivalEventDao {
    private final RoomDatabase db;

    public FestivalEventDao(RoomDatabase db) {
        this.db = db;
    }

    public List<FestivalEvent> loadByFestivalId(long festivalId) {
        return DaoSupport.list(db, FestivalEvent.class, "SELECT * FROM `FestivalEvent` WHERE `festivalId` = ? ORDER BY `id`", festivalId);
    }

    public List<FestivalEvent> getByFestivalId(long festivalId) {
        return loadByFestivalId(festivalId);
    }

    public void insertOrUpdate(FestivalEvent e) {
        DaoSupport.insert(db, "INSERT OR REPLACE INTO `FestivalEvent` (`id`,`festivalId`,`type`,`interval`,`url`,`width`,`height`,`position`,`left`,`top`,`right`,`bottom`,`extra`,`file`,`activeTime`,`createTime`,`updateTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                e.id, e.festivalId, e.type, e.interval, e.url, e.width, e.height, e.position, e.left, e.top, e.right, e.bottom, e.extra, e.file, e.activeTime, e.createTime, e.updateTime);
    }

    public int update(FestivalEvent e) {
        return DaoSupport.update(db, "UPDATE `FestivalEvent` SET `festivalId` = ?, `type` = ?, `interval` = ?, `url` = ?, `width` = ?, `height` = ?, `position` = ?, `left` = ?, `top` = ?, `right` = ?, `bottom` = ?, `extra` = ?, `file` = ?, `activeTime` = ?, `createTime` = ?, `updateTime` = ? WHERE `id` = ?",
                e.festivalId, e.type, e.interval, e.url, e.width, e.height, e.position, e.left, e.top, e.right, e.bottom, e.extra, e.file, e.activeTime, e.createTime, e.updateTime, e.id);
    }
}
