/*
 * Adds a lookup by postId and hands SharedPostEntity.class to the LimitTimestampDao constructor;
 * the insert, update and delete methods come from BaseDao.
 */
package com.sytavik.welretra.db;

import androidx.room.Dao;
import androidx.room.Query;

@Dao
public abstract class SharedPostDao extends LimitTimestampDao<SharedPostEntity> implements BaseDao<SharedPostEntity> {
    public SharedPostDao() {
        super(SharedPostEntity.class);
    }

    @Query("SELECT * FROM SharedPostEntity WHERE postId = :postId")
    public abstract SharedPostEntity query(long postId);
}
