/*
 * Implements UploadFileDao on a RoomDatabase. The constructor builds one statement helper per kind
 * of write, and each call reuses it. Every write runs in a transaction that is marked successful
 * only after its statement returns, so an exception skips the mark and endTransaction rolls the
 * work back. The lookup binds its two keys, reads columns by name from the cursor and copies them
 * into a new UploadFileSegment. The delete by operation id borrows a shared prepared statement and
 * returns it once the transaction ends.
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

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.List;

public final class UploadFileDao_Impl extends UploadFileDao {
  private final RoomDatabase __db;

  /**
   * Writes with INSERT OR REPLACE. Inserting a segment whose operationId and filePath already
   * exist overwrites that row instead of failing on the primary key.
   */
  private final EntityInsertionAdapter<UploadFileSegment> __insertionAdapterOfUploadFileSegment;

  private final EntityDeletionOrUpdateAdapter<UploadFileSegment> __deletionAdapterOfUploadFileSegment;

  private final EntityDeletionOrUpdateAdapter<UploadFileSegment> __updateAdapterOfUploadFileSegment;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public UploadFileDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUploadFileSegment = new EntityInsertionAdapter<UploadFileSegment>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `UploadFileSegment`(`operationId`,`filePath`,`fileSize`,`uploadSize`,`uploadId`,`uploadSign`,`uploadIndex`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UploadFileSegment value) {
        if (value.operationId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.operationId);
        }
        if (value.filePath == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.filePath);
        }
        stmt.bindLong(3, value.fileSize);
        stmt.bindLong(4, value.uploadSize);
        if (value.uploadId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.uploadId);
        }
        if (value.uploadSign == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.uploadSign);
        }
        stmt.bindLong(7, value.uploadIndex);
      }
    };
    // Matches only on the composite primary key, so the other fields of the passed segment have no
    // effect on which row is removed.
    this.__deletionAdapterOfUploadFileSegment = new EntityDeletionOrUpdateAdapter<UploadFileSegment>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `UploadFileSegment` WHERE `operationId` = ? AND `filePath` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UploadFileSegment value) {
        if (value.operationId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.operationId);
        }
        if (value.filePath == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.filePath);
        }
      }
    };
    // UPDATE OR ABORT stops the statement on a constraint conflict, and the exception propagates
    // out of update().
    this.__updateAdapterOfUploadFileSegment = new EntityDeletionOrUpdateAdapter<UploadFileSegment>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `UploadFileSegment` SET `operationId` = ?,`filePath` = ?,`fileSize` = ?,`uploadSize` = ?,`uploadId` = ?,`uploadSign` = ?,`uploadIndex` = ? WHERE `operationId` = ? AND `filePath` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UploadFileSegment value) {
        if (value.operationId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.operationId);
        }
        if (value.filePath == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.filePath);
        }
        stmt.bindLong(3, value.fileSize);
        stmt.bindLong(4, value.uploadSize);
        if (value.uploadId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.uploadId);
        }
        if (value.uploadSign == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.uploadSign);
        }
        stmt.bindLong(7, value.uploadIndex);
        // Slots 8 and 9 repeat the key for the WHERE clause, so the row is found by the object's
        // current operationId and filePath. Changing a key field on the object therefore targets a
        // different row rather than renaming the old one.
        if (value.operationId == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.operationId);
        }
        if (value.filePath == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.filePath);
        }
      }
    };
    // The SQL is compiled once and reused by every delete(String) call, which is why each call
    // must release the statement afterwards.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM UploadFileSegment WHERE operationId =?";
        return _query;
      }
    };
  }

  /**
   * Returns the first matching row, or null when none exists. A null argument is bound as NULL,
   * and because "= NULL" is never true in SQL, that case always yields null.
   */
  @Override
  public UploadFileSegment getUploadFileSegment(String operationId, String filePath) {
    final String _sql = "SELECT * FROM UploadFileSegment WHERE operationId =? AND filePath=? LIMIT 1";
    // Takes a pooled query object sized for two arguments; the release in the finally block
    // returns it to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (operationId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, operationId);
    }
    _argIndex = 2;
    if (filePath == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, filePath);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfOperationId = CursorUtil.getColumnIndexOrThrow(_cursor, "operationId");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfUploadSize = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadSize");
      final int _cursorIndexOfUploadId = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadId");
      final int _cursorIndexOfUploadSign = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadSign");
      final int _cursorIndexOfUploadIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadIndex");
      final UploadFileSegment _result;
      // LIMIT 1 allows at most one row, and an empty cursor gives null rather than an exception.
      if(_cursor.moveToFirst()) {
        _result = new UploadFileSegment();
        _result.operationId = _cursor.getString(_cursorIndexOfOperationId);
        _result.filePath = _cursor.getString(_cursorIndexOfFilePath);
        _result.fileSize = _cursor.getLong(_cursorIndexOfFileSize);
        // uploadSize and uploadIndex are int fields, so they are read with getInt, while fileSize
        // uses getLong.
        _result.uploadSize = _cursor.getInt(_cursorIndexOfUploadSize);
        _result.uploadId = _cursor.getString(_cursorIndexOfUploadId);
        _result.uploadSign = _cursor.getString(_cursorIndexOfUploadSign);
        _result.uploadIndex = _cursor.getInt(_cursorIndexOfUploadIndex);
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
   * Returns the number of rows removed: 1 when a row with this segment's key exists, 0 otherwise.
   */
  @Override
  public int delete(UploadFileSegment t) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__deletionAdapterOfUploadFileSegment.handle(t);
      // Without this mark, endTransaction in the finally block rolls back the delete.
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Adds the segment or replaces the row with the same key. It returns nothing, so callers get no
   * row id.
   */
  @Override
  public void insert(UploadFileSegment t) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfUploadFileSegment.insert(t);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns 1 when a row with the segment's key exists and 0 otherwise. A missing row is not
   * inserted.
   */
  @Override
  public int update(UploadFileSegment t) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfUploadFileSegment.handle(t);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Runs every delete in one transaction and sums the per-row counts; for example, three segments
   * of which two exist give 2. If any delete throws, the whole batch is rolled back.
   */
  @Override
  public int delete(List<UploadFileSegment> list) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__deletionAdapterOfUploadFileSegment.handleMultiple(list);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * All inserts share one transaction, so a failure partway through leaves none of the list's rows
   * written.
   */
  @Override
  public void insert(List<UploadFileSegment> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfUploadFileSegment.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes all segments of one operation with a single statement. The affected-row count is
   * discarded.
   */
  @Override
  public void delete(String operationId) {
    __db.assertNotSuspendingTransaction();
    // The statement is bound before the transaction starts. It is released in finally so the next
    // caller can reuse it even after a failure.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    if (operationId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, operationId);
    }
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
