package com.welretra.radella.utils.billingutil;

/** A product bought in the store: its product id (sku), order and purchase token. */
public class Purchase {
    private final String sku;
    private final String orderId;
    private final String token;

    public Purchase(String sku, String orderId, String token) {
        this.sku = sku;
        this.orderId = orderId;
        this.token = token;
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "Purchase(sku " + sku + ", order " + orderId + ")";
    }
}
