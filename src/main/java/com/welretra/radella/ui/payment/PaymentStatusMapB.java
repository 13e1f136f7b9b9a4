/*
 * Declares an empty final class with no fields or methods.
 */
package com.welretra.radella.ui.payment;

public final class PaymentStatusMapB {
}
