/*
 * Declares Room queries on IMOtherSideUserPermissionEntity rows keyed by userid. They refresh the
 * timestamp for a set of users, fetch every row, one user or several users, and delete one user.
 * The constructor hands the entity class to LimitTimestampDao.
 */
package com.sytavik.welretra.db;

import androidx.room.Dao;
import androidx.room.Query;

import java.util.List;

/**
 * 对方用户权限表dao层
 */
@Dao
public abstract class IMOtherSideUserPermissionDao extends LimitTimestampDao<IMOtherSideUserPermissionEntity> implements BaseDao<IMOtherSideUserPermissionEntity> {

    public IMOtherSideUserPermissionDao() {
        super(IMOtherSideUserPermissionEntity.class);
    }

    /**
     * Sets the same timestamp on every listed user's row and returns how many rows changed;
     * userids with no row are skipped.
     */
    @Query("update IMOtherSideUserPermissionEntity SET timestamp = :time where userid in (:listUid)")
    public abstract int updateTime(long time, List<Long> listUid);

    @Query("select * from IMOtherSideUserPermissionEntity")
    public abstract List<IMOtherSideUserPermissionEntity> fetchAll();

    @Query("select * from IMOtherSideUserPermissionEntity where userid = :userid")
    public abstract IMOtherSideUserPermissionEntity fetchByID(long userid);

    @Query("select * from IMOtherSideUserPermissionEntity where userid in (:listUid)")
    public abstract List<IMOtherSideUserPermissionEntity> fetchByListID(List<Long> listUid);

    /**
     * Performs the same lookup as fetchByListID but takes a primitive array of ids.
     */
    @Query("select * from IMOtherSideUserPermissionEntity where userid in (:uids)")
    public abstract List<IMOtherSideUserPermissionEntity> fetchByIDs(long[] uids);

    @Query("delete from IMOtherSideUserPermissionEntity where userid = :userid")
    public abstract int deleteByID(long userid);

}
