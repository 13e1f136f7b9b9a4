/*
 * Declares queries on QunMemberInfoEntity keyed by userid: list all rows, or delete one, several
 * or all. Each delete returns the number of rows removed.
 */
package com.sytavik.welretra.db;

import androidx.room.Dao;
import androidx.room.Query;

import java.util.List;

@Dao
public interface QunMemberInfoDao extends BaseDao<QunMemberInfoEntity> {
    @Query("select * from QunMemberInfoEntity")
    List<QunMemberInfoEntity> fetchAll();

    @Query("delete from QunMemberInfoEntity where userid = :uid")
    int deleteByID(long uid);

    @Query("delete from QunMemberInfoEntity where userid in (:uids)")
    int deleteByIDs(List<Long> uids);

    @Query("delete from QunMemberInfoEntity")
    int deleteAll();
}
