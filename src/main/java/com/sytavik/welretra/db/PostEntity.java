/*
 * Describes one post row: the poster, the content, counts of likes, comments and shares, location,
 * image lists, quoted users and topics, music details, and reward coins. The DAO reads and writes
 * these public fields directly, and the timestamp column is inherited through Timestamp because it
 * is not declared here.
 */
package com.sytavik.welretra.db;

import androidx.room.ColumnInfo;
import androidx.room.Entity;

/**
 * postid is the primary key, so the table holds one row per post, and an insert with the same
 * postid replaces the stored row.
 */
@Entity(
        primaryKeys = "postid"
)
public class PostEntity extends Timestamp{
    /**
     * 帖子ID
     */
    @ColumnInfo(index = true)
    public long postid;

    /**
     * 发帖用户ID
     */
    public long posteruserid;

    /**
     * 发帖人头像
     */
    public String posterheadicon;

    /**
     * 发帖人昵称
     */
    public String posternickname;

    /**
     * 创建时间
     */
    public long createat;

    /**
     * 帖子内容
     */
    public String content;

    /**
     * 点赞数量
     */
    public long likecount;

    /**
     * 评论数量
     */
    public long commentcount;

    /**
     * 用户地理位置
     */
    public String location;

    /**
     * 纬度
     */
    public double latitude;

    /**
     * 经度
     */
    public double longitude;

    /**
     * 原始图片列表
     */
    public String sourceimgurllist;

    /**
     * 缩略图片列表
     */
    public String thumbimgurllist;

    /**
     * @用户列表
     */
    public String quotedUsers;

    /**
     * 帖子类型
     */
    public int type;

    /**
     * 地理位置是否隐藏
     */
    public boolean ishidelocation;

    /**
     * 分享数
     */
    public long sharecount;

    /**
     * #话题列表
     */
    public String quotedTopics;

    /**
     * 音乐id
     */
    public long musicid;

    /**
     * 音乐标题
     */
    public String musictitle;

    /**
     * 音乐原作者id
     */
    public long musicuserid;

    /**
     * 音乐原作者名字
     */
    public String musicusername;

    /**
     * 打赏金币数
     */
    public long rewardcoincount;
}
