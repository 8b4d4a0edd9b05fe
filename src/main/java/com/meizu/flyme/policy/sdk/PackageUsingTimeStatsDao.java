/*
 * Stores and reads cached per-package screen-time rows of a relation via DaoSupport. getStats is
 * the single read path: queryPackageUsingTimeStats wraps it as an RxJava Flowable and observeUsage
 * as LiveData. Both re-run it when the table listed in TABLES changes.
 */
package com.meizu.flyme.policy.sdk;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;

import com.meizu.familyguard.db.DaoSupport;
import com.meizu.familyguard.db.entity.PackageUsingTimeStatsCache;

import java.util.List;

import io.reactivex.Flowable;

/**
 * DAO of table PackageUsingTimeStatsCache (a child's usage as the guardian's side caches it: each app's screen time per interval).
 */
public class PackageUsingTimeStatsDao {
    /**
     * Shared by both observers, so they react to the same table's changes.
     */
    private static final String[] TABLES = {"PackageUsingTimeStatsCache"};
    private final RoomDatabase db;

    public PackageUsingTimeStatsDao(RoomDatabase db) {
        this.db = db;
    }

    public List<PackageUsingTimeStatsCache> getStats(int interval, long relationId) {
        // Rows come back ordered by startTime, so callers get each interval's buckets in time
        // order.
        return DaoSupport.list(db, PackageUsingTimeStatsCache.class, "SELECT * FROM `PackageUsingTimeStatsCache` WHERE `interval` = ? AND `relationId` = ? ORDER BY `startTime`", interval, relationId);
    }

    public Flowable<List<PackageUsingTimeStatsCache>> queryPackageUsingTimeStats(int interval, long relationId) {
        return DaoSupport.flowable(db, TABLES, () -> getStats(interval, relationId));
    }

    public LiveData<List<PackageUsingTimeStatsCache>> observeUsage(int interval, long relationId) {
        return DaoSupport.live(db, TABLES, () -> getStats(interval, relationId));
    }

    public long insert(PackageUsingTimeStatsCache stats) {
        // Plain INSERT with no conflict clause: each call adds a row and replaces nothing.
        return DaoSupport.insert(db, "INSERT INTO `PackageUsingTimeStatsCache` (`interval`,`startTime`,`updateTime`,`usingTime`,`packageName`,`relationId`) VALUES (?,?,?,?,?,?)",
                stats.getInterval(), stats.getStartTime(), stats.getUpdateTime(), stats.getUsingTime(), stats.getPackageName(), stats.getRelationId());
    }

    public int deleteByRelationId(long relationId) {
        // Removes every interval's rows of the relation and returns how many were deleted.
        return DaoSupport.update(db, "DELETE FROM `PackageUsingTimeStatsCache` WHERE `relationId` = ?", relationId);
    }
}
