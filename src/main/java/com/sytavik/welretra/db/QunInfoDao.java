/*
 * Declares reads and deletes on QunInfoEntity by qunid. It can fetch all rows, one row (null when
 * absent) or several rows through an IN list, and its deletes return affected-row counts.
 */
package com.sytavik.welretra.db;

import androidx.room.Dao;
import androidx.room.Query;

import java.util.List;

@Dao
public interface QunInfoDao extends BaseDao<QunInfoEntity> {
    @Query("select * from QunInfoEntity")
    List<QunInfoEntity> fetchAll();

    @Query("select * from QunInfoEntity where qunid = :qunid")
    QunInfoEntity fetchByID(long qunid);

    @Query("select * from QunInfoEntity where qunid in (:qunids)")
    List<QunInfoEntity> fetchByIDs(long[] qunids);

    @Query("delete from QunInfoEntity where qunid = :qunid")
    int deleteByID(long qunid);

    @Query("delete from QunInfoEntity")
    int deleteAll();
}
