/*
 * Maps blocked-user rows to and from Room. The constructor prepares insert, delete-by-userId and
 * update-by-userId adapters, plus one shared statement that clears the table, all bound to the
 * same database. Each write runs in its own transaction that commits only when
 * setTransactionSuccessful is reached. Reads return the stored user ids or a single integer from a
 * caller-built query. Every method first asserts that it is not running inside a suspending
 * transaction.
 */
package com.sytavik.welretra.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class BlockedUserDao_Impl extends BlockedUserDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfBlockedUserEntity;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfBlockedUserEntity;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfBlockedUserEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public BlockedUserDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Because userId is the primary key, an insert for an id already stored replaces the old row,
    // so its timestamp is overwritten rather than the insert failing.
    this.__insertionAdapterOfBlockedUserEntity = new EntityInsertionAdapter<BlockedUserEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `BlockedUserEntity`(`timestamp`,`userId`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BlockedUserEntity value) {
        stmt.bindLong(1, value.timestamp);
        stmt.bindLong(2, value.userId);
      }
    };
    this.__deletionAdapterOfBlockedUserEntity = new EntityDeletionOrUpdateAdapter<BlockedUserEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `BlockedUserEntity` WHERE `userId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BlockedUserEntity value) {
        stmt.bindLong(1, value.userId);
      }
    };
    this.__updateAdapterOfBlockedUserEntity = new EntityDeletionOrUpdateAdapter<BlockedUserEntity>(__db) {
      @Override
      public String createQuery() {
        // userId fills both SET and WHERE with one value, so the key stays put and only timestamp
        // changes. An unknown id updates 0 rows.
        return "UPDATE OR ABORT `BlockedUserEntity` SET `timestamp` = ?,`userId` = ? WHERE `userId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BlockedUserEntity value) {
        stmt.bindLong(1, value.timestamp);
        stmt.bindLong(2, value.userId);
        stmt.bindLong(3, value.userId);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM BlockedUserEntity";
        return _query;
      }
    };
  }

  /**
   * Acquires the shared compiled statement before the transaction opens and releases it only after
   * the transaction has ended, so later calls can reuse it. An exception rolls the whole clear
   * back.
   */
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * Reads only the first column of the first row as an int and returns 0 for an empty result. The
   * cursor is closed even if reading throws.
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
   * Binds no arguments and returns every stored userId in cursor order. An empty table gives an
   * empty list, not null.
   */
  @Override
  public List<Long> fetchAll() {
    final String _sql = "SELECT userId FROM BlockedUserEntity";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Long _item;
        // Turns a NULL column into a null list element rather than reading it as 0.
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
      _statement.release();
    }
  }

  /**
   * Returns 1 when a row with this userId was removed and 0 when none matched.
   */
  @Override
  public int delete(BlockedUserEntity value) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      _total += __deletionAdapterOfBlockedUserEntity.handle(value);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(BlockedUserEntity value) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfBlockedUserEntity.insert(value);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(BlockedUserEntity value) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      _total += __updateAdapterOfBlockedUserEntity.handle(value);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes the whole list in one transaction and returns the total number of rows deleted, so ids
   * that are not stored add nothing.
   */
  @Override
  public int delete(List<BlockedUserEntity> objList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      _total += __deletionAdapterOfBlockedUserEntity.handleMultiple(objList);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Inserts all rows or none: if any element throws, the transaction is never marked successful
   * and is rolled back.
   */
  @Override
  public void insert(List<BlockedUserEntity> objList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfBlockedUserEntity.insert(objList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
