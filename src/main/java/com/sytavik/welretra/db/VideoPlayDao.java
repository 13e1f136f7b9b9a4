/*
 * A Room DAO for VideoPlayEntity built on LimitTimestampDao and BaseDao. It adds a query that
 * returns every row whose stringurl equals the given URL.
 */
package com.sytavik.welretra.db;

import androidx.room.Dao;
import androidx.room.Query;

import java.util.List;

@Dao
public abstract class VideoPlayDao extends LimitTimestampDao<VideoPlayEntity> implements BaseDao<VideoPlayEntity> {

    public VideoPlayDao() {
        super(VideoPlayEntity.class);
    }

    @Query("SELECT * FROM VideoPlayEntity WHERE stringurl = :url")
    public abstract List<VideoPlayEntity> queryByUrl(String url);
}
