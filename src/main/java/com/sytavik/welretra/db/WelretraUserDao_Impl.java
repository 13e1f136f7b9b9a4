/*
 * Implements every abstract method of WelretraUserDao against one RoomDatabase. Each user table
 * gets an insert adapter and a delete adapter, and contacts also gets an update adapter; all are
 * built once in the constructor and reused. Writes wrap the adapter call in a transaction that
 * commits only after the adapter returns. Reads map each cursor row onto a new entity by column
 * name. The inherited clear methods reach the database only through executeQuery, which opens no
 * transaction.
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

/**
 * Room implementation of WelretraUserDao. Each write runs in its own transaction, and reads close
 * their cursor and statement in finally blocks.
 */
@SuppressWarnings("unchecked")
public final class WelretraUserDao_Impl extends WelretraUserDao {
  /**
   * Database handle that every adapter and method opens transactions and queries on.
   */
  private final RoomDatabase __db;

  /**
   * INSERT OR REPLACE for contacts. Unlike the other three insert adapters, it also writes
   * relationtype, the one column only that table has.
   */
  private final EntityInsertionAdapter __insertionAdapterOfWelretraUserMyContactsEntity;

  /**
   * The random, unfollower and block insert adapters use the same five-column statement and differ
   * only in the target table.
   */
  private final EntityInsertionAdapter __insertionAdapterOfWelretraUserRandomEntity;

  private final EntityInsertionAdapter __insertionAdapterOfWelretraUserUnFollowerEntity;

  private final EntityInsertionAdapter __insertionAdapterOfWelretraUserBlockEntity;

