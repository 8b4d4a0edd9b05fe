/*
 * Reads and writes cached screen-time rows keyed by interval and relation id. getStats is the one
 * query; queryUsingTimeStats and observeUsage wrap it as an RxJava Flowable and a LiveData, each
 * handing DaoSupport the table names in TABLES together with getStats as the query to run.
 */
package com.meizu.flyme.policy.sdk;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;

import com.meizu.familyguard.db.DaoSupport;
import com.meizu.familyguard.db.entity.UsingTimeStatsCache;

import java.util.List;

import io.reactivex.Flowable;

/**
 * DAO of table UsingTimeStatsCache (a child's usage as the guardian's side caches it: the phone's screen time per interval (hour, day...)).
 */
public class UsingTimeStatsDao {
    private static final String[] TABLES = {"UsingTimeStatsCache"};
    private final RoomDatabase db;

    public UsingTimeStatsDao(RoomDatabase db) {
        this.db = db;
    }

    public List<UsingTimeStatsCache> getStats(int interval, long relationId) {
        // Only rows of the asked interval and relation come back, ordered by startTime so the
        // oldest bucket is first.
        return DaoSupport.list(db, UsingTimeStatsCache.class, "SELECT * FROM `UsingTimeStatsCache` WHERE `interval` = ? AND `relationId` = ? ORDER BY `startTime`", interval, relationId);
    }

    public Flowable<List<UsingTimeStatsCache>> queryUsingTimeStats(int interval, long relationId) {
        return DaoSupport.flowable(db, TABLES, () -> getStats(interval, relationId));
    }

    public LiveData<List<UsingTimeStatsCache>> observeUsage(int interval, long relationId) {
        return DaoSupport.live(db, TABLES, () -> getStats(interval, relationId));
    }

    public long insert(UsingTimeStatsCache stats) {
        // No id is bound and stats is not updated; the caller gets the id only through the return
        // value, unlike TimelineUploadDao.insert, which writes it back into its record.
        return DaoSupport.insert(db, "INSERT INTO `UsingTimeStatsCache` (`interval`,`startTime`,`updateTime`,`usingTime`,`relationId`) VALUES (?,?,?,?,?)",
                stats.getInterval(), stats.getStartTime(), stats.getUpdateTime(), stats.getUsingTime(), stats.getRelationId());
    }

    public int deleteByRelationId(long relationId) {
        // Removes every cached interval of one relation at once, whatever the interval; the return
        // is what DaoSupport.update reports.
        return DaoSupport.update(db, "DELETE FROM `UsingTimeStatsCache` WHERE `relationId` = ?", relationId);
    }
}
