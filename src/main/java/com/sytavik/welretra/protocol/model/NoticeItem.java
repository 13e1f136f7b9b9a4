/*
 * Holds one notice as it comes from the server, with some JSON keys renamed through
 * SerializedName, and tells whether the notice came from a post or a comment.
 */
package com.sytavik.welretra.protocol.model;

import com.google.gson.annotations.SerializedName;

public class NoticeItem {

    public static final int SourceTypeFromPost = 0;
    public static final int SourceTypeFromComment = 1;

    @SerializedName("id")
    public long noticeID;
    public long userid;
    public String headicon;
    public String nickname;
    public String content;
    public String thumbimageurl;
    public long postid; // 与通知相关的帖子
    public long createtime;
    @SerializedName("postuserid")
    public long posteruserid; // 发帖人的用户Id
    public int sourcetype; // 通知来源, 0:帖子， 1: 评论

    @SerializedName("recontent")
    public String subContent;

    public int rewardcoincount; //(赠送的币数)
    public String giftpic; // (礼品图片)
    public int viplevel;//(vip等级)
    public long commentid;

    /**
     * sourcetype starts at 0, so a notice with no sourcetype value counts as coming from a post.
     */
    public boolean isFromPost() {
        return sourcetype == SourceTypeFromPost;
    }

    public boolean isFromComment() {
        return SourceTypeFromComment == sourcetype;
    }
}
