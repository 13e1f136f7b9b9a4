/*
 * Declares the user Room database at schema version 9, with its entity list and one DAO accessor
 * per data group. It also overrides limitTimestampDispatchToDao to pass a limit of 30 to
 * limitLastDays on nine of those DAOs.
 */
package com.sytavik.welretra.db;

import androidx.room.Database;

/**
 * Each listed class becomes a table. Adding one or changing its columns means raising version and
 * supplying a Migration like the UserDBMigration classes, and exportSchema lets Room export each
 * version's schema.
 */
@Database(entities = {
        LikedPostEntity.class,
        LikedCommentEntity.class,
        BlockedPostEntity.class,
        BlockedUserEntity.class,
        UserRecordEntity.class,
        WelretraUserMyContactsEntity.class,
        WelretraUserRandomEntity.class,
        WelretraUserUnFollowerEntity.class,
        WelretraUserBlockEntity.class,
        PostReadEntity.class,
        QunInfoEntity.class,
        QunMemberInfoEntity.class,
        QunMemberRelationEntity.class,
        SharedPostEntity.class,
        IMOtherSideUserPermissionEntity.class,
        MusicInfoEntity.class,
        UploadFileSegment.class,
        ChatRoomEntity.class,
        IMDesignatedEntity.class
},
        version = 9,
        exportSchema = true
)
public abstract class UserDb extends LimitTimestampDb {
    public abstract LikedPostDao likedPostDao();

    public abstract LikedCommentDao likedCommentDao();

    public abstract BlockedPostDao blockedPostDao();

    public abstract BlockedUserDao blockedUserDao();

    public abstract UserRecordDao userRecordDao();

    public abstract WelretraUserDao welretraContactsDao();

    public abstract PostReadDao postReadDao();

    public abstract QunInfoDao qunInfoDao();

    public abstract QunMemberInfoDao qunMemberInfoDao();

    public abstract QunMemberRelationDao qunMemberRelationDao();

    public abstract SharedPostDao sharedPostDao();

    public abstract IMOtherSideUserPermissionDao imOtherSideUserPermissionDao();

    public abstract FavoriteMusicDao favoriteMusicDao();

    public abstract UploadFileDao uploadFileDao();

    public abstract ChatRoomDao chatRoomDao();

    public abstract IMDesignatedDao imDesignatedDao();

    // Calls limitLastDays(30) on nine DAOs. The contacts, user record, qun, music and upload DAOs
    // get no call here, so this method places no limit on their rows.
    @Override
    public void limitTimestampDispatchToDao() {
        likedPostDao().limitLastDays(30);
        likedCommentDao().limitLastDays(30);
        blockedPostDao().limitLastDays(30);
        blockedUserDao().limitLastDays(30);
        postReadDao().limitLastDays(30);
        sharedPostDao().limitLastDays(30);
        imOtherSideUserPermissionDao().limitLastDays(30);
        chatRoomDao().limitLastDays(30);
        imDesignatedDao().limitLastDays(30);
    }
}
