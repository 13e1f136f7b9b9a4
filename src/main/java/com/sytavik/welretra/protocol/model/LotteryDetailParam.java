/*
 * Carries a single lotteryid, the whole content of this request.
 */
package com.sytavik.welretra.protocol.model;

public class LotteryDetailParam {
    public long lotteryid;
}
