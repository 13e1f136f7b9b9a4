/*
 * Room DAO for LikedPostEntity rows; it hands the entity class to the LimitTimestampDao
 * constructor and declares a query that returns every row.
 */
package com.sytavik.welretra.db;

import androidx.room.Dao;
import androidx.room.Query;

import java.util.List;

@Dao
public abstract class LikedPostDao extends LimitTimestampDao<LikedPostEntity> implements BaseDao<LikedPostEntity> {

    public LikedPostDao() {
        super(LikedPostEntity.class);
    }

    @Query("SELECT * FROM LikedPostEntity")
    public abstract List<LikedPostEntity> fetchAll();
}
