package com.meizu.flyme.policy.sdk;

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
      public String d() {
        // A null id is bound as NULL so SQLite assigns one. An existing id replaces its row.
        return "INSERT OR REPLACE INTO `LocationGeoFenceState`(`id`,`relationId`,`state`,`updateTime`) VALUES (?,?,?,?)";
      }

      @Override
      public void g(SupportSQLiteStatement supportSQLiteStatement, RecordWithTime value) {
        if (value.id == null) {
          supportSQLiteStatement.X(1);
        } else {
          supportSQLiteStatement.I(1, value.id);
        }
        supportSQLiteStatement.I(2, value.relationId);
        // type is stored in the state column, and time in updateTime.
        supportSQLiteStatement.I(3, value.type);
        supportSQLiteStatement.I(4, value.time);
      }
    };
    this.deleteByRelationIdStatement = new SharedSQLiteStatement(database) {
      @Override
      public String d() {
        String str = "delete from locationgeofencestate where relationId = ?";
        return str;
      }
    };
    this.deleteByIdStatement = new SharedSQLiteStatement(database) {
      @Override
      public String d() {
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
      statement.I(1, relationId);
      deletedRows = statement.u();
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
      statement.I(1, id);
      deletedRows = statement.u();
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
