/*
 * Defines the SQLite schema of a Room database with nineteen tables and hands out sixteen DAOs
 * over it, each created lazily. createOpenHelper wraps a RoomOpenHelper delegate whose
 * createAllTables, dropAllTables, validateMigration and lifecycle hooks run when the database file
 * is created, upgraded or opened. Schema version 9 and an identity hash tie the file on disk to
 * these statements. createInvalidationTracker registers the same nineteen table names so observers
 * hear of writes, and clearAllTables empties all of them in one transaction. The DAO accessors
 * share the database instance as their lock, and each one caches its DAO in a volatile field.
 */
package com.sytavik.welretra.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Concrete UserDb that the Room base class drives: it asks for the open helper and the
 * invalidation tracker through the two protected factory methods, and callers reach the data only
 * through the DAO accessors at the bottom.
 */
@SuppressWarnings("unchecked")
public final class UserDb_Impl extends UserDb {
  /**
   * Cached DAO instances, null until the matching accessor first runs. They are volatile so that a
   * thread reading a non-null reference outside the lock also sees the fully constructed object.
   */
  private volatile LikedPostDao _likedPostDao;

  private volatile LikedCommentDao _likedCommentDao;

  private volatile BlockedPostDao _blockedPostDao;

  private volatile BlockedUserDao _blockedUserDao;

  private volatile UserRecordDao _userRecordDao;

  /**
   * Backs the accessor welretraContactsDao; this is the only field whose name does not follow its
   * accessor's name.
   */
  private volatile WelretraUserDao _welretraUserDao;

  private volatile PostReadDao _postReadDao;

  private volatile QunInfoDao _qunInfoDao;

  private volatile QunMemberInfoDao _qunMemberInfoDao;

  private volatile QunMemberRelationDao _qunMemberRelationDao;

  private volatile SharedPostDao _sharedPostDao;

  private volatile IMOtherSideUserPermissionDao _iMOtherSideUserPermissionDao;

  private volatile FavoriteMusicDao _favoriteMusicDao;

  private volatile UploadFileDao _uploadFileDao;

  private volatile ChatRoomDao _chatRoomDao;

