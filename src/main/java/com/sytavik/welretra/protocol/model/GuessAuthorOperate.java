/*
 * Carries a lotteryid, an answer and a type, and declares OPERATE_1 to OPERATE_3 as the ints 1, 2
 * and 3.
 */
package com.sytavik.welretra.protocol.model;

public class GuessAuthorOperate {
    public static final int OPERATE_1 = 1;
    public static final int OPERATE_2 = 2;
    public static final int OPERATE_3 = 3;

    public long lotteryid;
    public int answer;
    public int type;

    public GuessAuthorOperate() {
    }

    public GuessAuthorOperate(long lotteryid, int answer, int type) {
        this.lotteryid = lotteryid;
        this.answer = answer;
        this.type = type;
    }
}
