/*
 * Has the same fields as GuessEntity but declares only STATUS_0 and STATUS_1, as 0 and 1.
 */
package com.sytavik.welretra.protocol.model;

public class LotteryDetailData {
    public static final int STATUS_0 = 0;
    public static final int STATUS_1 = 1;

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
