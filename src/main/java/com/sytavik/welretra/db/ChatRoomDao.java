/*
 * Declares Room queries to list every chat room, clear the table, and delete one room by id. The
 * constructor passes the entity class to the parent.
 */
package com.sytavik.welretra.db;

import androidx.room.Dao;
import androidx.room.Query;

import java.util.List;

@Dao
public abstract class ChatRoomDao extends LimitTimestampDao<ChatRoomEntity> implements BaseDao<ChatRoomEntity> {
    public ChatRoomDao() {
        super(ChatRoomEntity.class);
    }

    @Query("SELECT * FROM ChatRoomEntity")
    public abstract List<ChatRoomEntity> fetchAll();

    @Query("DELETE FROM ChatRoomEntity")
    public abstract void clear();

    @Query("DELETE FROM ChatRoomEntity WHERE roomid = :roomid")
    public abstract void deleteById(long roomid);
}
