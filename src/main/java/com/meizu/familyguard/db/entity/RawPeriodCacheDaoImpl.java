/*
 * Implements RawPeriodDao over a RoomDatabase, pairing one SQL text with each operation on the
 * RawPeriodCache table. The constructor builds four reusable statement holders: an
 * insert-or-replace adapter shared by insert and insertAll, an update adapter, and two delete
 * statements keyed by relationId and by id. Each read builds a fresh RoomSQLiteQuery, copies every
 * cursor row into a new RawPeriodCache through its setters and frees the cursor and query in
 * finally blocks. observeByRelation differs from the others: it binds its argument at call time
 * but runs the query only when the returned Single is subscribed.
 */
package com.meizu.familyguard.db.entity;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import io.reactivex.Single;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Data access for RawPeriodCache rows. Each write runs between database.beginTransaction() and database.endTransaction().
 * database.setTransactionSuccessful() is reached only when the write did not throw. Each read maps all eight columns by
 * name.
 */
public final class RawPeriodCacheDaoImpl implements RawPeriodDao {
    /**
     * The database every adapter below was built on; the same instance opens and closes each write
     * transaction.
     */
    private final RoomDatabase database;

    /**
     * Built once and used by both insert and insertAll, so both run the same INSERT OR REPLACE
     * text and binding.
     */
    private final EntityInsertionAdapter insertAdapter;

    /**
     * Used only by update; handle() binds one entity and runs the UPDATE for it.
     */
    private final EntityDeletionOrUpdateAdapter updateAdapter;

    /**
     * Shared statement: acquire() hands it out bound to nothing, and release() returns it for
     * reuse.
     */
    private final SharedSQLiteStatement deleteByRelationAdapter;

    private final SharedSQLiteStatement deleteByIdAdapter;

