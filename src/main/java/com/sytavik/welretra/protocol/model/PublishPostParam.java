package com.sytavik.welretra.protocol.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Request body for publishing a post. Field names are the JSON keys unless annotated.
 */
public class PublishPostParam {

    /**
     * 动态类型
     * 1.图片
     * 2.视频
     * 3.话题
     */
    public int type;
    /**
     * 类别ID
     */
    public int categoryid;
    /**
     * 动态文字内容
     */
    public String content;
    /**
     * 状态
     * 0-草稿
     * 1-正式状态
     */
    public int status;

    /**
     * 纬度
     */
    public double latitude;
    /**
     * 经度
     */
    public double longitude;
    /**
     * 位置信息.
     */
    public String location;
    /**
     * 是否隐藏位置
     * 0-不隐藏;
     * 1-隐藏
     * 默认： 0
     */
    public int ishidelocation;

    /**
     * 多个话题ID，以逗号分割.
     * 例如：233,235,76,77
     */
    public String topicids;

    /**
     * 音乐id
     * 默认为0，无音乐
     */
    public long musicid;

    /**
     * 大图的url
     */
    public List<UrlImgInfo> sourceimgurllist;
    /**
     * 小图的url
     */
    public List<UrlImgInfo> thumbimgurllist;

    /**
     * Mentioned users are sent under "atnicknamelist". Changing this key changes the request.
     */
    @SerializedName("atnicknamelist")
    public List<QuoteInfo> quotedUsers;


    /**
     * Mentioned topics are sent under "topicnamelist", using the same QuoteInfo shape as users.
     */
    @SerializedName("topicnamelist")
    public List<QuoteInfo> quotedTopics;
}
