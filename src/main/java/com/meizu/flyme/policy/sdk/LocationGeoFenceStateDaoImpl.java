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
        // A null id is bound as NULL so SQLite assigns one. An existing id replaces its row.
        return "INSERT OR REPLACE INTO `LocationGeoFenceState`(`id`,`relationId`,`state`,`updateTime`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement supportSQLiteStatement, RecordWithTime value) {
        if (value.id == null) {
          supportSQLiteStatement.bindNull(1);
        } else {
          supportSQLiteStatement.bindLong(1, value.id);
        }
        supportSQLiteStatement.bindLong(2, value.relationId);
        // type is stored in the state column, and time in updateTime.
        supportSQLiteStatement.bindLong(3, value.type);
        supportSQLiteStatement.bindLong(4, value.time);
      }
    };
    this.deleteByRelationIdStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        String str = "delete from locationgeofencestate where relationId = ?";
        return str;
      }
    };
    this.deleteByIdStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        String str = "delete from locationgeofencestate where id = ?";
        return str;
      }
    };
  }

  /**
   * Despite its name, this deletes every row of the relation and returns the number deleted.
   */
  @Override
  public int getCountByDate(long relationId) {
    SupportSQLiteStatement statement = this.deleteByRelationIdStatement.a();
    this.database.b();

    int deletedRows;
    try {
      statement.bindLong(1, relationId);
      deletedRows = statement.executeUpdateDelete();
      this.database.s();
    } finally {
      this.database.f();
      this.deleteByRelationIdStatement.f(statement);
    }

    return deletedRows;
  }

  /**
   * Despite its name, this deletes the row with the given id. It returns 0 when no such row
   * exists.
   */
  @Override
  public int getTotalByDate(long id) {
    SupportSQLiteStatement statement = this.deleteByIdStatement.a();
    this.database.b();

    int deletedRows;
    // The finally block always runs both closing calls, even when the delete throws.
    try {
      statement.bindLong(1, id);
      deletedRows = statement.executeUpdateDelete();
      this.database.s();
    } finally {
      this.database.f();
      this.deleteByIdStatement.f(statement);
    }

    return deletedRows;
  }

  /**
   * Returns the row id produced by the insert.
   */
  @Override
  public long insertSummary(RecordWithTime value) {
    this.database.b();

    long rowId;
    try {
      rowId = this.insertionAdapter.j(value);
      this.database.s();
    } finally {
      this.database.f();
    }

    return rowId;
  }
}
