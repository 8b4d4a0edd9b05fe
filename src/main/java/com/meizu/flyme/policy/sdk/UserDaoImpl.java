/*
 * Maps User rows and User-Account joins between SQLite and the User and UserAccount objects
 * through Room. The constructor builds three reusable statements on the shared RoomDatabase: an
 * insert-or-replace adapter, an update-by-id adapter and a server-status update. Lookup methods
 * bind their argument to a pooled RoomSQLiteQuery, read the first row or every cursor row into
 * fresh objects, and release cursor and query in finally. The two LiveData methods keep their
 * query for the object's lifetime and rerun it on the query executor whenever the User or Account
 * table changes. Writes run inside a transaction that commits only once setTransactionSuccessful
 * is reached.
 */
package com.meizu.flyme.policy.sdk;

import androidx.room.InvalidationTracker;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import android.database.Cursor;

import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;

import com.meizu.familyguard.db.entity.User;
import com.meizu.familyguard.db.entity.UserAccount;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class UserDaoImpl extends UserDao {
  /**
   * Database that every query, transaction and invalidation observer in this class runs against.
   */
  private final RoomDatabase __db;

  /**
   * Insert adapter built once in the constructor and reused by insertUser.
   */
  private final EntityInsertionAdapter __insertionAdapterOfUser;

  /**
   * Update adapter keyed on id, reused by updateUser.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfUser;

  /**
   * Precompiled statement shared across calls to updateServerStatus; it must be acquired and
   * released around each use.
   */
  private final SharedSQLiteStatement __updateServerStatusStatement;

  public UserDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // Placeholders are 1-based and follow the column order in the INSERT text, so a new column
    // needs a matching change to both createQuery and bind. OR REPLACE means a row whose key
    // already exists is replaced rather than failing the insert.
    this.__insertionAdapterOfUser = new EntityInsertionAdapter<User>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `User`(`id`,`imsi`,`imei`,`phone`,`role`,`serverCode`,`serverMessage`,`code`,`message`,`states`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        // A null id is bound as NULL instead of being unboxed, which would throw
        // NullPointerException; the same pattern guards every nullable field below.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        if (value.imsi == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.imsi);
        }
        if (value.imei == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.imei);
        }
        if (value.phone == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.phone);
        }
        // role, serverCode, code and states are bound as plain numbers with no null check.
        stmt.bindLong(5, value.role);
        stmt.bindLong(6, value.serverCode);
        if (value.serverMessage == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.serverMessage);
        }
        stmt.bindLong(8, value.code);
        if (value.message == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.message);
        }
        stmt.bindLong(10, value.states);
      }
    };
    // Binds the same ten values as the insert, then id again for the WHERE clause; a User with id
    // 7 binds 7 at both placeholder 1 and placeholder 11. ABORT makes a constraint conflict fail
    // the statement instead of replacing rows.
    this.__updateAdapterOfUser = new EntityDeletionOrUpdateAdapter<User>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `User` SET `id` = ?,`imsi` = ?,`imei` = ?,`phone` = ?,`role` = ?,`serverCode` = ?,`serverMessage` = ?,`code` = ?,`message` = ?,`states` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        if (value.imsi == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.imsi);
        }
        if (value.imei == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.imei);
        }
        if (value.phone == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.phone);
        }
        stmt.bindLong(5, value.role);
        stmt.bindLong(6, value.serverCode);
        if (value.serverMessage == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.serverMessage);
        }
        stmt.bindLong(8, value.code);
        if (value.message == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.message);
        }
        stmt.bindLong(10, value.states);
        // Placeholder 11 is the WHERE id; a null id binds NULL, and id = NULL matches no row in
        // SQL, so handle reports 0 changed rows.
        if (value.id == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.id);
        }
      }
    };
    this.__updateServerStatusStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Applies to every User row; the statement has no WHERE clause.
        final String _query = "update User set serverCode=?,serverMessage=?";
        return _query;
      }
    };
  }

  @Override
  public User getUserByImei(String imei) {
    // AND binds tighter than OR in SQL, so a row matches when imei equals the argument and role is
    // 2, or when role is 0 whatever its imei; only the first matching row is returned.
    final String _sql = "select * from User where imei=? and role=2 OR role=0";
    // The second argument is the number of placeholders; the query object comes from a shared pool
    // and must go back through release.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (imei == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, imei);
    }
    // Runs synchronously on the calling thread.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once by name; a missing column throws
      // IllegalArgumentException before any row is read.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfImsi = _cursor.getColumnIndexOrThrow("imsi");
      final int _cursorIndexOfImei = _cursor.getColumnIndexOrThrow("imei");
      final int _cursorIndexOfPhone = _cursor.getColumnIndexOrThrow("phone");
      final int _cursorIndexOfRole = _cursor.getColumnIndexOrThrow("role");
      final int _cursorIndexOfServerCode = _cursor.getColumnIndexOrThrow("serverCode");
      final int _cursorIndexOfServerMessage = _cursor.getColumnIndexOrThrow("serverMessage");
      final int _cursorIndexOfCode = _cursor.getColumnIndexOrThrow("code");
      final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
      final int _cursorIndexOfStates = _cursor.getColumnIndexOrThrow("states");
      final User _result;
      // Only the first row is read; with no rows the method returns null.
      if(_cursor.moveToFirst()) {
        _result = new User();
        // id is checked with isNull so a NULL column stays null instead of being read as a number.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _result.id = null;
        } else {
          _result.id = _cursor.getLong(_cursorIndexOfId);
        }
        _result.imsi = _cursor.getString(_cursorIndexOfImsi);
        _result.imei = _cursor.getString(_cursorIndexOfImei);
        _result.phone = _cursor.getString(_cursorIndexOfPhone);
        _result.role = _cursor.getInt(_cursorIndexOfRole);
        _result.serverCode = _cursor.getInt(_cursorIndexOfServerCode);
        _result.serverMessage = _cursor.getString(_cursorIndexOfServerMessage);
        _result.code = _cursor.getInt(_cursorIndexOfCode);
        _result.message = _cursor.getString(_cursorIndexOfMessage);
        _result.states = _cursor.getLong(_cursorIndexOfStates);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public User getUserByPhone(String phone) {
    // Exact match on phone; a null phone binds NULL, and phone = NULL matches nothing, so the
    // result is null. When several rows share the phone, the first one the cursor yields is
    // returned.
    final String _sql = "select * from User where phone=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (phone == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, phone);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfImsi = _cursor.getColumnIndexOrThrow("imsi");
      final int _cursorIndexOfImei = _cursor.getColumnIndexOrThrow("imei");
      final int _cursorIndexOfPhone = _cursor.getColumnIndexOrThrow("phone");
      final int _cursorIndexOfRole = _cursor.getColumnIndexOrThrow("role");
      final int _cursorIndexOfServerCode = _cursor.getColumnIndexOrThrow("serverCode");
      final int _cursorIndexOfServerMessage = _cursor.getColumnIndexOrThrow("serverMessage");
      final int _cursorIndexOfCode = _cursor.getColumnIndexOrThrow("code");
      final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
      final int _cursorIndexOfStates = _cursor.getColumnIndexOrThrow("states");
      final User _result;
      if(_cursor.moveToFirst()) {
        _result = new User();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _result.id = null;
        } else {
          _result.id = _cursor.getLong(_cursorIndexOfId);
        }
        _result.imsi = _cursor.getString(_cursorIndexOfImsi);
        _result.imei = _cursor.getString(_cursorIndexOfImei);
        _result.phone = _cursor.getString(_cursorIndexOfPhone);
        _result.role = _cursor.getInt(_cursorIndexOfRole);
        _result.serverCode = _cursor.getInt(_cursorIndexOfServerCode);
        _result.serverMessage = _cursor.getString(_cursorIndexOfServerMessage);
        _result.code = _cursor.getInt(_cursorIndexOfCode);
        _result.message = _cursor.getString(_cursorIndexOfMessage);
        _result.states = _cursor.getLong(_cursorIndexOfStates);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<UserAccount>> getUsersWithAccountsLiveData() {
    // Inner join against accounts with status 0; inside the parentheses AND binds tighter than OR,
    // so a role-0 user pairs with accounts sharing its imei and a role-1 user with accounts
    // sharing its phone. A user with two matching accounts appears twice, once per accountId.
    final String _sql = "select User.*, Account.id as accountId, Account.featureVersion as featureVersion from User join Account on Account.status = 0 and ( User.imei = Account.imei and User.role=0 OR User.phone = Account.phone and User.role =1 )";
    // Unlike the one-shot lookups, this query lives as long as the LiveData and is released only
    // in finalize, because every recompute reuses it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // compute runs on the database query executor, not on the caller's thread.
    return new ComputableLiveData<List<UserAccount>>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<UserAccount> compute() {
        // The observer is created on the first compute only; it watches both joined tables and
        // calls invalidate so a changed table leads to a fresh list. It is registered as a weak
        // observer, so this field is what keeps it reachable.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("User", 
              "Account") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfImsi = _cursor.getColumnIndexOrThrow("imsi");
          final int _cursorIndexOfImei = _cursor.getColumnIndexOrThrow("imei");
          final int _cursorIndexOfPhone = _cursor.getColumnIndexOrThrow("phone");
          final int _cursorIndexOfRole = _cursor.getColumnIndexOrThrow("role");
          final int _cursorIndexOfServerCode = _cursor.getColumnIndexOrThrow("serverCode");
          final int _cursorIndexOfServerMessage = _cursor.getColumnIndexOrThrow("serverMessage");
          final int _cursorIndexOfCode = _cursor.getColumnIndexOrThrow("code");
          final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
          final int _cursorIndexOfStates = _cursor.getColumnIndexOrThrow("states");
          final int _cursorIndexOfAccountId = _cursor.getColumnIndexOrThrow("accountId");
          final int _cursorIndexOfFeatureVersion = _cursor.getColumnIndexOrThrow("featureVersion");
          // getCount presizes the list; with no matches the LiveData receives an empty list, not
          // null.
          final List<UserAccount> _result = new ArrayList<UserAccount>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final UserAccount _item;
            _item = new UserAccount();
            if (_cursor.isNull(_cursorIndexOfId)) {
              _item.id = null;
            } else {
              _item.id = _cursor.getLong(_cursorIndexOfId);
            }
            _item.imsi = _cursor.getString(_cursorIndexOfImsi);
            _item.imei = _cursor.getString(_cursorIndexOfImei);
            _item.phone = _cursor.getString(_cursorIndexOfPhone);
            _item.role = _cursor.getInt(_cursorIndexOfRole);
            _item.serverCode = _cursor.getInt(_cursorIndexOfServerCode);
            _item.serverMessage = _cursor.getString(_cursorIndexOfServerMessage);
            _item.code = _cursor.getInt(_cursorIndexOfCode);
            _item.message = _cursor.getString(_cursorIndexOfMessage);
            _item.states = _cursor.getLong(_cursorIndexOfStates);
            // accountId and featureVersion come from the Account aliases in the SELECT, not from
            // User columns.
            _item.accountId = _cursor.getLong(_cursorIndexOfAccountId);
            _item.featureVersion = _cursor.getInt(_cursorIndexOfFeatureVersion);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here; the query stays live for the next recompute.
          _cursor.close();
        }
      }

      // Returns the pooled query when this object is garbage collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public UserAccount getActiveUserAccount() {
    // Same join as the LiveData list but for Account.status = 1; only the first joined row is
    // returned, or null if none match.
    final String _sql = "select User.*, Account.id as accountId, Account.featureVersion as featureVersion from User join Account on Account.status = 1 and ( User.imei = Account.imei and User.role=0 OR User.phone = Account.phone and User.role =1 )";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfImsi = _cursor.getColumnIndexOrThrow("imsi");
      final int _cursorIndexOfImei = _cursor.getColumnIndexOrThrow("imei");
      final int _cursorIndexOfPhone = _cursor.getColumnIndexOrThrow("phone");
      final int _cursorIndexOfRole = _cursor.getColumnIndexOrThrow("role");
      final int _cursorIndexOfServerCode = _cursor.getColumnIndexOrThrow("serverCode");
      final int _cursorIndexOfServerMessage = _cursor.getColumnIndexOrThrow("serverMessage");
      final int _cursorIndexOfCode = _cursor.getColumnIndexOrThrow("code");
      final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
      final int _cursorIndexOfStates = _cursor.getColumnIndexOrThrow("states");
      final int _cursorIndexOfAccountId = _cursor.getColumnIndexOrThrow("accountId");
      final int _cursorIndexOfFeatureVersion = _cursor.getColumnIndexOrThrow("featureVersion");
      final UserAccount _result;
      if(_cursor.moveToFirst()) {
        _result = new UserAccount();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _result.id = null;
        } else {
          _result.id = _cursor.getLong(_cursorIndexOfId);
        }
        _result.imsi = _cursor.getString(_cursorIndexOfImsi);
        _result.imei = _cursor.getString(_cursorIndexOfImei);
        _result.phone = _cursor.getString(_cursorIndexOfPhone);
        _result.role = _cursor.getInt(_cursorIndexOfRole);
        _result.serverCode = _cursor.getInt(_cursorIndexOfServerCode);
        _result.serverMessage = _cursor.getString(_cursorIndexOfServerMessage);
        _result.code = _cursor.getInt(_cursorIndexOfCode);
        _result.message = _cursor.getString(_cursorIndexOfMessage);
        _result.states = _cursor.getLong(_cursorIndexOfStates);
        _result.accountId = _cursor.getLong(_cursorIndexOfAccountId);
        _result.featureVersion = _cursor.getInt(_cursorIndexOfFeatureVersion);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<UserAccount> getActiveUserAccountLiveData() {
    // Same query as getActiveUserAccount, but observed: each change to User or Account reruns it
    // and posts the first row, or null when no row matches.
    final String _sql = "select User.*, Account.id as accountId, Account.featureVersion as featureVersion from User join Account on Account.status = 1 and ( User.imei = Account.imei and User.role=0 OR User.phone = Account.phone and User.role =1 )";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<UserAccount>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected UserAccount compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("User", 
              "Account") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfImsi = _cursor.getColumnIndexOrThrow("imsi");
          final int _cursorIndexOfImei = _cursor.getColumnIndexOrThrow("imei");
          final int _cursorIndexOfPhone = _cursor.getColumnIndexOrThrow("phone");
          final int _cursorIndexOfRole = _cursor.getColumnIndexOrThrow("role");
          final int _cursorIndexOfServerCode = _cursor.getColumnIndexOrThrow("serverCode");
          final int _cursorIndexOfServerMessage = _cursor.getColumnIndexOrThrow("serverMessage");
          final int _cursorIndexOfCode = _cursor.getColumnIndexOrThrow("code");
          final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
          final int _cursorIndexOfStates = _cursor.getColumnIndexOrThrow("states");
          final int _cursorIndexOfAccountId = _cursor.getColumnIndexOrThrow("accountId");
          final int _cursorIndexOfFeatureVersion = _cursor.getColumnIndexOrThrow("featureVersion");
          final UserAccount _result;
          if(_cursor.moveToFirst()) {
            _result = new UserAccount();
            if (_cursor.isNull(_cursorIndexOfId)) {
              _result.id = null;
            } else {
              _result.id = _cursor.getLong(_cursorIndexOfId);
            }
            _result.imsi = _cursor.getString(_cursorIndexOfImsi);
            _result.imei = _cursor.getString(_cursorIndexOfImei);
            _result.phone = _cursor.getString(_cursorIndexOfPhone);
            _result.role = _cursor.getInt(_cursorIndexOfRole);
            _result.serverCode = _cursor.getInt(_cursorIndexOfServerCode);
            _result.serverMessage = _cursor.getString(_cursorIndexOfServerMessage);
            _result.code = _cursor.getInt(_cursorIndexOfCode);
            _result.message = _cursor.getString(_cursorIndexOfMessage);
            _result.states = _cursor.getLong(_cursorIndexOfStates);
            _result.accountId = _cursor.getLong(_cursorIndexOfAccountId);
            _result.featureVersion = _cursor.getInt(_cursorIndexOfFeatureVersion);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public long insertUser(User user) {
    // insertAndReturnId returns the new row id; the transaction commits only if
    // setTransactionSuccessful runs, and endTransaction in finally rolls back when the insert
    // throws.
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfUser.insertAndReturnId(user);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateUser(User user) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // handle returns the number of rows the UPDATE changed, 0 when no row has the user's id.
      _total += __updateAdapterOfUser.handle(user);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateServerStatus(int serverCode, String serverMessage) {
    // Acquired before the transaction and released after endTransaction in finally, so the shared
    // statement goes back even when execution throws.
    final SupportSQLiteStatement _stmt = __updateServerStatusStatement.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // serverCode fills the first placeholder and serverMessage the second, matching the order in
      // the SET clause.
      _stmt.bindLong(_argIndex, serverCode);
      _argIndex = 2;
      if (serverMessage == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, serverMessage);
      }
      // The count returned is the number of User rows changed, which is every row in the table.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __updateServerStatusStatement.release(_stmt);
    }
  }
}
