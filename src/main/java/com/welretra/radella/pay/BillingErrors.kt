/*
 * Turns Play Billing results into AnError values under one domain string, checks such errors by
 * domain and code, and wraps Purchase and SkuDetails objects in the app's PaymentDetail and
 * PaymentProduct types. An OK response gives null, so callers treat null as success.
 */
package com.welretra.radella.pay

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.welretra.radella.common.AnError
import com.welretra.radella.common.isNullOrEmpty

object BillingErrors {
    private const val DOMAIN = "BillingResultDomain"

    /** this tag for bills manager disconnected from google play. */
    private const val DISCONNECTED_CODE = -998

    fun fromBillingResult(billingResult: BillingResult): AnError? {
        return billingResult.toAnError()
    }

    private fun BillingResult.toAnError(): AnError? {
        return if (responseCode == BillingClient.BillingResponseCode.OK) {
            null
        } else {
            // When the debug message is empty, the message falls back to the domain and the code,
            // so a response code of 3 gives "BillingResultDomain 3".
            val message = if (debugMessage.isNullOrEmpty())
                "$DOMAIN $responseCode"
            else debugMessage

            AnError(
                DOMAIN,
                responseCode,
                message
            )
        }
    }

    /**
     * PaymentManager builds its disconnect error with this same domain and -998, so this check
     * recognizes that error.
     */
    fun isBillingServiceDisconnected(error: AnError): Boolean {
        return error.errorDomain == DOMAIN && error.errorCode == DISCONNECTED_CODE
    }

    fun isIABError(error: AnError): Boolean {
        return error.errorDomain == DOMAIN
    }

    fun isUserCancel(error: AnError): Boolean {
        return error.errorDomain == DOMAIN && error.errorCode == BillingClient.BillingResponseCode.USER_CANCELED
    }

    fun toPaymentDetail(purchase: Purchase): PaymentDetail {
        return purchase.toPurchaseDetail()
    }

    fun toProductDetail(skuDetails: SkuDetails): PaymentProduct? {
        return skuDetails.toSkuProductDetail()
    }

    private fun SkuDetails.toSkuProductDetail(): PaymentProduct {
        return SkuDetailsProduct(this)
    }

    private fun Purchase.toPurchaseDetail(): PaymentDetail {
        return PurchaseHolder(this)
    }
}
