/*
 * Stores and reads posts in the `PostEntity` SQLite table through Room, copying each of its 24
 * columns to and from the public fields of a PostEntity. The constructor builds three reusable
 * adapters and one shared statement: insert-or-replace, delete by postid, full update by postid,
 * and a like-count update. Each write method runs its statement inside a transaction that commits
 * only if the statement returns without throwing. Both queryBy methods look up every column index
 * once and then copy rows field by field into new entities, while executeQuery returns the first
 * column of any caller-built query. Every read closes its cursor in a finally block, and pooled
 * statements are released there too.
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

import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements PostDao on a single RoomDatabase, and every method checks that it is not inside a
 * suspending transaction before it touches the database.
 */
public final class PostDao_Impl extends PostDao {
    /**
     * Database that every adapter and query here is bound to; all transactions begin and end on
     * it.
     */
    private final RoomDatabase __db;

    /**
     * Reused insert adapter. Placeholders are filled by position, so its bind order must follow
     * the column list in its SQL exactly.
     */
    private final EntityInsertionAdapter __insertionAdapterOfPostEntity;

    /**
     * Delete adapter keyed on postid alone, shared by the single and list forms of delete.
     */
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfPostEntity;

    /**
     * Writes every column of an existing row, which it finds by that row's postid.
     */
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfPostEntity;

