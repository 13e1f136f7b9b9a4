// Stand-in for Google Play Billing (com.android.billingclient; the served 4.0 lacks the members the
// code calls, and no store runs here). It answers unpaid: nothing is owned and no purchase completes.
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;
    private final String debugMessage;

    public BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}
