/*
 * Live room member; userid, nickname and joindate map to uid, name and startAtTime, and gender
 * takes a GENDER_ constant.
 */
package com.sytavik.welretra.protocol.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LiveMember {

    public static final int GENDER_UNKNOWN = 0;
    public static final int  GENDER_MALE = 1;
    public static final int  GENDER_FEMALE = 2;

    @SerializedName("userid")
    public long uid;

    @SerializedName("nickname")
    public String name;

    public String avatarurl;
    public String thumbavatarurl; // 缩略图
    public int gender; // 性别

    @SerializedName("joindate")
    public long startAtTime;



    /**
     * Wrapper for a response whose memlist array holds the members.
     */
    public static class MemList {
        public List<LiveMember> memlist;
    }
}
