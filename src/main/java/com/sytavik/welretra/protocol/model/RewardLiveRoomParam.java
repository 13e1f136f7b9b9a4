/*
 * Request to send a number of gifts to a user inside a live room or group.
 */
package com.sytavik.welretra.protocol.model;

public class RewardLiveRoomParam {

    /**
     * 直播间ID或群ID
     */
    public long targetchatroomid;
    /**
     * 对方用户
     */
    public long targetuserid;
    /**
     * 赠送的礼物编号ID
     */
    public long giftid;
    /**
     * 赠送的礼物个数
     */
    public int num = 1;

    /**
     * The argument order differs from the field order: the target user id comes last, and giftNum
     * replaces the default num of 1.
     */
    public RewardLiveRoomParam(long chatRoomId, long giftId, int giftNum, long targetUserid) {
        this.targetchatroomid = chatRoomId;
        this.targetuserid = targetUserid;
        this.giftid = giftId;
        this.num = giftNum;
    }
}
