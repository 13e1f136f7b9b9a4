/*
 * Implements the user-info DAO on Room. Writes go through adapters and a shared delete statement,
 * all built once in the constructor. Reads take a pooled query on each call and copy every cursor
 * row into a new BriefUserInfoEntity. Each write runs in its own transaction, which commits only
 * if the statement finishes without throwing, and ends in a finally block, so an exception rolls
 * the change back. Rows are keyed by userid: inserts replace a row with the same id, and updates,
 * deletes and lookups all match on that column.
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

public final class BriefUserInfoDao_Impl extends BriefUserInfoDao {
  private final RoomDatabase __db;

  /**
   * Uses INSERT OR REPLACE, so inserting an entity whose userid already exists overwrites every
   * column of that row instead of failing on the primary key.
   */
  private final EntityInsertionAdapter<BriefUserInfoEntity> __insertionAdapterOfBriefUserInfoEntity;

  /**
   * Matches on userid alone, so every other field of the entity passed in is ignored when
   * deleting.
   */
  private final EntityDeletionOrUpdateAdapter<BriefUserInfoEntity> __deletionAdapterOfBriefUserInfoEntity;

  /**
   * Rewrites all eight columns of the row whose userid matches. OR ABORT makes a constraint
   * failure abort the statement and throw.
   */
  private final EntityDeletionOrUpdateAdapter<BriefUserInfoEntity> __updateAdapterOfBriefUserInfoEntity;

  /**
   * One compiled delete that is reused across calls: it is acquired before each use and must be
   * released afterwards.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByID;

  /**
   * Everything built here writes only through the database passed in, and the adapters keep their
   * SQL for the life of this object.
   */
  public BriefUserInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBriefUserInfoEntity = new EntityInsertionAdapter<BriefUserInfoEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `BriefUserInfoEntity`(`timestamp`,`userid`,`viplevel`,`livestatus`,`nickname`,`avatarurl`,`thumbavatarurl`,`ornamenturl`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BriefUserInfoEntity value) {
        // Parameter positions follow the column list in the INSERT text: 1 timestamp, 2 userid, 3
        // viplevel, 4 livestatus, then 5 to 8 for the four strings.
        stmt.bindLong(1, value.timestamp);
        stmt.bindLong(2, value.userid);
        stmt.bindLong(3, value.viplevel);
        stmt.bindLong(4, value.livestatus);
        // A null string is bound as SQL NULL, because the text columns allow NULL and bindString
        // rejects a null value.
        if (value.nickname == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.nickname);
        }
        if (value.avatarurl == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.avatarurl);
        }
        if (value.thumbavatarurl == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.thumbavatarurl);
        }
        if (value.ornamenturl == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.ornamenturl);
        }
      }
    };
    this.__deletionAdapterOfBriefUserInfoEntity = new EntityDeletionOrUpdateAdapter<BriefUserInfoEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `BriefUserInfoEntity` WHERE `userid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BriefUserInfoEntity value) {
        stmt.bindLong(1, value.userid);
      }
    };
    this.__updateAdapterOfBriefUserInfoEntity = new EntityDeletionOrUpdateAdapter<BriefUserInfoEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `BriefUserInfoEntity` SET `timestamp` = ?,`userid` = ?,`viplevel` = ?,`livestatus` = ?,`nickname` = ?,`avatarurl` = ?,`thumbavatarurl` = ?,`ornamenturl` = ? WHERE `userid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BriefUserInfoEntity value) {
        stmt.bindLong(1, value.timestamp);
        stmt.bindLong(2, value.userid);
        stmt.bindLong(3, value.viplevel);
        stmt.bindLong(4, value.livestatus);
        if (value.nickname == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.nickname);
        }
        if (value.avatarurl == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.avatarurl);
        }
        if (value.thumbavatarurl == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.thumbavatarurl);
        }
        if (value.ornamenturl == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.ornamenturl);
        }
        // The ninth parameter is the WHERE key. It reads the same field as parameter 2, so an
        // update never moves a row to a different userid.
        stmt.bindLong(9, value.userid);
      }
    };
    // Runs the same delete as the deletion adapter, but takes a bare id, so callers need no entity
    // object.
    this.__preparedStmtOfDeleteByID = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from BriefUserInfoEntity where userid = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(BriefUserInfoEntity entity) {
    // If the adapter throws, setTransactionSuccessful is skipped and endTransaction in the finally
    // block rolls the insert back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfBriefUserInfoEntity.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(BriefUserInfoEntity entity) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows the delete touched: 1 when the userid existed and 0 when
      // it did not.
      _total += __deletionAdapterOfBriefUserInfoEntity.handle(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(BriefUserInfoEntity entity) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A result of 0 means no row had this userid. The update never inserts a missing row.
      _total += __updateAdapterOfBriefUserInfoEntity.handle(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(List<BriefUserInfoEntity> entity) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the delete once per element and adds up the counts, all inside this
      // one transaction. An exception part-way through therefore rolls back the earlier deletions
      // too.
      _total += __deletionAdapterOfBriefUserInfoEntity.handleMultiple(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(List<BriefUserInfoEntity> entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All elements are inserted in one transaction: either every replace-insert commits, or on
      // an exception none of them do.
      __insertionAdapterOfBriefUserInfoEntity.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteByID(long userid) {
    __db.assertNotSuspendingTransaction();
    // The argument is bound before the transaction begins. The statement is released in the
    // finally block, so the next caller can reuse it even after a failure.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByID.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, userid);
    __db.beginTransaction();
    try {
      // Returns the number of deleted rows, at most 1 because userid is the primary key.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByID.release(_stmt);
    }
  }

  @Override
  int executeQuery(SupportSQLiteQuery sqlQuery) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, sqlQuery, false);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      // The cursor is closed whether reading succeeds or throws.
      _cursor.close();
    }
  }

  @Override
  public List<BriefUserInfoEntity> fetchAll() {
    final String _sql = "select * from BriefUserInfoEntity";
    // Takes a pooled query object with no arguments. It goes back to the pool in the finally
    // block, after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Column indexes are looked up by name once, before the loop. getColumnIndexOrThrow throws
      // if the table lacks a column, so a schema that does not match the entity fails here.
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfUserid = CursorUtil.getColumnIndexOrThrow(_cursor, "userid");
      final int _cursorIndexOfViplevel = CursorUtil.getColumnIndexOrThrow(_cursor, "viplevel");
      final int _cursorIndexOfLivestatus = CursorUtil.getColumnIndexOrThrow(_cursor, "livestatus");
      final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
      final int _cursorIndexOfAvatarurl = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarurl");
      final int _cursorIndexOfThumbavatarurl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbavatarurl");
      final int _cursorIndexOfOrnamenturl = CursorUtil.getColumnIndexOrThrow(_cursor, "ornamenturl");
      // The list is presized to the row count. An empty table yields an empty list, never null.
      final List<BriefUserInfoEntity> _result = new ArrayList<BriefUserInfoEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BriefUserInfoEntity _item;
        _item = new BriefUserInfoEntity();
        _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item.userid = _cursor.getLong(_cursorIndexOfUserid);
        _item.viplevel = _cursor.getInt(_cursorIndexOfViplevel);
        _item.livestatus = _cursor.getInt(_cursorIndexOfLivestatus);
        // getString returns null for a NULL column, so nullable strings come back unchanged.
        _item.nickname = _cursor.getString(_cursorIndexOfNickname);
        _item.avatarurl = _cursor.getString(_cursorIndexOfAvatarurl);
        _item.thumbavatarurl = _cursor.getString(_cursorIndexOfThumbavatarurl);
        _item.ornamenturl = _cursor.getString(_cursorIndexOfOrnamenturl);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public BriefUserInfoEntity fetchByID(long userid) {
    final String _sql = "select * from BriefUserInfoEntity where userid = ?";
    // The single argument is bound at position 1 before the query runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userid);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfUserid = CursorUtil.getColumnIndexOrThrow(_cursor, "userid");
      final int _cursorIndexOfViplevel = CursorUtil.getColumnIndexOrThrow(_cursor, "viplevel");
      final int _cursorIndexOfLivestatus = CursorUtil.getColumnIndexOrThrow(_cursor, "livestatus");
      final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
      final int _cursorIndexOfAvatarurl = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarurl");
      final int _cursorIndexOfThumbavatarurl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbavatarurl");
      final int _cursorIndexOfOrnamenturl = CursorUtil.getColumnIndexOrThrow(_cursor, "ornamenturl");
      final BriefUserInfoEntity _result;
      // Only the first row is read. When no row matches, the method returns null, so callers must
      // check for it.
      if (_cursor.moveToFirst()) {
        _result = new BriefUserInfoEntity();
        _result.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _result.userid = _cursor.getLong(_cursorIndexOfUserid);
        _result.viplevel = _cursor.getInt(_cursorIndexOfViplevel);
        _result.livestatus = _cursor.getInt(_cursorIndexOfLivestatus);
        _result.nickname = _cursor.getString(_cursorIndexOfNickname);
        _result.avatarurl = _cursor.getString(_cursorIndexOfAvatarurl);
        _result.thumbavatarurl = _cursor.getString(_cursorIndexOfThumbavatarurl);
        _result.ornamenturl = _cursor.getString(_cursorIndexOfOrnamenturl);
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
  public List<BriefUserInfoEntity> fetchByIDs(long[] userIDs) {
    // The IN list is built on each call. For three ids the SQL ends in "where userid in (?,?,?)"
    // and the ids bind to positions 1, 2 and 3 in array order.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("select * from BriefUserInfoEntity where userid in (");
    // A null array throws NullPointerException here. An empty array produces "in ()", which SQLite
    // accepts and which matches no rows.
    final int _inputSize = userIDs.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // One argument per id, and each one counts against SQLite's limit on bound parameters in a
    // single statement.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (long _item : userIDs) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfUserid = CursorUtil.getColumnIndexOrThrow(_cursor, "userid");
      final int _cursorIndexOfViplevel = CursorUtil.getColumnIndexOrThrow(_cursor, "viplevel");
      final int _cursorIndexOfLivestatus = CursorUtil.getColumnIndexOrThrow(_cursor, "livestatus");
      final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
      final int _cursorIndexOfAvatarurl = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarurl");
      final int _cursorIndexOfThumbavatarurl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbavatarurl");
      final int _cursorIndexOfOrnamenturl = CursorUtil.getColumnIndexOrThrow(_cursor, "ornamenturl");
      // Rows come back in SQLite's order, since there is no ORDER BY, not in input order. Ids with
      // no row are simply absent from the result.
      final List<BriefUserInfoEntity> _result = new ArrayList<BriefUserInfoEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BriefUserInfoEntity _item_1;
        _item_1 = new BriefUserInfoEntity();
        _item_1.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item_1.userid = _cursor.getLong(_cursorIndexOfUserid);
        _item_1.viplevel = _cursor.getInt(_cursorIndexOfViplevel);
        _item_1.livestatus = _cursor.getInt(_cursorIndexOfLivestatus);
        _item_1.nickname = _cursor.getString(_cursorIndexOfNickname);
        _item_1.avatarurl = _cursor.getString(_cursorIndexOfAvatarurl);
        _item_1.thumbavatarurl = _cursor.getString(_cursorIndexOfThumbavatarurl);
        _item_1.ornamenturl = _cursor.getString(_cursorIndexOfOrnamenturl);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<BriefUserInfoEntity> fetchByListID(List<Long> userIDs) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("select * from BriefUserInfoEntity where userid in (");
    // Behaves like fetchByIDs, but the ids are boxed, so the list may hold nulls.
    final int _inputSize = userIDs.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Long _item : userIDs) {
      // A null element is bound as SQL NULL. "userid IN (NULL)" never matches, so a null id adds
      // nothing to the result.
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
      final int _cursorIndexOfViplevel = CursorUtil.getColumnIndexOrThrow(_cursor, "viplevel");
      final int _cursorIndexOfLivestatus = CursorUtil.getColumnIndexOrThrow(_cursor, "livestatus");
      final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
      final int _cursorIndexOfAvatarurl = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarurl");
      final int _cursorIndexOfThumbavatarurl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbavatarurl");
      final int _cursorIndexOfOrnamenturl = CursorUtil.getColumnIndexOrThrow(_cursor, "ornamenturl");
      final List<BriefUserInfoEntity> _result = new ArrayList<BriefUserInfoEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BriefUserInfoEntity _item_1;
        _item_1 = new BriefUserInfoEntity();
        _item_1.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item_1.userid = _cursor.getLong(_cursorIndexOfUserid);
        _item_1.viplevel = _cursor.getInt(_cursorIndexOfViplevel);
        _item_1.livestatus = _cursor.getInt(_cursorIndexOfLivestatus);
        _item_1.nickname = _cursor.getString(_cursorIndexOfNickname);
        _item_1.avatarurl = _cursor.getString(_cursorIndexOfAvatarurl);
        _item_1.thumbavatarurl = _cursor.getString(_cursorIndexOfThumbavatarurl);
        _item_1.ornamenturl = _cursor.getString(_cursorIndexOfOrnamenturl);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int updateTime(long timestamp, List<Long> userIDs) {
    __db.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("update BriefUserInfoEntity SET timestamp = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" where userid in (");
    // Each id adds one placeholder after the timestamp parameter.
    final int _inputSize = userIDs.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The SQL changes with the list size, so a new statement is compiled on each call instead of
    // reusing a shared one.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    // Position 1 holds the new timestamp, so the ids start at position 2. For example, timestamp
    // 500 with ids [7, 9] binds 500, 7 and 9 to positions 1, 2 and 3.
    _stmt.bindLong(_argIndex, timestamp);
    _argIndex = 2;
    for (Long _item : userIDs) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      // Returns how many rows received the new timestamp. Ids with no row are skipped without
      // error.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }
}
