/*
 * Carries a giftcoin amount as a long and an int num.
 */
package com.sytavik.welretra.protocol.model;

public class GiftExchangeParam {
    public long giftcoin;
    public int num;
}
