/*
 * Room DAO for MusicInfoEntity rows. On top of BaseDao's operations it lists rows newest
 * createtime first, deletes every row, or deletes one by musicid.
 */
package com.sytavik.welretra.db;

import androidx.room.Dao;
import androidx.room.Query;

import java.util.List;

@Dao
public abstract class FavoriteMusicDao implements BaseDao<MusicInfoEntity>{

    @Query("SELECT * FROM MusicInfoEntity order by createtime desc ")
    public abstract List<MusicInfoEntity> fetchAll();

    @Query("DELETE FROM MusicInfoEntity")
    public abstract void clean();

    @Query("DELETE FROM MusicInfoEntity WHERE musicid =:musicid")
    public abstract void deleteById(long musicid);
}
