/*
 * Stores and reads MusicInfoEntity rows in Room's SQLite table of the same name, keyed by musicid.
 * The constructor builds five reusable statement holders over the shared RoomDatabase: an
 * insert-or-replace adapter, delete and update adapters that match on musicid, and two shared
 * statements that delete one id or every row. Each write method first asserts it is not inside a
 * suspending transaction, then runs in its own transaction. fetchAll maps every cursor row back
 * into a new entity, newest createtime first.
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

import java.util.ArrayList;
import java.util.List;

public final class FavoriteMusicDao_Impl extends FavoriteMusicDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfMusicInfoEntity;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfMusicInfoEntity;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfMusicInfoEntity;

  /**
   * Shared statements are taken with acquire and must be handed back with release after use, which
   * clean and deleteById do in their finally blocks.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  private final SharedSQLiteStatement __preparedStmtOfClean;

  public FavoriteMusicDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMusicInfoEntity = new EntityInsertionAdapter<MusicInfoEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means inserting an entity whose musicid already exists overwrites that row
        // instead of failing, so insert also acts as an upsert.
        return "INSERT OR REPLACE INTO `MusicInfoEntity`(`musicid`,`title`,`description`,`musicurl`,`duration`,`musicnickname`,`musicuserid`,`imageurl`,`status`,`isfavorite`,`createtime`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MusicInfoEntity value) {
        // Placeholder order must match the column list above, from 1 for musicid through 11 for
        // createtime. Null strings bind SQL NULL, so fetchAll reads them back as null.
        stmt.bindLong(1, value.musicid);
        if (value.title == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.title);
        }
        if (value.description == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.description);
        }
        if (value.musicurl == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.musicurl);
        }
        if (value.duration == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.duration);
        }
        if (value.musicnickname == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.musicnickname);
        }
        stmt.bindLong(7, value.musicuserid);
        if (value.imageurl == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.imageurl);
        }
        final int _tmp;
        // Booleans are stored as integers, with true bound as 1 and false as 0; fetchAll treats
        // any nonzero value as true.
        _tmp = value.status ? 1 : 0;
        stmt.bindLong(9, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isfavorite ? 1 : 0;
        stmt.bindLong(10, _tmp_1);
        stmt.bindLong(11, value.createtime);
      }
    };
    this.__deletionAdapterOfMusicInfoEntity = new EntityDeletionOrUpdateAdapter<MusicInfoEntity>(__db) {
      @Override
      public String createQuery() {
        // Only the key is bound, so delete(entity) removes the row with that musicid whatever the
        // entity's other fields hold.
        return "DELETE FROM `MusicInfoEntity` WHERE `musicid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MusicInfoEntity value) {
        stmt.bindLong(1, value.musicid);
      }
    };
    this.__updateAdapterOfMusicInfoEntity = new EntityDeletionOrUpdateAdapter<MusicInfoEntity>(__db) {
      @Override
      public String createQuery() {
        // The twelfth placeholder is the WHERE key. Both it and the SET musicid come from
        // value.musicid, so this update cannot change an entity's id. ABORT makes a constraint
        // failure throw rather than skip the row.
        return "UPDATE OR ABORT `MusicInfoEntity` SET `musicid` = ?,`title` = ?,`description` = ?,`musicurl` = ?,`duration` = ?,`musicnickname` = ?,`musicuserid` = ?,`imageurl` = ?,`status` = ?,`isfavorite` = ?,`createtime` = ? WHERE `musicid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MusicInfoEntity value) {
        stmt.bindLong(1, value.musicid);
        if (value.title == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.title);
        }
        if (value.description == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.description);
        }
        if (value.musicurl == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.musicurl);
        }
        if (value.duration == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.duration);
        }
        if (value.musicnickname == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.musicnickname);
        }
        stmt.bindLong(7, value.musicuserid);
        if (value.imageurl == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.imageurl);
        }
        final int _tmp;
        _tmp = value.status ? 1 : 0;
        stmt.bindLong(9, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isfavorite ? 1 : 0;
        stmt.bindLong(10, _tmp_1);
        stmt.bindLong(11, value.createtime);
        // Example: an entity with musicid 7 binds 7 at index 1 and again at index 12, giving SET
        // musicid = 7 ... WHERE musicid = 7. If no row has id 7, nothing changes and update
        // returns 0.
        stmt.bindLong(12, value.musicid);
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM MusicInfoEntity WHERE musicid =?";
        return _query;
      }
    };
    this.__preparedStmtOfClean = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM MusicInfoEntity";
        return _query;
      }
    };
  }

  @Override
  public void clean() {
    // Room throws here if this blocking call is made inside a suspending transaction; every method
    // below begins with the same check.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClean.acquire();
    // The statement is acquired before the transaction begins. endTransaction commits only if
    // setTransactionSuccessful was reached, so a failing delete rolls back, and release runs
    // either way.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClean.release(_stmt);
    }
  }

  @Override
  public void deleteById(long musicId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    // The shared statement has a single placeholder at index 1, bound on the acquired statement
    // before the transaction opens.
    _stmt.bindLong(_argIndex, musicId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public List<MusicInfoEntity> fetchAll() {
    // Sorted by createtime descending: rows with createtime 100, 300 and 200 come back as 300,
    // 200, 100.
    final String _sql = "SELECT * FROM MusicInfoEntity order by createtime desc ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Column positions are looked up by name once, before the loop; a missing column throws
      // instead of filling the wrong field.
      final int _cursorIndexOfMusicid = CursorUtil.getColumnIndexOrThrow(_cursor, "musicid");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfMusicurl = CursorUtil.getColumnIndexOrThrow(_cursor, "musicurl");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfMusicnickname = CursorUtil.getColumnIndexOrThrow(_cursor, "musicnickname");
      final int _cursorIndexOfMusicuserid = CursorUtil.getColumnIndexOrThrow(_cursor, "musicuserid");
      final int _cursorIndexOfImageurl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageurl");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfIsfavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isfavorite");
      final int _cursorIndexOfCreatetime = CursorUtil.getColumnIndexOrThrow(_cursor, "createtime");
      // The list is sized from the row count, so an empty table yields an empty list, never null.
      final List<MusicInfoEntity> _result = new ArrayList<MusicInfoEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MusicInfoEntity _item;
        _item = new MusicInfoEntity();
        _item.musicid = _cursor.getLong(_cursorIndexOfMusicid);
        _item.title = _cursor.getString(_cursorIndexOfTitle);
        _item.description = _cursor.getString(_cursorIndexOfDescription);
        _item.musicurl = _cursor.getString(_cursorIndexOfMusicurl);
        _item.duration = _cursor.getString(_cursorIndexOfDuration);
        _item.musicnickname = _cursor.getString(_cursorIndexOfMusicnickname);
        _item.musicuserid = _cursor.getLong(_cursorIndexOfMusicuserid);
        _item.imageurl = _cursor.getString(_cursorIndexOfImageurl);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfStatus);
        _item.status = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsfavorite);
        _item.isfavorite = _tmp_1 != 0;
        _item.createtime = _cursor.getLong(_cursorIndexOfCreatetime);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int delete(final MusicInfoEntity entity) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows deleted, which is 0 when no row had that musicid.
      _total +=__deletionAdapterOfMusicInfoEntity.handle(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final MusicInfoEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Nothing is returned, so a replaced row cannot be told apart from a new one.
      __insertionAdapterOfMusicInfoEntity.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final MusicInfoEntity entity) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfMusicInfoEntity.handle(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final List<MusicInfoEntity> entities) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the delete once per entity and sums the affected counts. Because all
      // of it sits in one transaction, an exception on any entity rolls back the deletions already
      // made for the list.
      _total +=__deletionAdapterOfMusicInfoEntity.handleMultiple(entities);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final List<MusicInfoEntity> entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is written in one transaction, so a failure midway leaves none of it
      // inserted. If two entities in the list share a musicid, OR REPLACE leaves the later one's
      // values.
      __insertionAdapterOfMusicInfoEntity.insert(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
