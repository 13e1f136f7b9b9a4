/*
 * Pairs an optional error with an optional payment detail or product list, used as LiveData
 * payloads.
 */
package com.welretra.radella.ui.payment

import com.welretra.radella.common.AnError
import com.welretra.radella.pay.PaymentDetail
import com.welretra.radella.pay.PaymentProduct

typealias ProductPaymentResult = Pair<AnError?, PaymentDetail?>

typealias ProductListResult = Pair<AnError?, List<PaymentProduct>?>
