/*
 * Stores a relation's timeline events and reads them back with their flags. Writes go through
 * DaoSupport with positional SQL. The paged and live reads share one query, built by flagsQuery,
 * that left-joins Timeline with TimelineState and BlackList. Its placeholders are filled by args,
 * so the two must agree: one "?" for the relation, then one per type, in that order.
 */
package com.meizu.flyme.policy.sdk;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.paging.DataSource;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.paging.LimitOffsetDataSource;

import com.meizu.familyguard.db.DaoSupport;
import com.meizu.familyguard.db.entity.RelationBase;
import com.meizu.familyguard.db.entity.RelationFlags;

import java.util.Arrays;
import java.util.List;

/**
 * DAO of table Timeline (the relation's events). Row class RelationBase: userId holds relationId,
 * imsi triggerImsi, role type, imei content, lastModify createTime and phone number.
 */
public class TimelineDao {
    /**
     * The paged and live reads watch these tables, and a change in any of them reloads the data. A
     * joined table missing here would leave its flags stale.
     */
    private static final String[] TABLES = {"Timeline", "TimelineState", "BlackList"};
    private final RoomDatabase db;

    public TimelineDao(RoomDatabase db) {
        this.db = db;
    }

    /** Stores (or replaces, by id) one event and sets its id. */
    public long insert(RelationBase item) {
        // The id passed in lets INSERT OR REPLACE overwrite an existing row with the same id, and
        // the id DaoSupport returns is written back into the item.
        item.id = DaoSupport.insert(db, "INSERT OR REPLACE INTO `Timeline` (`id`,`relationId`,`triggerImsi`,`type`,`content`,`createTime`,`number`) VALUES (?,?,?,?,?,?,?)",
                item.id, item.userId, item.imsi, item.role, item.imei, item.lastModify, item.phone);
        return item.id;
    }

    public void insertAll(List<RelationBase> items) {
        // All inserts share one transaction. If any insert throws, setTransactionSuccessful is
        // skipped and endTransaction rolls back the whole list.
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
        // The COUNT(*) result is narrowed to int.
        return (int) DaoSupport.number(db, "SELECT COUNT(*) FROM `Timeline` WHERE `relationId` = ?", relationId);
    }

    /** Replaces the event's content (its JSON) after an operation on it. */
    public int updateRemark(long id, String content) {
        return DaoSupport.update(db, "UPDATE `Timeline` SET `content` = ? WHERE `id` = ?", content, id);
    }

    /**
     * The relation's visible events of the given types, newest first, each with its flags:
     * enabled when its number is blacklisted for the relation, visible when not ignored, notify
     * when not read yet.
     */
    private static String flagsQuery(int[] types) {
        // One placeholder per type, so types {9, 10} give "?,?".
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < types.length; i++) {
            marks.append(i == 0 ? "?" : ",?");
        }
        // Ignored events are removed in WHERE, so visible comes out as 1 in every row. An event
        // with no TimelineState row counts as unread. Sorting by id after createTime keeps the
        // order stable for equal times, which the offset paging depends on.
        return "SELECT t.`id` AS id, t.`relationId` AS userId, t.`triggerImsi` AS imsi, t.`type` AS role, t.`content` AS imei,"
                + " t.`createTime` AS lastModify, t.`number` AS phone, (b.`phone` IS NOT NULL) AS enabled,"
                + " (IFNULL(s.`isIgnore`, 0) = 0) AS visible, (IFNULL(s.`isRead`, 0) = 0) AS notify"
                + " FROM `Timeline` t LEFT JOIN `TimelineState` s ON s.`id` = t.`id`"
                + " LEFT JOIN `BlackList` b ON b.`relationId` = t.`relationId` AND b.`phone` = t.`number`"
                + " WHERE t.`relationId` = ? AND IFNULL(s.`isIgnore`, 0) = 0 AND t.`type` IN (" + marks + ")"
                + " ORDER BY t.`createTime` DESC, t.`id` DESC";
    }

    private static Object[] args(long relationId, int[] types) {
        // The relation goes first, matching "relationId = ?", and the types follow. Relation 7
        // with types {9, 10} gives [7, 9, 10].
        Object[] args = new Object[types.length + 1];
        args[0] = relationId;
        for (int i = 0; i < types.length; i++) {
            args[i + 1] = types[i];
        }
        return args;
    }

    public DataSource.Factory<Integer, RelationFlags> loadMasterItems(long relationId, int[] types) {
        return new DataSource.Factory<Integer, RelationFlags>() {
            @Override
            public DataSource<Integer, RelationFlags> create() {
                Object[] args = args(relationId, types);
                // The query is built inside create() because a fresh DataSource is created after
                // each invalidation.
                RoomSQLiteQuery query = RoomSQLiteQuery.acquire(flagsQuery(types), args.length);
                DaoSupport.bind(query, args);
                // The false tells the data source not to run its queries in a transaction, and
                // TABLES are the tables it watches for changes.
                return new LimitOffsetDataSource<RelationFlags>(db, query, false, TABLES) {
                    @Override
                    protected List<RelationFlags> convertRows(Cursor cursor) {
                        // Columns are mapped by their aliases onto RelationFlags fields.
                        return DaoSupport.rows(cursor, RelationFlags.class);
                    }
                };
            }
        };
    }

    public DataSource.Factory<Integer, RelationFlags> loadChildItems(long relationId, int[] types) {
        // The child side uses the same query.
        return loadMasterItems(relationId, types);
    }

    public LiveData<List<RelationFlags>> observeRawTimeline(long relationId, int[] types, int limit) {
        // The copy adds one slot at the end for the appended "LIMIT ?". Relation 7, types {9} and
        // limit 20 give [7, 9, 20].
        Object[] args = Arrays.copyOf(args(relationId, types), types.length + 2);
        args[types.length + 1] = limit;
        // The lambda reruns the query whenever one of the watched tables changes.
        return DaoSupport.live(db, TABLES, () -> DaoSupport.list(db, RelationFlags.class, flagsQuery(types) + " LIMIT ?", args));
    }

    public LiveData<List<RelationFlags>> observeManagerTimeline(long relationId, int[] types, int limit) {
        // Same rows and limit as observeRawTimeline.
        return observeRawTimeline(relationId, types, limit);
    }
}
