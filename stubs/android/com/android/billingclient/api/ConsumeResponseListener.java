// Stand-in for Google Play Billing (com.android.billingclient; the served 4.0 lacks the members the
// code calls, and no store runs here). It answers unpaid: nothing is owned and no purchase completes.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
