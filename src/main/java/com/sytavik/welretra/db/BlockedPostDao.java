/*
 * Room DAO for BlockedPostEntity that adds a query for post ids newer than a cutoff.
 */
package com.sytavik.welretra.db;

import androidx.room.Dao;
import androidx.room.Query;

import java.util.List;

@Dao
public abstract class BlockedPostDao extends LimitTimestampDao<BlockedPostEntity> implements BaseDao<BlockedPostEntity> {

	public BlockedPostDao() {
		super(BlockedPostEntity.class);
	}

	/**
	 * The comparison is strict, so a row whose timestamp equals timeLimit is excluded.
	 */
	@Query("SELECT postId FROM BlockedPostEntity WHERE timestamp > :timeLimit")
	abstract public List<Long> fetchAll(long timeLimit);

}
