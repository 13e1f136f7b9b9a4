/*
 * Implements QunInfoDao and the inherited insert, update and delete methods over a Room database.
 * The constructor prepares insert, delete and update adapters plus two shared delete statements,
 * and each method runs its SQL through them. Each write runs inside a transaction that is marked
 * successful only after the statement returns, so a thrown exception rolls it back. Each read
 * binds its arguments into a pooled query, maps every cursor row field by field into a
 * QunInfoEntity, and closes the cursor and releases the query in finally. notDisturb travels as
 * integer 1 or 0.
 */
package com.sytavik.welretra.db;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class QunInfoDao_Impl implements QunInfoDao {
    /**
     * Database that every adapter, shared statement, transaction and query in this class runs
     * against.
     */
    private final RoomDatabase __db;

    /**
     * Backs both insert overloads. INSERT OR REPLACE means a row whose qunid already exists is
     * replaced instead of raising a conflict.
     */
    private final EntityInsertionAdapter<QunInfoEntity> __insertionAdapterOfQunInfoEntity;

    /**
     * Deletes by primary key alone, so only the entity's qunid matters; its other fields are
     * ignored.
     */
    private final EntityDeletionOrUpdateAdapter<QunInfoEntity> __deletionAdapterOfQunInfoEntity;

    /**
     * Rewrites every column of the row whose qunid matches the entity's qunid.
     */
    private final EntityDeletionOrUpdateAdapter<QunInfoEntity> __updateAdapterOfQunInfoEntity;

    /**
     * One compiled statement reused across deleteByID calls; each acquire is paired with a release
     * in finally so later calls can reuse it.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteByID;

    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    /**
     * Builds all adapters and shared statements up front. Each one's SQL is compiled when the
     * statement is first acquired, not here.
     */
    public QunInfoDao_Impl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfQunInfoEntity = new EntityInsertionAdapter<QunInfoEntity>(__db) {
            @Override
            public String createQuery() {
                // The column list fixes the parameter order the bind method follows. qunType sits
                // tenth here although the 7 to 8 migration appended it after notDisturb in the
                // table; this works because the columns are named explicitly.
                return "INSERT OR REPLACE INTO `QunInfoEntity`(`qunid`,`ownerUserid`,`groupname`,`groupheadurl`,`groupthumbheadurl`,`announce`,`location`,`latitude`,`longitude`,`qunType`,`scale`,`authority`,`notDisturb`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, QunInfoEntity value) {
                // Bind indices are 1-based and must match the column list above. Moving a field in
                // one place but not the other would store values in the wrong columns.
                stmt.bindLong(1, value.qunid);
                stmt.bindLong(2, value.ownerUserid);
                // Text columns are nullable in the schema, so a null field is bound as SQL NULL
                // instead of being passed to bindString.
                if (value.groupname == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.groupname);
                }
                if (value.groupheadurl == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.groupheadurl);
                }
                if (value.groupthumbheadurl == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.groupthumbheadurl);
                }
                if (value.announce == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.announce);
                }
                if (value.location == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.location);
                }
                stmt.bindDouble(8, value.latitude);
                stmt.bindDouble(9, value.longitude);
                // qunType, scale and authority are ints widened to long for bindLong.
                stmt.bindLong(10, value.qunType);
                stmt.bindLong(11, value.scale);
                stmt.bindLong(12, value.authority);
                final int _tmp;
                // SQLite has no boolean type, so true is stored as 1 and false as 0. The read side
                // treats any nonzero value as true.
                _tmp = value.notDisturb ? 1 : 0;
                stmt.bindLong(13, _tmp);
            }
        };
        this.__deletionAdapterOfQunInfoEntity = new EntityDeletionOrUpdateAdapter<QunInfoEntity>(__db) {
            @Override
            public String createQuery() {
                // If no row has this qunid, nothing is deleted and handle counts 0 for the entity.
                return "DELETE FROM `QunInfoEntity` WHERE `qunid` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, QunInfoEntity value) {
                stmt.bindLong(1, value.qunid);
            }
        };
        this.__updateAdapterOfQunInfoEntity = new EntityDeletionOrUpdateAdapter<QunInfoEntity>(__db) {
            @Override
            public String createQuery() {
                // OR ABORT stops just this statement on a constraint conflict. An entity whose
                // qunid matches no row changes nothing and is counted as 0.
                return "UPDATE OR ABORT `QunInfoEntity` SET `qunid` = ?,`ownerUserid` = ?,`groupname` = ?,`groupheadurl` = ?,`groupthumbheadurl` = ?,`announce` = ?,`location` = ?,`latitude` = ?,`longitude` = ?,`qunType` = ?,`scale` = ?,`authority` = ?,`notDisturb` = ? WHERE `qunid` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, QunInfoEntity value) {
                stmt.bindLong(1, value.qunid);
                stmt.bindLong(2, value.ownerUserid);
                if (value.groupname == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.groupname);
                }
                if (value.groupheadurl == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.groupheadurl);
                }
                if (value.groupthumbheadurl == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.groupthumbheadurl);
                }
                if (value.announce == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.announce);
                }
                if (value.location == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.location);
                }
                stmt.bindDouble(8, value.latitude);
                stmt.bindDouble(9, value.longitude);
                stmt.bindLong(10, value.qunType);
                stmt.bindLong(11, value.scale);
                stmt.bindLong(12, value.authority);
                final int _tmp;
                _tmp = value.notDisturb ? 1 : 0;
                stmt.bindLong(13, _tmp);
                // The fourteenth parameter feeds the WHERE clause. It is the same qunid bound at
                // position 1, so the key column is rewritten with its own value and never changes.
                stmt.bindLong(14, value.qunid);
            }
        };
        this.__preparedStmtOfDeleteByID = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "delete from QunInfoEntity where qunid = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "delete from QunInfoEntity";
                return _query;
            }
        };
    }

    @Override
    public int deleteByID(final long qunid) {
        // Room's guard that rejects this blocking call when it is made from within a suspending
        // transaction's context.
        __db.assertNotSuspendingTransaction();
        // Borrows the shared compiled statement. The finally block hands it back even if the
        // delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByID.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, qunid);
        __db.beginTransaction();
        try {
            // Returns the number of rows removed: 1 when the qunid exists and 0 otherwise, since
            // qunid is the primary key.
            final int _result = _stmt.executeUpdateDelete();
            // Reached only if the delete did not throw; without this call, endTransaction would
            // roll the change back.
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            // Commits or rolls back depending on whether setTransactionSuccessful ran, and does so
            // before the statement is released.
            __db.endTransaction();
            __preparedStmtOfDeleteByID.release(_stmt);
        }
    }

    @Override
    public int deleteAll() {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            // Counts every row removed, for example 3 when three groups are stored, and 0 on an
            // empty table.
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public List<QunInfoEntity> fetchAll() {
        final String _sql = "select * from QunInfoEntity";
        // Borrows a pooled query with zero argument slots. The release in finally returns it to
        // the pool after the cursor is closed.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            // Column positions are looked up by name once, before the loop. A missing column, such
            // as qunType in a database below version 8, throws here.
            final int _cursorIndexOfQunid = CursorUtil.getColumnIndexOrThrow(_cursor, "qunid");
            final int _cursorIndexOfOwnerUserid = CursorUtil.getColumnIndexOrThrow(_cursor, "ownerUserid");
            final int _cursorIndexOfGroupname = CursorUtil.getColumnIndexOrThrow(_cursor, "groupname");
            final int _cursorIndexOfGroupheadurl = CursorUtil.getColumnIndexOrThrow(_cursor, "groupheadurl");
            final int _cursorIndexOfGroupthumbheadurl = CursorUtil.getColumnIndexOrThrow(_cursor, "groupthumbheadurl");
            final int _cursorIndexOfAnnounce = CursorUtil.getColumnIndexOrThrow(_cursor, "announce");
            final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
            final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
            final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
            final int _cursorIndexOfQunType = CursorUtil.getColumnIndexOrThrow(_cursor, "qunType");
            final int _cursorIndexOfScale = CursorUtil.getColumnIndexOrThrow(_cursor, "scale");
            final int _cursorIndexOfAuthority = CursorUtil.getColumnIndexOrThrow(_cursor, "authority");
            final int _cursorIndexOfNotDisturb = CursorUtil.getColumnIndexOrThrow(_cursor, "notDisturb");
            // Pre-sizes the list to the row count. An empty table yields an empty list, never
            // null.
            final List<QunInfoEntity> _result = new ArrayList<QunInfoEntity>(_cursor.getCount());
            // The cursor starts before the first row, so moveToNext visits each row exactly once
            // and stops after the last.
            while(_cursor.moveToNext()) {
                final QunInfoEntity _item;
                _item = new QunInfoEntity();
                final long _tmpQunid;
                _tmpQunid = _cursor.getLong(_cursorIndexOfQunid);
                _item.qunid = _tmpQunid;
                final long _tmpOwnerUserid;
                _tmpOwnerUserid = _cursor.getLong(_cursorIndexOfOwnerUserid);
                _item.ownerUserid = _tmpOwnerUserid;
                final String _tmpGroupname;
                // getString returns null for a NULL column, so text fields come back null as they
                // were stored.
                _tmpGroupname = _cursor.getString(_cursorIndexOfGroupname);
                _item.groupname = _tmpGroupname;
                final String _tmpGroupheadurl;
                _tmpGroupheadurl = _cursor.getString(_cursorIndexOfGroupheadurl);
                _item.groupheadurl = _tmpGroupheadurl;
                final String _tmpGroupthumbheadurl;
                _tmpGroupthumbheadurl = _cursor.getString(_cursorIndexOfGroupthumbheadurl);
                _item.groupthumbheadurl = _tmpGroupthumbheadurl;
                final String _tmpAnnounce;
                _tmpAnnounce = _cursor.getString(_cursorIndexOfAnnounce);
                _item.announce = _tmpAnnounce;
                final String _tmpLocation;
                _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
                _item.location = _tmpLocation;
                final double _tmpLatitude;
                _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                _item.latitude = _tmpLatitude;
                final double _tmpLongitude;
                _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                _item.longitude = _tmpLongitude;
                final int _tmpQunType;
                _tmpQunType = _cursor.getInt(_cursorIndexOfQunType);
                _item.qunType = _tmpQunType;
                final int _tmpScale;
                _tmpScale = _cursor.getInt(_cursorIndexOfScale);
                _item.scale = _tmpScale;
                final int _tmpAuthority;
                _tmpAuthority = _cursor.getInt(_cursorIndexOfAuthority);
                _item.authority = _tmpAuthority;
                final boolean _tmpNotDisturb;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfNotDisturb);
                // Any nonzero stored value maps to true, for example 1 or 2, while 0 maps to
                // false.
                _tmpNotDisturb = _tmp != 0;
                _item.notDisturb = _tmpNotDisturb;
                _result.add(_item);
            }
            return _result;
        } finally {
            // Both run even if mapping throws; the cursor is closed before its query is released.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public QunInfoEntity fetchByID(final long qunid) {
        final String _sql = "select * from QunInfoEntity where qunid = ?";
        // One argument slot, for the single qunid placeholder.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, qunid);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            final int _cursorIndexOfQunid = CursorUtil.getColumnIndexOrThrow(_cursor, "qunid");
            final int _cursorIndexOfOwnerUserid = CursorUtil.getColumnIndexOrThrow(_cursor, "ownerUserid");
            final int _cursorIndexOfGroupname = CursorUtil.getColumnIndexOrThrow(_cursor, "groupname");
            final int _cursorIndexOfGroupheadurl = CursorUtil.getColumnIndexOrThrow(_cursor, "groupheadurl");
            final int _cursorIndexOfGroupthumbheadurl = CursorUtil.getColumnIndexOrThrow(_cursor, "groupthumbheadurl");
            final int _cursorIndexOfAnnounce = CursorUtil.getColumnIndexOrThrow(_cursor, "announce");
            final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
            final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
            final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
            final int _cursorIndexOfQunType = CursorUtil.getColumnIndexOrThrow(_cursor, "qunType");
            final int _cursorIndexOfScale = CursorUtil.getColumnIndexOrThrow(_cursor, "scale");
            final int _cursorIndexOfAuthority = CursorUtil.getColumnIndexOrThrow(_cursor, "authority");
            final int _cursorIndexOfNotDisturb = CursorUtil.getColumnIndexOrThrow(_cursor, "notDisturb");
            final QunInfoEntity _result;
            // qunid is the primary key, so at most one row matches and only the first row is read.
            if(_cursor.moveToFirst()) {
                _result = new QunInfoEntity();
                final long _tmpQunid;
                _tmpQunid = _cursor.getLong(_cursorIndexOfQunid);
                _result.qunid = _tmpQunid;
                final long _tmpOwnerUserid;
                _tmpOwnerUserid = _cursor.getLong(_cursorIndexOfOwnerUserid);
                _result.ownerUserid = _tmpOwnerUserid;
                final String _tmpGroupname;
                _tmpGroupname = _cursor.getString(_cursorIndexOfGroupname);
                _result.groupname = _tmpGroupname;
                final String _tmpGroupheadurl;
                _tmpGroupheadurl = _cursor.getString(_cursorIndexOfGroupheadurl);
                _result.groupheadurl = _tmpGroupheadurl;
                final String _tmpGroupthumbheadurl;
                _tmpGroupthumbheadurl = _cursor.getString(_cursorIndexOfGroupthumbheadurl);
                _result.groupthumbheadurl = _tmpGroupthumbheadurl;
                final String _tmpAnnounce;
                _tmpAnnounce = _cursor.getString(_cursorIndexOfAnnounce);
                _result.announce = _tmpAnnounce;
                final String _tmpLocation;
                _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
                _result.location = _tmpLocation;
                final double _tmpLatitude;
                _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                _result.latitude = _tmpLatitude;
                final double _tmpLongitude;
                _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                _result.longitude = _tmpLongitude;
                final int _tmpQunType;
                _tmpQunType = _cursor.getInt(_cursorIndexOfQunType);
                _result.qunType = _tmpQunType;
                final int _tmpScale;
                _tmpScale = _cursor.getInt(_cursorIndexOfScale);
                _result.scale = _tmpScale;
                final int _tmpAuthority;
                _tmpAuthority = _cursor.getInt(_cursorIndexOfAuthority);
                _result.authority = _tmpAuthority;
                final boolean _tmpNotDisturb;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfNotDisturb);
                _tmpNotDisturb = _tmp != 0;
                _result.notDisturb = _tmpNotDisturb;
            } else {
                // No matching row gives null rather than an empty entity, so callers must check
                // the result.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<QunInfoEntity> fetchByIDs(final long[] qunids) {
        // Builds an IN list with one placeholder per id. For example, qunids {5, 9} gives "in
        // (?,?)", with 5 bound at index 1 and 9 at index 2.
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("select * from QunInfoEntity where qunid in (");
        // A null array throws NullPointerException here, before any query runs.
        final int _inputSize = qunids.length;
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // The argument count equals the placeholder count because the query has no other
        // parameters.
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        // Ids are bound in array order. A repeated id still returns its row only once, because IN
        // only tests membership.
        for (long _item : qunids) {
            _statement.bindLong(_argIndex, _item);
            _argIndex ++;
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            final int _cursorIndexOfQunid = CursorUtil.getColumnIndexOrThrow(_cursor, "qunid");
            final int _cursorIndexOfOwnerUserid = CursorUtil.getColumnIndexOrThrow(_cursor, "ownerUserid");
            final int _cursorIndexOfGroupname = CursorUtil.getColumnIndexOrThrow(_cursor, "groupname");
            final int _cursorIndexOfGroupheadurl = CursorUtil.getColumnIndexOrThrow(_cursor, "groupheadurl");
            final int _cursorIndexOfGroupthumbheadurl = CursorUtil.getColumnIndexOrThrow(_cursor, "groupthumbheadurl");
            final int _cursorIndexOfAnnounce = CursorUtil.getColumnIndexOrThrow(_cursor, "announce");
            final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
            final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
            final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
            final int _cursorIndexOfQunType = CursorUtil.getColumnIndexOrThrow(_cursor, "qunType");
            final int _cursorIndexOfScale = CursorUtil.getColumnIndexOrThrow(_cursor, "scale");
            final int _cursorIndexOfAuthority = CursorUtil.getColumnIndexOrThrow(_cursor, "authority");
            final int _cursorIndexOfNotDisturb = CursorUtil.getColumnIndexOrThrow(_cursor, "notDisturb");
            // Ids with no stored row are simply absent, so the list can be shorter than the input
            // array.
            final List<QunInfoEntity> _result = new ArrayList<QunInfoEntity>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final QunInfoEntity _item_1;
                _item_1 = new QunInfoEntity();
                final long _tmpQunid;
                _tmpQunid = _cursor.getLong(_cursorIndexOfQunid);
                _item_1.qunid = _tmpQunid;
                final long _tmpOwnerUserid;
                _tmpOwnerUserid = _cursor.getLong(_cursorIndexOfOwnerUserid);
                _item_1.ownerUserid = _tmpOwnerUserid;
                final String _tmpGroupname;
                _tmpGroupname = _cursor.getString(_cursorIndexOfGroupname);
                _item_1.groupname = _tmpGroupname;
                final String _tmpGroupheadurl;
                _tmpGroupheadurl = _cursor.getString(_cursorIndexOfGroupheadurl);
                _item_1.groupheadurl = _tmpGroupheadurl;
                final String _tmpGroupthumbheadurl;
                _tmpGroupthumbheadurl = _cursor.getString(_cursorIndexOfGroupthumbheadurl);
                _item_1.groupthumbheadurl = _tmpGroupthumbheadurl;
                final String _tmpAnnounce;
                _tmpAnnounce = _cursor.getString(_cursorIndexOfAnnounce);
                _item_1.announce = _tmpAnnounce;
                final String _tmpLocation;
                _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
                _item_1.location = _tmpLocation;
                final double _tmpLatitude;
                _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                _item_1.latitude = _tmpLatitude;
                final double _tmpLongitude;
                _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                _item_1.longitude = _tmpLongitude;
                final int _tmpQunType;
                _tmpQunType = _cursor.getInt(_cursorIndexOfQunType);
                _item_1.qunType = _tmpQunType;
                final int _tmpScale;
                _tmpScale = _cursor.getInt(_cursorIndexOfScale);
                _item_1.scale = _tmpScale;
                final int _tmpAuthority;
                _tmpAuthority = _cursor.getInt(_cursorIndexOfAuthority);
                _item_1.authority = _tmpAuthority;
                final boolean _tmpNotDisturb;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfNotDisturb);
                _tmpNotDisturb = _tmp != 0;
                _item_1.notDisturb = _tmpNotDisturb;
                _result.add(_item_1);
            }
            return _result;
        } finally {
            // Runs whether or not mapping succeeded, so neither the cursor nor the pooled query is
            // left held.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int delete(final QunInfoEntity qunInfo) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            int _total = 0;
            // Adds 1 if a row with the entity's qunid was removed and 0 if none existed; the
            // transaction rolls back if the adapter throws.
            _total += __deletionAdapterOfQunInfoEntity.handle(qunInfo);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insert(final QunInfoEntity qunInfo) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Because the statement is INSERT OR REPLACE, an entity whose qunid already exists
            // replaces that row instead of failing.
            __insertionAdapterOfQunInfoEntity.insert(qunInfo);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int update(final QunInfoEntity qunInfo) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            int _total = 0;
            // Counts rows changed. The result is 0 when no row has the entity's qunid, since
            // update never inserts.
            _total += __updateAdapterOfQunInfoEntity.handle(qunInfo);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int delete(final List<QunInfoEntity> qunInfos) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            int _total = 0;
            // handleMultiple runs the delete once per entity and sums the counts, so the total can
            // be below the list size when some rows are missing. All of the deletes commit
            // together or not at all.
            _total += __deletionAdapterOfQunInfoEntity.handleMultiple(qunInfos);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insert(final List<QunInfoEntity> qunInfos) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Inserts each entity inside one transaction, so an exception partway through leaves
            // none of the list stored.
            __insertionAdapterOfQunInfoEntity.insert(qunInfos);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }
}
