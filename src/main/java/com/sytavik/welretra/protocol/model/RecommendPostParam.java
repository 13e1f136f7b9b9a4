/*
 * Request parameters that pick a feed kind through versiontype and a media kind through type. The
 * two factories set type to 0 for pictures or 1 for videos, and both leave versiontype at 1.
 */
package com.sytavik.welretra.protocol.model;

public class RecommendPostParam {

    /**
     * 1：我的动态
     * 2：关注人的动态
     * 3：推荐给你的动态（与你相关的feed流）
     * 4:随机推荐feed流
     */
    public int versiontype = 1;
    /**
     * 0-图片
     * 1-视频
     */
    public int type = 1;

    /**
     * Keeps type at its default of 1, which gives the same result as recommendVideoPostParam.
     */
    public RecommendPostParam() {
    }

    protected RecommendPostParam(int type) {
        this.type = type;
    }

    public static RecommendPostParam recommendPicturePostParam() {
        return new RecommendPostParam(0);
    }

    public static RecommendPostParam recommendVideoPostParam() {
        return new RecommendPostParam(1);
    }

}
