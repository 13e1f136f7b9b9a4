/*
 * Checks BillingErrors, which turns Play Billing results into AnError values and wraps SkuDetails
 * and Purchase objects for the app's screens. An OK response maps to null. Any other code becomes
 * an error in the billing result domain, which the helpers classify as an in-app billing error, a
 * user cancel or a disconnect. An error from another domain with the same code is not treated as a
 * billing error.
 */
package com.welretra.radella.pay

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.welretra.radella.common.AnError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BillingErrorsTest {

    @Test
    fun onlyOkIsNoError() {
        // null, not an AnError, marks success, so callers test the result for null.
        assertNull(BillingErrors.fromBillingResult(BillingResult(BillingClient.BillingResponseCode.OK, "")))

        val unavailable = BillingErrors.fromBillingResult(
            BillingResult(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, ""))!!
        assertTrue(BillingErrors.isIABError(unavailable))
        assertFalse(BillingErrors.isUserCancel(unavailable))
        // An empty debug message is replaced by the domain and the code.
        assertEquals("BillingResultDomain 3", unavailable.errorMessage)

        val cancelled = BillingErrors.fromBillingResult(
            BillingResult(BillingClient.BillingResponseCode.USER_CANCELED, "cancelled"))!!
        assertTrue(BillingErrors.isUserCancel(cancelled))
        // A non-empty debug message is kept as the error message.
        assertEquals("cancelled", cancelled.errorMessage)
    }

    @Test
    fun disconnectIsToldApartFromOtherDomains() {
        // A disconnect is recognised by code -998 within BillingResultDomain.
        assertTrue(BillingErrors.isBillingServiceDisconnected(
            AnError("BillingResultDomain", -998, "Google Play Disconnected")))
        val network = AnError("Throwable", -998, "x")
        // The same -998 under the Throwable domain is not a disconnect, so both the domain and the
        // code are checked.
        assertFalse(BillingErrors.isBillingServiceDisconnected(network))
        assertFalse(BillingErrors.isIABError(network))
    }

    @Test
    fun productsAndPurchasesAreWrappedForTheScreens() {
        // This SkuDetails constructor takes id, title, description and price in that order.
        val product = BillingErrors.toProductDetail(SkuDetails("coins_100", "100 coins (Radella)", "desc", "$0.99"))!!
        assertEquals("coins_100", product.productId)
        // The store's app name in brackets is cut from the title.
        assertEquals("100 coins ", product.name)
        assertEquals("desc", product.description)
        assertEquals("$0.99", product.price)

        val purchase = Purchase("GPA.1", "coins_100", 1L, "token", Purchase.PurchaseState.PURCHASED, false)
        val detail = BillingErrors.toPaymentDetail(purchase)
        // The PurchaseHolder keeps the same Purchase object it was given.
        assertSame(purchase, (detail as PurchaseHolder).purchase)
    }
}
