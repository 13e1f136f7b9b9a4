package com.sytavik.welretra.db;

import androidx.room.Dao;
import androidx.room.Query;

import java.util.List;

/**
 * DAO for operation with {@link  BlockedUserEntity} entity
 */
@Dao
public abstract class BlockedUserDao extends LimitTimestampDao<BlockedUserEntity> implements BaseDao<BlockedUserEntity> {

    /**
     * fetchAll below returns every blocked user id, with no timestamp filter. The class passed up
     * must match the type parameter.
     */
    public BlockedUserDao() {
        super(BlockedUserEntity.class);
    }

    /**
     * Fetch user id's
     *
     * @return list of user id's
     */
    @Query("SELECT userId FROM BlockedUserEntity")
    public abstract List<Long> fetchAll();

    /**
     * Clear all data
     */
    @Query("DELETE FROM BlockedUserEntity")
    public abstract void deleteAll();
}
