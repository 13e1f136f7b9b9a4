/*
 * Holds givecoin, rewardcoin and a day number, all zero until assigned.
 */
package com.sytavik.welretra.protocol.model;

public class SignedResult {
    public long givecoin;
    public long rewardcoin;
    public int day;
}
