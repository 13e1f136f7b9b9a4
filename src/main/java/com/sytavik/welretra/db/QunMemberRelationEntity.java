/*
 * Link row between a qunid and a userid. The pair is the primary key, and each column is indexed
 * on its own for one-sided lookups.
 */
package com.sytavik.welretra.db;

import androidx.room.Entity;
import androidx.room.Index;

@Entity(primaryKeys = {"qunid", "userid"},
        indices = {@Index("qunid"), @Index("userid")})
public class QunMemberRelationEntity {

    public long qunid;
    public long userid;

    public QunMemberRelationEntity(long qunid, long userid) {
        this.qunid = qunid;
        this.userid = userid;
    }

}
