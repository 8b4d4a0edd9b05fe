/*
 * Reads and writes the cached per-package limit rows of a relation through DaoSupport with
 * hand-written SQL on the given RoomDatabase. Reads filter by interval and relationId, or by
 * relationId and package name, and come back as a list, a Single, a Maybe or a Flowable. The
 * Flowable re-runs getLimits whenever the PackageLimitCache table changes. Writes replace a row
 * rather than fail on a key clash, and insertAll wraps a batch in one transaction.
 */
package com.meizu.flyme.policy.sdk;

import androidx.room.RoomDatabase;

import com.meizu.familyguard.db.DaoSupport;
import com.meizu.familyguard.db.entity.PackageLimitCache;

import java.util.List;

import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Single;

/**
 * DAO of table PackageLimitCache (a child's app limits as the guardian's side caches them; one
 * row per package and relation).
 */
public class PackageLimitDao {
    private final RoomDatabase db;

    public PackageLimitDao(RoomDatabase db) {
        this.db = db;
    }

    public List<PackageLimitCache> getLimits(int interval, long relationId) {
        return DaoSupport.list(db, PackageLimitCache.class, "SELECT * FROM `PackageLimitCache` WHERE `interval` = ? AND `relationId` = ?", interval, relationId);
    }

    public Single<List<PackageLimitCache>> queryLimits(int interval, long relationId) {
        // fromCallable defers the query until subscription, so it runs on whatever scheduler the
        // subscriber picks.
        return Single.fromCallable(() -> getLimits(interval, relationId));
    }

    public long insert(PackageLimitCache c) {
        // INSERT OR REPLACE makes a row that clashes on the table's primary or unique key replace
        // the stored one. This is how a fresh server copy of a limit overwrites the old one.
        // Column order must match the argument order below.
        return DaoSupport.insert(db, "INSERT OR REPLACE INTO `PackageLimitCache` (`packageLimitId`,`packageName`,`workdayLimit`,`offDayLimit`,`notifyOnly`,`state`,`enable`,`interval`,`lastHandleTime`,`relationId`,`version`) VALUES (?,?,?,?,?,?,?,?,?,?,?)",
                c.getPackageLimitId(), c.getPackageName(), c.getWorkdayLimit(), c.getOffDayLimit(), c.isNotifyOnly(), c.getState(), c.isEnable(),
                c.getInterval(), c.getLastHandleTime(), c.getRelationId(), c.getVersion());
    }

    public void insertAll(List<PackageLimitCache> caches) {
        // One transaction makes the batch all-or-nothing. If any insert throws,
        // setTransactionSuccessful is skipped and endTransaction rolls every row back. An empty
        // list commits nothing.
        db.beginTransaction();
        try {
            for (PackageLimitCache cache : caches) {
                insert(cache);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public int deleteByRelation(long relationId) {
        return DaoSupport.update(db, "DELETE FROM `PackageLimitCache` WHERE `relationId` = ?", relationId);
    }

    public PackageLimitCache findByRelationAndPackage(long relationId, String packageName) {
        // Interval is not filtered and there is no ORDER BY. When a package has rows for several
        // intervals, which one comes back is unspecified.
        return DaoSupport.first(db, PackageLimitCache.class, "SELECT * FROM `PackageLimitCache` WHERE `relationId` = ? AND `packageName` = ?", relationId, packageName);
    }

    public int deleteByRelationAndPackage(long relationId, String packageName) {
        return DaoSupport.update(db, "DELETE FROM `PackageLimitCache` WHERE `relationId` = ? AND `packageName` = ?", relationId, packageName);
    }

    /** The limits of one interval and relation, again on every change of the table. */
    public Flowable<List<PackageLimitCache>> findByTypeAndRelation(int interval, long relationId) {
        // The table name given here is what triggers a re-query. Writes to other tables emit
        // nothing.
        return DaoSupport.flowable(db, new String[]{"PackageLimitCache"}, () -> getLimits(interval, relationId));
    }

    /** Empty when nothing is stored for the package. */
    public Flowable<List<PackageLimitCache>> observeByIntervalAndUser(int interval, long relationId) {
        // Delegates unchanged, so it emits the same lists as findByTypeAndRelation.
        return findByTypeAndRelation(interval, relationId);
    }

    public Maybe<PackageLimitCache> queryByTypeAndRelationAndPackage(int interval, long relationId, String packageName) {
        // Maybe.fromCallable completes empty when the lookup yields null and emits the row
        // otherwise.
        return Maybe.fromCallable(() -> DaoSupport.first(db, PackageLimitCache.class, "SELECT * FROM `PackageLimitCache` WHERE `interval` = ? AND `relationId` = ? AND `packageName` = ?", interval, relationId, packageName));
    }
}
