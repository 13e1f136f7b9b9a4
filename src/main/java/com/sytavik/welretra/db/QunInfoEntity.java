/*
 * Room entity for one group row in table QunInfoEntity, keyed by qunid. QunInfoDao_Impl reads and
 * writes its public fields directly, storing notDisturb as 1 or 0.
 */
package com.sytavik.welretra.db;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class QunInfoEntity  {
    @PrimaryKey
    public long qunid;
    public long ownerUserid;

    public String groupname;
    public String groupheadurl;
    public String groupthumbheadurl;

    public String announce;
    public String location;

    public double latitude;
    public double longitude;

    public int qunType;
    public int scale;
    public int authority;
    public boolean notDisturb;
}
