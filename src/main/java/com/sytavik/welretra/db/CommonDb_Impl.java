/*
 * Concrete Room database behind CommonDb. It builds the SQLite open helper, whose callbacks create
 * the version 7 tables on a fresh install, hand the open connection to Room, and check after a
 * migration that every table has the expected shape. DAO implementations are built lazily, at most
 * once per database object, and each receives this object as its database. An invalidation tracker
 * watches the four tables, and clearAllTables empties all of them in one transaction before
 * compacting the file.
 */
package com.sytavik.welretra.db;

import androidx.room.RoomDatabase;
import androidx.room.DatabaseConfiguration;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.room.InvalidationTracker;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class CommonDb_Impl extends CommonDb {

  /**
   * Cached DAO instances, created on first use. They are volatile so that a thread reading a
   * non-null value outside the lock sees a fully built object.
   */
  private volatile PostDao _postDao;

  private volatile VideoPlayDao _videoPlayDao;

  private volatile BriefUserInfoDao _briefUserInfoDao;

  private volatile AnalyticsDao _analyticsDao;

  /**
   * Builds the open helper from Room's configuration. RoomOpenHelper compares the identity hash
   * stored in the file with the first hash passed below to tell whether the file already holds
   * this schema. Otherwise it creates, migrates or validates the file through the delegate.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The delegate is built for version 7, the same version as in the CommonDb annotation.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(7) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // A fresh install gets the final version 7 layout directly, including the columns that the
        // 4 to 5, 5 to 6 and 6 to 7 migrations add to older files, so both paths end with the same
        // columns.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PostEntity` (`timestamp` INTEGER NOT NULL, `postid` INTEGER NOT NULL, `posteruserid` INTEGER NOT NULL, `posterheadicon` TEXT, `posternickname` TEXT, `createat` INTEGER NOT NULL, `content` TEXT, `likecount` INTEGER NOT NULL, `commentcount` INTEGER NOT NULL, `location` TEXT, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `sourceimgurllist` TEXT, `thumbimgurllist` TEXT, `quotedUsers` TEXT, `type` INTEGER NOT NULL, `ishidelocation` INTEGER NOT NULL, `sharecount` INTEGER NOT NULL, `quotedTopics` TEXT, `musicid` INTEGER NOT NULL, `musictitle` TEXT, `musicuserid` INTEGER NOT NULL, `musicusername` TEXT, `rewardcoincount` INTEGER NOT NULL, PRIMARY KEY(`postid`))");
        _db.execSQL("CREATE  INDEX `index_PostEntity_postid` ON `PostEntity` (`postid`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `VideoPlayEntity` (`timestamp` INTEGER NOT NULL, `stringurl` TEXT NOT NULL, `flags` INTEGER NOT NULL, PRIMARY KEY(`stringurl`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `BriefUserInfoEntity` (`timestamp` INTEGER NOT NULL, `userid` INTEGER NOT NULL, `viplevel` INTEGER NOT NULL, `livestatus` INTEGER NOT NULL, `nickname` TEXT, `avatarurl` TEXT, `thumbavatarurl` TEXT, `ornamenturl` TEXT, PRIMARY KEY(`userid`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AnalyticsEntity` (`timestamp` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userid` INTEGER NOT NULL, `type` INTEGER NOT NULL, `extinfo` TEXT)");
        // Room keeps the schema identity in a single row with id 42. It reads this row on open and
        // compares it with the first hash passed to RoomOpenHelper below.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c6de86ec66abf6b5ea57517c8ce37f43')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops the four entity tables but leaves room_master_table in place; Room calls this when
        // it recreates the database instead of migrating it.
        _db.execSQL("DROP TABLE IF EXISTS `PostEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `VideoPlayEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `BriefUserInfoEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `AnalyticsEntity`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Forwards creation to each registered RoomDatabase.Callback in list order; the null check
        // covers a database with no callbacks.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) mCallbacks.get(_i)).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection is stored and the invalidation tracker is set up before the user
        // callbacks run, so a callback that queries or observes tables finds both ready.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) mCallbacks.get(_i)).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes full-text-search sync triggers before the migrations run. No FTS tables are
        // declared here, and onPostMigrate does nothing.
        androidx.room.util.DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Runs after the migrations. For each table it builds the expected layout, reads the actual
      // one with TableInfo.read, and throws IllegalStateException at the first table that differs,
      // listing both layouts. Each Column takes a name, a type affinity, a not-null flag and a
      // primary key position: 1 for the key column and 0 otherwise.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Capacity 24 equals the post table's column count. A column added to the entity has to
        // appear here, in createAllTables and in a new migration, or validation fails.
        final HashMap<String, TableInfo.Column> _columnsPostEntity = new HashMap<String, TableInfo.Column>(24);
        _columnsPostEntity.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        _columnsPostEntity.put("postid", new TableInfo.Column("postid", "INTEGER", true, 1));
        _columnsPostEntity.put("posteruserid", new TableInfo.Column("posteruserid", "INTEGER", true, 0));
        _columnsPostEntity.put("posterheadicon", new TableInfo.Column("posterheadicon", "TEXT", false, 0));
        _columnsPostEntity.put("posternickname", new TableInfo.Column("posternickname", "TEXT", false, 0));
        _columnsPostEntity.put("createat", new TableInfo.Column("createat", "INTEGER", true, 0));
        _columnsPostEntity.put("content", new TableInfo.Column("content", "TEXT", false, 0));
        _columnsPostEntity.put("likecount", new TableInfo.Column("likecount", "INTEGER", true, 0));
        _columnsPostEntity.put("commentcount", new TableInfo.Column("commentcount", "INTEGER", true, 0));
        _columnsPostEntity.put("location", new TableInfo.Column("location", "TEXT", false, 0));
        _columnsPostEntity.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0));
        _columnsPostEntity.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0));
        _columnsPostEntity.put("sourceimgurllist", new TableInfo.Column("sourceimgurllist", "TEXT", false, 0));
        _columnsPostEntity.put("thumbimgurllist", new TableInfo.Column("thumbimgurllist", "TEXT", false, 0));
        _columnsPostEntity.put("quotedUsers", new TableInfo.Column("quotedUsers", "TEXT", false, 0));
        _columnsPostEntity.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsPostEntity.put("ishidelocation", new TableInfo.Column("ishidelocation", "INTEGER", true, 0));
        _columnsPostEntity.put("sharecount", new TableInfo.Column("sharecount", "INTEGER", true, 0));
        _columnsPostEntity.put("quotedTopics", new TableInfo.Column("quotedTopics", "TEXT", false, 0));
        _columnsPostEntity.put("musicid", new TableInfo.Column("musicid", "INTEGER", true, 0));
        _columnsPostEntity.put("musictitle", new TableInfo.Column("musictitle", "TEXT", false, 0));
        _columnsPostEntity.put("musicuserid", new TableInfo.Column("musicuserid", "INTEGER", true, 0));
        _columnsPostEntity.put("musicusername", new TableInfo.Column("musicusername", "TEXT", false, 0));
        // This column is expected as not null, which the DEFAULT '0' in the 4 to 5 migration
        // satisfies for rows that existed before it.
        _columnsPostEntity.put("rewardcoincount", new TableInfo.Column("rewardcoincount", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPostEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPostEntity = new HashSet<TableInfo.Index>(1);
        // The expected non-unique index on postid is created by createAllTables; the 4 to 5, 5 to
        // 6 and 6 to 7 migrations leave the index as it was.
        _indicesPostEntity.add(new TableInfo.Index("index_PostEntity_postid", false, Arrays.asList("postid")));
        final TableInfo _infoPostEntity = new TableInfo("PostEntity", _columnsPostEntity, _foreignKeysPostEntity, _indicesPostEntity);
        final TableInfo _existingPostEntity = TableInfo.read(_db, "PostEntity");
        // TableInfo equality compares columns, foreign keys and indices, so a mismatch stops the
        // open instead of letting queries run against the wrong layout.
        if (! _infoPostEntity.equals(_existingPostEntity)) {
          throw new IllegalStateException("Migration didn't properly handle PostEntity(com.sytavik.welretra.db.PostEntity).\n"
                  + " Expected:\n" + _infoPostEntity + "\n"
                  + " Found:\n" + _existingPostEntity);
        }
        final HashMap<String, TableInfo.Column> _columnsVideoPlayEntity = new HashMap<String, TableInfo.Column>(3);
        _columnsVideoPlayEntity.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        // The URL text is the primary key, so each URL has at most one play row.
        _columnsVideoPlayEntity.put("stringurl", new TableInfo.Column("stringurl", "TEXT", true, 1));
        _columnsVideoPlayEntity.put("flags", new TableInfo.Column("flags", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVideoPlayEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVideoPlayEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVideoPlayEntity = new TableInfo("VideoPlayEntity", _columnsVideoPlayEntity, _foreignKeysVideoPlayEntity, _indicesVideoPlayEntity);
        final TableInfo _existingVideoPlayEntity = TableInfo.read(_db, "VideoPlayEntity");
        if (! _infoVideoPlayEntity.equals(_existingVideoPlayEntity)) {
          throw new IllegalStateException("Migration didn't properly handle VideoPlayEntity(com.sytavik.welretra.db.VideoPlayEntity).\n"
                  + " Expected:\n" + _infoVideoPlayEntity + "\n"
                  + " Found:\n" + _existingVideoPlayEntity);
        }
        final HashMap<String, TableInfo.Column> _columnsBriefUserInfoEntity = new HashMap<String, TableInfo.Column>(8);
        _columnsBriefUserInfoEntity.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        _columnsBriefUserInfoEntity.put("userid", new TableInfo.Column("userid", "INTEGER", true, 1));
        _columnsBriefUserInfoEntity.put("viplevel", new TableInfo.Column("viplevel", "INTEGER", true, 0));
        // livestatus and ornamenturl match the columns added by the 5 to 6 and 6 to 7 migrations:
        // the first is not null, the second nullable.
        _columnsBriefUserInfoEntity.put("livestatus", new TableInfo.Column("livestatus", "INTEGER", true, 0));
        _columnsBriefUserInfoEntity.put("nickname", new TableInfo.Column("nickname", "TEXT", false, 0));
        _columnsBriefUserInfoEntity.put("avatarurl", new TableInfo.Column("avatarurl", "TEXT", false, 0));
        _columnsBriefUserInfoEntity.put("thumbavatarurl", new TableInfo.Column("thumbavatarurl", "TEXT", false, 0));
        _columnsBriefUserInfoEntity.put("ornamenturl", new TableInfo.Column("ornamenturl", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBriefUserInfoEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBriefUserInfoEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBriefUserInfoEntity = new TableInfo("BriefUserInfoEntity", _columnsBriefUserInfoEntity, _foreignKeysBriefUserInfoEntity, _indicesBriefUserInfoEntity);
        final TableInfo _existingBriefUserInfoEntity = TableInfo.read(_db, "BriefUserInfoEntity");
        if (! _infoBriefUserInfoEntity.equals(_existingBriefUserInfoEntity)) {
          throw new IllegalStateException("Migration didn't properly handle BriefUserInfoEntity(com.sytavik.welretra.db.BriefUserInfoEntity).\n"
                  + " Expected:\n" + _infoBriefUserInfoEntity + "\n"
                  + " Found:\n" + _existingBriefUserInfoEntity);
        }
        final HashMap<String, TableInfo.Column> _columnsAnalyticsEntity = new HashMap<String, TableInfo.Column>(5);
        _columnsAnalyticsEntity.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        // id is the auto-incremented key. userid, type and timestamp are required and extinfo may
        // be null, matching the CREATE statement in the 4 to 5 migration.
        _columnsAnalyticsEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsAnalyticsEntity.put("userid", new TableInfo.Column("userid", "INTEGER", true, 0));
        _columnsAnalyticsEntity.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsAnalyticsEntity.put("extinfo", new TableInfo.Column("extinfo", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAnalyticsEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAnalyticsEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAnalyticsEntity = new TableInfo("AnalyticsEntity", _columnsAnalyticsEntity, _foreignKeysAnalyticsEntity, _indicesAnalyticsEntity);
        final TableInfo _existingAnalyticsEntity = TableInfo.read(_db, "AnalyticsEntity");
        if (! _infoAnalyticsEntity.equals(_existingAnalyticsEntity)) {
          throw new IllegalStateException("Migration didn't properly handle AnalyticsEntity(com.sytavik.welretra.db.AnalyticsEntity).\n"
                  + " Expected:\n" + _infoAnalyticsEntity + "\n"
                  + " Found:\n" + _existingAnalyticsEntity);
        }
      }
    }, "c6de86ec66abf6b5ea57517c8ce37f43", "595a4399acbbef07fda237a19f741235");
    // The platform helper is built from the configured context and file name with the Room
    // callback attached; the factory in the configuration supplies the SQLite implementation.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
            .name(config.name)
            .callback(_openCallback)
            .build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Double-checked lazy creation. The unlocked read serves the common case, and the second null
   * check inside the lock stops two threads that both saw null from building two instances.
   * Example: threads A and B both read null; A takes the lock and creates the DAO, then B takes
   * the lock, finds it set and returns A's instance.
   */
  @Override
  public PostDao postDao() {
    if (_postDao != null) {
      return _postDao;
    } else {
      synchronized(this) {
        if(_postDao == null) {
          _postDao = new PostDao_Impl(this);
        }
        return _postDao;
      }
    }
  }

  /**
   * Same double-checked creation as postDao.
   */
  @Override
  public VideoPlayDao videoPlayDao() {
    if (_videoPlayDao != null) {
      return _videoPlayDao;
    } else {
      synchronized(this) {
        if(_videoPlayDao == null) {
          _videoPlayDao = new VideoPlayDao_Impl(this);
        }
        return _videoPlayDao;
      }
    }
  }

  /**
   * Same double-checked creation as postDao.
   */
  @Override
  public BriefUserInfoDao briefUserInfoDao() {
    if (_briefUserInfoDao != null) {
      return _briefUserInfoDao;
    } else {
      synchronized(this) {
        if(_briefUserInfoDao == null) {
          _briefUserInfoDao = new BriefUserInfoDao_Impl(this);
        }
        return _briefUserInfoDao;
      }
    }
  }

  /**
   * Same double-checked creation as postDao.
   */
  @Override
  public AnalyticsDao analyticsDao() {
    if (_analyticsDao != null) {
      return _analyticsDao;
    } else {
      synchronized(this) {
        if(_analyticsDao == null) {
          _analyticsDao = new AnalyticsDao_Impl(this);
        }
        return _analyticsDao;
      }
    }
  }

  /**
   * There are no FTS shadow tables and no views, so both maps are empty. The tracker reports
   * writes to these four entity tables to the queries and observers that depend on them.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
	final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "PostEntity","VideoPlayEntity","BriefUserInfoEntity","AnalyticsEntity");
  }

  /**
   * Must run off the main thread. All four deletes share one transaction: either every table is
   * emptied, or, if a statement throws, endTransaction rolls them all back.
   */
  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `PostEntity`");
      _db.execSQL("DELETE FROM `VideoPlayEntity`");
      _db.execSQL("DELETE FROM `BriefUserInfoEntity`");
      _db.execSQL("DELETE FROM `AnalyticsEntity`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs whether or not the deletes succeeded. A full WAL checkpoint writes the log back into
      // the main file, then VACUUM shrinks the file. SQLite rejects VACUUM inside a transaction,
      // so it is skipped while a caller still holds an outer one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }
}
