/*
 * Daily gift-coin entry; status is CASH_OUT or PRESENT, and dt is boxed so it can be null.
 */
package com.sytavik.welretra.protocol.model;

public class GiftFlowItem {

    public static final int CASH_OUT = -1;
    public static final int PRESENT = 1;

    public int status;
    public String title;
    public Integer dt;
    public int giftCoin;
    public long createAt;
}
