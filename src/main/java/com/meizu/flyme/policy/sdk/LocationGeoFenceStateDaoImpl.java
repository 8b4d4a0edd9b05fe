/*
 * Room data access for the LocationGeoFenceState table, storing a RecordWithTime's fence id,
 * relation id, event and time as one row. The insert and both deletes each run in their own
 * transaction that is marked successful only after the statement completes, so a thrown error
 * rolls the change back. The two delete statements are shared compiled statements that are
 * acquired for one call and released in a finally block.
 */
package com.meizu.flyme.policy.sdk;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.SharedSQLiteStatement;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import com.meizu.familyguard.db.entity.RecordWithTime;

public final class LocationGeoFenceStateDaoImpl implements SummaryDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter insertionAdapter;

  private final SharedSQLiteStatement deleteByRelationIdStatement;

  private final SharedSQLiteStatement deleteByIdStatement;

  public LocationGeoFenceStateDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<RecordWithTime>(database) {
      @Override
      public String createQuery() {
        // An existing id replaces its row.
        return "INSERT OR REPLACE INTO `LocationGeoFenceState`(`id`,`relationId`,`state`,`updateTime`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement supportSQLiteStatement, RecordWithTime value) {
        // The id column takes fenceId as given, with no nullif, so rows are keyed by the fence id
        // itself and a fence id of 0 is stored as 0.
        supportSQLiteStatement.bindLong(1, value.fenceId);
        supportSQLiteStatement.bindLong(2, value.relationId);
        // event is stored in the state column, and time in updateTime.
        supportSQLiteStatement.bindLong(3, value.event);
        supportSQLiteStatement.bindLong(4, value.time);
      }
    };
    this.deleteByRelationIdStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "delete from locationgeofencestate where relationId = ?";
      }
    };
    this.deleteByIdStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "delete from locationgeofencestate where id = ?";
      }
    };
  }

  /**
   * Deletes every row of the relation and returns the number deleted.
   */
  @Override
  public int deleteByRelationId(long relationId) {
    SupportSQLiteStatement statement = this.deleteByRelationIdStatement.acquire();
    this.database.beginTransaction();

    int deletedRows;
    // The shared statement is released in finally, so it returns to the pool even when the delete
    // throws.
    try {
      statement.bindLong(1, relationId);
      deletedRows = statement.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      this.deleteByRelationIdStatement.release(statement);
    }

    return deletedRows;
  }

  /**
   * Deletes the row with the given id. It returns 0 when no such row
   * exists.
   */
  @Override
  public int deleteById(long id) {
    // Same transaction and release pattern as deleteByRelationId, matching on id instead.
    SupportSQLiteStatement statement = this.deleteByIdStatement.acquire();
    this.database.beginTransaction();

    int deletedRows;
    try {
      statement.bindLong(1, id);
      deletedRows = statement.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      this.deleteByIdStatement.release(statement);
    }

    return deletedRows;
  }

  @Override
  public long insert(RecordWithTime value) {
    // The insert commits only if insertAndReturnId returns normally; the returned value is the row
    // id the adapter reports.
    this.database.beginTransaction();

    long rowId;
    try {
      rowId = this.insertionAdapter.insertAndReturnId(value);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }

    return rowId;
  }
}
