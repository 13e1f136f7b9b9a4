/*
 * Public profile of a user from the server, with counts, live status and recommended users, plus
 * two transient flags that exist only on the client. getAge derives a rough age from birthday,
 * read as epoch milliseconds.
 */
package com.sytavik.welretra.protocol.model;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.List;

public class User {

    /**
     * Values for livestatus: 0 means no live room, 1 a room that is not broadcasting, 2
     * broadcasting.
     */
    public static final int LiveStatusNone = 0;
    public static final int LiveStatusAbsent = 1;
    public static final int LiveStatusOnline = 2;

    @SerializedName("userid")
    public long userid;

    /**
     * transient keeps isFollow out of Gson and Java serialization, so after parsing it stays false
     * until it is set locally.
     */
    public transient boolean isFollow;

    /**
     * 头像路径
     */
    @SerializedName("avatarurl")
    public String icon;
    /**
     * 缩略图
     */
    @SerializedName("thumbavatarurl")
    public String thumbIcon;

    @SerializedName("nickname")
    public String nickname;

    @SerializedName("gender")
    public int gender;

    /**
     * 城市
     */
    public String city;
    /**
     * 国名
     */
    public String countryname;

    /**
     * 签名
     */
    @SerializedName("synopsis")
    public String synopsis;

    /**
     * 生日
     */
    public long birthday = 0;

    /**
     * 视频动态数量
     */
    public long postcount;

    /**
     * 关注数
     */
    public long followingcount;

    /**
     * 粉丝数
     */
    public long fanscount;

    /**
     * 贡献值
     */
    public long givecoin;

    /**
     * 直播间号码id
     */
    public long liveid;

    public int viplevel;

    public int fansgroupcount;
    /**
     * 0：无直播，1：有直播没开播，2：正在直播
     */
    public int livestatus;
    /**
     * 背景图片url
     */
    public String backgroundimage;

    /**
     * Like isFollow, this flag is transient and exists only on the client.
     */
    public transient boolean isBlock;

    /**
     * 推荐用户，明细
     */
    public List<RecommendUser> relationuserlist;

    /**
     * Subtracts calendar years only, in the default time zone, ignoring month and day, and never
     * returns less than 1. A birthday in the last month of one year, checked in the first month of
     * the next, gives 1. The default birthday of 0 counts from the epoch year.
     */
    public int getAge() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(birthday);
        Calendar currentTime = Calendar.getInstance();
        currentTime.setTimeInMillis(System.currentTimeMillis());
        return Math.max(currentTime.get(Calendar.YEAR) - calendar.get(Calendar.YEAR), 1);
    }

}
