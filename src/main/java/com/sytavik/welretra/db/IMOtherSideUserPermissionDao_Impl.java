/*
 * Implements the user-permission DAO on a RoomDatabase by turning each call into SQLite statements
 * on the IMOtherSideUserPermissionEntity table, where userid is the key. The constructor builds
 * three entity adapters (insert-or-replace, delete by userid, update by userid) and one shared
 * DELETE statement, and the write methods reuse them. Each write runs in its own transaction,
 * which commits only if the statement returns without throwing; otherwise endTransaction rolls it
 * back. Reads bind their arguments to a RoomSQLiteQuery, run it through DBUtil, copy each cursor
 * row into a new entity by column name, and close the cursor and release the query in finally
 * blocks. The IN-list reads and updateTime size their placeholder lists to the number of ids
 * passed on each call.
 */
package com.sytavik.welretra.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class IMOtherSideUserPermissionDao_Impl extends IMOtherSideUserPermissionDao {
  /**
   * Database that every statement and transaction in this class runs against; the adapters and the
   * shared statement are bound to it as well.
   */
  private final RoomDatabase __db;

  /**
   * Writes all four columns with INSERT OR REPLACE, so inserting a userid that is already stored
   * overwrites that row instead of failing.
   */
  private final EntityInsertionAdapter __insertionAdapterOfIMOtherSideUserPermissionEntity;

  /**
   * Deletes by userid only; every other field of the passed entity is ignored.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfIMOtherSideUserPermissionEntity;

  /**
   * Rewrites all columns of the row whose userid equals the entity's own userid.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfIMOtherSideUserPermissionEntity;

  /**
   * A single compiled DELETE reused by every deleteByID call; each acquire must be paired with a
   * release so the next call can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByID;

  public IMOtherSideUserPermissionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfIMOtherSideUserPermissionEntity = new EntityInsertionAdapter<IMOtherSideUserPermissionEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `IMOtherSideUserPermissionEntity`(`timestamp`,`userid`,`permissioncode`,`permissioninfo`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt,
          IMOtherSideUserPermissionEntity value) {
        stmt.bindLong(1, value.timestamp);
        stmt.bindLong(2, value.userid);
        stmt.bindLong(3, value.permissioncode);
        // A null permissioninfo is stored as SQL NULL, because bindString rejects null.
        if (value.permissioninfo == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.permissioninfo);
        }
      }
    };
    this.__deletionAdapterOfIMOtherSideUserPermissionEntity = new EntityDeletionOrUpdateAdapter<IMOtherSideUserPermissionEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `IMOtherSideUserPermissionEntity` WHERE `userid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt,
          IMOtherSideUserPermissionEntity value) {
        stmt.bindLong(1, value.userid);
      }
    };
    this.__updateAdapterOfIMOtherSideUserPermissionEntity = new EntityDeletionOrUpdateAdapter<IMOtherSideUserPermissionEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `IMOtherSideUserPermissionEntity` SET `timestamp` = ?,`userid` = ?,`permissioncode` = ?,`permissioninfo` = ? WHERE `userid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt,
          IMOtherSideUserPermissionEntity value) {
        stmt.bindLong(1, value.timestamp);
        stmt.bindLong(2, value.userid);
        stmt.bindLong(3, value.permissioncode);
        if (value.permissioninfo == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.permissioninfo);
        }
        // Parameter 5 feeds the WHERE clause with the same userid as parameter 2, so the row is
        // found by its key and the key never changes; for example, userid 42 gives SET userid = 42
        // WHERE userid = 42.
        stmt.bindLong(5, value.userid);
      }
    };
    this.__preparedStmtOfDeleteByID = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from IMOtherSideUserPermissionEntity where userid = ?";
        return _query;
      }
    };
  }

  @Override
  public int deleteByID(long id) {
    __db.assertNotSuspendingTransaction();
    SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByID.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    // The delete runs in its own transaction; if executeUpdateDelete throws,
    // setTransactionSuccessful is skipped and endTransaction rolls the delete back.
    __db.beginTransaction();
    try {
      // Returns the number of rows removed, which is 1 if the userid was stored and 0 otherwise,
      // since userid is the primary key.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // The release sits in finally, after endTransaction, so the shared statement is returned
      // even when the delete throws.
      __preparedStmtOfDeleteByID.release(_stmt);
    }
  }

  @Override
  int executeQuery(SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, query, false);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  @Override
  public List<IMOtherSideUserPermissionEntity> fetchAll() {
    final String _sql = "select * from IMOtherSideUserPermissionEntity";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfUserid = CursorUtil.getColumnIndexOrThrow(_cursor, "userid");
      final int _cursorIndexOfPermissioncode = CursorUtil.getColumnIndexOrThrow(_cursor, "permissioncode");
      final int _cursorIndexOfPermissioninfo = CursorUtil.getColumnIndexOrThrow(_cursor, "permissioninfo");
      // The list is sized to the row count so the loop appends without regrowing; an empty table
      // yields an empty list, never null.
      final List<IMOtherSideUserPermissionEntity> _result = new ArrayList<IMOtherSideUserPermissionEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final IMOtherSideUserPermissionEntity _item;
        _item = new IMOtherSideUserPermissionEntity();
        _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item.userid = _cursor.getLong(_cursorIndexOfUserid);
        _item.permissioncode = _cursor.getInt(_cursorIndexOfPermissioncode);
        // getString returns null for a NULL permissioninfo, matching how the insert and update
        // adapters store null.
        _item.permissioninfo = _cursor.getString(_cursorIndexOfPermissioninfo);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public IMOtherSideUserPermissionEntity fetchByID(long id) {
    final String _sql = "select * from IMOtherSideUserPermissionEntity where userid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfUserid = CursorUtil.getColumnIndexOrThrow(_cursor, "userid");
      final int _cursorIndexOfPermissioncode = CursorUtil.getColumnIndexOrThrow(_cursor, "permissioncode");
      final int _cursorIndexOfPermissioninfo = CursorUtil.getColumnIndexOrThrow(_cursor, "permissioninfo");
      final IMOtherSideUserPermissionEntity _result;
      // Because userid is the primary key, at most one row can match; null is returned when none
      // does.
      if(_cursor.moveToFirst()) {
        _result = new IMOtherSideUserPermissionEntity();
        _result.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _result.userid = _cursor.getLong(_cursorIndexOfUserid);
        _result.permissioncode = _cursor.getInt(_cursorIndexOfPermissioncode);
        _result.permissioninfo = _cursor.getString(_cursorIndexOfPermissioninfo);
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
  public List<IMOtherSideUserPermissionEntity> fetchByIDs(long[] id) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("select * from IMOtherSideUserPermissionEntity where userid in (");
    final int _inputSize = id.length;
    // Adds one placeholder per id; for example, ids {3, 8, 11} give in (?,?,?), and the loop below
    // binds 3, 8 and 11 at positions 1 to 3.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (long _item : id) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfUserid = CursorUtil.getColumnIndexOrThrow(_cursor, "userid");
      final int _cursorIndexOfPermissioncode = CursorUtil.getColumnIndexOrThrow(_cursor, "permissioncode");
      final int _cursorIndexOfPermissioninfo = CursorUtil.getColumnIndexOrThrow(_cursor, "permissioninfo");
      // An id with no row is skipped, and a repeated id still yields its row only once, so the
      // list can be shorter than the input.
      final List<IMOtherSideUserPermissionEntity> _result = new ArrayList<IMOtherSideUserPermissionEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final IMOtherSideUserPermissionEntity _item_1;
        _item_1 = new IMOtherSideUserPermissionEntity();
        _item_1.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item_1.userid = _cursor.getLong(_cursorIndexOfUserid);
        _item_1.permissioncode = _cursor.getInt(_cursorIndexOfPermissioncode);
        _item_1.permissioninfo = _cursor.getString(_cursorIndexOfPermissioninfo);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<IMOtherSideUserPermissionEntity> fetchByListID(List<Long> id) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("select * from IMOtherSideUserPermissionEntity where userid in (");
    final int _inputSize = id.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Long _item : id) {
      // A null element binds SQL NULL, which an IN test never matches, so it adds no row.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfUserid = CursorUtil.getColumnIndexOrThrow(_cursor, "userid");
      final int _cursorIndexOfPermissioncode = CursorUtil.getColumnIndexOrThrow(_cursor, "permissioncode");
      final int _cursorIndexOfPermissioninfo = CursorUtil.getColumnIndexOrThrow(_cursor, "permissioninfo");
      final List<IMOtherSideUserPermissionEntity> _result = new ArrayList<IMOtherSideUserPermissionEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final IMOtherSideUserPermissionEntity _item_1;
        _item_1 = new IMOtherSideUserPermissionEntity();
        _item_1.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item_1.userid = _cursor.getLong(_cursorIndexOfUserid);
        _item_1.permissioncode = _cursor.getInt(_cursorIndexOfPermissioncode);
        _item_1.permissioninfo = _cursor.getString(_cursorIndexOfPermissioninfo);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int updateTime(long time, List<Long> id) {
    __db.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("update IMOtherSideUserPermissionEntity SET timestamp = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" where userid in (");
    final int _inputSize = id.size();
    // The timestamp placeholder comes first, then one placeholder per id; for example, time 500
    // and ids [7, 9] give SET timestamp = ? where userid in (?,?), with 500 at 1, 7 at 2 and 9 at
    // 3.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The statement is compiled on each call because its placeholder count depends on id.size().
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, time);
    // Id arguments start at 2 because index 1 holds the new time.
    _argIndex = 2;
    for (Long _item : id) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      // Returns how many rows received the new timestamp; ids with no stored row are not counted.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(IMOtherSideUserPermissionEntity exts) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows removed for this entity's userid, which is 0 if none was
      // stored.
      _total +=__deletionAdapterOfIMOtherSideUserPermissionEntity.handle(exts);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(IMOtherSideUserPermissionEntity exts) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A userid that is already stored has its row replaced, because the adapter uses OR REPLACE.
      __insertionAdapterOfIMOtherSideUserPermissionEntity.insert(exts);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(IMOtherSideUserPermissionEntity exts) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns 0 when no row has this userid; under OR ABORT a constraint violation throws, which
      // skips setTransactionSuccessful and rolls the update back.
      _total +=__updateAdapterOfIMOtherSideUserPermissionEntity.handle(exts);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(List<IMOtherSideUserPermissionEntity> exts) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the delete once per entity and sums the counts; all of these deletes
      // share one transaction, so an exception undoes every one of them.
      _total +=__deletionAdapterOfIMOtherSideUserPermissionEntity.handleMultiple(exts);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(List<IMOtherSideUserPermissionEntity> exts) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All rows are written under one transaction, so one failing insert rolls back the whole
      // list.
      __insertionAdapterOfIMOtherSideUserPermissionEntity.insert(exts);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
