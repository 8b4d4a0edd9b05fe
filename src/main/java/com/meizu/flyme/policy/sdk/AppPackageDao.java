/*
 * Room-style data access for the AppPackage table, storing each row in a DeviceRecord whose id,
 * time, name, phone, imei and imsi fields carry the id, relationId, packageName, label, iconUrl
 * and iconUrlF8 columns. Writes go through either the prebuilt insert adapter or the shared delete
 * statement, each wrapped in its own transaction. Reads acquire a pooled RoomSQLiteQuery, bind the
 * arguments, map the cursor by column name, then close the cursor and release the query. The
 * single-row lookups return null when nothing matches, while the relation lookup returns an RxJava
 * Single that runs its query when subscribed.
 */
package com.meizu.flyme.policy.sdk;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import android.database.Cursor;

import com.meizu.familyguard.db.entity.DeviceRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Single;

public final class AppPackageDao implements AppPackageDaoInterface {
    private final RoomDatabase database;
    private final EntityInsertionAdapter insertAdapter;
    private final SharedSQLiteStatement deleteByRelationAdapter;

    public AppPackageDao(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<DeviceRecord>(database) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE overwrites a row that clashes on a key instead of failing, and
                // nullif turns an id of 0 into NULL, so a record whose id was never set is
                // inserted without a fixed id while a nonzero id such as 5 is written as-is.
                return "INSERT OR REPLACE INTO `AppPackage`(`id`,`relationId`,`packageName`,`label`,`iconUrl`,`iconUrlF8`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DeviceRecord value) {
                // Bind positions follow the column list above: 1 is id, 2 is relationId taken from
                // time, and 3 to 6 are the four strings, each bound as SQL NULL when the field is
                // null.
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.time);
                String packageName = value.name;
                if (packageName == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, packageName);
                }
                String label = value.phone;
                if (label == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, label);
                }
                String iconUrl = value.imei;
                if (iconUrl == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, iconUrl);
                }
                String iconUrlF8 = value.imsi;
                if (iconUrlF8 == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, iconUrlF8);
                }
            }
        };
        this.deleteByRelationAdapter = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM apppackage WHERE relationId =?";
            }
        };
    }

    @Override
    public long insert(DeviceRecord record) {
        // The insert is committed only if setTransactionSuccessful is reached; if
        // insertAndReturnId throws, endTransaction in the finally block rolls it back, and
        // otherwise the adapter's reported row id is returned.
        this.database.beginTransaction();
        long id;
        try {
            id = this.insertAdapter.insertAndReturnId(record);
            this.database.setTransactionSuccessful();
            return id;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public int deleteByRelationId(long relationId) {
        // The shared statement is acquired before the transaction and released last, after
        // endTransaction, so it goes back for reuse even when the delete throws; the result is the
        // number of rows removed, 0 when no row has that relationId.
        SupportSQLiteStatement stmt = this.deleteByRelationAdapter.acquire();
        this.database.beginTransaction();
        int count;
        try {
            stmt.bindLong(1, relationId);
            count = stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return count;
        } finally {
            this.database.endTransaction();
            this.deleteByRelationAdapter.release(stmt);
        }
    }

    @Override
    public DeviceRecord findByPackageName(String pkgName) {
        // One argument slot; the query goes back to the pool in the finally block, after the
        // cursor is closed.
        RoomSQLiteQuery sort = RoomSQLiteQuery.acquire("SELECT * FROM apppackage WHERE packageName = (?)", 1);
        // A null name is bound as SQL NULL, and packageName = NULL is never true in SQL, so that
        // call returns null.
        if (pkgName == null) {
            sort.bindNull(1);
        } else {
            sort.bindString(1, pkgName);
        }
        Cursor cursor = this.database.query(sort);
        try {
            // Columns are found by name rather than by position, so SELECT * works whatever the
            // column order; a missing column makes getColumnIndexOrThrow throw.
            int idxId = cursor.getColumnIndexOrThrow("id");
            int idxRelation = cursor.getColumnIndexOrThrow("relationId");
            int idxPkgName = cursor.getColumnIndexOrThrow("packageName");
            int idxLabel = cursor.getColumnIndexOrThrow("label");
            int idxUrl = cursor.getColumnIndexOrThrow("iconUrl");
            int idxBase64 = cursor.getColumnIndexOrThrow("iconUrlF8");

            DeviceRecord result;
            // Only the first matching row is read; further matches are ignored and an empty cursor
            // yields null.
            if (cursor.moveToFirst()) {
                result = new DeviceRecord();
                result.id = cursor.getLong(idxId);
                result.time = cursor.getLong(idxRelation);
                result.name = cursor.getString(idxPkgName);
                result.phone = cursor.getString(idxLabel);
                result.imei = cursor.getString(idxUrl);
                result.imsi = cursor.getString(idxBase64);
            } else {
                result = null;
            }
            return result;
        } finally {
            cursor.close();
            sort.release();
        }
    }

    @Override
    public Single<List<DeviceRecord>> findAllByRelationId(final long relationId) {
        // The query is acquired and bound now, but Single.fromCallable runs call only on
        // subscription, and every subscription reruns this same bound query.
        final RoomSQLiteQuery sort = RoomSQLiteQuery.acquire("SELECT * FROM apppackage WHERE relationId = (?)", 1);
        sort.bindLong(1, relationId);
        return Single.fromCallable(new Callable<List<DeviceRecord>>() {
            @Override
            public List<DeviceRecord> call() throws Exception {
                Cursor cursor = AppPackageDao.this.database.query(sort);
                List<DeviceRecord> list;
                try {
                    int idxId = cursor.getColumnIndexOrThrow("id");
                    int idxRelation = cursor.getColumnIndexOrThrow("relationId");
                    int idxPkgName = cursor.getColumnIndexOrThrow("packageName");
                    int idxLabel = cursor.getColumnIndexOrThrow("label");
                    int idxUrl = cursor.getColumnIndexOrThrow("iconUrl");
                    int idxBase64 = cursor.getColumnIndexOrThrow("iconUrlF8");
                    // The list is presized from the row count; no rows gives an empty list, not
                    // null.
                    list = new ArrayList<>(cursor.getCount());

                    while (cursor.moveToNext()) {
                        DeviceRecord item = new DeviceRecord();
                        item.id = cursor.getLong(idxId);
                        item.time = cursor.getLong(idxRelation);
                        item.name = cursor.getString(idxPkgName);
                        item.phone = cursor.getString(idxLabel);
                        item.imei = cursor.getString(idxUrl);
                        item.imsi = cursor.getString(idxBase64);
                        list.add(item);
                    }
                } finally {
                    cursor.close();
                }
                return list;
            }

            // The pooled query is released only when the callable is finalized by the garbage
            // collector, not after call returns, since each later subscription still runs it.
            @Override
            protected void finalize() {
                sort.release();
            }
        });
    }

    @Override
    public DeviceRecord findByRelationIdAndPackageName(long relationId, String pkgName) {
        // Same flow as findByPackageName with two slots, relationId in 1 and the name in 2; a null
        // name again matches nothing, and the first matching row, if any, is returned.
        RoomSQLiteQuery sort = RoomSQLiteQuery.acquire("SELECT * FROM apppackage WHERE relationId = (?) AND packageName = (?)", 2);
        sort.bindLong(1, relationId);
        if (pkgName == null) {
            sort.bindNull(2);
        } else {
            sort.bindString(2, pkgName);
        }
        Cursor cursor = this.database.query(sort);
        try {
            int idxId = cursor.getColumnIndexOrThrow("id");
            int idxRelation = cursor.getColumnIndexOrThrow("relationId");
            int idxPkgName = cursor.getColumnIndexOrThrow("packageName");
            int idxLabel = cursor.getColumnIndexOrThrow("label");
            int idxUrl = cursor.getColumnIndexOrThrow("iconUrl");
            int idxBase64 = cursor.getColumnIndexOrThrow("iconUrlF8");

            DeviceRecord result;
            if (cursor.moveToFirst()) {
                result = new DeviceRecord();
                result.id = cursor.getLong(idxId);
                result.time = cursor.getLong(idxRelation);
                result.name = cursor.getString(idxPkgName);
                result.phone = cursor.getString(idxLabel);
                result.imei = cursor.getString(idxUrl);
                result.imsi = cursor.getString(idxBase64);
            } else {
                result = null;
            }
            return result;
        } finally {
            cursor.close();
            sort.release();
        }
    }
}
