/*
 * Stores and loads FestivalEvent rows through a Room database. The constructor builds two
 * statement adapters once, one for insert and one for update, and they bind the entity's seventeen
 * columns in the same order. Writes run inside a transaction that is marked successful only after
 * the adapter returns. Reads take a pooled query, map each cursor row back into a new
 * FestivalEvent, and give the cursor and query back in a finally block.
 */
package com.meizu.flyme.policy.sdk;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.meizu.familyguard.db.entity.FestivalEvent;

import java.util.ArrayList;
import java.util.List;

public final class FestivalEventDaoImpl implements FestivalEventDao {
  private final RoomDatabase __db;

  /**
   * Reused for every insert. Its INSERT OR REPLACE statement overwrites an existing row whose key
   * conflicts instead of failing.
   */
  private final EntityInsertionAdapter __insertionAdapterOfFestivalEvent;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfFestivalEvent;

  public FestivalEventDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFestivalEvent = new EntityInsertionAdapter<FestivalEvent>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the bind indexes below, so a new column must be added to the
        // list, to the placeholders and to bind at the same position.
        return "INSERT OR REPLACE INTO `FestivalEvent`(`id`,`festivalId`,`type`,`interval`,`url`,`width`,`height`,`position`,`left`,`top`,`right`,`bottom`,`extra`,`file`,`activeTime`,`createTime`,`updateTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, FestivalEvent entity) {
        // Nullable fields (id, url, extra, file) are checked and bound as SQL NULL, and primitive
        // fields are bound directly as longs. For example, an entity with id null and url "a"
        // binds NULL at 1 and "a" at 5.
        if (entity.id == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.id);
        }
        statement.bindLong(2, entity.festivalId);
        statement.bindLong(3, entity.type);
        statement.bindLong(4, entity.interval);
        if (entity.url == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.url);
        }
        statement.bindLong(6, entity.width);
        statement.bindLong(7, entity.height);
        statement.bindLong(8, entity.position);
        statement.bindLong(9, entity.left);
        statement.bindLong(10, entity.top);
        statement.bindLong(11, entity.right);
        statement.bindLong(12, entity.bottom);
        if (entity.extra == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.extra);
        }
        if (entity.file == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.file);
        }
        statement.bindLong(15, entity.activeTime);
        statement.bindLong(16, entity.createTime);
        statement.bindLong(17, entity.updateTime);
      }
    };
    // Used by update(). The statement names every column, so one call rewrites the whole row that
    // matches the entity's id.
    this.__updateAdapterOfFestivalEvent = new EntityDeletionOrUpdateAdapter<FestivalEvent>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT makes a constraint violation fail the statement, which leaves the
        // surrounding transaction unmarked so it rolls back.
        return "UPDATE OR ABORT `FestivalEvent` SET `id` = ?,`festivalId` = ?,`type` = ?,`interval` = ?,`url` = ?,`width` = ?,`height` = ?,`position` = ?,`left` = ?,`top` = ?,`right` = ?,`bottom` = ?,`extra` = ?,`file` = ?,`activeTime` = ?,`createTime` = ?,`updateTime` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, FestivalEvent entity) {
        if (entity.id == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.id);
        }
        statement.bindLong(2, entity.festivalId);
        statement.bindLong(3, entity.type);
        statement.bindLong(4, entity.interval);
        if (entity.url == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.url);
        }
        statement.bindLong(6, entity.width);
        statement.bindLong(7, entity.height);
        statement.bindLong(8, entity.position);
        statement.bindLong(9, entity.left);
        statement.bindLong(10, entity.top);
        statement.bindLong(11, entity.right);
        statement.bindLong(12, entity.bottom);
        if (entity.extra == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.extra);
        }
        if (entity.file == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.file);
        }
        statement.bindLong(15, entity.activeTime);
        statement.bindLong(16, entity.createTime);
        statement.bindLong(17, entity.updateTime);
        // Parameter 18 feeds the WHERE clause. With a null id it binds NULL, and since `id` = NULL
        // never matches, no row is changed.
        if (entity.id == null) {
          statement.bindNull(18);
        } else {
          statement.bindLong(18, entity.id);
        }
      }
    };
  }

  @Override
  public List<FestivalEvent> getByFestivalId(long festivalId) {
    final String _sql = "select * from FestivalEvent where festivalId =?";
    // The query object comes from a pool and is sized for one argument. It must be released after
    // use, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, festivalId);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are looked up once before the loop. getColumnIndexOrThrow fails at once if
      // the table lacks any expected column.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfFestivalId = _cursor.getColumnIndexOrThrow("festivalId");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfInterval = _cursor.getColumnIndexOrThrow("interval");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfWidth = _cursor.getColumnIndexOrThrow("width");
      final int _cursorIndexOfHeight = _cursor.getColumnIndexOrThrow("height");
      final int _cursorIndexOfPosition = _cursor.getColumnIndexOrThrow("position");
      final int _cursorIndexOfLeft = _cursor.getColumnIndexOrThrow("left");
      final int _cursorIndexOfTop = _cursor.getColumnIndexOrThrow("top");
      final int _cursorIndexOfRight = _cursor.getColumnIndexOrThrow("right");
      final int _cursorIndexOfBottom = _cursor.getColumnIndexOrThrow("bottom");
      final int _cursorIndexOfExtra = _cursor.getColumnIndexOrThrow("extra");
      final int _cursorIndexOfFile = _cursor.getColumnIndexOrThrow("file");
      final int _cursorIndexOfActiveTime = _cursor.getColumnIndexOrThrow("activeTime");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
      // The list starts with the cursor's row count as capacity, so it does not grow while rows
      // are added.
      final List<FestivalEvent> _result = new ArrayList<FestivalEvent>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FestivalEvent _item;
        _item = new FestivalEvent();
        // Only id is checked for NULL so it can stay a boxed null. The other numeric columns are
        // read through primitive getters.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getLong(_cursorIndexOfId);
        }
        _item.festivalId = _cursor.getLong(_cursorIndexOfFestivalId);
        _item.type = _cursor.getInt(_cursorIndexOfType);
        _item.interval = _cursor.getLong(_cursorIndexOfInterval);
        _item.url = _cursor.getString(_cursorIndexOfUrl);
        _item.width = _cursor.getInt(_cursorIndexOfWidth);
        _item.height = _cursor.getInt(_cursorIndexOfHeight);
        _item.position = _cursor.getInt(_cursorIndexOfPosition);
        _item.left = _cursor.getInt(_cursorIndexOfLeft);
        _item.top = _cursor.getInt(_cursorIndexOfTop);
        _item.right = _cursor.getInt(_cursorIndexOfRight);
        _item.bottom = _cursor.getInt(_cursorIndexOfBottom);
        _item.extra = _cursor.getString(_cursorIndexOfExtra);
        _item.file = _cursor.getString(_cursorIndexOfFile);
        _item.activeTime = _cursor.getLong(_cursorIndexOfActiveTime);
        _item.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.updateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query goes back to the pool, and both happen even when
      // mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int update(final FestivalEvent... festivalEvents) {
    __db.beginTransaction();
    try {
      final int _result = __updateAdapterOfFestivalEvent.handleMultiple(festivalEvents);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insert(final FestivalEvent festivalEvents) {
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfFestivalEvent.insertAndReturnId(festivalEvents);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<FestivalEvent> getDownloadedByFestivalId(long festivalId) {
    final String _sql = "select * from FestivalEvent where festivalId =? and file is not null";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, festivalId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfFestivalId = _cursor.getColumnIndexOrThrow("festivalId");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfInterval = _cursor.getColumnIndexOrThrow("interval");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfWidth = _cursor.getColumnIndexOrThrow("width");
      final int _cursorIndexOfHeight = _cursor.getColumnIndexOrThrow("height");
      final int _cursorIndexOfPosition = _cursor.getColumnIndexOrThrow("position");
      final int _cursorIndexOfLeft = _cursor.getColumnIndexOrThrow("left");
      final int _cursorIndexOfTop = _cursor.getColumnIndexOrThrow("top");
      final int _cursorIndexOfRight = _cursor.getColumnIndexOrThrow("right");
      final int _cursorIndexOfBottom = _cursor.getColumnIndexOrThrow("bottom");
      final int _cursorIndexOfExtra = _cursor.getColumnIndexOrThrow("extra");
      final int _cursorIndexOfFile = _cursor.getColumnIndexOrThrow("file");
      final int _cursorIndexOfActiveTime = _cursor.getColumnIndexOrThrow("activeTime");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
      final List<FestivalEvent> _result = new ArrayList<FestivalEvent>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FestivalEvent _item;
        _item = new FestivalEvent();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getLong(_cursorIndexOfId);
        }
        _item.festivalId = _cursor.getLong(_cursorIndexOfFestivalId);
        _item.type = _cursor.getInt(_cursorIndexOfType);
        _item.interval = _cursor.getLong(_cursorIndexOfInterval);
        _item.url = _cursor.getString(_cursorIndexOfUrl);
        _item.width = _cursor.getInt(_cursorIndexOfWidth);
        _item.height = _cursor.getInt(_cursorIndexOfHeight);
        _item.position = _cursor.getInt(_cursorIndexOfPosition);
        _item.left = _cursor.getInt(_cursorIndexOfLeft);
        _item.top = _cursor.getInt(_cursorIndexOfTop);
        _item.right = _cursor.getInt(_cursorIndexOfRight);
        _item.bottom = _cursor.getInt(_cursorIndexOfBottom);
        _item.extra = _cursor.getString(_cursorIndexOfExtra);
        _item.file = _cursor.getString(_cursorIndexOfFile);
        _item.activeTime = _cursor.getLong(_cursorIndexOfActiveTime);
        _item.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.updateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Releasing in finally returns the pooled query even when the cursor throws.
      _cursor.close();
      _statement.release();
    }
  }
}
