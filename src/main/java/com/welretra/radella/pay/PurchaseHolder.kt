package com.welretra.radella.pay

import com.android.billingclient.api.Purchase

/**
 * Wraps a billing Purchase as a PurchaseItem. It is visible only in this module, and purchase can be
 * reassigned.
 */
internal class PurchaseHolder(var purchase: Purchase) : PurchaseItem
