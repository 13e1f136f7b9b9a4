/*
 * Implements IMDesignatedDao over Room for the IMDesignatedEntity table, where chatId is the key
 * used by every delete, update and single fetch. Writes go through an insert-or-replace adapter,
 * delete and update adapters bound to chatId, and a shared delete-by-chatId statement, each run in
 * its own transaction. Reads map the timestamp, chatId, messageId and message columns into new
 * entities. executeQuery overrides a package-private method inherited from LimitTimestampDao and
 * runs whatever query it is given.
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

public final class IMDesignatedDao_Impl extends IMDesignatedDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfIMDesignatedEntity;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfIMDesignatedEntity;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfIMDesignatedEntity;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public IMDesignatedDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfIMDesignatedEntity = new EntityInsertionAdapter<IMDesignatedEntity>(__db) {
      @Override
      public String createQuery() {
        // Replaces any existing row with the same chatId, so the table keeps one row per chat and
        // a newer insert for a chat overwrites the old one.
        return "INSERT OR REPLACE INTO `IMDesignatedEntity`(`timestamp`,`chatId`,`messageId`,`message`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, IMDesignatedEntity value) {
        // Bind indices follow the column list: timestamp is 1, chatId 2, messageId 3 and message
        // 4. A null message binds SQL NULL.
        stmt.bindLong(1, value.timestamp);
        stmt.bindLong(2, value.chatId);
        stmt.bindLong(3, value.messageId);
        if (value.message == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.message);
        }
      }
    };
    this.__deletionAdapterOfIMDesignatedEntity = new EntityDeletionOrUpdateAdapter<IMDesignatedEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `IMDesignatedEntity` WHERE `chatId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, IMDesignatedEntity value) {
        stmt.bindLong(1, value.chatId);
      }
    };
    this.__updateAdapterOfIMDesignatedEntity = new EntityDeletionOrUpdateAdapter<IMDesignatedEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `IMDesignatedEntity` SET `timestamp` = ?,`chatId` = ?,`messageId` = ?,`message` = ? WHERE `chatId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, IMDesignatedEntity value) {
        stmt.bindLong(1, value.timestamp);
        stmt.bindLong(2, value.chatId);
        stmt.bindLong(3, value.messageId);
        if (value.message == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.message);
        }
        // Index 5 is the WHERE key and repeats chatId, so update rewrites that chat's row and can
        // never move it to another chatId. When the chat has no row, 0 rows change.
        stmt.bindLong(5, value.chatId);
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Has the same effect as the deletion adapter but takes a bare chatId, so callers need no
        // entity to remove a chat.
        final String _query = "delete from IMDesignatedEntity where chatId = ?";
        return _query;
      }
    };
  }

  @Override
  int executeQuery(SupportSQLiteQuery query) {
    // Stays 0 when the query returns no row.
    int _result = 0;
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, query, false);
    try {
      // Only column 0 of the first row is read. For example, a query whose first row holds the
      // value 12 yields 12, and any further rows or columns are ignored.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  @Override
  public IMDesignatedEntity fetch(long chatId) {
    final String _sql = "select * from IMDesignatedEntity where chatId = ?";
    // Pooled query with one argument slot; it is released in the finally block below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, chatId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfChatId = CursorUtil.getColumnIndexOrThrow(_cursor, "chatId");
      final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final IMDesignatedEntity _result;
      // chatId is the primary key, so at most one row matches; no match returns null rather than
      // throwing.
      if(_cursor.moveToFirst()) {
        _result = new IMDesignatedEntity();
        _result.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _result.chatId = _cursor.getLong(_cursorIndexOfChatId);
        _result.messageId = _cursor.getLong(_cursorIndexOfMessageId);
        _result.message = _cursor.getString(_cursorIndexOfMessage);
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
  public List<IMDesignatedEntity> fetchAll() {
    // There is no ORDER BY, so callers cannot rely on the order of the rows.
    final String _sql = "SELECT * FROM IMDesignatedEntity";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfChatId = CursorUtil.getColumnIndexOrThrow(_cursor, "chatId");
      final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final List<IMDesignatedEntity> _result = new ArrayList<IMDesignatedEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final IMDesignatedEntity _item;
        _item = new IMDesignatedEntity();
        _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item.chatId = _cursor.getLong(_cursorIndexOfChatId);
        _item.messageId = _cursor.getLong(_cursorIndexOfMessageId);
        _item.message = _cursor.getString(_cursorIndexOfMessage);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int delete(final IMDesignatedEntity entity) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deletes by the entity's chatId only; since that key is unique, the count is 1 or 0.
      _total +=__deletionAdapterOfIMDesignatedEntity.handle(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final IMDesignatedEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfIMDesignatedEntity.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final IMDesignatedEntity entity) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfIMDesignatedEntity.handle(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final List<IMDesignatedEntity> entities) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Counts are summed across entities, and one transaction wraps the batch, so an exception
      // rolls back the whole list.
      _total +=__deletionAdapterOfIMDesignatedEntity.handleMultiple(entities);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final List<IMDesignatedEntity> entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Because of OR REPLACE, two entities sharing a chatId in the list leave only the later one
      // stored.
      __insertionAdapterOfIMDesignatedEntity.insert(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(long chatId) {
    // Follows the acquire, bind, transact, release order; the statement goes back to its holder
    // even when the delete throws.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, chatId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }
}
