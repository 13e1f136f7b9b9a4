package com.welretra.radella.pay

/**
 * A purchase as the payment screens see it: the billing helper hands out its PurchaseItems.
 */
typealias PaymentDetail = PurchaseItem
