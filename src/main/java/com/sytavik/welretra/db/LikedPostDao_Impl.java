/*
 * Implements LikedPostDao on a RoomDatabase, storing LikedPostEntity objects in a two-column table
 * keyed by postId. Three adapters built once in the constructor (insert-or-replace, delete by
 * postId, update by postId) serve all of the write methods. Each write is wrapped in its own
 * transaction, which is marked successful only after the adapter call returns. Reads run through
 * DBUtil cursors, which are closed in finally blocks.
 */
package com.sytavik.welretra.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class LikedPostDao_Impl extends LikedPostDao {
  private final RoomDatabase __db;

  /**
   * Uses INSERT OR REPLACE, so saving a postId that already exists replaces its row instead of
   * throwing.
   */
  private final EntityInsertionAdapter __insertionAdapterOfLikedPostEntity;

  /**
   * Uses only postId to pick the row; the timestamp and liked flag are ignored.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfLikedPostEntity;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfLikedPostEntity;

  public LikedPostDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLikedPostEntity = new EntityInsertionAdapter<LikedPostEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `LikedPostEntity`(`timestamp`,`postId`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LikedPostEntity value) {
        stmt.bindLong(1, value.timestamp);
        stmt.bindLong(2, value.postId);
      }
    };
    this.__deletionAdapterOfLikedPostEntity = new EntityDeletionOrUpdateAdapter<LikedPostEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `LikedPostEntity` WHERE `postId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LikedPostEntity value) {
        stmt.bindLong(1, value.postId);
      }
    };
    this.__updateAdapterOfLikedPostEntity = new EntityDeletionOrUpdateAdapter<LikedPostEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `LikedPostEntity` SET `timestamp` = ?,`postId` = ? WHERE `postId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LikedPostEntity value) {
        stmt.bindLong(1, value.timestamp);
        stmt.bindLong(2, value.postId);
        // postId is bound both as the new value and as the WHERE key, so updating postId 20 runs
        // SET postId = 20 WHERE postId = 20 and changes only the timestamp.
        stmt.bindLong(3, value.postId);
      }
    };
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
  public List<LikedPostEntity> fetchAll() {
    final String _sql = "SELECT * FROM LikedPostEntity";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfPostId = CursorUtil.getColumnIndexOrThrow(_cursor, "postId");
      final List<LikedPostEntity> _result = new ArrayList<LikedPostEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LikedPostEntity _item;
        _item = new LikedPostEntity();
        _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        // The liked flag is not a column, so every entity returned here has liked set to false.
        _item.postId = _cursor.getLong(_cursorIndexOfPostId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int delete(LikedPostEntity exts) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Counts 1 when the postId was stored and 0 when it was not.
      _total +=__deletionAdapterOfLikedPostEntity.handle(exts);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(LikedPostEntity exts) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If the insert throws, setTransactionSuccessful is skipped and the transaction rolls back.
      __insertionAdapterOfLikedPostEntity.insert(exts);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(LikedPostEntity exts) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns 0 when no stored row matches the entity's postId.
      _total +=__updateAdapterOfLikedPostEntity.handle(exts);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(List<LikedPostEntity> exts) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deletes each entity in turn and sums the counts; an exception from any of them undoes the
      // whole batch.
      _total +=__deletionAdapterOfLikedPostEntity.handleMultiple(exts);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(List<LikedPostEntity> exts) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is written in one transaction, so one failure leaves none of the rows
      // stored.
      __insertionAdapterOfLikedPostEntity.insert(exts);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
