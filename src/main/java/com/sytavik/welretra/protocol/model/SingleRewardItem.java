/*
 * One gift line in a reward summary: gift id, name, image, number given and the free-coin total.
 */
package com.sytavik.welretra.protocol.model;

public class SingleRewardItem {

    /**
     * 免费金币
     */
    public int totalGiftCoin;
    /**
     * 图片
     */
    public String giftPic;
    /**
     * 名字
     */
    public String giftName;
    /**
     * id
     */
    public long giftId;
    /**
     * 赠礼数量
     */
    public int num;

}
