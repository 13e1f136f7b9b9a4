/*
 * Declares queries on the QunMemberRelationEntity link table on top of the insert, update and
 * delete methods inherited from BaseDao. The deletes remove one link, a set of members of one
 * qunid, or every link of a qunid. The lookups list the members of a qunid or the quns of a
 * member.
 */
package com.sytavik.welretra.db;

import androidx.room.Dao;
import androidx.room.Query;

import java.util.List;

@Dao
public interface QunMemberRelationDao extends BaseDao<QunMemberRelationEntity> {
    @Query("delete from QunMemberRelationEntity where qunid = :qunid and userid = :uid")
    int deleteByPairID(long qunid, long uid);

    /**
     * :uids expands to one placeholder per array element.
     */
    @Query("delete from QunMemberRelationEntity where qunid = :qunid and userid in (:uids)")
    int deleteByID(long qunid, long[] uids);

    @Query("delete from QunMemberRelationEntity where qunid = :qunid")
    int deleteByQunID(long qunid);

    @Query("delete from QunMemberRelationEntity")
    int deleteAll();

    @Query("select * from QunMemberRelationEntity")
    List<QunMemberRelationEntity> fetchAll();

    @Query("select userid from QunMemberRelationEntity where qunid = :qunid")
    List<Long> fetchMembersByQunID(long qunid);

    @Query("select qunid from QunMemberRelationEntity where userid = :uid")
    List<Long> fetchQunsByMemberID(long uid);
}
