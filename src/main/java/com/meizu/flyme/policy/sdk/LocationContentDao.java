/*
 * Room DAO that writes positions with raw SQL through DaoSupport and reads them back newest first.
 * The Maybe, LiveData and alias readers all end in getLocations. The LiveData form hands
 * DaoSupport.live the table list along with that query.
 */
package com.meizu.flyme.policy.sdk;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;

import com.meizu.familyguard.db.DaoSupport;
import com.meizu.familyguard.db.entity.LocationContent;

import java.util.List;

import io.reactivex.Maybe;

/**
 * DAO of table LocationContent (a child's reported positions, one row per relation and time).
 */
public class LocationContentDao {
    /**
     * Table list given to DaoSupport.live with each observed query.
     */
    private static final String[] TABLES = {"LocationContent"};
    private final RoomDatabase db;

    public LocationContentDao(RoomDatabase db) {
        this.db = db;
    }

    public void insertAll(List<LocationContent> records) {
        // The batch runs in one transaction, and success is marked only after the loop, so a
        // failure in any insert lets endTransaction roll back the whole batch; INSERT OR REPLACE
        // overwrites a row whose key collides.
        db.beginTransaction();
        try {
            for (LocationContent r : records) {
                DaoSupport.insert(db, "INSERT OR REPLACE INTO `LocationContent` (`relationId`,`latitude`,`longitude`,`accuracy`,`address`,`timestamp`,`type`) VALUES (?,?,?,?,?,?,?)",
                        r.relationId, r.latitude, r.longitude, r.accuracy, r.address, r.timestamp, r.type);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The relation's positions, newest first. */
    public List<LocationContent> getLocations(long relationId) {
        return DaoSupport.list(db, LocationContent.class, "SELECT * FROM `LocationContent` WHERE `relationId` = ? ORDER BY `timestamp` DESC", relationId);
    }

    /** The relation's newest position; empty when it has none. */
    public Maybe<LocationContent> findLatest(long relationId) {
        // fromCallable runs the query only on subscription, and a null result makes the Maybe
        // complete empty.
        return Maybe.fromCallable(() -> {
            List<LocationContent> list = getLocations(relationId);
            // The query sorts by timestamp descending, so index 0 is the newest position.
            return list.isEmpty() ? null : list.get(0);
        });
    }

    public LiveData<List<LocationContent>> observeLocations(long relationId) {
        return DaoSupport.live(db, TABLES, () -> getLocations(relationId));
    }

    /**
     * The master and slave loaders both return the same observed query for the relation.
     */
    public LiveData<List<LocationContent>> loadMasterLocations(long relationId) {
        return observeLocations(relationId);
    }

    public LiveData<List<LocationContent>> loadSlaveLocations(long relationId) {
        return observeLocations(relationId);
    }
}
