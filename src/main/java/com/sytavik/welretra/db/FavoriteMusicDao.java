package com.sytavik.welretra.db;

import androidx.room.b_2;
import androidx.room.x;

import java.util.List;

@b_2
public abstract class FavoriteMusicDao implements BaseDao<MusicInfoEntity>{

    /**
     * Newest first by createtime.
     */
    @x("SELECT * FROM MusicInfoEntity order by createtime desc ")
    public abstract List<MusicInfoEntity> fetchAll();

    @x("DELETE FROM MusicInfoEntity")
    public abstract void clean();

    /**
     * An unknown musicid deletes nothing and does not fail.
     */
    @x("DELETE FROM MusicInfoEntity WHERE musicid =:musicid")
    public abstract void deleteById(long musicid);
}