    /**
     * The anonymous adapters built here supply only query text and binding rules; they hold no row
     * data.
     */
    public RawPeriodCacheDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<RawPeriodCache>(database) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, so an unsaved entity gets its id from
                // SQLite. A non-zero id that is already in the table makes OR REPLACE remove the
                // old row and write this one. Example: id 0 adds a new row, and id 12 overwrites
                // row 12 if it exists.
                return "INSERT OR REPLACE INTO `RawPeriodCache`(`id`,`rawPeriodId`,`weekDayType`,`start`,`end`,`limitCacheId`,`remoteVersion`,`relationId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, RawPeriodCache value) {
                // Indexes 1 to 8 follow the column list in createQuery; reordering one side
                // without the other writes values into the wrong columns.
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getRawPeriodId());
                stmt.bindLong(3, value.getWeekDayType());
                stmt.bindLong(4, value.getStart());
                stmt.bindLong(5, value.getEnd());
                stmt.bindLong(6, value.getLimitCacheId());
                stmt.bindLong(7, value.getRemoteVersion());
                stmt.bindLong(8, value.getRelationId());
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<RawPeriodCache>(database) {
            @Override
            public String createQuery() {
                // UPDATE OR ABORT stops the statement on a constraint conflict and throws, which
                // leaves the transaction unmarked so endTransaction rolls it back.
                return "UPDATE OR ABORT `RawPeriodCache` SET `id` = ?,`rawPeriodId` = ?,`weekDayType` = ?,`start` = ?,`end` = ?,`limitCacheId` = ?,`remoteVersion` = ?,`relationId` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, RawPeriodCache value) {
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getRawPeriodId());
                stmt.bindLong(3, value.getWeekDayType());
                stmt.bindLong(4, value.getStart());
                stmt.bindLong(5, value.getEnd());
                stmt.bindLong(6, value.getLimitCacheId());
                stmt.bindLong(7, value.getRemoteVersion());
                stmt.bindLong(8, value.getRelationId());
                // Index 9 is the WHERE id, bound from the same getId() as index 1, so an update
                // never moves a row to a new id; an id not in the table matches nothing.
                stmt.bindLong(9, value.getId());
            }
        };
        this.deleteByRelationAdapter = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Removes every row of one relation; deleteByRelation binds the single argument.
                return "DELETE FROM RawPeriodCache WHERE relationId = (?)";
            }
        };
        this.deleteByIdAdapter = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Removes at most the rows whose id equals the bound value; deleteById binds it.
                return "DELETE FROM RawPeriodCache WHERE id = (?)";
            }
        };
    }

    @Override
    public void deleteById(long id) {
        // The statement is acquired before the transaction starts, so a failure to begin still
        // reaches the finally block only after acquisition.
        final SupportSQLiteStatement _stmt = deleteByIdAdapter.acquire();
        database.beginTransaction();
        try {
            int _argIndex = 1;
            _stmt.bindLong(_argIndex, id);
            // The count of deleted rows is discarded; an id with no row still commits, with no
            // change and no error.
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            // The statement taken from deleteByIdAdapter.acquire() is handed back here, after
            // database.endTransaction(), even when the delete failed.
            deleteByIdAdapter.release(_stmt);
        }
    }

    /**
     * Writes the whole list in one transaction and returns one row id per element, in list order.
     * If any element throws, the rows already written from the same list are rolled back, not
     * kept.
     */
    @Override
    public long[] insertAll(List<RawPeriodCache> cache) {
        database.beginTransaction();
        try {
            // Each element follows the nullif and OR REPLACE rules, so the id returned for an
            // element with id 0 is the one SQLite chose; for example [0, 12] could come back as
            // [13, 12].
            long[] _result = insertAdapter.insertAndReturnIdsArray(cache);
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Removes all rows of one relationId in its own transaction; a relationId with no rows commits
     * with no change.
     */
    @Override
    public void deleteByRelation(long relationId) {
        final SupportSQLiteStatement _stmt = deleteByRelationAdapter.acquire();
        database.beginTransaction();
        try {
            int _argIndex = 1;
            _stmt.bindLong(_argIndex, relationId);
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteByRelationAdapter.release(_stmt);
        }
    }

    /**
     * Looks up one row by id, narrowed to a relation: cacheId binds to the id column first and
     * relationId second. Returns null when no row matches both, for example when the id exists but
     * belongs to another relation.
     */
    @Override
    public RawPeriodCache queryByRelationAndId(long cacheId, long relationId) {
        final String _sql = "SELECT * FROM RawPeriodCache WHERE id = (?) AND relationId = (?)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, cacheId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, relationId);
        final Cursor _cursor = database.query(_statement);
        try {
            // Column positions are looked up by name once before reading. getColumnIndexOrThrow
            // throws IllegalArgumentException for a missing column, and the finally block still
            // frees the cursor and query.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfRawPeriodId = _cursor.getColumnIndexOrThrow("rawPeriodId");
            final int _cursorIndexOfWeekDayType = _cursor.getColumnIndexOrThrow("weekDayType");
            final int _cursorIndexOfStart = _cursor.getColumnIndexOrThrow("start");
            final int _cursorIndexOfEnd = _cursor.getColumnIndexOrThrow("end");
            final int _cursorIndexOfLimitCacheId = _cursor.getColumnIndexOrThrow("limitCacheId");
            final int _cursorIndexOfRemoteVersion = _cursor.getColumnIndexOrThrow("remoteVersion");
            final int _cursorIndexOfRelationId = _cursor.getColumnIndexOrThrow("relationId");
            final RawPeriodCache _result;
            // Only the first row is read; any further matching rows are ignored.
            if(_cursor.moveToFirst()) {
                _result = new RawPeriodCache();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _result.setId(_tmpId);
                final long _tmpRawPeriodId;
                _tmpRawPeriodId = _cursor.getLong(_cursorIndexOfRawPeriodId);
                _result.setRawPeriodId(_tmpRawPeriodId);
                final int _tmpWeekDayType;
                _tmpWeekDayType = _cursor.getInt(_cursorIndexOfWeekDayType);
                _result.setWeekDayType(_tmpWeekDayType);
                final long _tmpStart;
                _tmpStart = _cursor.getLong(_cursorIndexOfStart);
                _result.setStart(_tmpStart);
                final long _tmpEnd;
                _tmpEnd = _cursor.getLong(_cursorIndexOfEnd);
                _result.setEnd(_tmpEnd);
                final long _tmpLimitCacheId;
                _tmpLimitCacheId = _cursor.getLong(_cursorIndexOfLimitCacheId);
                _result.setLimitCacheId(_tmpLimitCacheId);
                final long _tmpRemoteVersion;
                _tmpRemoteVersion = _cursor.getLong(_cursorIndexOfRemoteVersion);
                _result.setRemoteVersion(_tmpRemoteVersion);
                final long _tmpRelationId;
                _tmpRelationId = _cursor.getLong(_cursorIndexOfRelationId);
                _result.setRelationId(_tmpRelationId);
            } else  {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed before the pooled query is released, on both the return path
            // and the exception path.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns every row of a relation, read at once on the calling thread; the list is empty, not
     * null, when nothing matches.
     */
    @Override
    public List<RawPeriodCache> getRawPeriods(long relationId) {
        final String _sql = "SELECT * FROM RawPeriodCache WHERE relationId = (?)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, relationId);
        final Cursor _cursor = database.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfRawPeriodId = _cursor.getColumnIndexOrThrow("rawPeriodId");
            final int _cursorIndexOfWeekDayType = _cursor.getColumnIndexOrThrow("weekDayType");
            final int _cursorIndexOfStart = _cursor.getColumnIndexOrThrow("start");
            final int _cursorIndexOfEnd = _cursor.getColumnIndexOrThrow("end");
            final int _cursorIndexOfLimitCacheId = _cursor.getColumnIndexOrThrow("limitCacheId");
            final int _cursorIndexOfRemoteVersion = _cursor.getColumnIndexOrThrow("remoteVersion");
            final int _cursorIndexOfRelationId = _cursor.getColumnIndexOrThrow("relationId");
            // Sized from getCount() to avoid regrowth; rows are added in cursor order, which the
            // query does not sort.
            final List<RawPeriodCache> _result = new ArrayList<RawPeriodCache>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final RawPeriodCache _item;
                _item = new RawPeriodCache();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                final long _tmpRawPeriodId;
                _tmpRawPeriodId = _cursor.getLong(_cursorIndexOfRawPeriodId);
                _item.setRawPeriodId(_tmpRawPeriodId);
                final int _tmpWeekDayType;
                _tmpWeekDayType = _cursor.getInt(_cursorIndexOfWeekDayType);
                _item.setWeekDayType(_tmpWeekDayType);
                final long _tmpStart;
                _tmpStart = _cursor.getLong(_cursorIndexOfStart);
                _item.setStart(_tmpStart);
                final long _tmpEnd;
                _tmpEnd = _cursor.getLong(_cursorIndexOfEnd);
                _item.setEnd(_tmpEnd);
                final long _tmpLimitCacheId;
                _tmpLimitCacheId = _cursor.getLong(_cursorIndexOfLimitCacheId);
                _item.setLimitCacheId(_tmpLimitCacheId);
                final long _tmpRemoteVersion;
                _tmpRemoteVersion = _cursor.getLong(_cursorIndexOfRemoteVersion);
                _item.setRemoteVersion(_tmpRemoteVersion);
                final long _tmpRelationId;
                _tmpRelationId = _cursor.getLong(_cursorIndexOfRelationId);
                _item.setRelationId(_tmpRelationId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Binds relationId now but defers the query into a Single. Each subscription runs the callable
     * again on the subscribing thread and emits one list, so later table changes are not pushed to
     * subscribers.
     */
    @Override
    public Single<List<RawPeriodCache>> observeByRelation(long relationId) {
        final String _sql = "SELECT * FROM RawPeriodCache WHERE relationId = (?)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, relationId);
        return Single.fromCallable(new Callable<List<RawPeriodCache>>() {
                    @Override
                    public List<RawPeriodCache> call() throws Exception {
                        // The same bound statement serves every subscription, so it cannot be
                        // released at the end of one run.
                        final Cursor _cursor = database.query(_statement);
                        try {
                            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                            final int _cursorIndexOfRawPeriodId = _cursor.getColumnIndexOrThrow("rawPeriodId");
                            final int _cursorIndexOfWeekDayType = _cursor.getColumnIndexOrThrow("weekDayType");
                            final int _cursorIndexOfStart = _cursor.getColumnIndexOrThrow("start");
                            final int _cursorIndexOfEnd = _cursor.getColumnIndexOrThrow("end");
                            final int _cursorIndexOfLimitCacheId = _cursor.getColumnIndexOrThrow("limitCacheId");
                            final int _cursorIndexOfRemoteVersion = _cursor.getColumnIndexOrThrow("remoteVersion");
                            final int _cursorIndexOfRelationId = _cursor.getColumnIndexOrThrow("relationId");
                            final List<RawPeriodCache> _result = new ArrayList<RawPeriodCache>(_cursor.getCount());
                            while(_cursor.moveToNext()) {
                                final RawPeriodCache _item;
                                _item = new RawPeriodCache();
                                final long _tmpId;
                                _tmpId = _cursor.getLong(_cursorIndexOfId);
                                _item.setId(_tmpId);
                                final long _tmpRawPeriodId;
                                _tmpRawPeriodId = _cursor.getLong(_cursorIndexOfRawPeriodId);
                                _item.setRawPeriodId(_tmpRawPeriodId);
                                final int _tmpWeekDayType;
                                _tmpWeekDayType = _cursor.getInt(_cursorIndexOfWeekDayType);
                                _item.setWeekDayType(_tmpWeekDayType);
                                final long _tmpStart;
                                _tmpStart = _cursor.getLong(_cursorIndexOfStart);
                                _item.setStart(_tmpStart);
                                final long _tmpEnd;
                                _tmpEnd = _cursor.getLong(_cursorIndexOfEnd);
                                _item.setEnd(_tmpEnd);
                                final long _tmpLimitCacheId;
                                _tmpLimitCacheId = _cursor.getLong(_cursorIndexOfLimitCacheId);
                                _item.setLimitCacheId(_tmpLimitCacheId);
                                final long _tmpRemoteVersion;
                                _tmpRemoteVersion = _cursor.getLong(_cursorIndexOfRemoteVersion);
                                _item.setRemoteVersion(_tmpRemoteVersion);
                                final long _tmpRelationId;
                                _tmpRelationId = _cursor.getLong(_cursorIndexOfRelationId);
                                _item.setRelationId(_tmpRelationId);
                                _result.add(_item);
                            }
                            return _result;
                        } finally {
                            // Only the cursor is closed per run; the statement stays acquired for
                            // later subscriptions.
                            _cursor.close();
                        }
                    }

                    @Override
                    protected void finalize() {
                        // The statement is handed back only when the garbage collector finalizes
                        // this callable, so the time of release is not predictable.
                        _statement.release();
                    }
        });
    }

    /**
     * Writes one entity in its own transaction and returns the rowid SQLite reports for the
     * written row; under OR REPLACE that is the row that took the place of any old one.
     */
    @Override
    public long insert(RawPeriodCache cache) {
        database.beginTransaction();
        try {
            long _result = insertAdapter.insertAndReturnId(cache);
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Returns the rows of one limitCacheId within one relation; both filters must match, and no
     * match yields an empty list.
     */
    @Override
    public List<RawPeriodCache> queryRange(long limitCacheId, long relationId) {
        final String _sql = "SELECT * FROM RawPeriodCache WHERE limitCacheId = (?) AND relationId = (?)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, limitCacheId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, relationId);
        final Cursor _cursor = database.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfRawPeriodId = _cursor.getColumnIndexOrThrow("rawPeriodId");
            final int _cursorIndexOfWeekDayType = _cursor.getColumnIndexOrThrow("weekDayType");
            final int _cursorIndexOfStart = _cursor.getColumnIndexOrThrow("start");
            final int _cursorIndexOfEnd = _cursor.getColumnIndexOrThrow("end");
            final int _cursorIndexOfLimitCacheId = _cursor.getColumnIndexOrThrow("limitCacheId");
            final int _cursorIndexOfRemoteVersion = _cursor.getColumnIndexOrThrow("remoteVersion");
            final int _cursorIndexOfRelationId = _cursor.getColumnIndexOrThrow("relationId");
            // Same row mapping as getRawPeriods; rows come back in cursor order, unsorted.
            final List<RawPeriodCache> _result = new ArrayList<RawPeriodCache>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final RawPeriodCache _item;
                _item = new RawPeriodCache();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                final long _tmpRawPeriodId;
                _tmpRawPeriodId = _cursor.getLong(_cursorIndexOfRawPeriodId);
                _item.setRawPeriodId(_tmpRawPeriodId);
                final int _tmpWeekDayType;
                _tmpWeekDayType = _cursor.getInt(_cursorIndexOfWeekDayType);
                _item.setWeekDayType(_tmpWeekDayType);
                final long _tmpStart;
                _tmpStart = _cursor.getLong(_cursorIndexOfStart);
                _item.setStart(_tmpStart);
                final long _tmpEnd;
                _tmpEnd = _cursor.getLong(_cursorIndexOfEnd);
                _item.setEnd(_tmpEnd);
                final long _tmpLimitCacheId;
                _tmpLimitCacheId = _cursor.getLong(_cursorIndexOfLimitCacheId);
                _item.setLimitCacheId(_tmpLimitCacheId);
                final long _tmpRemoteVersion;
                _tmpRemoteVersion = _cursor.getLong(_cursorIndexOfRemoteVersion);
                _item.setRemoteVersion(_tmpRemoteVersion);
                final long _tmpRelationId;
                _tmpRelationId = _cursor.getLong(_cursorIndexOfRelationId);
                _item.setRelationId(_tmpRelationId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Applies the update in its own transaction. The count of changed rows is discarded, so an
     * entity whose id is absent finishes with no error and no effect.
     */
    @Override
    public void update(RawPeriodCache cache) {
        database.beginTransaction();
        try {
            updateAdapter.handle(cache);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
