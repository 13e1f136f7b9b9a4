/*
 * One coin transaction; sourceFlag holds a SOURCE_ constant, positive for recharge, event award
 * and sign-in, negative for the other two.
 */
package com.sytavik.welretra.protocol.model;

public class CashFlowResult {

    public static final int SOURCE_FLAG_RECHARGE = 1;
    public static final int SOURCE_FLAG_EVENT_AWARD = 2;
    public static final int SOURCE_FALG_REWARD_PAY = -1;
    public static final int SOURCE_FLAG_EVENT_COST = -2;
    public static final int SOURCE_FLAG_SIGNIN = 3;

    public long createAt;
    public int giveCoinNum;
    public int sourceFlag;
    public String sourceFlagName;
}
