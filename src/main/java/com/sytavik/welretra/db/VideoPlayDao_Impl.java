/*
 * Implements VideoPlayDao on a Room database for rows keyed by stringurl. The constructor builds
 * three statement adapters: replace on insert, delete by key and update by key. Each write method
 * runs its adapter inside its own transaction, so a failing write rolls back and leaves no partial
 * change. Reads use DBUtil.query, copy the cursor into objects and close it in a finally block.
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

@SuppressWarnings("unchecked")
public final class VideoPlayDao_Impl extends VideoPlayDao {
  private final RoomDatabase __db;

  /**
   * INSERT OR REPLACE: inserting a stringurl that already exists overwrites that row instead of
   * failing.
   */
  private final EntityInsertionAdapter __insertionAdapterOfVideoPlayEntity;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfVideoPlayEntity;

  /**
   * Matches on stringurl and writes the same stringurl back, so an update can change timestamp and
   * flags but never the key; a constraint conflict aborts the statement.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfVideoPlayEntity;

  public VideoPlayDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVideoPlayEntity = new EntityInsertionAdapter<VideoPlayEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `VideoPlayEntity`(`timestamp`,`stringurl`,`flags`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VideoPlayEntity value) {
        // Indexes are 1-based and follow the column list in the SQL: 1 timestamp, 2 stringurl, 3
        // flags.
        stmt.bindLong(1, value.timestamp);
        // bindString rejects null, so a null key is bound as SQL NULL instead.
        if (value.stringurl == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.stringurl);
        }
        stmt.bindLong(3, value.flags);
      }
    };
    this.__deletionAdapterOfVideoPlayEntity = new EntityDeletionOrUpdateAdapter<VideoPlayEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `VideoPlayEntity` WHERE `stringurl` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VideoPlayEntity value) {
        // In SQL, stringurl = NULL is never true, so a null key deletes nothing and handle returns
        // 0.
        if (value.stringurl == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.stringurl);
        }
      }
    };
    this.__updateAdapterOfVideoPlayEntity = new EntityDeletionOrUpdateAdapter<VideoPlayEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `VideoPlayEntity` SET `timestamp` = ?,`stringurl` = ?,`flags` = ? WHERE `stringurl` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VideoPlayEntity value) {
        stmt.bindLong(1, value.timestamp);
        if (value.stringurl == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.stringurl);
        }
        stmt.bindLong(3, value.flags);
        if (value.stringurl == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.stringurl);
        }
      }
    };
  }

  @Override
  public void insert(VideoPlayEntity videoPlayEntity) {
    // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the
    // change back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfVideoPlayEntity.insert(videoPlayEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(VideoPlayEntity videoPlayEntity) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows affected; stringurl is the primary key, so this is 0 or
      // 1.
      _total +=__deletionAdapterOfVideoPlayEntity.handle(videoPlayEntity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(VideoPlayEntity videoPlayEntity) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns 0 when no row has this stringurl; no row is inserted in that case.
      _total +=__updateAdapterOfVideoPlayEntity.handle(videoPlayEntity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  int executeQuery(SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, query, false);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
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
  public List<VideoPlayEntity> queryByUrl(String url) {
    final String _sql = "SELECT * FROM VideoPlayEntity WHERE stringurl = ?";
    // The statement comes from Room's shared pool and must be released, which the finally block
    // does after closing the cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (url == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, url);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Column positions are looked up once by name; a missing column throws before any row is
      // read.
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfStringurl = CursorUtil.getColumnIndexOrThrow(_cursor, "stringurl");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      // An unmatched url gives an empty list; stringurl is the primary key, so at most one element
      // comes back.
      final List<VideoPlayEntity> _result = new ArrayList<VideoPlayEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final VideoPlayEntity _item;
        _item = new VideoPlayEntity();
        _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item.stringurl = _cursor.getString(_cursorIndexOfStringurl);
        _item.flags = _cursor.getInt(_cursorIndexOfFlags);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int delete(List<VideoPlayEntity> videoPlayEntities) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Sums the rows removed for each entity in one transaction, so either every deletion lands
      // or none does; an empty list returns 0.
      _total +=__deletionAdapterOfVideoPlayEntity.handleMultiple(videoPlayEntities);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(List<VideoPlayEntity> videoPlayEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All entities are inserted or replaced in one transaction, so a failure part-way discards
      // the earlier inserts too.
      __insertionAdapterOfVideoPlayEntity.insert(videoPlayEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