  /**
   * The delete adapters match rows by userid alone. Any entity carrying the right userid deletes
   * the stored row, whatever its other fields hold.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfWelretraUserMyContactsEntity;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfWelretraUserRandomEntity;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfWelretraUserUnFollowerEntity;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfWelretraUserBlockEntity;

  /**
   * The only update adapter, because only the contacts table has an update method in the DAO.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfWelretraUserMyContactsEntity;

  /**
   * Adapters cache their compiled statement, so createQuery should return the same SQL each time.
   */
  public WelretraUserDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWelretraUserMyContactsEntity = new EntityInsertionAdapter<WelretraUserMyContactsEntity>(__db) {
      @Override
      public String createQuery() {
        // The column order sets the placeholder numbers bind uses: userid 1, headicon 2, nickname
        // 3, synopsis 4, viplevel 5, relationtype 6.
        return "INSERT OR REPLACE INTO `WelretraUserMyContactsEntity`(`userid`,`headicon`,`nickname`,`synopsis`,`viplevel`,`relationtype`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WelretraUserMyContactsEntity value) {
        // Placeholders are 1-based. A primitive long is never null, so it needs no check.
        stmt.bindLong(1, value.userid);
        // A null Java string is bound as SQL NULL, because bindString rejects null.
        if (value.headicon == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.headicon);
        }
        if (value.nickname == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.nickname);
        }
        if (value.synopsis == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.synopsis);
        }
        // The int viplevel widens to long for binding without changing its value.
        stmt.bindLong(5, value.viplevel);
        // Sixth placeholder; only the contacts statement has it.
        stmt.bindLong(6, value.relationtype);
      }
    };
    // Same binding as the contacts adapter without relationtype, so there are five placeholders.
    this.__insertionAdapterOfWelretraUserRandomEntity = new EntityInsertionAdapter<WelretraUserRandomEntity>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, an existing row with this userid is removed and the new row written, so
        // re-saving a user overwrites it instead of failing.
        return "INSERT OR REPLACE INTO `WelretraUserRandomEntity`(`userid`,`headicon`,`nickname`,`synopsis`,`viplevel`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WelretraUserRandomEntity value) {
        stmt.bindLong(1, value.userid);
        if (value.headicon == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.headicon);
        }
        if (value.nickname == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.nickname);
        }
        if (value.synopsis == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.synopsis);
        }
        stmt.bindLong(5, value.viplevel);
      }
    };
    // Unfollower table adapter, the same shape as the random one.
    this.__insertionAdapterOfWelretraUserUnFollowerEntity = new EntityInsertionAdapter<WelretraUserUnFollowerEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `WelretraUserUnFollowerEntity`(`userid`,`headicon`,`nickname`,`synopsis`,`viplevel`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WelretraUserUnFollowerEntity value) {
        stmt.bindLong(1, value.userid);
        if (value.headicon == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.headicon);
        }
        if (value.nickname == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.nickname);
        }
        if (value.synopsis == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.synopsis);
        }
        stmt.bindLong(5, value.viplevel);
      }
    };
    // Block table adapter, again with five columns.
    this.__insertionAdapterOfWelretraUserBlockEntity = new EntityInsertionAdapter<WelretraUserBlockEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `WelretraUserBlockEntity`(`userid`,`headicon`,`nickname`,`synopsis`,`viplevel`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WelretraUserBlockEntity value) {
        stmt.bindLong(1, value.userid);
        if (value.headicon == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.headicon);
        }
        if (value.nickname == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.nickname);
        }
        if (value.synopsis == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.synopsis);
        }
        stmt.bindLong(5, value.viplevel);
      }
    };
    // Contacts delete adapter. handle reports how many rows were removed, zero when no row has
    // that userid.
    this.__deletionAdapterOfWelretraUserMyContactsEntity = new EntityDeletionOrUpdateAdapter<WelretraUserMyContactsEntity>(__db) {
      @Override
      public String createQuery() {
        // Only the primary key is in the statement, so there is one placeholder.
        return "DELETE FROM `WelretraUserMyContactsEntity` WHERE `userid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WelretraUserMyContactsEntity value) {
        // Binds the key alone; every other field of the entity is ignored.
        stmt.bindLong(1, value.userid);
      }
    };
    // The same key-only delete for the random table.
    this.__deletionAdapterOfWelretraUserRandomEntity = new EntityDeletionOrUpdateAdapter<WelretraUserRandomEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `WelretraUserRandomEntity` WHERE `userid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WelretraUserRandomEntity value) {
        stmt.bindLong(1, value.userid);
      }
    };
    // The same key-only delete for the unfollower table.
    this.__deletionAdapterOfWelretraUserUnFollowerEntity = new EntityDeletionOrUpdateAdapter<WelretraUserUnFollowerEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `WelretraUserUnFollowerEntity` WHERE `userid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WelretraUserUnFollowerEntity value) {
        stmt.bindLong(1, value.userid);
      }
    };
    // The same key-only delete for the block table.
    this.__deletionAdapterOfWelretraUserBlockEntity = new EntityDeletionOrUpdateAdapter<WelretraUserBlockEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `WelretraUserBlockEntity` WHERE `userid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WelretraUserBlockEntity value) {
        stmt.bindLong(1, value.userid);
      }
    };
    // Contacts update adapter: it rewrites every column of the row whose userid matches.
    this.__updateAdapterOfWelretraUserMyContactsEntity = new EntityDeletionOrUpdateAdapter<WelretraUserMyContactsEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation throw and undo this statement. userid appears both
        // in SET and in WHERE.
        return "UPDATE OR ABORT `WelretraUserMyContactsEntity` SET `userid` = ?,`headicon` = ?,`nickname` = ?,`synopsis` = ?,`viplevel` = ?,`relationtype` = ? WHERE `userid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WelretraUserMyContactsEntity value) {
        stmt.bindLong(1, value.userid);
        if (value.headicon == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.headicon);
        }
        if (value.nickname == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.nickname);
        }
        if (value.synopsis == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.synopsis);
        }
        stmt.bindLong(5, value.viplevel);
        stmt.bindLong(6, value.relationtype);
        // Placeholder 7 is the WHERE key and reuses userid, so an update cannot move a row to a
        // new key. Example: userid 42 is bound at both 1 and 7, so userid is set to its own value.
        stmt.bindLong(7, value.userid);
      }
    };
  }

  /**
   * Single-row insert using the begin, mark successful, end pattern that every write below
   * repeats.
   */
  @Override
  public void insertWelretraUserMyContacts(WelretraUserMyContactsEntity welretraUserMyContactsEntity) {
    // Room check that throws if this blocking call runs on a coroutine context inherited from a
    // suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If insert throws, setTransactionSuccessful is skipped and endTransaction in finally rolls
      // the insert back.
      __insertionAdapterOfWelretraUserMyContactsEntity.insert(welretraUserMyContactsEntity);
      // Must come after the write and before endTransaction; without it, endTransaction discards
      // the write.
      __db.setTransactionSuccessful();
    } finally {
      // Always reached, so the transaction is closed even when the write fails.
      __db.endTransaction();
    }
  }

  /**
   * The same transaction pattern for the random table.
   */
  @Override
  public void insertWelretraUserRandom(WelretraUserRandomEntity welretraUserRandomEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfWelretraUserRandomEntity.insert(welretraUserRandomEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The same transaction pattern for the unfollower table.
   */
  @Override
  public void insertWelretraUserUnFollower(WelretraUserUnFollowerEntity welretraUserUnFollowerEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfWelretraUserUnFollowerEntity.insert(welretraUserUnFollowerEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The same transaction pattern for the block table.
   */
  @Override
  public void insertWelretraUserBlock(WelretraUserBlockEntity welretraUserBlockEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfWelretraUserBlockEntity.insert(welretraUserBlockEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * A list insert runs every row in one transaction: either all rows commit, or none do if any row
   * throws. An empty list commits nothing.
   */
  @Override
  public void insertWelretraUserMyContacts(List<WelretraUserMyContactsEntity> welretraUserEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfWelretraUserMyContactsEntity.insert(welretraUserEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * All-or-nothing batch insert for the random table.
   */
  @Override
  public void insertWelretraUserRandom(List<WelretraUserRandomEntity> welretraUserEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfWelretraUserRandomEntity.insert(welretraUserEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * All-or-nothing batch insert for the unfollower table.
   */
  @Override
  public void insertWelretraUserUnFollower(List<WelretraUserUnFollowerEntity> welretraUserEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfWelretraUserUnFollowerEntity.insert(welretraUserEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * All-or-nothing batch insert for the block table.
   */
  @Override
  public void insertWelretraUserBlock(List<WelretraUserBlockEntity> welretraUserEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfWelretraUserBlockEntity.insert(welretraUserEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes by userid in its own transaction. A missing row is not an error and changes nothing.
   */
  @Override
  public void deleteWelretraUserMyContacts(WelretraUserMyContactsEntity welretraUserMyContactsEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfWelretraUserMyContactsEntity.handle(welretraUserMyContactsEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Same single delete for the random table.
   */
  @Override
  public void deleteWelretraUserRandom(WelretraUserRandomEntity welretraUserRandomEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfWelretraUserRandomEntity.handle(welretraUserRandomEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Same single delete for the unfollower table.
   */
  @Override
  public void deleteWelretraUserUnFollower(WelretraUserUnFollowerEntity welretraUserUnFollowerEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfWelretraUserUnFollowerEntity.handle(welretraUserUnFollowerEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Same single delete for the block table.
   */
  @Override
  public void deleteWelretraUserBlock(WelretraUserBlockEntity welretraUserBlockEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfWelretraUserBlockEntity.handle(welretraUserBlockEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Runs raw SQL from the inherited execute helper and returns the first column of the first row
   * as an int. It returns 0 when there are no rows, as with a DELETE. No transaction is opened, so
   * each clear statement commits on its own.
   */
  @Override
  int executeQuery(SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    Cursor _cursor = DBUtil.query(__db, query, false);
    try {
      final int _result;
      // moveToFirst is false on an empty result, which selects the 0 fallback.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      // Runs even if reading the value throws, so the cursor is not left open.
      _cursor.close();
    }
  }

  /**
   * Reads the whole contacts table. An empty table gives an empty list, not null.
   */
  @Override
  public List<WelretraUserMyContactsEntity> fetchAllWelretraContactsUsers() {
    final String _sql = "SELECT * FROM WelretraUserMyContactsEntity";
    // acquire takes a pooled statement sized for zero bind arguments, because the SQL has no
    // placeholders. It is released in finally so the pool can reuse it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The same coroutine-context check as the writes, made before the query runs.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Column indexes are looked up by name once, before the loop. Each lookup throws if the
      // column is missing, so a schema mismatch fails here instead of giving wrong data.
      final int _cursorIndexOfUserid = CursorUtil.getColumnIndexOrThrow(_cursor, "userid");
      final int _cursorIndexOfHeadicon = CursorUtil.getColumnIndexOrThrow(_cursor, "headicon");
      final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
      final int _cursorIndexOfSynopsis = CursorUtil.getColumnIndexOrThrow(_cursor, "synopsis");
      final int _cursorIndexOfViplevel = CursorUtil.getColumnIndexOrThrow(_cursor, "viplevel");
      final int _cursorIndexOfRelationtype = CursorUtil.getColumnIndexOrThrow(_cursor, "relationtype");
      // Sized from the row count so the list does not grow while it fills.
      final List<WelretraUserMyContactsEntity> _result = new ArrayList<WelretraUserMyContactsEntity>(_cursor.getCount());
      // The cursor starts before the first row, so the first moveToNext lands on row one and each
      // row is visited once.
      while(_cursor.moveToNext()) {
        final WelretraUserMyContactsEntity _item;
        _item = new WelretraUserMyContactsEntity();
        _item.userid = _cursor.getLong(_cursorIndexOfUserid);
        _item.headicon = _cursor.getString(_cursorIndexOfHeadicon);
        _item.nickname = _cursor.getString(_cursorIndexOfNickname);
        _item.synopsis = _cursor.getString(_cursorIndexOfSynopsis);
        _item.viplevel = _cursor.getInt(_cursorIndexOfViplevel);
        // Only this reader sets relationtype, because only this table has it.
        _item.relationtype = _cursor.getInt(_cursorIndexOfRelationtype);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Both steps run even if mapping throws, so neither the cursor nor the pooled statement is
      // left open.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The same read pattern for the random table, without relationtype.
   */
  @Override
  public List<WelretraUserRandomEntity> fetchAllWelretraContactsRandomers() {
    final String _sql = "SELECT * FROM WelretraUserRandomEntity";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfUserid = CursorUtil.getColumnIndexOrThrow(_cursor, "userid");
      final int _cursorIndexOfHeadicon = CursorUtil.getColumnIndexOrThrow(_cursor, "headicon");
      final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
      final int _cursorIndexOfSynopsis = CursorUtil.getColumnIndexOrThrow(_cursor, "synopsis");
      final int _cursorIndexOfViplevel = CursorUtil.getColumnIndexOrThrow(_cursor, "viplevel");
      final List<WelretraUserRandomEntity> _result = new ArrayList<WelretraUserRandomEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final WelretraUserRandomEntity _item;
        _item = new WelretraUserRandomEntity();
        _item.userid = _cursor.getLong(_cursorIndexOfUserid);
        _item.headicon = _cursor.getString(_cursorIndexOfHeadicon);
        _item.nickname = _cursor.getString(_cursorIndexOfNickname);
        _item.synopsis = _cursor.getString(_cursorIndexOfSynopsis);
        _item.viplevel = _cursor.getInt(_cursorIndexOfViplevel);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reads the unfollower table the same way.
   */
  @Override
  public List<WelretraUserUnFollowerEntity> fetchAllWelretraContactsUnFollowers() {
    final String _sql = "SELECT * FROM WelretraUserUnFollowerEntity";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfUserid = CursorUtil.getColumnIndexOrThrow(_cursor, "userid");
      final int _cursorIndexOfHeadicon = CursorUtil.getColumnIndexOrThrow(_cursor, "headicon");
      final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
      final int _cursorIndexOfSynopsis = CursorUtil.getColumnIndexOrThrow(_cursor, "synopsis");
      final int _cursorIndexOfViplevel = CursorUtil.getColumnIndexOrThrow(_cursor, "viplevel");
      final List<WelretraUserUnFollowerEntity> _result = new ArrayList<WelretraUserUnFollowerEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final WelretraUserUnFollowerEntity _item;
        _item = new WelretraUserUnFollowerEntity();
        _item.userid = _cursor.getLong(_cursorIndexOfUserid);
        _item.headicon = _cursor.getString(_cursorIndexOfHeadicon);
        _item.nickname = _cursor.getString(_cursorIndexOfNickname);
        _item.synopsis = _cursor.getString(_cursorIndexOfSynopsis);
        _item.viplevel = _cursor.getInt(_cursorIndexOfViplevel);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reads the block table the same way.
   */
  @Override
  public List<WelretraUserBlockEntity> fetchAllWelretraContactsBlocks() {
    final String _sql = "SELECT * FROM WelretraUserBlockEntity";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfUserid = CursorUtil.getColumnIndexOrThrow(_cursor, "userid");
      final int _cursorIndexOfHeadicon = CursorUtil.getColumnIndexOrThrow(_cursor, "headicon");
      final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
      final int _cursorIndexOfSynopsis = CursorUtil.getColumnIndexOrThrow(_cursor, "synopsis");
      final int _cursorIndexOfViplevel = CursorUtil.getColumnIndexOrThrow(_cursor, "viplevel");
      final List<WelretraUserBlockEntity> _result = new ArrayList<WelretraUserBlockEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final WelretraUserBlockEntity _item;
        _item = new WelretraUserBlockEntity();
        _item.userid = _cursor.getLong(_cursorIndexOfUserid);
        _item.headicon = _cursor.getString(_cursorIndexOfHeadicon);
        _item.nickname = _cursor.getString(_cursorIndexOfNickname);
        _item.synopsis = _cursor.getString(_cursorIndexOfSynopsis);
        _item.viplevel = _cursor.getInt(_cursorIndexOfViplevel);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Updates in its own transaction. A userid with no row updates nothing and does not throw, while
   * a constraint failure aborts and rolls back.
   */
  @Override
  public void updateWelretraUserMyContact(WelretraUserMyContactsEntity welretraUserMyContactsEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfWelretraUserMyContactsEntity.handle(welretraUserMyContactsEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