    /**
     * Compiled once and shared between calls to updateLikeNum; each call must acquire it and then
     * release it.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateLikeNum;

    public PostDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // OR REPLACE means that inserting a post whose postid already exists replaces the whole
        // stored row instead of failing on the primary key.
        this.__insertionAdapterOfPostEntity = new EntityInsertionAdapter<PostEntity>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `PostEntity`(`timestamp`,`postid`,`posteruserid`,`posterheadicon`,`posternickname`,`createat`,`content`,`likecount`,`commentcount`,`location`,`latitude`,`longitude`,`sourceimgurllist`,`thumbimgurllist`,`quotedUsers`,`type`,`ishidelocation`,`sharecount`,`quotedTopics`,`musicid`,`musictitle`,`musicuserid`,`musicusername`,`rewardcoincount`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PostEntity value) {
                stmt.bindLong(1, value.timestamp);
                stmt.bindLong(2, value.postid);
                stmt.bindLong(3, value.posteruserid);
                // A null String is bound explicitly as SQL NULL because bindString rejects null;
                // the same pattern repeats for every String column below.
                if (value.posterheadicon == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.posterheadicon);
                }
                if (value.posternickname == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.posternickname);
                }
                stmt.bindLong(6, value.createat);
                if (value.content == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.content);
                }
                stmt.bindLong(8, value.likecount);
                stmt.bindLong(9, value.commentcount);
                if (value.location == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.location);
                }
                stmt.bindDouble(11, value.latitude);
                stmt.bindDouble(12, value.longitude);
                if (value.sourceimgurllist == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.sourceimgurllist);
                }
                if (value.thumbimgurllist == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.thumbimgurllist);
                }
                if (value.quotedUsers == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.quotedUsers);
                }
                stmt.bindLong(16, value.type);
                final int _tmp;
                // The boolean is stored as an integer, 1 for true and 0 for false; both readers
                // turn any non-zero value back into true.
                _tmp = value.ishidelocation ? 1 : 0;
                stmt.bindLong(17, _tmp);
                stmt.bindLong(18, value.sharecount);
                if (value.quotedTopics == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindString(19, value.quotedTopics);
                }
                stmt.bindLong(20, value.musicid);
                if (value.musictitle == null) {
                    stmt.bindNull(21);
                } else {
                    stmt.bindString(21, value.musictitle);
                }
                stmt.bindLong(22, value.musicuserid);
                if (value.musicusername == null) {
                    stmt.bindNull(23);
                } else {
                    stmt.bindString(23, value.musicusername);
                }
                stmt.bindLong(24, value.rewardcoincount);
            }
        };
        // Only the entity's postid is used, so the other fields of the passed entity can hold
        // anything.
        this.__deletionAdapterOfPostEntity = new EntityDeletionOrUpdateAdapter<PostEntity>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `PostEntity` WHERE `postid` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PostEntity value) {
                stmt.bindLong(1, value.postid);
            }
        };
        // OR ABORT means a constraint failure undoes this statement and throws. The caller's
        // finally block then ends the transaction without the success mark, so the write is rolled
        // back.
        this.__updateAdapterOfPostEntity = new EntityDeletionOrUpdateAdapter<PostEntity>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `PostEntity` SET `timestamp` = ?,`postid` = ?,`posteruserid` = ?,`posterheadicon` = ?,`posternickname` = ?,`createat` = ?,`content` = ?,`likecount` = ?,`commentcount` = ?,`location` = ?,`latitude` = ?,`longitude` = ?,`sourceimgurllist` = ?,`thumbimgurllist` = ?,`quotedUsers` = ?,`type` = ?,`ishidelocation` = ?,`sharecount` = ?,`quotedTopics` = ?,`musicid` = ?,`musictitle` = ?,`musicuserid` = ?,`musicusername` = ?,`rewardcoincount` = ? WHERE `postid` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PostEntity value) {
                stmt.bindLong(1, value.timestamp);
                stmt.bindLong(2, value.postid);
                stmt.bindLong(3, value.posteruserid);
                if (value.posterheadicon == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.posterheadicon);
                }
                if (value.posternickname == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.posternickname);
                }
                stmt.bindLong(6, value.createat);
                if (value.content == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.content);
                }
                stmt.bindLong(8, value.likecount);
                stmt.bindLong(9, value.commentcount);
                if (value.location == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.location);
                }
                stmt.bindDouble(11, value.latitude);
                stmt.bindDouble(12, value.longitude);
                if (value.sourceimgurllist == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.sourceimgurllist);
                }
                if (value.thumbimgurllist == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.thumbimgurllist);
                }
                if (value.quotedUsers == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.quotedUsers);
                }
                stmt.bindLong(16, value.type);
                final int _tmp;
                _tmp = value.ishidelocation ? 1 : 0;
                stmt.bindLong(17, _tmp);
                stmt.bindLong(18, value.sharecount);
                if (value.quotedTopics == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindString(19, value.quotedTopics);
                }
                stmt.bindLong(20, value.musicid);
                if (value.musictitle == null) {
                    stmt.bindNull(21);
                } else {
                    stmt.bindString(21, value.musictitle);
                }
                stmt.bindLong(22, value.musicuserid);
                if (value.musicusername == null) {
                    stmt.bindNull(23);
                } else {
                    stmt.bindString(23, value.musicusername);
                }
                stmt.bindLong(24, value.rewardcoincount);
                // WHERE placeholder: an entity with postid 42 rewrites only row 42.
                stmt.bindLong(25, value.postid);
            }
        };
        // Two placeholders: 1 is the new like count and 2 is the postid to match.
        this.__preparedStmtOfUpdateLikeNum = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                String _query = "UPDATE PostEntity SET likecount = ? WHERE postid = ?";
                return _query;
            }
        };
    }

    @Override
    int executeQuery(SupportSQLiteQuery query) {
        // Room's guard against making this blocking call from inside a suspending transaction.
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
            // Closing in finally frees the cursor even when getInt throws.
            _cursor.close();
        }
    }

    @Override
    public List<PostEntity> queryBy(long postid) {
        final String _sql = "SELECT * FROM PostEntity WHERE postid = ?";
        // Takes a pooled query object sized for one argument; the finally block must hand it back
        // after use.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, postid);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            // Column indexes are looked up by name once, before the loop, so each row is then read
            // by index. A missing column makes getColumnIndexOrThrow throw instead of reading the
            // wrong column.
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfPostid = CursorUtil.getColumnIndexOrThrow(_cursor, "postid");
            final int _cursorIndexOfPosteruserid = CursorUtil.getColumnIndexOrThrow(_cursor, "posteruserid");
            final int _cursorIndexOfPosterheadicon = CursorUtil.getColumnIndexOrThrow(_cursor, "posterheadicon");
            final int _cursorIndexOfPosternickname = CursorUtil.getColumnIndexOrThrow(_cursor, "posternickname");
            final int _cursorIndexOfCreateat = CursorUtil.getColumnIndexOrThrow(_cursor, "createat");
            final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
            final int _cursorIndexOfLikecount = CursorUtil.getColumnIndexOrThrow(_cursor, "likecount");
            final int _cursorIndexOfCommentcount = CursorUtil.getColumnIndexOrThrow(_cursor, "commentcount");
            final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
            final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
            final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
            final int _cursorIndexOfSourceimgurllist = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceimgurllist");
            final int _cursorIndexOfThumbimgurllist = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbimgurllist");
            final int _cursorIndexOfQuotedUsers = CursorUtil.getColumnIndexOrThrow(_cursor, "quotedUsers");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfIshidelocation = CursorUtil.getColumnIndexOrThrow(_cursor, "ishidelocation");
            final int _cursorIndexOfSharecount = CursorUtil.getColumnIndexOrThrow(_cursor, "sharecount");
            final int _cursorIndexOfQuotedTopics = CursorUtil.getColumnIndexOrThrow(_cursor, "quotedTopics");
            final int _cursorIndexOfMusicid = CursorUtil.getColumnIndexOrThrow(_cursor, "musicid");
            final int _cursorIndexOfMusictitle = CursorUtil.getColumnIndexOrThrow(_cursor, "musictitle");
            final int _cursorIndexOfMusicuserid = CursorUtil.getColumnIndexOrThrow(_cursor, "musicuserid");
            final int _cursorIndexOfMusicusername = CursorUtil.getColumnIndexOrThrow(_cursor, "musicusername");
            final int _cursorIndexOfRewardcoincount = CursorUtil.getColumnIndexOrThrow(_cursor, "rewardcoincount");
            // Capacity is preset to the number of rows, so the list does not grow while the loop
            // fills it.
            final List<PostEntity> _result = new ArrayList<PostEntity>(_cursor.getCount());
            // The cursor starts before the first row, so the first moveToNext lands on row one,
            // and the loop stops after the last row.
            while (_cursor.moveToNext()) {
                final PostEntity _item;
                _item = new PostEntity();
                final long _tmpTimestamp;
                _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                _item.timestamp = _tmpTimestamp;
                final long _tmpPostid;
                _tmpPostid = _cursor.getLong(_cursorIndexOfPostid);
                _item.postid = _tmpPostid;
                final long _tmpPosteruserid;
                _tmpPosteruserid = _cursor.getLong(_cursorIndexOfPosteruserid);
                _item.posteruserid = _tmpPosteruserid;
                final String _tmpPosterheadicon;
                // getString yields null for a NULL column, so a null String written by bind comes
                // back as null.
                _tmpPosterheadicon = _cursor.getString(_cursorIndexOfPosterheadicon);
                _item.posterheadicon = _tmpPosterheadicon;
                final String _tmpPosternickname;
                _tmpPosternickname = _cursor.getString(_cursorIndexOfPosternickname);
                _item.posternickname = _tmpPosternickname;
                final long _tmpCreateat;
                _tmpCreateat = _cursor.getLong(_cursorIndexOfCreateat);
                _item.createat = _tmpCreateat;
                final String _tmpContent;
                _tmpContent = _cursor.getString(_cursorIndexOfContent);
                _item.content = _tmpContent;
                final long _tmpLikecount;
                _tmpLikecount = _cursor.getLong(_cursorIndexOfLikecount);
                _item.likecount = _tmpLikecount;
                final long _tmpCommentcount;
                _tmpCommentcount = _cursor.getLong(_cursorIndexOfCommentcount);
                _item.commentcount = _tmpCommentcount;
                final String _tmpLocation;
                _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
                _item.location = _tmpLocation;
                final double _tmpLatitude;
                _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                _item.latitude = _tmpLatitude;
                final double _tmpLongitude;
                _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                _item.longitude = _tmpLongitude;
                final String _tmpSourceimgurllist;
                _tmpSourceimgurllist = _cursor.getString(_cursorIndexOfSourceimgurllist);
                _item.sourceimgurllist = _tmpSourceimgurllist;
                final String _tmpThumbimgurllist;
                _tmpThumbimgurllist = _cursor.getString(_cursorIndexOfThumbimgurllist);
                _item.thumbimgurllist = _tmpThumbimgurllist;
                final String _tmpQuotedUsers;
                _tmpQuotedUsers = _cursor.getString(_cursorIndexOfQuotedUsers);
                _item.quotedUsers = _tmpQuotedUsers;
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                _item.type = _tmpType;
                final boolean _tmpIshidelocation;
                final int _tmp;
                // Any non-zero stored integer reads back as true, which matches the 1 or 0 written
                // by bind.
                _tmp = _cursor.getInt(_cursorIndexOfIshidelocation);
                _tmpIshidelocation = _tmp != 0;
                _item.ishidelocation = _tmpIshidelocation;
                final long _tmpSharecount;
                _tmpSharecount = _cursor.getLong(_cursorIndexOfSharecount);
                _item.sharecount = _tmpSharecount;
                final String _tmpQuotedTopics;
                _tmpQuotedTopics = _cursor.getString(_cursorIndexOfQuotedTopics);
                _item.quotedTopics = _tmpQuotedTopics;
                final long _tmpMusicid;
                _tmpMusicid = _cursor.getLong(_cursorIndexOfMusicid);
                _item.musicid = _tmpMusicid;
                final String _tmpMusictitle;
                _tmpMusictitle = _cursor.getString(_cursorIndexOfMusictitle);
                _item.musictitle = _tmpMusictitle;
                final long _tmpMusicuserid;
                _tmpMusicuserid = _cursor.getLong(_cursorIndexOfMusicuserid);
                _item.musicuserid = _tmpMusicuserid;
                final String _tmpMusicusername;
                _tmpMusicusername = _cursor.getString(_cursorIndexOfMusicusername);
                _item.musicusername = _tmpMusicusername;
                final long _tmpRewardcoincount;
                _tmpRewardcoincount = _cursor.getLong(_cursorIndexOfRewardcoincount);
                _item.rewardcoincount = _tmpRewardcoincount;
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            // Returns the query object to Room's pool after the cursor is closed; it must not be
            // used after this.
            _statement.release();
        }
    }

    @Override
    public int updateLikeNum(long postid, long likeNum) {
        __db.assertNotSuspendingTransaction();
        // Takes the shared compiled statement; finally hands it back so the next call can reuse
        // it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLikeNum.acquire();
        int _argIndex = 1;
        // Arguments follow the SQL, not the method signature: likeNum fills placeholder 1 and
        // postid fills placeholder 2.
        _stmt.bindLong(_argIndex, likeNum);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, postid);
        // setTransactionSuccessful runs only after executeUpdateDelete returns. If the update
        // throws, the transaction stays unmarked and endTransaction rolls the change back.
        __db.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            // Released only after endTransaction, so the statement stays held for the whole write.
            __preparedStmtOfUpdateLikeNum.release(_stmt);
        }
    }

    @Override
    public int delete(PostEntity t) {
        __db.assertNotSuspendingTransaction();
        // The total starts at 0 and takes the adapter's count, so for a single entity it equals
        // that count.
        int _total = 0;
        __db.beginTransaction();
        try {
            _total +=__deletionAdapterOfPostEntity.handle(t);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insert(PostEntity t) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfPostEntity.insert(t);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int update(PostEntity t) {
        __db.assertNotSuspendingTransaction();
        int _total = 0;
        __db.beginTransaction();
        try {
            _total +=__updateAdapterOfPostEntity.handle(t);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int delete(List<PostEntity> t) {
        __db.assertNotSuspendingTransaction();
        int _total = 0;
        __db.beginTransaction();
        try {
            _total +=__deletionAdapterOfPostEntity.handleMultiple(t);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insert(List<PostEntity> t) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfPostEntity.insert(t);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<PostEntity> queryBy(List<Long> postids) {
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT * FROM PostEntity WHERE postid IN (");
        final int _inputSize = postids.size();
        // Appends one "?" per id, separated by commas: for three ids the SQL ends in "postid IN
        // (?,?,?)", and for an empty list the parentheses stay empty and no rows match.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // One argument per id, because the SQL has no other placeholders.
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (Long _item : postids) {
            // A null id is bound as SQL NULL. Since postid = NULL is never true, that entry
            // matches no row.
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindLong(_argIndex, _item);
            }
            _argIndex++;
        }
        // All ids are bound before the query runs, so _argIndex has reached size + 1 by this
        // point.
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            // Same column-by-name lookup as the single-id query; both readers must change together
            // if a column is added.
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfPostid = CursorUtil.getColumnIndexOrThrow(_cursor, "postid");
            final int _cursorIndexOfPosteruserid = CursorUtil.getColumnIndexOrThrow(_cursor, "posteruserid");
            final int _cursorIndexOfPosterheadicon = CursorUtil.getColumnIndexOrThrow(_cursor, "posterheadicon");
            final int _cursorIndexOfPosternickname = CursorUtil.getColumnIndexOrThrow(_cursor, "posternickname");
            final int _cursorIndexOfCreateat = CursorUtil.getColumnIndexOrThrow(_cursor, "createat");
            final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
            final int _cursorIndexOfLikecount = CursorUtil.getColumnIndexOrThrow(_cursor, "likecount");
            final int _cursorIndexOfCommentcount = CursorUtil.getColumnIndexOrThrow(_cursor, "commentcount");
            final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
            final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
            final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
            final int _cursorIndexOfSourceimgurllist = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceimgurllist");
            final int _cursorIndexOfThumbimgurllist = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbimgurllist");
            final int _cursorIndexOfQuotedUsers = CursorUtil.getColumnIndexOrThrow(_cursor, "quotedUsers");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfIshidelocation = CursorUtil.getColumnIndexOrThrow(_cursor, "ishidelocation");
            final int _cursorIndexOfSharecount = CursorUtil.getColumnIndexOrThrow(_cursor, "sharecount");
            final int _cursorIndexOfQuotedTopics = CursorUtil.getColumnIndexOrThrow(_cursor, "quotedTopics");
            final int _cursorIndexOfMusicid = CursorUtil.getColumnIndexOrThrow(_cursor, "musicid");
            final int _cursorIndexOfMusictitle = CursorUtil.getColumnIndexOrThrow(_cursor, "musictitle");
            final int _cursorIndexOfMusicuserid = CursorUtil.getColumnIndexOrThrow(_cursor, "musicuserid");
            final int _cursorIndexOfMusicusername = CursorUtil.getColumnIndexOrThrow(_cursor, "musicusername");
            final int _cursorIndexOfRewardcoincount = CursorUtil.getColumnIndexOrThrow(_cursor, "rewardcoincount");
            final List<PostEntity> _result = new ArrayList<PostEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final PostEntity _item_1;
                _item_1 = new PostEntity();
                final long _tmpTimestamp;
                _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                _item_1.timestamp = _tmpTimestamp;
                final long _tmpPostid;
                _tmpPostid = _cursor.getLong(_cursorIndexOfPostid);
                _item_1.postid = _tmpPostid;
                final long _tmpPosteruserid;
                _tmpPosteruserid = _cursor.getLong(_cursorIndexOfPosteruserid);
                _item_1.posteruserid = _tmpPosteruserid;
                final String _tmpPosterheadicon;
                _tmpPosterheadicon = _cursor.getString(_cursorIndexOfPosterheadicon);
                _item_1.posterheadicon = _tmpPosterheadicon;
                final String _tmpPosternickname;
                _tmpPosternickname = _cursor.getString(_cursorIndexOfPosternickname);
                _item_1.posternickname = _tmpPosternickname;
                final long _tmpCreateat;
                _tmpCreateat = _cursor.getLong(_cursorIndexOfCreateat);
                _item_1.createat = _tmpCreateat;
                final String _tmpContent;
                _tmpContent = _cursor.getString(_cursorIndexOfContent);
                _item_1.content = _tmpContent;
                final long _tmpLikecount;
                _tmpLikecount = _cursor.getLong(_cursorIndexOfLikecount);
                _item_1.likecount = _tmpLikecount;
                final long _tmpCommentcount;
                _tmpCommentcount = _cursor.getLong(_cursorIndexOfCommentcount);
                _item_1.commentcount = _tmpCommentcount;
                final String _tmpLocation;
                _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
                _item_1.location = _tmpLocation;
                final double _tmpLatitude;
                _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                _item_1.latitude = _tmpLatitude;
                final double _tmpLongitude;
                _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                _item_1.longitude = _tmpLongitude;
                final String _tmpSourceimgurllist;
                _tmpSourceimgurllist = _cursor.getString(_cursorIndexOfSourceimgurllist);
                _item_1.sourceimgurllist = _tmpSourceimgurllist;
                final String _tmpThumbimgurllist;
                _tmpThumbimgurllist = _cursor.getString(_cursorIndexOfThumbimgurllist);
                _item_1.thumbimgurllist = _tmpThumbimgurllist;
                final String _tmpQuotedUsers;
                _tmpQuotedUsers = _cursor.getString(_cursorIndexOfQuotedUsers);
                _item_1.quotedUsers = _tmpQuotedUsers;
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                _item_1.type = _tmpType;
                final boolean _tmpIshidelocation;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIshidelocation);
                // Any non-zero stored integer becomes true, as in the single-id reader.
                _tmpIshidelocation = _tmp_1 != 0;
                _item_1.ishidelocation = _tmpIshidelocation;
                final long _tmpSharecount;
                _tmpSharecount = _cursor.getLong(_cursorIndexOfSharecount);
                _item_1.sharecount = _tmpSharecount;
                final String _tmpQuotedTopics;
                _tmpQuotedTopics = _cursor.getString(_cursorIndexOfQuotedTopics);
                _item_1.quotedTopics = _tmpQuotedTopics;
                final long _tmpMusicid;
                _tmpMusicid = _cursor.getLong(_cursorIndexOfMusicid);
                _item_1.musicid = _tmpMusicid;
                final String _tmpMusictitle;
                _tmpMusictitle = _cursor.getString(_cursorIndexOfMusictitle);
                _item_1.musictitle = _tmpMusictitle;
                final long _tmpMusicuserid;
                _tmpMusicuserid = _cursor.getLong(_cursorIndexOfMusicuserid);
                _item_1.musicuserid = _tmpMusicuserid;
                final String _tmpMusicusername;
                _tmpMusicusername = _cursor.getString(_cursorIndexOfMusicusername);
                _item_1.musicusername = _tmpMusicusername;
                final long _tmpRewardcoincount;
                _tmpRewardcoincount = _cursor.getLong(_cursorIndexOfRewardcoincount);
                _item_1.rewardcoincount = _tmpRewardcoincount;
                _result.add(_item_1);
            }
            return _result;
        } finally {
            _cursor.close();
            // Hands the pooled query back once the cursor is closed, whether or not the mapping
            // threw.
            _statement.release();
        }
    }
}
