/*
 * Maps blocked-post rows to and from Room: the constructor builds three reusable statement
 * adapters over the shared database, one each for insert, delete and update, and each write method
 * runs its adapter inside its own transaction. Reads use cursors that are closed in finally
 * blocks. Every method first asserts that the calling thread is not inside a suspending
 * transaction.
 */
package com.sytavik.welretra.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class BlockedPostDao_Impl extends BlockedPostDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfBlockedPostEntity;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfBlockedPostEntity;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfBlockedPostEntity;

  public BlockedPostDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Binds timestamp to placeholder 1 and postId to placeholder 2. Because postId is the primary
    // key, inserting an id that is already stored replaces that row, so a repeated block refreshes
    // its timestamp instead of failing.
    this.__insertionAdapterOfBlockedPostEntity = new EntityInsertionAdapter<BlockedPostEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `BlockedPostEntity`(`timestamp`,`postId`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BlockedPostEntity value) {
        stmt.bindLong(1, value.timestamp);
        stmt.bindLong(2, value.postId);
      }
    };
    this.__deletionAdapterOfBlockedPostEntity = new EntityDeletionOrUpdateAdapter<BlockedPostEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `BlockedPostEntity` WHERE `postId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BlockedPostEntity value) {
        stmt.bindLong(1, value.postId);
      }
    };
    this.__updateAdapterOfBlockedPostEntity = new EntityDeletionOrUpdateAdapter<BlockedPostEntity>(__db) {
      @Override
      public String createQuery() {
        // The same postId is bound to both SET and WHERE, so the key never changes and only
        // timestamp is rewritten. An id with no stored row matches nothing, and handle then
        // returns 0.
        return "UPDATE OR ABORT `BlockedPostEntity` SET `timestamp` = ?,`postId` = ? WHERE `postId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BlockedPostEntity value) {
        stmt.bindLong(1, value.timestamp);
        stmt.bindLong(2, value.postId);
        stmt.bindLong(3, value.postId);
      }
    };
  }

  /**
   * Returns the first column of the first row as an int, or 0 when the query yields no rows.
   */
  @Override
  int executeQuery(SupportSQLiteQuery supportSQLiteQuery) {
    __db.assertNotSuspendingTransaction();
    int _result = 0;
    Cursor _cursor = DBUtil.query(__db, supportSQLiteQuery, false);
    try {
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  /**
   * Keeps only rows strictly newer than the argument: with timestamp 1000, a row stamped 1000 is
   * left out and one stamped 1001 is returned.
   */
  @Override
  public List<Long> fetchAll(long timestamp) {
    final String _sql = "SELECT postId FROM BlockedPostEntity WHERE timestamp > ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, timestamp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Long _item;
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getLong(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Gives the pooled query object back after the cursor is closed, so it is not used again
      // after this point.
      _statement.release();
    }
  }

  /**
   * Returns the number of rows removed, which is 0 when no row has that postId. If handle throws,
   * setTransactionSuccessful is skipped and endTransaction rolls the delete back.
   */
  @Override
  public int delete(BlockedPostEntity value) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      _total += __deletionAdapterOfBlockedPostEntity.handle(value);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(BlockedPostEntity value) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfBlockedPostEntity.insert(value);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(BlockedPostEntity value) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      _total += __updateAdapterOfBlockedPostEntity.handle(value);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes the whole list in one transaction, so a failure on any element rolls back all of them.
   * The result is the total of rows removed across elements.
   */
  @Override
  public int delete(List<BlockedPostEntity> objList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      _total += __deletionAdapterOfBlockedPostEntity.handleMultiple(objList);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Inserts all rows or none: an exception from any element leaves the transaction unmarked, and
   * endTransaction rolls it back.
   */
  @Override
  public void insert(List<BlockedPostEntity> objList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfBlockedPostEntity.insert(objList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
