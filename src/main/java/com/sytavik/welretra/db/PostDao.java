/*
 * DAO for PostEntity rows. It looks posts up by one id or a list of ids, sets like counts, and
 * inherits pruning by age.
 */
package com.sytavik.welretra.db;

import androidx.room.Dao;
import androidx.room.Query;

import java.util.List;

@Dao
public abstract class PostDao extends LimitTimestampDao<PostEntity> implements BaseDao<PostEntity> {

    public PostDao() {
        // Passes PostEntity so limitLastDays deletes from the PostEntity table.
        super(PostEntity.class);
    }

    @Query("SELECT * FROM PostEntity WHERE postid = :postId")
    public abstract List<PostEntity> queryBy(long postId);

    @Query("SELECT * FROM PostEntity WHERE postid IN (:postIdList)")
    public abstract List<PostEntity>  queryBy(List<Long> postIdList);

    /**
     * Returns the number of rows changed, 0 when no post has that id.
     */
    @Query("UPDATE PostEntity SET likecount = :likeCount WHERE postid = :postId")
    public abstract int updateLikeNum(long likeCount, long postId);
}
