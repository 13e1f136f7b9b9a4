/*
 * Stores and reads rows of the QunMemberInfoEntity table through Room, on the RoomDatabase passed
 * to the constructor. Three entity adapters turn an entity's fields into positional SQL arguments
 * for insert, delete-by-key and update. Two reusable statements serve the fixed delete queries.
 * Every write method opens a transaction, runs its statement, marks success and ends the
 * transaction in a finally block, so a thrown exception rolls the write back. Reads bind their
 * arguments, run a cursor, copy each row into a new entity and close the cursor before returning.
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

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class QunMemberInfoDao_Impl implements QunMemberInfoDao {
  /**
   * Database that every statement and transaction here runs against; the adapters and shared
   * statements below are all created on it.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfQunMemberInfoEntity;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfQunMemberInfoEntity;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfQunMemberInfoEntity;

  /**
   * Compiled once and reused through acquire and release; each method that acquires it releases it
   * in its finally block.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByID;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public QunMemberInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfQunMemberInfoEntity = new EntityInsertionAdapter<QunMemberInfoEntity>(__db) {
      @Override
      public void bind(SupportSQLiteStatement stmt, QunMemberInfoEntity value) {
        // Placeholder 1 is userid. Each text field is checked first because the binding API
        // rejects a null string, so null must go through bindNull.
        stmt.bindLong(1, value.userid);
        if (value.avatarurl == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.avatarurl);
        }
        if (value.thumbavatarurl == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.thumbavatarurl);
        }
        if (value.nickname == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.nickname);
        }
      }

      @Override
      public String createQuery() {
        // OR REPLACE means an entity whose userid already exists overwrites that row instead of
        // failing.
        return "INSERT OR REPLACE INTO `QunMemberInfoEntity`(`userid`,`avatarurl`,`thumbavatarurl`,`nickname`) VALUES (?,?,?,?)";
      }
    };
    this.__deletionAdapterOfQunMemberInfoEntity = new EntityDeletionOrUpdateAdapter<QunMemberInfoEntity>(__db) {
      @Override
      public void bind(SupportSQLiteStatement stmt, QunMemberInfoEntity value) {
        // Only the primary key is bound, so the other fields of the passed entity play no part in
        // which row is deleted.
        stmt.bindLong(1, value.userid);
      }

      @Override
      public String createQuery() {
        return "DELETE FROM `QunMemberInfoEntity` WHERE `userid` = ?";
      }
    };
    this.__updateAdapterOfQunMemberInfoEntity = new EntityDeletionOrUpdateAdapter<QunMemberInfoEntity>(__db) {
      @Override
      public void bind(SupportSQLiteStatement stmt, QunMemberInfoEntity value) {
        stmt.bindLong(1, value.userid);
        if (value.avatarurl == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.avatarurl);
        }
        if (value.thumbavatarurl == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.thumbavatarurl);
        }
        if (value.nickname == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.nickname);
        }
        // Placeholder 5 is the WHERE key and comes from the same userid as placeholder 1, so the
        // key column is rewritten with its own value and an update never moves a row to another
        // id.
        stmt.bindLong(5, value.userid);
      }

      @Override
      public String createQuery() {
        // With OR ABORT a constraint conflict fails this statement and throws instead of
        // replacing. A userid that is not stored just matches no row and counts as 0.
        return "UPDATE OR ABORT `QunMemberInfoEntity` SET `userid` = ?,`avatarurl` = ?,`thumbavatarurl` = ?,`nickname` = ? WHERE `userid` = ?";
      }
    };
    this.__preparedStmtOfDeleteByID = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from QunMemberInfoEntity where userid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from QunMemberInfoEntity";
        return _query;
      }
    };
  }

  @Override
  public int deleteAll() {
    // Room's check that this blocking call is not made while a suspending transaction forbids it;
    // it runs before any statement is taken.
    __db.assertNotSuspendingTransaction();
    // The borrowed statement is returned in finally after the transaction ends, so it is released
    // even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Number of removed rows, 0 on an empty table.
      final int _result = _stmt.executeUpdateDelete();
      // Without this mark, endTransaction would roll the delete back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public int deleteByID(final long userid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByID.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, userid);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByID.release(_stmt);
    }
  }

  @Override
  public int deleteByIDs(final List<Long> ids) {
    __db.assertNotSuspendingTransaction();
    // The IN list length is known only at call time, so the SQL is built and compiled fresh per
    // call and nothing is released afterwards. Example: ids [3, null, 7] gives "delete from
    // QunMemberInfoEntity where userid in (?,?,?)" with arguments 3, NULL, 7.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("delete from QunMemberInfoEntity where userid in (");
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (Long _item : ids) {
      // A null element binds NULL, which matches no row under IN. A null list itself fails at
      // ids.size().
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    // Binding happens before the transaction begins; only the execution runs inside it.
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<QunMemberInfoEntity> fetchAll() {
    final String _sql = "select * from QunMemberInfoEntity";
    // No arguments, hence size 0. The pooled query object is released in finally together with the
    // cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Looked up by name, so the table's column order does not matter; a missing column throws.
      final int _cursorIndexOfUserid = CursorUtil.getColumnIndexOrThrow(_cursor, "userid");
      final int _cursorIndexOfAvatarurl = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarurl");
      final int _cursorIndexOfThumbavatarurl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbavatarurl");
      final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
      // Presized to the row count; an empty table yields an empty list, never null.
      final List<QunMemberInfoEntity> _result = new ArrayList<QunMemberInfoEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final QunMemberInfoEntity _item;
        _item = new QunMemberInfoEntity();
        final long _tmpUserid;
        _tmpUserid = _cursor.getLong(_cursorIndexOfUserid);
        _item.userid = _tmpUserid;
        final String _tmpAvatarurl;
        // getString gives null for a NULL cell, so a null stored by insert comes back as null.
        _tmpAvatarurl = _cursor.getString(_cursorIndexOfAvatarurl);
        _item.avatarurl = _tmpAvatarurl;
        final String _tmpThumbavatarurl;
        _tmpThumbavatarurl = _cursor.getString(_cursorIndexOfThumbavatarurl);
        _item.thumbavatarurl = _tmpThumbavatarurl;
        final String _tmpNickname;
        _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
        _item.nickname = _tmpNickname;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int delete(final QunMemberInfoEntity value) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle returns the rows deleted for this entity's userid, 0 if it is not stored; _total
      // starts at 0, so that count is returned as is.
      _total +=__deletionAdapterOfQunMemberInfoEntity.handle(value);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final QunMemberInfoEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // No result is returned, so replacing an existing userid is silent.
      __insertionAdapterOfQunMemberInfoEntity.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final QunMemberInfoEntity entity) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // Returns 1 when the userid exists and 0 when it does not; no row is created.
      _total +=__updateAdapterOfQunMemberInfoEntity.handle(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final List<QunMemberInfoEntity> values) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handleMultiple runs the delete for each element and sums the counts inside this one
      // transaction, so either all the deletions commit or none do.
      _total +=__deletionAdapterOfQunMemberInfoEntity.handleMultiple(values);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final List<QunMemberInfoEntity> entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All entities go in under one transaction, so a failure partway rolls back the ones already
      // inserted.
      __insertionAdapterOfQunMemberInfoEntity.insert(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
