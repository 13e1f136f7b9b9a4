package com.sytavik.welretra.db;

import androidx.room.Dao;
import androidx.room.Query;

import java.util.List;

/**
 * DAO for operation with {@link  BriefUserInfoEntity} entity
 */
@Dao
public abstract class BriefUserInfoDao extends LimitTimestampDao<BriefUserInfoEntity> implements BaseDao<BriefUserInfoEntity> {

    /**
     * fetchByID gives null when no row has that id. The list queries expand the ids into an IN
     * clause: an empty list matches nothing, unknown ids are skipped, and a very long list can
     * exceed SQLite's limit on bound variables. updateTime and deleteByID return the number of
     * rows changed, 0 when nothing matches.
     */
    public BriefUserInfoDao() {
        super(BriefUserInfoEntity.class);
    }

    /**
     * Fetch brief information by user id
     *
     * @param userid user id
     * @return brief information
     */
    @Query("select * from BriefUserInfoEntity where userid = :userid")
    public abstract BriefUserInfoEntity fetchByID(long userid);

    /**
     * Fetch brief information by user ids
     *
     * @param listUid user id list
     * @return brief information
     */
    @Query("select * from BriefUserInfoEntity where userid in (:listUid)")
    public abstract List<BriefUserInfoEntity> fetchByListID(List<Long> listUid);

    /**
     * Fetch brief information by user ids
     *
     * @param uids user id list
     * @return brief information
     */
    @Query("select * from BriefUserInfoEntity where userid in (:uids)")
    public abstract List<BriefUserInfoEntity> fetchByIDs(long[] uids);

    /**
     * Fetch all brief information
     *
     * @return brief information
     */
    @Query("select * from BriefUserInfoEntity")
    public abstract List<BriefUserInfoEntity> fetchAll();

    /**
     * Update {@link BriefUserInfoEntity#timestamp} by user id
     *
     * @param time    new timestamp
     * @param listUid user id list
     * @return rows count
     */
    @Query("update BriefUserInfoEntity SET timestamp = :time where userid in (:listUid)")
    public abstract int updateTime(long time, List<Long> listUid);

    /**
     * Delete by user id
     *
     * @param userid user id
     * @return rows count
     */
    @Query("delete from BriefUserInfoEntity where userid = :userid")
    public abstract int deleteByID(long userid);
}
