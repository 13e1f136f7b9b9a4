/*
 * Holds postid, coin, giftid and an int num; the four-argument constructor takes them in that
 * order, and mixing up its three long arguments compiles without error.
 */
package com.sytavik.welretra.protocol.model;

public class RewardPostParam {
    public long postid;
    public long coin;
    public long giftid;
    public int num;

    public RewardPostParam() {
    }

    public RewardPostParam(long postid, long coin, long giftid, int num) {
        this.postid = postid;
        this.coin = coin;
        this.giftid = giftid;
        this.num = num;
    }
}
