/*
 * Response after a gift is sent, holding the two remaining currency balances.
 */
package com.sytavik.welretra.protocol.model;

public class RewardLiveRoomResult {

    /**
     * 虚拟货币剩余数目
     */
    public long currgiftcoinnum;
    /**
     * 直播打赏币余额
     */
    public long currgivecoinnum;

}
