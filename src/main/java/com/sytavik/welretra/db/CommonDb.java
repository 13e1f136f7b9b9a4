/*
 * Declares the Room database at schema version 7 over four entity tables and exposes one DAO per
 * table. The timestamp trimming hook calls limitLastDays on each DAO, passing 30 for video plays
 * and 7 for the other three.
 */
package com.sytavik.welretra.db;

/**
 * 首先定义Table
 * 2 定义对应的CommonDao
 * 3 定义需要被Excute保存的sql语句
 */
@androidx.room.Database(entities = {PostEntity.class, VideoPlayEntity.class, BriefUserInfoEntity.class, AnalyticsEntity.class}, version = 7, exportSchema = true)
public abstract class CommonDb extends LimitTimestampDb {

    public abstract PostDao postDao();
    public abstract VideoPlayDao videoPlayDao();
    public abstract BriefUserInfoDao briefUserInfoDao();
    public abstract AnalyticsDao analyticsDao();



    @Override
    public void limitTimestampDispatchToDao() {
        postDao().limitLastDays(7);
        videoPlayDao().limitLastDays(30);
        briefUserInfoDao().limitLastDays(7);
        analyticsDao().limitLastDays(7);
    }

}
