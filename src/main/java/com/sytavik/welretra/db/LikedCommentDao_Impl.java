/*
 * Implements LikedCommentDao on a RoomDatabase, mapping LikedCommentEntity objects to a two-column
 * table keyed by commentId. The constructor builds three adapters (insert-or-replace, delete by
 * commentId, update by commentId), and every write method reuses them. Each write runs in its own
 * transaction, which commits only when the adapter call returns normally. fetchAll and
 * executeQuery read through DBUtil cursors that are closed in finally blocks.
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

public final class LikedCommentDao_Impl extends LikedCommentDao {
  private final RoomDatabase __db;

  /**
   * Uses INSERT OR REPLACE, so inserting a commentId that is already stored overwrites its
   * timestamp instead of failing.
   */
  private final EntityInsertionAdapter __insertionAdapterOfLikedCommentEntity;

  /**
   * Matches rows by commentId only; the entity's timestamp and liked flag play no part.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfLikedCommentEntity;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfLikedCommentEntity;

  public LikedCommentDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLikedCommentEntity = new EntityInsertionAdapter<LikedCommentEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `LikedCommentEntity`(`timestamp`,`commentId`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LikedCommentEntity value) {
        stmt.bindLong(1, value.timestamp);
        stmt.bindLong(2, value.commentId);
      }
    };
    this.__deletionAdapterOfLikedCommentEntity = new EntityDeletionOrUpdateAdapter<LikedCommentEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `LikedCommentEntity` WHERE `commentId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LikedCommentEntity value) {
        stmt.bindLong(1, value.commentId);
      }
    };
    this.__updateAdapterOfLikedCommentEntity = new EntityDeletionOrUpdateAdapter<LikedCommentEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `LikedCommentEntity` SET `timestamp` = ?,`commentId` = ? WHERE `commentId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LikedCommentEntity value) {
        stmt.bindLong(1, value.timestamp);
        stmt.bindLong(2, value.commentId);
        // The same commentId is bound in SET and in WHERE, so an update rewrites that row's
        // timestamp and never changes its key; for example, commentId 15 gives SET commentId = 15
        // WHERE commentId = 15.
        stmt.bindLong(3, value.commentId);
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
  public List<LikedCommentEntity> fetchAll() {
    final String _sql = "SELECT * FROM LikedCommentEntity";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfCommentId = CursorUtil.getColumnIndexOrThrow(_cursor, "commentId");
      final List<LikedCommentEntity> _result = new ArrayList<LikedCommentEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LikedCommentEntity _item;
        _item = new LikedCommentEntity();
        _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        // liked is not a column, so entities read here keep its default of false.
        _item.commentId = _cursor.getLong(_cursorIndexOfCommentId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int delete(LikedCommentEntity exts) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Adds the number of rows removed for this commentId, which is 1 if it was stored and 0
      // otherwise.
      _total +=__deletionAdapterOfLikedCommentEntity.handle(exts);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(LikedCommentEntity exts) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The insert runs inside a transaction, so a failing insert is rolled back by
      // endTransaction.
      __insertionAdapterOfLikedCommentEntity.insert(exts);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(LikedCommentEntity exts) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Yields 0 when no stored row has the entity's commentId.
      _total +=__updateAdapterOfLikedCommentEntity.handle(exts);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(List<LikedCommentEntity> exts) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs one delete per entity and sums the counts; an exception from any of them rolls back
      // all of them.
      _total +=__deletionAdapterOfLikedCommentEntity.handleMultiple(exts);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(List<LikedCommentEntity> exts) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All entities are written in one transaction, so either every row is stored or none is.
      __insertionAdapterOfLikedCommentEntity.insert(exts);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