  private volatile IMDesignatedDao _iMDesignatedDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 9 is the schema version stored in the file. When an older file is opened, the helper
    // runs the configured migrations and then validateMigration. The two strings passed after this
    // anonymous delegate are the identity hashes the helper checks against room_master_table.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(9) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Each table here uses CREATE TABLE IF NOT EXISTS, but the index statements that follow do
        // not use IF NOT EXISTS. This method therefore expects a file where those index names are
        // free: a new file, or one just emptied by dropAllTables.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `LikedPostEntity` (`timestamp` INTEGER NOT NULL, `postId` INTEGER NOT NULL, PRIMARY KEY(`postId`))");
        // The postId index duplicates the lookup the primary key already gives, but
        // validateMigration expects it by this exact name. Any migration must therefore create it
        // too.
        _db.execSQL("CREATE  INDEX `index_LikedPostEntity_postId` ON `LikedPostEntity` (`postId`)");
        // Same two-column shape as LikedPostEntity, keyed and indexed on commentId, so a comment
        // can be recorded at most once.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `LikedCommentEntity` (`timestamp` INTEGER NOT NULL, `commentId` INTEGER NOT NULL, PRIMARY KEY(`commentId`))");
        _db.execSQL("CREATE  INDEX `index_LikedCommentEntity_commentId` ON `LikedCommentEntity` (`commentId`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `BlockedPostEntity` (`timestamp` INTEGER NOT NULL, `postId` INTEGER NOT NULL, PRIMARY KEY(`postId`))");
        _db.execSQL("CREATE  INDEX `index_BlockedPostEntity_postId` ON `BlockedPostEntity` (`postId`)");
        // Keyed on userId, so a second row for the same user breaks the primary key rather than
        // adding a duplicate.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `BlockedUserEntity` (`timestamp` INTEGER NOT NULL, `userId` INTEGER NOT NULL, PRIMARY KEY(`userId`))");
        _db.execSQL("CREATE  INDEX `index_BlockedUserEntity_userId` ON `BlockedUserEntity` (`userId`)");
        // Text-keyed record table: recordKey is TEXT NOT NULL and the primary key, while
        // recordValue may be NULL. It has no extra index, so lookups by key rely on the primary
        // key alone.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `UserRecordEntity` (`recordKey` TEXT NOT NULL, `recordValue` TEXT, PRIMARY KEY(`recordKey`))");
        // The four WelretraUser tables share their columns, and only this one adds relationtype. Each
        // is keyed by userid, so a user has at most one row per table but may appear in several
        // tables.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `WelretraUserMyContactsEntity` (`userid` INTEGER NOT NULL, `headicon` TEXT, `nickname` TEXT, `synopsis` TEXT, `viplevel` INTEGER NOT NULL, `relationtype` INTEGER NOT NULL, PRIMARY KEY(`userid`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `WelretraUserRandomEntity` (`userid` INTEGER NOT NULL, `headicon` TEXT, `nickname` TEXT, `synopsis` TEXT, `viplevel` INTEGER NOT NULL, PRIMARY KEY(`userid`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `WelretraUserUnFollowerEntity` (`userid` INTEGER NOT NULL, `headicon` TEXT, `nickname` TEXT, `synopsis` TEXT, `viplevel` INTEGER NOT NULL, PRIMARY KEY(`userid`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `WelretraUserBlockEntity` (`userid` INTEGER NOT NULL, `headicon` TEXT, `nickname` TEXT, `synopsis` TEXT, `viplevel` INTEGER NOT NULL, PRIMARY KEY(`userid`))");
        // The key column is spelled postid here, unlike postId in the other post tables.
        // validateMigration expects this exact spelling.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PostReadEntity` (`timestamp` INTEGER NOT NULL, `postid` INTEGER NOT NULL, PRIMARY KEY(`postid`))");
        _db.execSQL("CREATE  INDEX `index_PostReadEntity_postid` ON `PostReadEntity` (`postid`)");
        // Thirteen columns keyed by qunid. latitude and longitude are REAL NOT NULL, so a row can
        // never store NULL coordinates; some number must always be written.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `QunInfoEntity` (`qunid` INTEGER NOT NULL, `ownerUserid` INTEGER NOT NULL, `groupname` TEXT, `groupheadurl` TEXT, `groupthumbheadurl` TEXT, `announce` TEXT, `location` TEXT, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `qunType` INTEGER NOT NULL, `scale` INTEGER NOT NULL, `authority` INTEGER NOT NULL, `notDisturb` INTEGER NOT NULL, PRIMARY KEY(`qunid`))");
        // Member details are keyed by userid alone, so a user's avatar and nickname are stored
        // once no matter how many qun rows in QunMemberRelationEntity point at that user.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `QunMemberInfoEntity` (`userid` INTEGER NOT NULL, `avatarurl` TEXT, `thumbavatarurl` TEXT, `nickname` TEXT, PRIMARY KEY(`userid`))");
        // The composite key allows many users per qun and many quns per user, but each pair only
        // once. For example, (7, 100) and (7, 101) can coexist, while a second (7, 100) breaks the
        // key. The two single-column indexes below serve lookups from either side.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `QunMemberRelationEntity` (`qunid` INTEGER NOT NULL, `userid` INTEGER NOT NULL, PRIMARY KEY(`qunid`, `userid`))");
        _db.execSQL("CREATE  INDEX `index_QunMemberRelationEntity_qunid` ON `QunMemberRelationEntity` (`qunid`)");
        _db.execSQL("CREATE  INDEX `index_QunMemberRelationEntity_userid` ON `QunMemberRelationEntity` (`userid`)");
        // Like LikedPostEntity, plus a NOT NULL integer sharedFlag, so every row must carry a flag
        // value.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SharedPostEntity` (`timestamp` INTEGER NOT NULL, `postId` INTEGER NOT NULL, `sharedFlag` INTEGER NOT NULL, PRIMARY KEY(`postId`))");
        _db.execSQL("CREATE  INDEX `index_SharedPostEntity_postId` ON `SharedPostEntity` (`postId`)");
        // Keyed by userid with no secondary index, so each user has at most one permission row
        // holding an integer code and optional text.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `IMOtherSideUserPermissionEntity` (`timestamp` INTEGER NOT NULL, `userid` INTEGER NOT NULL, `permissioncode` INTEGER NOT NULL, `permissioninfo` TEXT, PRIMARY KEY(`userid`))");
        // duration is stored as TEXT while musicuserid, status, isfavorite and createtime are
        // INTEGER NOT NULL. Code reading this table must treat duration as a string.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MusicInfoEntity` (`musicid` INTEGER NOT NULL, `title` TEXT, `description` TEXT, `musicurl` TEXT, `duration` TEXT, `musicnickname` TEXT, `musicuserid` INTEGER NOT NULL, `imageurl` TEXT, `status` INTEGER NOT NULL, `isfavorite` INTEGER NOT NULL, `createtime` INTEGER NOT NULL, PRIMARY KEY(`musicid`))");
        // Keyed by the pair (operationId, filePath), both TEXT NOT NULL, so one operation holds
        // one row per file path. fileSize, uploadSize and uploadIndex must be set, while uploadId
        // and uploadSign may be NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `UploadFileSegment` (`operationId` TEXT NOT NULL, `filePath` TEXT NOT NULL, `fileSize` INTEGER NOT NULL, `uploadSize` INTEGER NOT NULL, `uploadId` TEXT, `uploadSign` TEXT, `uploadIndex` INTEGER NOT NULL, PRIMARY KEY(`operationId`, `filePath`))");
        // One row per roomid, with the room details kept as nullable text in chatroominfo.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ChatRoomEntity` (`timestamp` INTEGER NOT NULL, `roomid` INTEGER NOT NULL, `chatroominfo` TEXT, PRIMARY KEY(`roomid`))");
        // Keyed by chatId, so at most one messageId and message are kept per chat; writing another
        // for the same chat hits the primary key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `IMDesignatedEntity` (`timestamp` INTEGER NOT NULL, `chatId` INTEGER NOT NULL, `messageId` INTEGER NOT NULL, `message` TEXT, PRIMARY KEY(`chatId`))");
        // The bookkeeping table is created with IF NOT EXISTS. It is not listed in dropAllTables,
        // clearAllTables or the invalidation tracker, so it outlives those resets.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE lets this run again after a destructive reset without a key conflict.
        // The literal must stay equal to the first hash string passed to RoomOpenHelper below,
        // because the helper compares the stored row with that value when it opens the file.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '80aa912bda8a5b0ab16619ca4022de8a')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops all nineteen schema tables. SQLite removes a table's indexes along with it, which
        // frees the index names for the plain CREATE INDEX statements in createAllTables. IF
        // EXISTS lets this run on a file where some tables were never created.
        _db.execSQL("DROP TABLE IF EXISTS `LikedPostEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `LikedCommentEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `BlockedPostEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `BlockedUserEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `UserRecordEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `WelretraUserMyContactsEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `WelretraUserRandomEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `WelretraUserUnFollowerEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `WelretraUserBlockEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `PostReadEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `QunInfoEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `QunMemberInfoEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `QunMemberRelationEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `SharedPostEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `IMOtherSideUserPermissionEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `MusicInfoEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `UploadFileSegment`");
        _db.execSQL("DROP TABLE IF EXISTS `ChatRoomEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `IMDesignatedEntity`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks stays null when no callbacks were registered. The loop walks the list by
        // index, in the order the callbacks were added.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The opened database is stored first, then the invalidation tracker is set up on it, and
        // only then do the user callbacks run. A callback's onOpen can therefore already query a
        // database whose writes the tracker observes.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes any full-text sync triggers before migrations run. No table here is full-text
        // (the shadow-table map in createInvalidationTracker is empty), and onPostMigrate is
        // empty, so nothing is put back afterwards.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // For every table, builds the expected TableInfo and compares it with TableInfo.read on
        // the live file. The last Column argument is the column's position in the primary key: 0
        // means not part of it, 1 and up give the order. Here timestamp is 0 and postId is 1.
        final HashMap<String, TableInfo.Column> _columnsLikedPostEntity = new HashMap<String, TableInfo.Column>(2);
        _columnsLikedPostEntity.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        _columnsLikedPostEntity.put("postId", new TableInfo.Column("postId", "INTEGER", true, 1));
        // All nineteen tables expect an empty foreign-key set, so a migration that added a foreign
        // key would fail this check.
        final HashSet<TableInfo.ForeignKey> _foreignKeysLikedPostEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLikedPostEntity = new HashSet<TableInfo.Index>(1);
        // The false marks the index as non-unique. A migration that made it unique, renamed it or
        // left it out would fail the check, even though postId is already the primary key.
        _indicesLikedPostEntity.add(new TableInfo.Index("index_LikedPostEntity_postId", false, Arrays.asList("postId")));
        final TableInfo _infoLikedPostEntity = new TableInfo("LikedPostEntity", _columnsLikedPostEntity, _foreignKeysLikedPostEntity, _indicesLikedPostEntity);
        final TableInfo _existingLikedPostEntity = TableInfo.read(_db, "LikedPostEntity");
        // TableInfo equality covers the table name, columns, foreign keys and indices. A mismatch
        // throws, which stops the open, and the message prints both the expected and the found
        // schema to show the difference.
        if (! _infoLikedPostEntity.equals(_existingLikedPostEntity)) {
          throw new IllegalStateException("Migration didn't properly handle LikedPostEntity(com.sytavik.welretra.db.LikedPostEntity).\n"
                  + " Expected:\n" + _infoLikedPostEntity + "\n"
                  + " Found:\n" + _existingLikedPostEntity);
        }
        // Same shape as LikedPostEntity, with commentId as primary-key position 1 and the matching
        // non-unique index.
        final HashMap<String, TableInfo.Column> _columnsLikedCommentEntity = new HashMap<String, TableInfo.Column>(2);
        _columnsLikedCommentEntity.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        _columnsLikedCommentEntity.put("commentId", new TableInfo.Column("commentId", "INTEGER", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLikedCommentEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLikedCommentEntity = new HashSet<TableInfo.Index>(1);
        _indicesLikedCommentEntity.add(new TableInfo.Index("index_LikedCommentEntity_commentId", false, Arrays.asList("commentId")));
        final TableInfo _infoLikedCommentEntity = new TableInfo("LikedCommentEntity", _columnsLikedCommentEntity, _foreignKeysLikedCommentEntity, _indicesLikedCommentEntity);
        final TableInfo _existingLikedCommentEntity = TableInfo.read(_db, "LikedCommentEntity");
        if (! _infoLikedCommentEntity.equals(_existingLikedCommentEntity)) {
          throw new IllegalStateException("Migration didn't properly handle LikedCommentEntity(com.sytavik.welretra.db.LikedCommentEntity).\n"
                  + " Expected:\n" + _infoLikedCommentEntity + "\n"
                  + " Found:\n" + _existingLikedCommentEntity);
        }
        // Expectations for BlockedPostEntity mirror those for LikedPostEntity, under its own table
        // and index names.
        final HashMap<String, TableInfo.Column> _columnsBlockedPostEntity = new HashMap<String, TableInfo.Column>(2);
        _columnsBlockedPostEntity.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        _columnsBlockedPostEntity.put("postId", new TableInfo.Column("postId", "INTEGER", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBlockedPostEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBlockedPostEntity = new HashSet<TableInfo.Index>(1);
        _indicesBlockedPostEntity.add(new TableInfo.Index("index_BlockedPostEntity_postId", false, Arrays.asList("postId")));
        final TableInfo _infoBlockedPostEntity = new TableInfo("BlockedPostEntity", _columnsBlockedPostEntity, _foreignKeysBlockedPostEntity, _indicesBlockedPostEntity);
        final TableInfo _existingBlockedPostEntity = TableInfo.read(_db, "BlockedPostEntity");
        if (! _infoBlockedPostEntity.equals(_existingBlockedPostEntity)) {
          throw new IllegalStateException("Migration didn't properly handle BlockedPostEntity(com.sytavik.welretra.db.BlockedPostEntity).\n"
                  + " Expected:\n" + _infoBlockedPostEntity + "\n"
                  + " Found:\n" + _existingBlockedPostEntity);
        }
        // BlockedUserEntity expects userId as primary-key position 1 and a non-unique index named
        // index_BlockedUserEntity_userId.
        final HashMap<String, TableInfo.Column> _columnsBlockedUserEntity = new HashMap<String, TableInfo.Column>(2);
        _columnsBlockedUserEntity.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        _columnsBlockedUserEntity.put("userId", new TableInfo.Column("userId", "INTEGER", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBlockedUserEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBlockedUserEntity = new HashSet<TableInfo.Index>(1);
        _indicesBlockedUserEntity.add(new TableInfo.Index("index_BlockedUserEntity_userId", false, Arrays.asList("userId")));
        final TableInfo _infoBlockedUserEntity = new TableInfo("BlockedUserEntity", _columnsBlockedUserEntity, _foreignKeysBlockedUserEntity, _indicesBlockedUserEntity);
        final TableInfo _existingBlockedUserEntity = TableInfo.read(_db, "BlockedUserEntity");
        if (! _infoBlockedUserEntity.equals(_existingBlockedUserEntity)) {
          throw new IllegalStateException("Migration didn't properly handle BlockedUserEntity(com.sytavik.welretra.db.BlockedUserEntity).\n"
                  + " Expected:\n" + _infoBlockedUserEntity + "\n"
                  + " Found:\n" + _existingBlockedUserEntity);
        }
        // No index set entries are expected here, so a migration that added an index on recordKey
        // would now fail validation.
        final HashMap<String, TableInfo.Column> _columnsUserRecordEntity = new HashMap<String, TableInfo.Column>(2);
        _columnsUserRecordEntity.put("recordKey", new TableInfo.Column("recordKey", "TEXT", true, 1));
        // notNull false matches the nullable recordValue column in CREATE TABLE. Declaring it NOT
        // NULL in a migration would fail the check.
        _columnsUserRecordEntity.put("recordValue", new TableInfo.Column("recordValue", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserRecordEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserRecordEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserRecordEntity = new TableInfo("UserRecordEntity", _columnsUserRecordEntity, _foreignKeysUserRecordEntity, _indicesUserRecordEntity);
        final TableInfo _existingUserRecordEntity = TableInfo.read(_db, "UserRecordEntity");
        if (! _infoUserRecordEntity.equals(_existingUserRecordEntity)) {
          throw new IllegalStateException("Migration didn't properly handle UserRecordEntity(com.sytavik.welretra.db.UserRecordEntity).\n"
                  + " Expected:\n" + _infoUserRecordEntity + "\n"
                  + " Found:\n" + _existingUserRecordEntity);
        }
        // Six columns are expected, and relationtype exists only in this contacts table. The three
        // other user tables below expect five columns each.
        final HashMap<String, TableInfo.Column> _columnsWelretraUserMyContactsEntity = new HashMap<String, TableInfo.Column>(6);
        _columnsWelretraUserMyContactsEntity.put("userid", new TableInfo.Column("userid", "INTEGER", true, 1));
        _columnsWelretraUserMyContactsEntity.put("headicon", new TableInfo.Column("headicon", "TEXT", false, 0));
        _columnsWelretraUserMyContactsEntity.put("nickname", new TableInfo.Column("nickname", "TEXT", false, 0));
        _columnsWelretraUserMyContactsEntity.put("synopsis", new TableInfo.Column("synopsis", "TEXT", false, 0));
        _columnsWelretraUserMyContactsEntity.put("viplevel", new TableInfo.Column("viplevel", "INTEGER", true, 0));
        _columnsWelretraUserMyContactsEntity.put("relationtype", new TableInfo.Column("relationtype", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWelretraUserMyContactsEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWelretraUserMyContactsEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWelretraUserMyContactsEntity = new TableInfo("WelretraUserMyContactsEntity", _columnsWelretraUserMyContactsEntity, _foreignKeysWelretraUserMyContactsEntity, _indicesWelretraUserMyContactsEntity);
        final TableInfo _existingWelretraUserMyContactsEntity = TableInfo.read(_db, "WelretraUserMyContactsEntity");
        if (! _infoWelretraUserMyContactsEntity.equals(_existingWelretraUserMyContactsEntity)) {
          throw new IllegalStateException("Migration didn't properly handle WelretraUserMyContactsEntity(com.sytavik.welretra.db.WelretraUserMyContactsEntity).\n"
                  + " Expected:\n" + _infoWelretraUserMyContactsEntity + "\n"
                  + " Found:\n" + _existingWelretraUserMyContactsEntity);
        }
        // WelretraUserRandomEntity is checked with the same five columns as the unfollower and
        // block tables, with userid as the sole primary key.
        final HashMap<String, TableInfo.Column> _columnsWelretraUserRandomEntity = new HashMap<String, TableInfo.Column>(5);
        _columnsWelretraUserRandomEntity.put("userid", new TableInfo.Column("userid", "INTEGER", true, 1));
        _columnsWelretraUserRandomEntity.put("headicon", new TableInfo.Column("headicon", "TEXT", false, 0));
        _columnsWelretraUserRandomEntity.put("nickname", new TableInfo.Column("nickname", "TEXT", false, 0));
        _columnsWelretraUserRandomEntity.put("synopsis", new TableInfo.Column("synopsis", "TEXT", false, 0));
        _columnsWelretraUserRandomEntity.put("viplevel", new TableInfo.Column("viplevel", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWelretraUserRandomEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWelretraUserRandomEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWelretraUserRandomEntity = new TableInfo("WelretraUserRandomEntity", _columnsWelretraUserRandomEntity, _foreignKeysWelretraUserRandomEntity, _indicesWelretraUserRandomEntity);
        final TableInfo _existingWelretraUserRandomEntity = TableInfo.read(_db, "WelretraUserRandomEntity");
        if (! _infoWelretraUserRandomEntity.equals(_existingWelretraUserRandomEntity)) {
          throw new IllegalStateException("Migration didn't properly handle WelretraUserRandomEntity(com.sytavik.welretra.db.WelretraUserRandomEntity).\n"
                  + " Expected:\n" + _infoWelretraUserRandomEntity + "\n"
                  + " Found:\n" + _existingWelretraUserRandomEntity);
        }
        // The unfollower table expects no indices; only the primary key on userid.
        final HashMap<String, TableInfo.Column> _columnsWelretraUserUnFollowerEntity = new HashMap<String, TableInfo.Column>(5);
        _columnsWelretraUserUnFollowerEntity.put("userid", new TableInfo.Column("userid", "INTEGER", true, 1));
        _columnsWelretraUserUnFollowerEntity.put("headicon", new TableInfo.Column("headicon", "TEXT", false, 0));
        _columnsWelretraUserUnFollowerEntity.put("nickname", new TableInfo.Column("nickname", "TEXT", false, 0));
        _columnsWelretraUserUnFollowerEntity.put("synopsis", new TableInfo.Column("synopsis", "TEXT", false, 0));
        _columnsWelretraUserUnFollowerEntity.put("viplevel", new TableInfo.Column("viplevel", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWelretraUserUnFollowerEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWelretraUserUnFollowerEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWelretraUserUnFollowerEntity = new TableInfo("WelretraUserUnFollowerEntity", _columnsWelretraUserUnFollowerEntity, _foreignKeysWelretraUserUnFollowerEntity, _indicesWelretraUserUnFollowerEntity);
        final TableInfo _existingWelretraUserUnFollowerEntity = TableInfo.read(_db, "WelretraUserUnFollowerEntity");
        if (! _infoWelretraUserUnFollowerEntity.equals(_existingWelretraUserUnFollowerEntity)) {
          throw new IllegalStateException("Migration didn't properly handle WelretraUserUnFollowerEntity(com.sytavik.welretra.db.WelretraUserUnFollowerEntity).\n"
                  + " Expected:\n" + _infoWelretraUserUnFollowerEntity + "\n"
                  + " Found:\n" + _existingWelretraUserUnFollowerEntity);
        }
        // The block table's expectations are identical to the random and unfollower tables apart
        // from the name.
        final HashMap<String, TableInfo.Column> _columnsWelretraUserBlockEntity = new HashMap<String, TableInfo.Column>(5);
        _columnsWelretraUserBlockEntity.put("userid", new TableInfo.Column("userid", "INTEGER", true, 1));
        _columnsWelretraUserBlockEntity.put("headicon", new TableInfo.Column("headicon", "TEXT", false, 0));
        _columnsWelretraUserBlockEntity.put("nickname", new TableInfo.Column("nickname", "TEXT", false, 0));
        _columnsWelretraUserBlockEntity.put("synopsis", new TableInfo.Column("synopsis", "TEXT", false, 0));
        _columnsWelretraUserBlockEntity.put("viplevel", new TableInfo.Column("viplevel", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWelretraUserBlockEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWelretraUserBlockEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWelretraUserBlockEntity = new TableInfo("WelretraUserBlockEntity", _columnsWelretraUserBlockEntity, _foreignKeysWelretraUserBlockEntity, _indicesWelretraUserBlockEntity);
        final TableInfo _existingWelretraUserBlockEntity = TableInfo.read(_db, "WelretraUserBlockEntity");
        if (! _infoWelretraUserBlockEntity.equals(_existingWelretraUserBlockEntity)) {
          throw new IllegalStateException("Migration didn't properly handle WelretraUserBlockEntity(com.sytavik.welretra.db.WelretraUserBlockEntity).\n"
                  + " Expected:\n" + _infoWelretraUserBlockEntity + "\n"
                  + " Found:\n" + _existingWelretraUserBlockEntity);
        }
        // The expected map is keyed by the exact string postid, matching the lowercase spelling
        // used when the table is created.
        final HashMap<String, TableInfo.Column> _columnsPostReadEntity = new HashMap<String, TableInfo.Column>(2);
        _columnsPostReadEntity.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        _columnsPostReadEntity.put("postid", new TableInfo.Column("postid", "INTEGER", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPostReadEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPostReadEntity = new HashSet<TableInfo.Index>(1);
        _indicesPostReadEntity.add(new TableInfo.Index("index_PostReadEntity_postid", false, Arrays.asList("postid")));
        final TableInfo _infoPostReadEntity = new TableInfo("PostReadEntity", _columnsPostReadEntity, _foreignKeysPostReadEntity, _indicesPostReadEntity);
        final TableInfo _existingPostReadEntity = TableInfo.read(_db, "PostReadEntity");
        if (! _infoPostReadEntity.equals(_existingPostReadEntity)) {
          throw new IllegalStateException("Migration didn't properly handle PostReadEntity(com.sytavik.welretra.db.PostReadEntity).\n"
                  + " Expected:\n" + _infoPostReadEntity + "\n"
                  + " Found:\n" + _existingPostReadEntity);
        }
        // Thirteen columns are expected, with qunid as primary-key position 1. The REAL type and
        // notNull true for the coordinates must match the live table.
        final HashMap<String, TableInfo.Column> _columnsQunInfoEntity = new HashMap<String, TableInfo.Column>(13);
        _columnsQunInfoEntity.put("qunid", new TableInfo.Column("qunid", "INTEGER", true, 1));
        _columnsQunInfoEntity.put("ownerUserid", new TableInfo.Column("ownerUserid", "INTEGER", true, 0));
        _columnsQunInfoEntity.put("groupname", new TableInfo.Column("groupname", "TEXT", false, 0));
        _columnsQunInfoEntity.put("groupheadurl", new TableInfo.Column("groupheadurl", "TEXT", false, 0));
        _columnsQunInfoEntity.put("groupthumbheadurl", new TableInfo.Column("groupthumbheadurl", "TEXT", false, 0));
        _columnsQunInfoEntity.put("announce", new TableInfo.Column("announce", "TEXT", false, 0));
        _columnsQunInfoEntity.put("location", new TableInfo.Column("location", "TEXT", false, 0));
        _columnsQunInfoEntity.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0));
        _columnsQunInfoEntity.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0));
        _columnsQunInfoEntity.put("qunType", new TableInfo.Column("qunType", "INTEGER", true, 0));
        _columnsQunInfoEntity.put("scale", new TableInfo.Column("scale", "INTEGER", true, 0));
        _columnsQunInfoEntity.put("authority", new TableInfo.Column("authority", "INTEGER", true, 0));
        _columnsQunInfoEntity.put("notDisturb", new TableInfo.Column("notDisturb", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysQunInfoEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesQunInfoEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoQunInfoEntity = new TableInfo("QunInfoEntity", _columnsQunInfoEntity, _foreignKeysQunInfoEntity, _indicesQunInfoEntity);
        final TableInfo _existingQunInfoEntity = TableInfo.read(_db, "QunInfoEntity");
        if (! _infoQunInfoEntity.equals(_existingQunInfoEntity)) {
          throw new IllegalStateException("Migration didn't properly handle QunInfoEntity(com.sytavik.welretra.db.QunInfoEntity).\n"
                  + " Expected:\n" + _infoQunInfoEntity + "\n"
                  + " Found:\n" + _existingQunInfoEntity);
        }
        // Four columns; only userid is NOT NULL, while the avatar URLs and nickname may be NULL.
        final HashMap<String, TableInfo.Column> _columnsQunMemberInfoEntity = new HashMap<String, TableInfo.Column>(4);
        _columnsQunMemberInfoEntity.put("userid", new TableInfo.Column("userid", "INTEGER", true, 1));
        _columnsQunMemberInfoEntity.put("avatarurl", new TableInfo.Column("avatarurl", "TEXT", false, 0));
        _columnsQunMemberInfoEntity.put("thumbavatarurl", new TableInfo.Column("thumbavatarurl", "TEXT", false, 0));
        _columnsQunMemberInfoEntity.put("nickname", new TableInfo.Column("nickname", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysQunMemberInfoEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesQunMemberInfoEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoQunMemberInfoEntity = new TableInfo("QunMemberInfoEntity", _columnsQunMemberInfoEntity, _foreignKeysQunMemberInfoEntity, _indicesQunMemberInfoEntity);
        final TableInfo _existingQunMemberInfoEntity = TableInfo.read(_db, "QunMemberInfoEntity");
        if (! _infoQunMemberInfoEntity.equals(_existingQunMemberInfoEntity)) {
          throw new IllegalStateException("Migration didn't properly handle QunMemberInfoEntity(com.sytavik.welretra.db.QunMemberInfoEntity).\n"
                  + " Expected:\n" + _infoQunMemberInfoEntity + "\n"
                  + " Found:\n" + _existingQunMemberInfoEntity);
        }
        final HashMap<String, TableInfo.Column> _columnsQunMemberRelationEntity = new HashMap<String, TableInfo.Column>(2);
        // Positions 1 and 2 record the order inside PRIMARY KEY(qunid, userid). A migration that
        // declared the key as (userid, qunid) would give 2 and 1 and fail the check.
        _columnsQunMemberRelationEntity.put("qunid", new TableInfo.Column("qunid", "INTEGER", true, 1));
        _columnsQunMemberRelationEntity.put("userid", new TableInfo.Column("userid", "INTEGER", true, 2));
        final HashSet<TableInfo.ForeignKey> _foreignKeysQunMemberRelationEntity = new HashSet<TableInfo.ForeignKey>(0);
        // Both single-column indexes are required by name, each non-unique.
        final HashSet<TableInfo.Index> _indicesQunMemberRelationEntity = new HashSet<TableInfo.Index>(2);
        _indicesQunMemberRelationEntity.add(new TableInfo.Index("index_QunMemberRelationEntity_qunid", false, Arrays.asList("qunid")));
        _indicesQunMemberRelationEntity.add(new TableInfo.Index("index_QunMemberRelationEntity_userid", false, Arrays.asList("userid")));
        final TableInfo _infoQunMemberRelationEntity = new TableInfo("QunMemberRelationEntity", _columnsQunMemberRelationEntity, _foreignKeysQunMemberRelationEntity, _indicesQunMemberRelationEntity);
        final TableInfo _existingQunMemberRelationEntity = TableInfo.read(_db, "QunMemberRelationEntity");
        if (! _infoQunMemberRelationEntity.equals(_existingQunMemberRelationEntity)) {
          throw new IllegalStateException("Migration didn't properly handle QunMemberRelationEntity(com.sytavik.welretra.db.QunMemberRelationEntity).\n"
                  + " Expected:\n" + _infoQunMemberRelationEntity + "\n"
                  + " Found:\n" + _existingQunMemberRelationEntity);
        }
        // Three columns are expected, with sharedFlag as NOT NULL and outside the key.
        final HashMap<String, TableInfo.Column> _columnsSharedPostEntity = new HashMap<String, TableInfo.Column>(3);
        _columnsSharedPostEntity.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        _columnsSharedPostEntity.put("postId", new TableInfo.Column("postId", "INTEGER", true, 1));
        _columnsSharedPostEntity.put("sharedFlag", new TableInfo.Column("sharedFlag", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSharedPostEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSharedPostEntity = new HashSet<TableInfo.Index>(1);
        _indicesSharedPostEntity.add(new TableInfo.Index("index_SharedPostEntity_postId", false, Arrays.asList("postId")));
        final TableInfo _infoSharedPostEntity = new TableInfo("SharedPostEntity", _columnsSharedPostEntity, _foreignKeysSharedPostEntity, _indicesSharedPostEntity);
        final TableInfo _existingSharedPostEntity = TableInfo.read(_db, "SharedPostEntity");
        if (! _infoSharedPostEntity.equals(_existingSharedPostEntity)) {
          throw new IllegalStateException("Migration didn't properly handle SharedPostEntity(com.sytavik.welretra.db.SharedPostEntity).\n"
                  + " Expected:\n" + _infoSharedPostEntity + "\n"
                  + " Found:\n" + _existingSharedPostEntity);
        }
        // Four columns are expected, keyed on userid with no index; only permissioninfo may be
        // NULL.
        final HashMap<String, TableInfo.Column> _columnsIMOtherSideUserPermissionEntity = new HashMap<String, TableInfo.Column>(4);
        _columnsIMOtherSideUserPermissionEntity.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        _columnsIMOtherSideUserPermissionEntity.put("userid", new TableInfo.Column("userid", "INTEGER", true, 1));
        _columnsIMOtherSideUserPermissionEntity.put("permissioncode", new TableInfo.Column("permissioncode", "INTEGER", true, 0));
        _columnsIMOtherSideUserPermissionEntity.put("permissioninfo", new TableInfo.Column("permissioninfo", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysIMOtherSideUserPermissionEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesIMOtherSideUserPermissionEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoIMOtherSideUserPermissionEntity = new TableInfo("IMOtherSideUserPermissionEntity", _columnsIMOtherSideUserPermissionEntity, _foreignKeysIMOtherSideUserPermissionEntity, _indicesIMOtherSideUserPermissionEntity);
        final TableInfo _existingIMOtherSideUserPermissionEntity = TableInfo.read(_db, "IMOtherSideUserPermissionEntity");
        if (! _infoIMOtherSideUserPermissionEntity.equals(_existingIMOtherSideUserPermissionEntity)) {
          throw new IllegalStateException("Migration didn't properly handle IMOtherSideUserPermissionEntity(com.sytavik.welretra.db.IMOtherSideUserPermissionEntity).\n"
                  + " Expected:\n" + _infoIMOtherSideUserPermissionEntity + "\n"
                  + " Found:\n" + _existingIMOtherSideUserPermissionEntity);
        }
        // Eleven columns are expected, keyed on musicid; duration must stay TEXT for the
        // comparison to pass.
        final HashMap<String, TableInfo.Column> _columnsMusicInfoEntity = new HashMap<String, TableInfo.Column>(11);
        _columnsMusicInfoEntity.put("musicid", new TableInfo.Column("musicid", "INTEGER", true, 1));
        _columnsMusicInfoEntity.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsMusicInfoEntity.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        _columnsMusicInfoEntity.put("musicurl", new TableInfo.Column("musicurl", "TEXT", false, 0));
        _columnsMusicInfoEntity.put("duration", new TableInfo.Column("duration", "TEXT", false, 0));
        _columnsMusicInfoEntity.put("musicnickname", new TableInfo.Column("musicnickname", "TEXT", false, 0));
        _columnsMusicInfoEntity.put("musicuserid", new TableInfo.Column("musicuserid", "INTEGER", true, 0));
        _columnsMusicInfoEntity.put("imageurl", new TableInfo.Column("imageurl", "TEXT", false, 0));
        _columnsMusicInfoEntity.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
        _columnsMusicInfoEntity.put("isfavorite", new TableInfo.Column("isfavorite", "INTEGER", true, 0));
        _columnsMusicInfoEntity.put("createtime", new TableInfo.Column("createtime", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMusicInfoEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMusicInfoEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMusicInfoEntity = new TableInfo("MusicInfoEntity", _columnsMusicInfoEntity, _foreignKeysMusicInfoEntity, _indicesMusicInfoEntity);
        final TableInfo _existingMusicInfoEntity = TableInfo.read(_db, "MusicInfoEntity");
        if (! _infoMusicInfoEntity.equals(_existingMusicInfoEntity)) {
          throw new IllegalStateException("Migration didn't properly handle MusicInfoEntity(com.sytavik.welretra.db.MusicInfoEntity).\n"
                  + " Expected:\n" + _infoMusicInfoEntity + "\n"
                  + " Found:\n" + _existingMusicInfoEntity);
        }
        final HashMap<String, TableInfo.Column> _columnsUploadFileSegment = new HashMap<String, TableInfo.Column>(7);
        // operationId and filePath are key positions 1 and 2, both TEXT NOT NULL, matching PRIMARY
        // KEY(operationId, filePath).
        _columnsUploadFileSegment.put("operationId", new TableInfo.Column("operationId", "TEXT", true, 1));
        _columnsUploadFileSegment.put("filePath", new TableInfo.Column("filePath", "TEXT", true, 2));
        _columnsUploadFileSegment.put("fileSize", new TableInfo.Column("fileSize", "INTEGER", true, 0));
        _columnsUploadFileSegment.put("uploadSize", new TableInfo.Column("uploadSize", "INTEGER", true, 0));
        _columnsUploadFileSegment.put("uploadId", new TableInfo.Column("uploadId", "TEXT", false, 0));
        _columnsUploadFileSegment.put("uploadSign", new TableInfo.Column("uploadSign", "TEXT", false, 0));
        _columnsUploadFileSegment.put("uploadIndex", new TableInfo.Column("uploadIndex", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUploadFileSegment = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUploadFileSegment = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUploadFileSegment = new TableInfo("UploadFileSegment", _columnsUploadFileSegment, _foreignKeysUploadFileSegment, _indicesUploadFileSegment);
        final TableInfo _existingUploadFileSegment = TableInfo.read(_db, "UploadFileSegment");
        if (! _infoUploadFileSegment.equals(_existingUploadFileSegment)) {
          throw new IllegalStateException("Migration didn't properly handle UploadFileSegment(com.sytavik.welretra.db.UploadFileSegment).\n"
                  + " Expected:\n" + _infoUploadFileSegment + "\n"
                  + " Found:\n" + _existingUploadFileSegment);
        }
        // ChatRoomEntity expects roomid as the key and a nullable text column for the room
        // details.
        final HashMap<String, TableInfo.Column> _columnsChatRoomEntity = new HashMap<String, TableInfo.Column>(3);
        _columnsChatRoomEntity.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        _columnsChatRoomEntity.put("roomid", new TableInfo.Column("roomid", "INTEGER", true, 1));
        _columnsChatRoomEntity.put("chatroominfo", new TableInfo.Column("chatroominfo", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChatRoomEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChatRoomEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChatRoomEntity = new TableInfo("ChatRoomEntity", _columnsChatRoomEntity, _foreignKeysChatRoomEntity, _indicesChatRoomEntity);
        final TableInfo _existingChatRoomEntity = TableInfo.read(_db, "ChatRoomEntity");
        if (! _infoChatRoomEntity.equals(_existingChatRoomEntity)) {
          throw new IllegalStateException("Migration didn't properly handle ChatRoomEntity(com.sytavik.welretra.db.ChatRoomEntity).\n"
                  + " Expected:\n" + _infoChatRoomEntity + "\n"
                  + " Found:\n" + _existingChatRoomEntity);
        }
        // The last table checked; if it passes, validation returns without touching the data.
        final HashMap<String, TableInfo.Column> _columnsIMDesignatedEntity = new HashMap<String, TableInfo.Column>(4);
        _columnsIMDesignatedEntity.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        _columnsIMDesignatedEntity.put("chatId", new TableInfo.Column("chatId", "INTEGER", true, 1));
        _columnsIMDesignatedEntity.put("messageId", new TableInfo.Column("messageId", "INTEGER", true, 0));
        _columnsIMDesignatedEntity.put("message", new TableInfo.Column("message", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysIMDesignatedEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesIMDesignatedEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoIMDesignatedEntity = new TableInfo("IMDesignatedEntity", _columnsIMDesignatedEntity, _foreignKeysIMDesignatedEntity, _indicesIMDesignatedEntity);
        final TableInfo _existingIMDesignatedEntity = TableInfo.read(_db, "IMDesignatedEntity");
        if (! _infoIMDesignatedEntity.equals(_existingIMDesignatedEntity)) {
          throw new IllegalStateException("Migration didn't properly handle IMDesignatedEntity(com.sytavik.welretra.db.IMDesignatedEntity).\n"
                  + " Expected:\n" + _infoIMDesignatedEntity + "\n"
                  + " Found:\n" + _existingIMDesignatedEntity);
        }
      }

      // Empty because nothing dropped in onPreMigrate needs restoring.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "80aa912bda8a5b0ab16619ca4022de8a", "39f3c143b78ed927f0f3f2574f1f7267");
    // The helper configuration takes its context and file name from the Room configuration. The
    // callback routes create, upgrade and open events into the RoomOpenHelper built above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory in the configuration picks the SQLite implementation. Creating the helper does
    // not open the file; that happens when a readable or writable database is first requested.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema declares no full-text shadow tables and no views.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The nineteen names match the tables in createAllTables. A table left out of this list would
    // still accept writes but would not notify observers about them.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "LikedPostEntity","LikedCommentEntity","BlockedPostEntity","BlockedUserEntity","UserRecordEntity","WelretraUserMyContactsEntity","WelretraUserRandomEntity","WelretraUserUnFollowerEntity","WelretraUserBlockEntity","PostReadEntity","QunInfoEntity","QunMemberInfoEntity","QunMemberRelationEntity","SharedPostEntity","IMOtherSideUserPermissionEntity","MusicInfoEntity","UploadFileSegment","ChatRoomEntity","IMDesignatedEntity");
  }

  @Override
  public void clearAllTables() {
    // Rejects calls made on the main thread, subject to how the base class is configured, because
    // the deletes and VACUUM below can take a long time.
    super.assertNotMainThread();
    // Getting the writable database may open the file for the first time, which can run
    // createAllTables or the migrations before any delete happens.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The transaction goes through the base class instead of _db directly, and pairs with
      // super.setTransactionSuccessful and super.endTransaction below.
      super.beginTransaction();
      // With no foreign keys in the schema, the delete order does not matter. room_master_table is
      // not touched, so the identity hash survives.
      _db.execSQL("DELETE FROM `LikedPostEntity`");
      _db.execSQL("DELETE FROM `LikedCommentEntity`");
      _db.execSQL("DELETE FROM `BlockedPostEntity`");
      _db.execSQL("DELETE FROM `BlockedUserEntity`");
      _db.execSQL("DELETE FROM `UserRecordEntity`");
      _db.execSQL("DELETE FROM `WelretraUserMyContactsEntity`");
      _db.execSQL("DELETE FROM `WelretraUserRandomEntity`");
      _db.execSQL("DELETE FROM `WelretraUserUnFollowerEntity`");
      _db.execSQL("DELETE FROM `WelretraUserBlockEntity`");
      _db.execSQL("DELETE FROM `PostReadEntity`");
      _db.execSQL("DELETE FROM `QunInfoEntity`");
      _db.execSQL("DELETE FROM `QunMemberInfoEntity`");
      _db.execSQL("DELETE FROM `QunMemberRelationEntity`");
      _db.execSQL("DELETE FROM `SharedPostEntity`");
      _db.execSQL("DELETE FROM `IMOtherSideUserPermissionEntity`");
      _db.execSQL("DELETE FROM `MusicInfoEntity`");
      _db.execSQL("DELETE FROM `UploadFileSegment`");
      _db.execSQL("DELETE FROM `ChatRoomEntity`");
      _db.execSQL("DELETE FROM `IMDesignatedEntity`");
      // Reached only when all nineteen deletes succeeded. If any delete throws, this is skipped
      // and endTransaction rolls back every delete, so the tables are emptied all together or not
      // at all.
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A full checkpoint writes the write-ahead log back into the main file before VACUUM. The
      // returned cursor is closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction. If the caller wrapped this method in its own
      // transaction, endTransaction leaves that outer transaction open and the VACUUM is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public LikedPostDao likedPostDao() {
    // Fast path without locking: once the DAO exists, the volatile read returns it directly.
    if (_likedPostDao != null) {
      return _likedPostDao;
    } else {
      // Every accessor locks on the database instance, so creating one DAO briefly blocks creation
      // of the others.
      synchronized(this) {
        // Checked again under the lock. If two threads both saw null at the fast path, the first
        // builds the DAO, and the second finds it here and returns that same instance instead of
        // building another.
        if(_likedPostDao == null) {
          // The DAO receives this database, so its queries run through the helper and tracker
          // built above.
          _likedPostDao = new LikedPostDao_Impl(this);
        }
        return _likedPostDao;
      }
    }
  }

  @Override
  public LikedCommentDao likedCommentDao() {
    if (_likedCommentDao != null) {
      return _likedCommentDao;
    } else {
      synchronized(this) {
        if(_likedCommentDao == null) {
          // Same double-checked creation as likedPostDao: LikedCommentDao_Impl is constructed at
          // most once per database instance.
          _likedCommentDao = new LikedCommentDao_Impl(this);
        }
        return _likedCommentDao;
      }
    }
  }

  @Override
  public BlockedPostDao blockedPostDao() {
    if (_blockedPostDao != null) {
      return _blockedPostDao;
    } else {
      synchronized(this) {
        if(_blockedPostDao == null) {
          // BlockedPostDao_Impl is built on the first call; later calls return the cached field
          // without locking.
          _blockedPostDao = new BlockedPostDao_Impl(this);
        }
        return _blockedPostDao;
      }
    }
  }

  @Override
  public BlockedUserDao blockedUserDao() {
    if (_blockedUserDao != null) {
      return _blockedUserDao;
    } else {
      synchronized(this) {
        if(_blockedUserDao == null) {
          // Only the first caller constructs BlockedUserDao_Impl; callers racing with it wait on
          // the lock and reuse its instance.
          _blockedUserDao = new BlockedUserDao_Impl(this);
        }
        return _blockedUserDao;
      }
    }
  }

  @Override
  public UserRecordDao userRecordDao() {
    if (_userRecordDao != null) {
      return _userRecordDao;
    } else {
      synchronized(this) {
        if(_userRecordDao == null) {
          // UserRecordDao_Impl is created once and shared by all threads through the volatile
          // field.
          _userRecordDao = new UserRecordDao_Impl(this);
        }
        return _userRecordDao;
      }
    }
  }

  /**
   * This accessor is named welretraContactsDao but returns the single WelretraUserDao instance held in
   * _welretraUserDao.
   */
  @Override
  public WelretraUserDao welretraContactsDao() {
    if (_welretraUserDao != null) {
      return _welretraUserDao;
    } else {
      synchronized(this) {
        if(_welretraUserDao == null) {
          // One WelretraUserDao_Impl instance is cached no matter how often or from how many
          // threads the accessor is called.
          _welretraUserDao = new WelretraUserDao_Impl(this);
        }
        return _welretraUserDao;
      }
    }
  }

  @Override
  public PostReadDao postReadDao() {
    if (_postReadDao != null) {
      return _postReadDao;
    } else {
      synchronized(this) {
        if(_postReadDao == null) {
          // PostReadDao_Impl follows the same single-construction pattern under the shared lock.
          _postReadDao = new PostReadDao_Impl(this);
        }
        return _postReadDao;
      }
    }
  }

  @Override
  public QunInfoDao qunInfoDao() {
    if (_qunInfoDao != null) {
      return _qunInfoDao;
    } else {
      synchronized(this) {
        if(_qunInfoDao == null) {
          // The recheck ensures QunInfoDao_Impl is created only once, even when first requested
          // from several threads at the same moment.
          _qunInfoDao = new QunInfoDao_Impl(this);
        }
        return _qunInfoDao;
      }
    }
  }

  @Override
  public QunMemberInfoDao qunMemberInfoDao() {
    if (_qunMemberInfoDao != null) {
      return _qunMemberInfoDao;
    } else {
      synchronized(this) {
        if(_qunMemberInfoDao == null) {
          // QunMemberInfoDao_Impl is cached after its first construction.
          _qunMemberInfoDao = new QunMemberInfoDao_Impl(this);
        }
        return _qunMemberInfoDao;
      }
    }
  }

  @Override
  public QunMemberRelationDao qunMemberRelationDao() {
    if (_qunMemberRelationDao != null) {
      return _qunMemberRelationDao;
    } else {
      synchronized(this) {
        if(_qunMemberRelationDao == null) {
          // QunMemberRelationDao_Impl is built once and returned on every later call.
          _qunMemberRelationDao = new QunMemberRelationDao_Impl(this);
        }
        return _qunMemberRelationDao;
      }
    }
  }

  @Override
  public SharedPostDao sharedPostDao() {
    if (_sharedPostDao != null) {
      return _sharedPostDao;
    } else {
      synchronized(this) {
        if(_sharedPostDao == null) {
          // SharedPostDao_Impl uses the same lock on this database as the other accessors.
          _sharedPostDao = new SharedPostDao_Impl(this);
        }
        return _sharedPostDao;
      }
    }
  }

  @Override
  public IMOtherSideUserPermissionDao imOtherSideUserPermissionDao() {
    if (_iMOtherSideUserPermissionDao != null) {
      return _iMOtherSideUserPermissionDao;
    } else {
      synchronized(this) {
        if(_iMOtherSideUserPermissionDao == null) {
          // The field name starts with _iM while the accessor is named
          // imOtherSideUserPermissionDao. Renaming either needs care, because only the field is
          // checked and assigned here.
          _iMOtherSideUserPermissionDao = new IMOtherSideUserPermissionDao_Impl(this);
        }
        return _iMOtherSideUserPermissionDao;
      }
    }
  }

  @Override
  public FavoriteMusicDao favoriteMusicDao() {
    if (_favoriteMusicDao != null) {
      return _favoriteMusicDao;
    } else {
      synchronized(this) {
        if(_favoriteMusicDao == null) {
          // FavoriteMusicDao_Impl is constructed once and cached in _favoriteMusicDao.
          _favoriteMusicDao = new FavoriteMusicDao_Impl(this);
        }
        return _favoriteMusicDao;
      }
    }
  }

  @Override
  public UploadFileDao uploadFileDao() {
    if (_uploadFileDao != null) {
      return _uploadFileDao;
    } else {
      synchronized(this) {
        if(_uploadFileDao == null) {
          // UploadFileDao_Impl is created under the lock only when no other thread has set the
          // field first.
          _uploadFileDao = new UploadFileDao_Impl(this);
        }
        return _uploadFileDao;
      }
    }
  }

  @Override
  public ChatRoomDao chatRoomDao() {
    if (_chatRoomDao != null) {
      return _chatRoomDao;
    } else {
      synchronized(this) {
        if(_chatRoomDao == null) {
          // ChatRoomDao_Impl follows the same lazy, single-instance creation.
          _chatRoomDao = new ChatRoomDao_Impl(this);
        }
        return _chatRoomDao;
      }
    }
  }

  @Override
  public IMDesignatedDao imDesignatedDao() {
    if (_iMDesignatedDao != null) {
      return _iMDesignatedDao;
    } else {
      synchronized(this) {
        if(_iMDesignatedDao == null) {
          // The last DAO is created like the other fifteen: built at most once, guarded by the
          // recheck under the lock on this database.
          _iMDesignatedDao = new IMDesignatedDao_Impl(this);
        }
        return _iMDesignatedDao;
      }
    }
  }
}
