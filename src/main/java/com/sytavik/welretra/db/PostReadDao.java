/*
 * Declares the query that reads the ids of posts recorded as viewed, filtered by a time limit and
 * capped by a count.
 */
package com.sytavik.welretra.db;

import androidx.annotation.NonNull;
import androidx.room.Dao;
import androidx.room.Query;

import java.util.List;

@Dao
public abstract class PostReadDao extends LimitTimestampDao<PostReadEntity> implements BaseDao<PostReadEntity> {
    /**
     * Passes PostReadEntity.class up to LimitTimestampDao. fetchAll has no ORDER BY, so which rows
     * a LIMIT keeps is not fixed.
     */
    public PostReadDao() {
        super(PostReadEntity.class);
    }


    /**
     * 查询浏览记录的帖子ID
     *
     * @param timeLimit 只取 timestamp 大于本值的记录
     * @param size      获取的数目
     */
    @Query("SELECT postid FROM PostReadEntity WHERE timestamp > :timeLimit LIMIT :size")
    public abstract List<Long> fetchAll(@NonNull long timeLimit, @NonNull long size);
}
