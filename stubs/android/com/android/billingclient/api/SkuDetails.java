// Stand-in for Google Play Billing (com.android.billingclient; the served 4.0 lacks the members the
// code calls, and no store runs here). It answers unpaid: nothing is owned and no purchase completes.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String title;
    private final String description;
    private final String price;

    public SkuDetails(String sku, String title, String description, String price) {
        this.sku = sku;
        this.title = title;
        this.description = description;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    /** The description, under its shrunk name. */
    public String c() {
        return description;
    }

    public String getPrice() {
        return price;
    }
}
