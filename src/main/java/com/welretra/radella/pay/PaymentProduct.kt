/*
 * Read-only view of a purchasable product, with the price as a display string.
 */
package com.welretra.radella.pay

interface PaymentProduct {
    val productId: String
    val description: String?
    val name: String
    val price: String
}
