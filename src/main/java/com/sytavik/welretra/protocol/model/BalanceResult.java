/*
 * Coin balances; the JSON keys currGiveCoinNum and currGiftCoinNum map to balance and giftCoin.
 */
package com.sytavik.welretra.protocol.model;

import com.google.gson.annotations.SerializedName;

public class BalanceResult {
    @SerializedName("currGiveCoinNum")
    public long balance;
    @SerializedName("currGiftCoinNum")
    public long giftCoin;
}
