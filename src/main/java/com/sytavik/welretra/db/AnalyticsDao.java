/*
 * A Room DAO for queued analytics events: addEntity stores one, getEntityList reads a batch, and
 * deleteEntityList removes those rows by primary key. Trimming by timestamp comes from
 * LimitTimestampDao.
 */
package com.sytavik.welretra.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public abstract class AnalyticsDao extends LimitTimestampDao<AnalyticsEntity> {

    public AnalyticsDao() {
        super(AnalyticsEntity.class);
    }

    /**
     * IGNORE drops an insert that conflicts with an existing id instead of throwing.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    public abstract void addEntity(AnalyticsEntity entity);

    @Delete
    public abstract void deleteEntityList(List<AnalyticsEntity> entityList);

    /** At most limit events, to upload in one batch. */
    @Query("SELECT * FROM `AnalyticsEntity` LIMIT :limit")
    public abstract List<AnalyticsEntity> getEntityList(int limit);
}
