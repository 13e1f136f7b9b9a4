/*
 * Holds the group fields shared by creation, listing and modification payloads, serialized with
 * Gson. Unannotated fields keep their own names as JSON keys, and qunType travels as grouptype.
 * The defaults describe a normal group of scale 300 that anybody may join.
 */
package com.sytavik.welretra.protocol.model.Qun;

import com.google.gson.annotations.SerializedName;

public class QunBaseInfo extends QunID {
    public static final int QunTypeNormalQun    = 0;    //普通群
    public static final int QunTypeFansQun      = 1;    //粉丝群
    
    public static final int ScaleType300        = 300;
    public static final int ScaleType1000       = 1000;
    
    public static final int AuthAnybody        = 0;
    public static final int AuthSomebody        = 1;
    public static final int AuthNobody          = 2;

    /**
     * {@link #QunTypeNormalQun}
     * {@link #QunTypeFansQun}
     */
    @SerializedName("grouptype")
    public int qunType = QunTypeNormalQun;
    
    //人数类型(个)
    public int scale = ScaleType300;

    public int authority = AuthAnybody;

    public String groupname;
    public String groupheadurl;
    public String groupthumbheadurl;

    public String location;
    public double latitude;
    public double longitude;

    public int membercount;

    public String recommendreason;

    /**
     * Only the fans-group value counts, so any other qunType, including unknown ones, reads as
     * false.
     */
    public boolean isFansQun() {
        return this.qunType == QunTypeFansQun;
    }
}
