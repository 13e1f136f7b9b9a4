/*
 * Carries one lottery's question, two answers, the total and own bets on each side, a status,
 * correctanswer and bettingovertime.
 */
package com.sytavik.welretra.protocol.model;

public class GuessEntity {
    public static final int STATUS_0 = 0;
    public static final int STATUS_1 = 1;
    public static final int STATUS_2 = 2;
    public static final int STATUS_3 = 3;
    /**
     * ANSWER0 is 1 and ANSWER1 is 2, so neither equals the int default of 0.
     */
    public static final int ANSWER0 = 1;
    public static final int ANSWER1 = 2;

    public long lotteryid;
    public String content;
    public String firstanswer;
    public String secondanswer;
    public long firsettotalbet;
    public long secondtotalbet;
    public long firstmybet;
    public long secondmybet;
    public int status;
    public int correctanswer;
    public long bettingovertime;
}
