/*
 * Empty marker interface; PurchaseHolder implements it to expose a billing Purchase.
 */
package com.welretra.radella.pay

interface PurchaseItem {
}
