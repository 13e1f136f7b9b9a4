/*
 * Gift-coin summary with a list of daily GiftFlowItem entries; three fields are renamed from their
 * JSON keys, while totalPickUpGiftCoin is not.
 */
package com.sytavik.welretra.protocol.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GiftFlowResult {

    @SerializedName("giftCoin")
    public long currentBalance;
    @SerializedName("totalIncomeGiftCoin")
    public int totalIncomingGiftCoin;
    public int totalPickUpGiftCoin;
    @SerializedName("dailyGiftCoinDetailList")
    public List<GiftFlowItem> list;
}
