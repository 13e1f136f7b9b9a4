/*
 * Builds a paged notice query for one fixed notice type, serialized under the pagesize, pageindex
 * and maxid keys; every setter returns this so calls can be chained.
 */
package com.sytavik.welretra.protocol.model;

import com.google.gson.annotations.SerializedName;

public class NoticeParam {
    public static final int TypePraise = 0;
    public static final int TypeComment = 1;
    public static final int TypeQuote = 2; // 引用
    public static final int TypeReward = 3; // 礼物

    public final int type;

    @SerializedName("pagesize")
    public int pageSize = 10;

    @SerializedName("pageindex")
    public int pageNumber = 1;

    @SerializedName("maxid")
    public long lastNoticeID; // 上一页最后一条notice的ID

    public NoticeParam(int type) {
        this.type = type;
    }

    public NoticeParam setLastNoticeID(long noticeID) {
        this.lastNoticeID = noticeID;
        return this;
    }

    /**
     * Moves the page number by offset but never below 1; from page 2, an offset of -3 gives -1,
     * which is clamped to 1.
     */
    public NoticeParam offsetPageIndex(int offset) {
        this.pageNumber += offset;
        if (pageNumber < 1) pageNumber = 1;
        return this;
    }

    /**
     * Takes a zero-based index and stores it one-based, so index 0 becomes page 1.
     */
    public NoticeParam setPageIndex(int pageIndex) {
        this.pageNumber = pageIndex + 1;
        return this;
    }

    public NoticeParam reset() {
        pageNumber = 1;
        lastNoticeID = 0;
        return this;
    }
}
