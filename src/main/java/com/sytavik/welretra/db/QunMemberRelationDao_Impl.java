/*
 * Stores and reads the QunMemberRelationEntity table, which links qunid values to userid values
 * with the pair as a composite key. Entity adapters bind both key columns for pair insert, delete
 * and update. Three reusable statements back the fixed deletes, while deleteByID builds its SQL
 * per call to fit a variable IN list. Each write runs inside a transaction that is marked
 * successful only after its statement finishes, so a failure leaves the table unchanged. The two
 * lookups return one column as a list of Long: the ids on one side of the link for a given id on
 * the other.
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

public final class QunMemberRelationDao_Impl implements QunMemberRelationDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfQunMemberRelationEntity;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfQunMemberRelationEntity;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfQunMemberRelationEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByQunID;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByPairID;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public QunMemberRelationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Binding order matches the column list, qunid first and then userid. OR REPLACE makes
    // inserting an existing pair overwrite it, so a duplicate never raises an error.
    this.__insertionAdapterOfQunMemberRelationEntity = new EntityInsertionAdapter<QunMemberRelationEntity>(__db) {
      @Override
      public void bind(SupportSQLiteStatement stmt, QunMemberRelationEntity value) {
        stmt.bindLong(1, value.qunid);
        stmt.bindLong(2, value.userid);
      }

      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `QunMemberRelationEntity`(`qunid`,`userid`) VALUES (?,?)";
      }
    };
    this.__deletionAdapterOfQunMemberRelationEntity = new EntityDeletionOrUpdateAdapter<QunMemberRelationEntity>(__db) {
      @Override
      public void bind(SupportSQLiteStatement stmt, QunMemberRelationEntity value) {
        // Both key columns are needed to pick out a single link row.
        stmt.bindLong(1, value.qunid);
        stmt.bindLong(2, value.userid);
      }

      @Override
      public String createQuery() {
        return "DELETE FROM `QunMemberRelationEntity` WHERE `qunid` = ? AND `userid` = ?";
      }
    };
    this.__updateAdapterOfQunMemberRelationEntity = new EntityDeletionOrUpdateAdapter<QunMemberRelationEntity>(__db) {
      @Override
      public void bind(SupportSQLiteStatement stmt, QunMemberRelationEntity value) {
        // Placeholders 1 and 2 are the SET values and 3 and 4 the WHERE key, all taken from the
        // same two fields. The matched row is therefore written back with its own values, and the
        // count shows whether the pair exists.
        stmt.bindLong(1, value.qunid);
        stmt.bindLong(2, value.userid);
        stmt.bindLong(3, value.qunid);
        stmt.bindLong(4, value.userid);
      }

      @Override
      public String createQuery() {
        // OR ABORT makes a key conflict fail the statement instead of overwriting another row.
        return "UPDATE OR ABORT `QunMemberRelationEntity` SET `qunid` = ?,`userid` = ? WHERE `qunid` = ? AND `userid` = ?";
      }
    };
    // Each of these three fixed deletes is compiled once and handed out by acquire; every method
    // using one releases it after the transaction ends.
    this.__preparedStmtOfDeleteByQunID = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from QunMemberRelationEntity where qunid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByPairID = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from QunMemberRelationEntity where qunid = ? and userid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from QunMemberRelationEntity";
        return _query;
      }
    };
  }

  @Override
  public int deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Released only after endTransaction, even when execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public int deleteByID(final long qunid, final long[] uids) {
    __db.assertNotSuspendingTransaction();
    // Example: qunid 5 and uids {8, 9} build "delete from QunMemberRelationEntity where qunid = ?
    // and userid in (?,?)", binding 5 to index 1 and then 8 and 9 to indexes 2 and 3. An empty
    // array gives an empty IN list and removes nothing.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("delete from QunMemberRelationEntity where qunid = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and userid in (");
    final int _inputSize = uids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Compiled fresh for this exact placeholder count and not returned to any pool.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, qunid);
    // Index 1 is taken by qunid, so the uid values start at 2.
    _argIndex = 2;
    // Primitive longs need no null check; a null array already fails at uids.length.
    for (long _item : uids) {
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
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
  public int deleteByPairID(final long qunid, final long userid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByPairID.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, qunid);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, userid);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByPairID.release(_stmt);
    }
  }

  @Override
  public int deleteByQunID(final long qunid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByQunID.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, qunid);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByQunID.release(_stmt);
    }
  }

  @Override
  public List<QunMemberRelationEntity> fetchAll() {
    final String _sql = "select * from QunMemberRelationEntity";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Found by name, so the constructor gets the right values whatever the table's column order.
      final int _cursorIndexOfQunid = CursorUtil.getColumnIndexOrThrow(_cursor, "qunid");
      final int _cursorIndexOfUserid = CursorUtil.getColumnIndexOrThrow(_cursor, "userid");
      final List<QunMemberRelationEntity> _result = new ArrayList<QunMemberRelationEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final QunMemberRelationEntity _item;
        final long _tmpQunid;
        _tmpQunid = _cursor.getLong(_cursorIndexOfQunid);
        final long _tmpUserid;
        _tmpUserid = _cursor.getLong(_cursorIndexOfUserid);
        // Built through the two-argument constructor, the only one the entity declares.
        _item = new QunMemberRelationEntity(_tmpQunid,_tmpUserid);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Long> fetchMembersByQunID(final long qunid) {
    final String _sql = "select userid from QunMemberRelationEntity where qunid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, qunid);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Long _item;
        // A NULL cell becomes a null element rather than 0. An unknown qunid gives an empty list.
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

  @Override
  public List<Long> fetchQunsByMemberID(final long uid) {
    final String _sql = "select qunid from QunMemberRelationEntity where userid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
      while (_cursor.moveToNext()) {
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
      _statement.release();
    }
  }

  @Override
  public int delete(final QunMemberRelationEntity value) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // Count of pairs removed, 0 if the pair was not stored.
      _total +=__deletionAdapterOfQunMemberRelationEntity.handle(value);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final QunMemberRelationEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An existing pair is replaced silently because of OR REPLACE.
      __insertionAdapterOfQunMemberRelationEntity.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final QunMemberRelationEntity entity) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // Returns 1 if the pair is stored, otherwise 0.
      _total +=__updateAdapterOfQunMemberRelationEntity.handle(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final List<QunMemberRelationEntity> values) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // Deletes each pair in turn within one transaction and returns the sum; an empty list
      // commits with 0.
      _total +=__deletionAdapterOfQunMemberRelationEntity.handleMultiple(values);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final List<QunMemberRelationEntity> entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // One transaction covers the whole batch, so a failure on any element rolls back the rest.
      __insertionAdapterOfQunMemberRelationEntity.insert(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
