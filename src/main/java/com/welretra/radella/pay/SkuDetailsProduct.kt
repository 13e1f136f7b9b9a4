package com.welretra.radella.pay

import com.android.billingclient.api.SkuDetails

/**
 * Description comes from the single-letter accessor; the rest use the named SkuDetails properties.
 */
private class SkuDetailsProduct(var skuDetails: SkuDetails) : PaymentProduct {
    override fun getProductId(): String {
        return skuDetails.sku;
    }

    override fun getDescription(): String? {
        return skuDetails.c();
    }

    override fun getPrice(): String {
        return skuDetails.price
    }

    // The title is cut at its first '(' if it has one.
    override fun getName(): String {
        val title: String = skuDetails.title
        val idx: Int = title.indexOf('(')
        return if (idx >= 0)
            // Keeps any space before the bracket: "Coins (Game)" gives "Coins ".
            title.substring(0, idx)
        else
            title
    }
}
