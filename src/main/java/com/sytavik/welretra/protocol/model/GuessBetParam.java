/*
 * Carries a lotteryid, an answer and a coin amount; the no-argument constructor leaves all three
 * zero.
 */
package com.sytavik.welretra.protocol.model;

public class GuessBetParam {
    public long lotteryid;
    public int answer;
    public long coin;

    public GuessBetParam() {
    }

    public GuessBetParam(long lotteryid, int answer, long coin) {
        this.lotteryid = lotteryid;
        this.answer = answer;
        this.coin = coin;
    }
}
