/*
 * Caches a relation's digital-health limit switch, one row per relationId, mapped onto TimedValue
 * by column aliases. get and observe read the row. insert and insertOrUpdate write it with INSERT
 * OR REPLACE, while update changes only an existing row. observe re-runs get on every change to
 * the Permission table.
 */
package com.meizu.flyme.policy.sdk;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;

import com.meizu.familyguard.db.DaoSupport;
import com.meizu.familyguard.db.entity.TimedValue;

/**
 * DAO of table Permission (the cached digital-health limit switch of a relation). Row class
 * TimedValue: value holds relationId, kind digitalHealthLimit and time updateTime.
 */
public class PermissionDao {
    private final RoomDatabase db;

    public PermissionDao(RoomDatabase db) {
        this.db = db;
    }

    public TimedValue get(long relationId) {
        // Aliases map relationId to value, digitalHealthLimit to kind and updateTime to time.
        return DaoSupport.first(db, TimedValue.class, "SELECT `relationId` AS `value`, `digitalHealthLimit` AS `kind`, `updateTime` AS `time` FROM `Permission` WHERE `relationId` = ?", relationId);
    }

    public void insertOrUpdate(TimedValue value) {
        // No separate update path is needed, since INSERT OR REPLACE covers both a new and an
        // existing relation.
        insert(value);
    }

    public long insert(TimedValue value) {
        return DaoSupport.insert(db, "INSERT OR REPLACE INTO `Permission` (`relationId`,`digitalHealthLimit`,`updateTime`) VALUES (?,?,?)",
                value.value, value.kind, value.time);
    }

    public int update(TimedValue value) {
        // Matches on relationId (value) and returns 0 when the relation has no row yet, unlike
        // insert.
        return DaoSupport.update(db, "UPDATE `Permission` SET `digitalHealthLimit` = ?, `updateTime` = ? WHERE `relationId` = ?",
                value.kind, value.time, value.value);
    }

    public LiveData<TimedValue> observe(long relationId) {
        return DaoSupport.live(db, new String[]{"Permission"}, () -> get(relationId));
    }

    public int deleteAll() {
        return DaoSupport.update(db, "DELETE FROM `Permission`");
    }
}
