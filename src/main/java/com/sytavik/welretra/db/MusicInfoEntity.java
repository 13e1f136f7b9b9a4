package com.sytavik.welretra.db;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class MusicInfoEntity {
    /**
     * musicid is the only key. Room maps the other public fields to columns even without
     * ColumnInfo.
     */
    @PrimaryKey
    public long musicid;

    public long musicuserid;
    public String musicnickname;
    public long createtime;
    public String musicurl;
    public String imageurl;
    public String title;
    public String description;
    public String duration;
    public boolean status;
    public boolean isfavorite;
}
