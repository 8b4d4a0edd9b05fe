/*
 * Reads and writes Festival rows through DaoSupport with plain SQL: getAll lists them by id,
 * insertOrUpdate writes a whole row, and update rewrites every other column of the row whose id
 * matches.
 */
package com.meizu.flyme.policy.sdk;

import androidx.room.RoomDatabase;

import com.meizu.familyguard.db.DaoSupport;
import com.meizu.familyguard.db.entity.Festival;

import java.util.List;

/**
 * DAO of table Festival (server-driven holiday campaigns; removed ones stay with delete set).
 */
public class FestivalDao {
    private final RoomDatabase db;

    public FestivalDao(RoomDatabase db) {
        this.db = db;
    }

    public List<Festival> getAll() {
        return DaoSupport.list(db, Festival.class, "SELECT * FROM `Festival` ORDER BY `id`");
    }

    /**
     * A row that conflicts with this one on a unique key is replaced rather than failing the
     * insert.
     */
    public void insertOrUpdate(Festival f) {
        DaoSupport.insert(db, "INSERT OR REPLACE INTO `Festival` (`id`,`start`,`end`,`webUrl`,`serviceUpdateTime`,`delete`,`createTime`,`updateTime`) VALUES (?,?,?,?,?,?,?,?)",
                f.id, f.start, f.end, f.webUrl, f.serviceUpdateTime, f.delete, f.createTime, f.updateTime);
    }

    /**
     * Parameters follow the SET order, with f.id last for WHERE; if no row has that id, nothing
     * changes.
     */
    public int update(Festival f) {
        return DaoSupport.update(db, "UPDATE `Festival` SET `start` = ?, `end` = ?, `webUrl` = ?, `serviceUpdateTime` = ?, `delete` = ?, `createTime` = ?, `updateTime` = ? WHERE `id` = ?",
                f.start, f.end, f.webUrl, f.serviceUpdateTime, f.delete, f.createTime, f.updateTime, f.id);
    }
}
