/*
 * Room DAO for LikedCommentEntity rows; it passes the entity class to the LimitTimestampDao
 * constructor and declares a query that returns every row.
 */
package com.sytavik.welretra.db;

import androidx.room.Dao;
import androidx.room.Query;

import java.util.List;

@Dao
public abstract class LikedCommentDao extends LimitTimestampDao<LikedCommentEntity> implements BaseDao<LikedCommentEntity> {

    public LikedCommentDao() {
        super(LikedCommentEntity.class);
    }

    @Query("SELECT * FROM LikedCommentEntity")
    public abstract List<LikedCommentEntity> fetchAll();
}
