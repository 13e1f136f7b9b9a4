package com.sytavik.welretra.db;

import androidx.room.RoomDatabase;
import androidx.room.d0;
import androidx.room.q0.f_2;
import androidx.room.t;

import b.x.a.d_2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Version-7 implementation. The CREATE statements, the migrations and validateMigration must
 * describe the same schema; a mismatch on an upgraded database throws in validateMigration.
 */
public final class CommonDb_Impl extends CommonDb {

  /**
   * volatile so the unlocked null check in each DAO getter sees a fully built instance.
   */
  private volatile PostDao _postDao;

  private volatile VideoPlayDao _videoPlayDao;

  private volatile BriefUserInfoDao _briefUserInfoDao;

  private volatile AnalyticsDao _analyticsDao;

  @Override
  protected d_2 createOpenHelper(androidx.room.d_2 config) {
    // 7 must equal the version in CommonDb's annotation. The first string after the callback must
    // equal the identity_hash inserted in createAllTables.
    final d0 _openCallback = new d0(config, new d0.a_2(7) {
      @Override
      public void createAllTables(b.x.a.c_2 _db) {
        // Builds the full version-7 schema at once, so every column a migration adds also belongs
        // here.
        _db.c("CREATE TABLE IF NOT EXISTS `PostEntity` (`timestamp` INTEGER NOT NULL, `postid` INTEGER NOT NULL, `posteruserid` INTEGER NOT NULL, `posterheadicon` TEXT, `posternickname` TEXT, `createat` INTEGER NOT NULL, `content` TEXT, `likecount` INTEGER NOT NULL, `commentcount` INTEGER NOT NULL, `location` TEXT, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `sourceimgurllist` TEXT, `thumbimgurllist` TEXT, `quotedUsers` TEXT, `type` INTEGER NOT NULL, `ishidelocation` INTEGER NOT NULL, `sharecount` INTEGER NOT NULL, `quotedTopics` TEXT, `musicid` INTEGER NOT NULL, `musictitle` TEXT, `musicuserid` INTEGER NOT NULL, `musicusername` TEXT, `rewardcoincount` INTEGER NOT NULL, PRIMARY KEY(`postid`))");
        // validateMigration expects this non-unique index by name, so upgraded databases need it
        // too.
        _db.c("CREATE  INDEX `index_PostEntity_postid` ON `PostEntity` (`postid`)");
        _db.c("CREATE TABLE IF NOT EXISTS `VideoPlayEntity` (`timestamp` INTEGER NOT NULL, `stringurl` TEXT NOT NULL, `flags` INTEGER NOT NULL, PRIMARY KEY(`stringurl`))");
        _db.c("CREATE TABLE IF NOT EXISTS `BriefUserInfoEntity` (`timestamp` INTEGER NOT NULL, `userid` INTEGER NOT NULL, `viplevel` INTEGER NOT NULL, `livestatus` INTEGER NOT NULL, `nickname` TEXT, `avatarurl` TEXT, `thumbavatarurl` TEXT, `ornamenturl` TEXT, PRIMARY KEY(`userid`))");
        // AUTOINCREMENT keeps SQLite from reusing ids of deleted rows.
        _db.c("CREATE TABLE IF NOT EXISTS `AnalyticsEntity` (`timestamp` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userid` INTEGER NOT NULL, `type` INTEGER NOT NULL, `extinfo` TEXT)");
        _db.c("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Fixed id 42 with INSERT OR REPLACE keeps a single row; rerunning overwrites instead of
        // duplicating.
        _db.c("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c6de86ec66abf6b5ea57517c8ce37f43')");
      }

      @Override
      public void dropAllTables(b.x.a.c_2 _db) {
        // Drops only the four entity tables; room_master_table is left in place.
        _db.c("DROP TABLE IF EXISTS `PostEntity`");
        _db.c("DROP TABLE IF EXISTS `VideoPlayEntity`");
        _db.c("DROP TABLE IF EXISTS `BriefUserInfoEntity`");
        _db.c("DROP TABLE IF EXISTS `AnalyticsEntity`");
      }

      @Override
      protected void onCreate(b.x.a.c_2 _db) {
        // mCallbacks may be null when none were registered; the size is read once before the loop.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.b_2) mCallbacks.get(_i)).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(b.x.a.c_2 _db) {
        // Stored and the invalidation tracker set up before callbacks run, so callbacks see an
        // initialized database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.b_2) mCallbacks.get(_i)).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(b.x.a.c_2 _db) {
        androidx.room.q0.b_2.a(_db);
      }

      @Override
      public void onPostMigrate(b.x.a.c_2 _db) {
      }

      // Rebuilds the expected version-7 shape of each table and compares it with the existing
      // table. Any difference throws IllegalStateException showing both, so a migration that
      // misses a column, type, nullability, primary key or index is caught here.
      @Override
      protected void validateMigration(b.x.a.c_2 _db) {
        // Initial capacities equal the column counts: 24 here, then 3, 8 and 5.
        final HashMap<String, f_2.a_2> _columnsPostEntity = new HashMap<String, f_2.a_2>(24);
        // Third argument mirrors NOT NULL in the CREATE statement; the fourth is 1 only on the
        // primary-key column.
        _columnsPostEntity.put("timestamp", new f_2.a_2("timestamp", "INTEGER", true, 0));
        _columnsPostEntity.put("postid", new f_2.a_2("postid", "INTEGER", true, 1));
        _columnsPostEntity.put("posteruserid", new f_2.a_2("posteruserid", "INTEGER", true, 0));
        _columnsPostEntity.put("posterheadicon", new f_2.a_2("posterheadicon", "TEXT", false, 0));
        _columnsPostEntity.put("posternickname", new f_2.a_2("posternickname", "TEXT", false, 0));
        _columnsPostEntity.put("createat", new f_2.a_2("createat", "INTEGER", true, 0));
        _columnsPostEntity.put("content", new f_2.a_2("content", "TEXT", false, 0));
        _columnsPostEntity.put("likecount", new f_2.a_2("likecount", "INTEGER", true, 0));
        _columnsPostEntity.put("commentcount", new f_2.a_2("commentcount", "INTEGER", true, 0));
        _columnsPostEntity.put("location", new f_2.a_2("location", "TEXT", false, 0));
        _columnsPostEntity.put("latitude", new f_2.a_2("latitude", "REAL", true, 0));
        _columnsPostEntity.put("longitude", new f_2.a_2("longitude", "REAL", true, 0));
        _columnsPostEntity.put("sourceimgurllist", new f_2.a_2("sourceimgurllist", "TEXT", false, 0));
        _columnsPostEntity.put("thumbimgurllist", new f_2.a_2("thumbimgurllist", "TEXT", false, 0));
        _columnsPostEntity.put("quotedUsers", new f_2.a_2("quotedUsers", "TEXT", false, 0));
        _columnsPostEntity.put("type", new f_2.a_2("type", "INTEGER", true, 0));
        _columnsPostEntity.put("ishidelocation", new f_2.a_2("ishidelocation", "INTEGER", true, 0));
        _columnsPostEntity.put("sharecount", new f_2.a_2("sharecount", "INTEGER", true, 0));
        _columnsPostEntity.put("quotedTopics", new f_2.a_2("quotedTopics", "TEXT", false, 0));
        _columnsPostEntity.put("musicid", new f_2.a_2("musicid", "INTEGER", true, 0));
        _columnsPostEntity.put("musictitle", new f_2.a_2("musictitle", "TEXT", false, 0));
        _columnsPostEntity.put("musicuserid", new f_2.a_2("musicuserid", "INTEGER", true, 0));
        _columnsPostEntity.put("musicusername", new f_2.a_2("musicusername", "TEXT", false, 0));
        // Added by the 4-to-5 migration as NOT NULL, matching true here.
        _columnsPostEntity.put("rewardcoincount", new f_2.a_2("rewardcoincount", "INTEGER", true, 0));
        final HashSet<f_2.b_2> _foreignKeysPostEntity = new HashSet<f_2.b_2>(0);
        final HashSet<f_2.d_2> _indicesPostEntity = new HashSet<f_2.d_2>(1);
        _indicesPostEntity.add(new f_2.d_2("index_PostEntity_postid", false, Arrays.asList("postid")));
        final f_2 _infoPostEntity = new f_2("PostEntity", _columnsPostEntity, _foreignKeysPostEntity, _indicesPostEntity);
        final f_2 _existingPostEntity = f_2.a(_db, "PostEntity");
        if (! _infoPostEntity.equals(_existingPostEntity)) {
          throw new IllegalStateException("Migration didn't properly handle PostEntity(com.sytavik.welretra.db.PostEntity).\n"
                  + " Expected:\n" + _infoPostEntity + "\n"
                  + " Found:\n" + _existingPostEntity);
        }
        final HashMap<String, f_2.a_2> _columnsVideoPlayEntity = new HashMap<String, f_2.a_2>(3);
        _columnsVideoPlayEntity.put("timestamp", new f_2.a_2("timestamp", "INTEGER", true, 0));
        _columnsVideoPlayEntity.put("stringurl", new f_2.a_2("stringurl", "TEXT", true, 1));
        _columnsVideoPlayEntity.put("flags", new f_2.a_2("flags", "INTEGER", true, 0));
        final HashSet<f_2.b_2> _foreignKeysVideoPlayEntity = new HashSet<f_2.b_2>(0);
        final HashSet<f_2.d_2> _indicesVideoPlayEntity = new HashSet<f_2.d_2>(0);
        final f_2 _infoVideoPlayEntity = new f_2("VideoPlayEntity", _columnsVideoPlayEntity, _foreignKeysVideoPlayEntity, _indicesVideoPlayEntity);
        final f_2 _existingVideoPlayEntity = f_2.a(_db, "VideoPlayEntity");
        if (! _infoVideoPlayEntity.equals(_existingVideoPlayEntity)) {
          throw new IllegalStateException("Migration didn't properly handle VideoPlayEntity(com.sytavik.welretra.db.VideoPlayEntity).\n"
                  + " Expected:\n" + _infoVideoPlayEntity + "\n"
                  + " Found:\n" + _existingVideoPlayEntity);
        }
        final HashMap<String, f_2.a_2> _columnsBriefUserInfoEntity = new HashMap<String, f_2.a_2>(8);
        _columnsBriefUserInfoEntity.put("timestamp", new f_2.a_2("timestamp", "INTEGER", true, 0));
        _columnsBriefUserInfoEntity.put("userid", new f_2.a_2("userid", "INTEGER", true, 1));
        _columnsBriefUserInfoEntity.put("viplevel", new f_2.a_2("viplevel", "INTEGER", true, 0));
        // livestatus comes from the 5-to-6 migration (NOT NULL) and ornamenturl from 6-to-7
        // (nullable).
        _columnsBriefUserInfoEntity.put("livestatus", new f_2.a_2("livestatus", "INTEGER", true, 0));
        _columnsBriefUserInfoEntity.put("nickname", new f_2.a_2("nickname", "TEXT", false, 0));
        _columnsBriefUserInfoEntity.put("avatarurl", new f_2.a_2("avatarurl", "TEXT", false, 0));
        _columnsBriefUserInfoEntity.put("thumbavatarurl", new f_2.a_2("thumbavatarurl", "TEXT", false, 0));
        _columnsBriefUserInfoEntity.put("ornamenturl", new f_2.a_2("ornamenturl", "TEXT", false, 0));
        final HashSet<f_2.b_2> _foreignKeysBriefUserInfoEntity = new HashSet<f_2.b_2>(0);
        final HashSet<f_2.d_2> _indicesBriefUserInfoEntity = new HashSet<f_2.d_2>(0);
        final f_2 _infoBriefUserInfoEntity = new f_2("BriefUserInfoEntity", _columnsBriefUserInfoEntity, _foreignKeysBriefUserInfoEntity, _indicesBriefUserInfoEntity);
        final f_2 _existingBriefUserInfoEntity = f_2.a(_db, "BriefUserInfoEntity");
        if (! _infoBriefUserInfoEntity.equals(_existingBriefUserInfoEntity)) {
          throw new IllegalStateException("Migration didn't properly handle BriefUserInfoEntity(com.sytavik.welretra.db.BriefUserInfoEntity).\n"
                  + " Expected:\n" + _infoBriefUserInfoEntity + "\n"
                  + " Found:\n" + _existingBriefUserInfoEntity);
        }
        final HashMap<String, f_2.a_2> _columnsAnalyticsEntity = new HashMap<String, f_2.a_2>(5);
        _columnsAnalyticsEntity.put("timestamp", new f_2.a_2("timestamp", "INTEGER", true, 0));
        // id is declared PRIMARY KEY inline, so it carries the 1 here.
        _columnsAnalyticsEntity.put("id", new f_2.a_2("id", "INTEGER", true, 1));
        _columnsAnalyticsEntity.put("userid", new f_2.a_2("userid", "INTEGER", true, 0));
        _columnsAnalyticsEntity.put("type", new f_2.a_2("type", "INTEGER", true, 0));
        _columnsAnalyticsEntity.put("extinfo", new f_2.a_2("extinfo", "TEXT", false, 0));
        final HashSet<f_2.b_2> _foreignKeysAnalyticsEntity = new HashSet<f_2.b_2>(0);
        final HashSet<f_2.d_2> _indicesAnalyticsEntity = new HashSet<f_2.d_2>(0);
        final f_2 _infoAnalyticsEntity = new f_2("AnalyticsEntity", _columnsAnalyticsEntity, _foreignKeysAnalyticsEntity, _indicesAnalyticsEntity);
        final f_2 _existingAnalyticsEntity = f_2.a(_db, "AnalyticsEntity");
        if (! _infoAnalyticsEntity.equals(_existingAnalyticsEntity)) {
          throw new IllegalStateException("Migration didn't properly handle AnalyticsEntity(com.sytavik.welretra.db.AnalyticsEntity).\n"
                  + " Expected:\n" + _infoAnalyticsEntity + "\n"
                  + " Found:\n" + _existingAnalyticsEntity);
        }
      }
    }, "c6de86ec66abf6b5ea57517c8ce37f43", "595a4399acbbef07fda237a19f741235");
    final d_2.b_2 _sqliteConfig = d_2.b_2.a(config.b)
            .a(config.c)
            .a(_openCallback)
            .a();
    final d_2 _helper = config.a.a(_sqliteConfig);
    return _helper;
  }

  /**
   * Double-checked lazy creation: once set, the volatile read returns without locking; the second
   * check inside the lock stops two racing threads from each building a PostDao_Impl. The other
   * getters follow the same pattern.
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
   * Every entity table must be listed here; there are no shadow tables or views to map.
   */
  @Override
  protected t createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
	final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new t(this, _shadowTablesMap, _viewTables, "PostEntity","VideoPlayEntity","BriefUserInfoEntity","AnalyticsEntity");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final b.x.a.c_2 _db = super.getOpenHelper().c();
    try {
      // The four deletes share one transaction: if any throws, setTransactionSuccessful is skipped
      // and none are kept.
      super.beginTransaction();
      _db.c("DELETE FROM `PostEntity`");
      _db.c("DELETE FROM `VideoPlayEntity`");
      _db.c("DELETE FROM `BriefUserInfoEntity`");
      _db.c("DELETE FROM `AnalyticsEntity`");
      super.setTransactionSuccessful();
    } finally {
      // Runs even when a delete threw. VACUUM cannot run inside a transaction, so it comes after
      // endTransaction, following the WAL checkpoint.
      super.endTransaction();
      _db.e("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.m0()) {
        _db.c("VACUUM");
      }
    }
  }
}
