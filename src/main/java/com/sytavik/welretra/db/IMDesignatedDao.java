/*
 * Declares Room queries on IMDesignatedEntity rows keyed by chatId: list every row, fetch one row,
 * or delete by chatId, with the entity class handed to LimitTimestampDao.
 */
package com.sytavik.welretra.db;

import androidx.room.Dao;
import androidx.room.Query;

import java.util.List;

/**
 *  会话 dao 层
 */
@Dao
public abstract class IMDesignatedDao extends LimitTimestampDao<IMDesignatedEntity> implements BaseDao<IMDesignatedEntity> {

    public IMDesignatedDao() {
        super(IMDesignatedEntity.class);
    }

    @Query("SELECT * FROM IMDesignatedEntity")
    public abstract List<IMDesignatedEntity> fetchAll();

    @Query("select * from IMDesignatedEntity where chatId = :chatId")
    public abstract IMDesignatedEntity fetch(long chatId);

    @Query("delete from IMDesignatedEntity where chatId = :chatId")
    public abstract void delete(long  chatId);
}
