/*
 * Stores and reads SharedPostEntity rows, keyed by postId, through Room on the given RoomDatabase.
 * Insert, delete and update each go through an entity adapter inside their own transaction. query
 * fetches one row by postId. executeQuery runs a query built by the caller and reduces its result
 * to a single int. Entity fields map to the columns timestamp, postId and sharedFlag in that
 * order.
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

import java.util.List;

public final class SharedPostDao_Impl extends SharedPostDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfSharedPostEntity;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfSharedPostEntity;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfSharedPostEntity;

  public SharedPostDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSharedPostEntity = new EntityInsertionAdapter<SharedPostEntity>(__db) {
      @Override
      public void bind(SupportSQLiteStatement stmt, SharedPostEntity value) {
        // timestamp is the inherited field and is bound first, to match the column list. OR
        // REPLACE makes an existing postId overwrite its row.
        stmt.bindLong(1, value.timestamp);
        stmt.bindLong(2, value.postId);
        stmt.bindLong(3, value.sharedFlag);
      }

      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `SharedPostEntity`(`timestamp`,`postId`,`sharedFlag`) VALUES (?,?,?)";
      }
    };
    this.__deletionAdapterOfSharedPostEntity = new EntityDeletionOrUpdateAdapter<SharedPostEntity>(__db) {
      @Override
      public void bind(SupportSQLiteStatement stmt, SharedPostEntity value) {
        // Only postId decides which row goes.
        stmt.bindLong(1, value.postId);
      }

      @Override
      public String createQuery() {
        return "DELETE FROM `SharedPostEntity` WHERE `postId` = ?";
      }
    };
    this.__updateAdapterOfSharedPostEntity = new EntityDeletionOrUpdateAdapter<SharedPostEntity>(__db) {
      @Override
      public void bind(SupportSQLiteStatement stmt, SharedPostEntity value) {
        stmt.bindLong(1, value.timestamp);
        stmt.bindLong(2, value.postId);
        stmt.bindLong(3, value.sharedFlag);
        // Placeholder 4 is the WHERE key and comes from the same postId as placeholder 2, so the
        // key is never changed by an update.
        stmt.bindLong(4, value.postId);
      }

      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `SharedPostEntity` SET `timestamp` = ?,`postId` = ?,`sharedFlag` = ? WHERE `postId` = ?";
      }
    };
  }

  @Override
  int executeQuery(final SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, query, false);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp;
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  @Override
  public SharedPostEntity query(final long postId) {
    final String _sql = "SELECT * FROM SharedPostEntity WHERE postId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, postId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfPostId = CursorUtil.getColumnIndexOrThrow(_cursor, "postId");
      final int _cursorIndexOfSharedFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "sharedFlag");
      final SharedPostEntity _result;
      // postId is the primary key, so there is at most one row; when no post has that id the
      // method returns null.
      if (_cursor.moveToFirst()) {
        _result = new SharedPostEntity();
        _result.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _result.postId = _cursor.getLong(_cursorIndexOfPostId);
        _result.sharedFlag = _cursor.getInt(_cursorIndexOfSharedFlag);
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
  public int delete(final SharedPostEntity value) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // Rows deleted for this postId, 0 if it was absent.
      _total +=__deletionAdapterOfSharedPostEntity.handle(value);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final SharedPostEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSharedPostEntity.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final SharedPostEntity entity) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // Returns 1 when the postId exists, otherwise 0; no row is inserted.
      _total +=__updateAdapterOfSharedPostEntity.handle(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final List<SharedPostEntity> values) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // The per-element deletes are summed and committed together in one transaction.
      _total +=__deletionAdapterOfSharedPostEntity.handleMultiple(values);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final List<SharedPostEntity> entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSharedPostEntity.insert(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
