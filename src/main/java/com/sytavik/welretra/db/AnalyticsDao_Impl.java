/*
 * Implements AnalyticsDao over the AnalyticsEntity table. Single inserts and batch deletes each
 * run in their own transaction, getEntityList reads up to limit rows into entities, and
 * executeQuery returns the first column of a query's first row. Both statement adapters are built
 * once in the constructor and reused on every call.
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

public final class AnalyticsDao_Impl extends AnalyticsDao {

    private final RoomDatabase __db;
    private final EntityInsertionAdapter __insertionAdapterOfAnalyticsEntity;
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfAnalyticsEntity;

    public AnalyticsDao_Impl(RoomDatabase _db) {
        this.__db = _db;
        this.__insertionAdapterOfAnalyticsEntity = new EntityInsertionAdapter<AnalyticsEntity>(_db) {
            @Override
            public String createQuery() {
                // OR IGNORE skips a conflicting row without replacing it or raising an error, and
                // nullif writes NULL instead of an id of 0.
                return "INSERT OR IGNORE INTO `AnalyticsEntity`(`timestamp`,`id`,`userid`,`type`,`extinfo`) VALUES (?,nullif(?, 0),?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AnalyticsEntity value) {
                stmt.bindLong(1, value.timestamp);
                stmt.bindLong(2, value.getId());
                stmt.bindLong(3, value.getUserid());
                stmt.bindLong(4, value.getType());
                // A null extinfo is bound explicitly as SQL NULL rather than passed to bindString.
                if (value.getExtinfo() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getExtinfo());
                }
            }
        };
        this.__deletionAdapterOfAnalyticsEntity = new EntityDeletionOrUpdateAdapter<AnalyticsEntity>(_db) {
            @Override
            public String createQuery() {
                // Deletion matches on id only; the entity's other fields are ignored.
                return "DELETE FROM `AnalyticsEntity` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AnalyticsEntity value) {
                stmt.bindLong(1, value.getId());
            }
        };
    }

    @Override
    public void addEntity(AnalyticsEntity entity) {
        // Rejects calls made inside a suspending transaction before a blocking transaction is
        // opened.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfAnalyticsEntity.insert(entity);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteEntityList(List<AnalyticsEntity> entityList) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // All deletes share one transaction, so an exception partway through keeps none of
            // them.
            __deletionAdapterOfAnalyticsEntity.handleMultiple(entityList);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    int executeQuery(SupportSQLiteQuery sqlQuery) {
        __db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(__db, sqlQuery, false);
        try {
            int _result;
            // An empty result yields 0, so a count query that matches no rows returns 0 instead of
            // reading a missing row.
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
    public List<AnalyticsEntity> getEntityList(int limit) {
        final String _sql = "SELECT * FROM `AnalyticsEntity` LIMIT ?";
        // The statement is taken from Room's pool, so it is released in the finally block together
        // with the cursor close.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, limit);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            // Column indexes are resolved by name once before the loop, and a missing column
            // throws here.
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfUserid = CursorUtil.getColumnIndexOrThrow(_cursor, "userid");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfExtinfo = CursorUtil.getColumnIndexOrThrow(_cursor, "extinfo");
            // The list is presized to the row count, so a limit of 10 over 3 stored rows starts
            // with capacity 3.
            final List<AnalyticsEntity> _result = new ArrayList<AnalyticsEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final AnalyticsEntity _item;
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final long _tmpUserid;
                _tmpUserid = _cursor.getLong(_cursorIndexOfUserid);
                final long _tmpType;
                _tmpType = _cursor.getLong(_cursorIndexOfType);
                final String _tmpExtinfo;
                // getString returns null for a NULL extinfo, which matches the nullable binding on
                // insert.
                _tmpExtinfo = _cursor.getString(_cursorIndexOfExtinfo);
                // timestamp is not a constructor argument, so it is assigned to the field after
                // the entity is built.
                _item = new AnalyticsEntity(_tmpId,_tmpUserid,_tmpType,_tmpExtinfo);
                final long _tmpTimestamp;
                _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                _item.timestamp = _tmpTimestamp;
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
