/*
 * Keeps the viewed posts as postid and timestamp pairs and reads back the ids newer than a time
 * limit. The constructor builds three adapters: insert-or-replace, delete by postid and update by
 * postid. Each write method runs its adapter inside a transaction that commits only if the adapter
 * returns normally. fetchAll binds the limit and the row cap into a pooled query and collects the
 * single postid column, while executeQuery returns the first int of any caller-built query.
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

@SuppressWarnings("unchecked")
public final class PostReadDao_Impl extends PostReadDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter __insertionAdapterOfPostReadEntity;

    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfPostReadEntity;

    private final EntityDeletionOrUpdateAdapter __updateAdapterOfPostReadEntity;

    public PostReadDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // OR REPLACE means that recording a post already in the table overwrites its timestamp, so
        // each post keeps one row holding its latest time.
        this.__insertionAdapterOfPostReadEntity = new EntityInsertionAdapter<PostReadEntity>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `PostReadEntity`(`timestamp`,`postid`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PostReadEntity value) {
                stmt.bindLong(1, value.timestamp);
                stmt.bindLong(2, value.postid);
            }
        };
        this.__deletionAdapterOfPostReadEntity = new EntityDeletionOrUpdateAdapter<PostReadEntity>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `PostReadEntity` WHERE `postid` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PostReadEntity value) {
                stmt.bindLong(1, value.postid);
            }
        };
        this.__updateAdapterOfPostReadEntity = new EntityDeletionOrUpdateAdapter<PostReadEntity>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `PostReadEntity` SET `timestamp` = ?,`postid` = ? WHERE `postid` = ?";
            }

            // postid is bound twice, in SET and in WHERE, so only the matched row's timestamp
            // actually changes. With no matching row, nothing changes and the count is 0.
            @Override
            public void bind(SupportSQLiteStatement stmt, PostReadEntity value) {
                stmt.bindLong(1, value.timestamp);
                stmt.bindLong(2, value.postid);
                stmt.bindLong(3, value.postid);
            }
        };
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
    public List<Long> fetchAll(long timeLimit, long size) {
        final String _sql = "SELECT postid FROM PostReadEntity WHERE timestamp > ? LIMIT ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, timeLimit);
        _argIndex = 2;
        // size fills the LIMIT placeholder; in SQLite a negative LIMIT means no cap.
        _statement.bindLong(_argIndex, size);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            // The cursor holds only the postid column, so every row is read at index 0.
            final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Long _item;
                // A NULL in the column becomes a null list element instead of being read as 0.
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
            // Returns the query object to Room's pool after the cursor is closed.
            _statement.release();
        }
    }

    @Override
    public int delete(PostReadEntity t) {
        __db.assertNotSuspendingTransaction();
        int _total = 0;
        __db.beginTransaction();
        try {
            _total +=__deletionAdapterOfPostReadEntity.handle(t);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insert(PostReadEntity t) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfPostReadEntity.insert(t);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int update(PostReadEntity t) {
        __db.assertNotSuspendingTransaction();
        int _total = 0;
        __db.beginTransaction();
        try {
            _total +=__updateAdapterOfPostReadEntity.handle(t);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int delete(List<PostReadEntity> t) {
        __db.assertNotSuspendingTransaction();
        int _total = 0;
        __db.beginTransaction();
        try {
            _total +=__deletionAdapterOfPostReadEntity.handleMultiple(t);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insert(List<PostReadEntity> t) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfPostReadEntity.insert(t);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }
}
