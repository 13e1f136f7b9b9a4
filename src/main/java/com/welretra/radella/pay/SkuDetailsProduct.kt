/*
 * Exposes a billing SkuDetails as a PaymentProduct, reading each property from the wrapped object
 * on every access.
 */
package com.welretra.radella.pay

import com.android.billingclient.api.SkuDetails

internal class SkuDetailsProduct(var skuDetails: SkuDetails) : PaymentProduct {
    override val productId: String
        get() = skuDetails.sku

    override val description: String?
        get() = skuDetails.c()

    override val price: String
        get() = skuDetails.price

    override val name: String
        get() {
            val title: String = skuDetails.title
            // The title is cut before its first '(', so "Gold (X)" gives "Gold " with the trailing
            // space kept.
            val idx: Int = title.indexOf('(')
            return if (idx >= 0)
                title.substring(0, idx)
            else
                title
        }
}
