/*
 * One reward record entry: the giver's avatar, nickname, id and VIP level, createtime, the gift
 * image and the coins given.
 */
package com.sytavik.welretra.protocol.model;

public class RewardDetail {
    public String headicon;
    public String nickname;
    public long userid;
    public int viplevel;
    public long createtime;
    public String giftpic;
    public int rewardgivecoin;
}
