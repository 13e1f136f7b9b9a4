/*
 * Implements UserRecordDao on a RoomDatabase for the recordKey and recordValue table. The
 * constructor builds an insert-or-replace adapter, a delete-by-key adapter and an update adapter
 * once. Each write method runs one of them in a transaction that commits only when
 * setTransactionSuccessful is reached. get binds the key, reads the first cursor row by column
 * name, then closes the cursor and releases the pooled query in finally.
 */
package com.sytavik.welretra.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.List;

public final class UserRecordDao_Impl extends UserRecordDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<UserRecordEntity> __insertionAdapterOfUserRecordEntity;

  private final EntityDeletionOrUpdateAdapter<UserRecordEntity> __deletionAdapterOfUserRecordEntity;

  private final EntityDeletionOrUpdateAdapter<UserRecordEntity> __updateAdapterOfUserRecordEntity;

  public UserRecordDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE makes insert an upsert: storing a value under an existing recordKey
    // overwrites the old value.
    this.__insertionAdapterOfUserRecordEntity = new EntityInsertionAdapter<UserRecordEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `UserRecordEntity`(`recordKey`,`recordValue`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserRecordEntity value) {
        if (value.recordKey == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.recordKey);
        }
        if (value.recordValue == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.recordValue);
        }
      }
    };
    // Deletes by recordKey only; the recordValue of the passed entity is ignored.
    this.__deletionAdapterOfUserRecordEntity = new EntityDeletionOrUpdateAdapter<UserRecordEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `UserRecordEntity` WHERE `recordKey` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserRecordEntity value) {
        if (value.recordKey == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.recordKey);
        }
      }
    };
    this.__updateAdapterOfUserRecordEntity = new EntityDeletionOrUpdateAdapter<UserRecordEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `UserRecordEntity` SET `recordKey` = ?,`recordValue` = ? WHERE `recordKey` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserRecordEntity value) {
        if (value.recordKey == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.recordKey);
        }
        if (value.recordValue == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.recordValue);
        }
        // The third slot repeats recordKey for the WHERE clause, so the row is found by the
        // entity's current key.
        if (value.recordKey == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.recordKey);
        }
      }
    };
  }

  /**
   * Returns the record, or null when no row has this key. A null key binds NULL and matches
   * nothing, since "recordKey = NULL" is never true.
   */
  @Override
  public UserRecordEntity get(String key) {
    final String _sql = "SELECT * FROM UserRecordEntity WHERE recordKey = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfRecordKey = CursorUtil.getColumnIndexOrThrow(_cursor, "recordKey");
      final int _cursorIndexOfRecordValue = CursorUtil.getColumnIndexOrThrow(_cursor, "recordValue");
      final UserRecordEntity _result;
      // recordKey is the primary key, so at most one row comes back, and only the first is read.
      if(_cursor.moveToFirst()) {
        _result = new UserRecordEntity();
        _result.recordKey = _cursor.getString(_cursorIndexOfRecordKey);
        _result.recordValue = _cursor.getString(_cursorIndexOfRecordValue);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns 1 if a row with this key existed and was removed, otherwise 0.
   */
  @Override
  public int delete(UserRecordEntity t) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__deletionAdapterOfUserRecordEntity.handle(t);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * If the adapter throws, setTransactionSuccessful is skipped and endTransaction rolls the insert
   * back.
   */
  @Override
  public void insert(UserRecordEntity t) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfUserRecordEntity.insert(t);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns 1 when a row with this key exists and 0 otherwise. Updating a missing key does not
   * insert it.
   */
  @Override
  public int update(UserRecordEntity t) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfUserRecordEntity.handle(t);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * All deletes share one transaction and their counts are summed; for example, a list of three
   * where one key is absent gives 2.
   */
  @Override
  public int delete(List<UserRecordEntity> list) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__deletionAdapterOfUserRecordEntity.handleMultiple(list);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Inserts the whole list in one transaction, so an exception midway rolls back every row already
   * written from it.
   */
  @Override
  public void insert(List<UserRecordEntity> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfUserRecordEntity.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
