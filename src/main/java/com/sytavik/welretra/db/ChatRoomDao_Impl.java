/*
 * Implements ChatRoomDao on Room for a table keyed by roomid that holds a timestamp and one text
 * column of room info. Writes use adapters and two shared statements, all built once in the
 * constructor. Each write runs in its own transaction, which commits only if the statement
 * finishes without throwing. Reads copy each cursor row into a new ChatRoomEntity, and inserting
 * an existing roomid replaces the stored row.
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

import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class ChatRoomDao_Impl extends ChatRoomDao {
  private final RoomDatabase __db;

  /**
   * INSERT OR REPLACE: an entity with an existing roomid overwrites the stored row instead of
   * failing.
   */
  private final EntityInsertionAdapter<ChatRoomEntity> __insertionAdapterOfChatRoomEntity;

  private final EntityDeletionOrUpdateAdapter<ChatRoomEntity> __deletionAdapterOfChatRoomEntity;

  /**
   * Sets all three columns where roomid matches. The WHERE key and the SET value both come from
   * roomid.
   */
  private final EntityDeletionOrUpdateAdapter<ChatRoomEntity> __updateAdapterOfChatRoomEntity;

  /**
   * Compiled once and shared: it is acquired before each use and released in a finally block after
   * it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  private final SharedSQLiteStatement __preparedStmtOfClear;

  public ChatRoomDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChatRoomEntity = new EntityInsertionAdapter<ChatRoomEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `ChatRoomEntity`(`timestamp`,`roomid`,`chatroominfo`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatRoomEntity value) {
        stmt.bindLong(1, value.timestamp);
        stmt.bindLong(2, value.roomid);
        if (value.chatroominfo == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.chatroominfo);
        }
      }
    };
    this.__deletionAdapterOfChatRoomEntity = new EntityDeletionOrUpdateAdapter<ChatRoomEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `ChatRoomEntity` WHERE `roomid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatRoomEntity value) {
        stmt.bindLong(1, value.roomid);
      }
    };
    this.__updateAdapterOfChatRoomEntity = new EntityDeletionOrUpdateAdapter<ChatRoomEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `ChatRoomEntity` SET `timestamp` = ?,`roomid` = ?,`chatroominfo` = ? WHERE `roomid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatRoomEntity value) {
        stmt.bindLong(1, value.timestamp);
        stmt.bindLong(2, value.roomid);
        if (value.chatroominfo == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.chatroominfo);
        }
        // The fourth parameter is the WHERE key and reads the same field as parameter 2.
        stmt.bindLong(4, value.roomid);
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ChatRoomEntity WHERE roomid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ChatRoomEntity";
        return _query;
      }
    };
  }

  @Override
  public void insert(ChatRoomEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfChatRoomEntity.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(ChatRoomEntity entity) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns 1 if the roomid existed and 0 otherwise.
      _total += __deletionAdapterOfChatRoomEntity.handle(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(ChatRoomEntity entity) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      _total += __updateAdapterOfChatRoomEntity.handle(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(List<ChatRoomEntity> entity) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deletes each element inside one transaction and adds up the counts. An exception rolls
      // back all of them.
      _total += __deletionAdapterOfChatRoomEntity.handleMultiple(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(List<ChatRoomEntity> entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfChatRoomEntity.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteById(long roomid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, roomid);
    __db.beginTransaction();
    try {
      // The row count is discarded, so deleting a missing roomid is not an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    __db.beginTransaction();
    try {
      // Removes every row. On an empty table it simply deletes nothing.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClear.release(_stmt);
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
      _cursor.close();
    }
  }

  @Override
  public List<ChatRoomEntity> fetchAll() {
    final String _sql = "SELECT * FROM ChatRoomEntity";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfRoomid = CursorUtil.getColumnIndexOrThrow(_cursor, "roomid");
      final int _cursorIndexOfChatroominfo = CursorUtil.getColumnIndexOrThrow(_cursor, "chatroominfo");
      // Returns an empty list, not null, for an empty table. Rows come in SQLite's order, since
      // there is no ORDER BY.
      final List<ChatRoomEntity> _result = new ArrayList<ChatRoomEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChatRoomEntity _item;
        _item = new ChatRoomEntity();
        _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item.roomid = _cursor.getLong(_cursorIndexOfRoomid);
        _item.chatroominfo = _cursor.getString(_cursorIndexOfChatroominfo);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
