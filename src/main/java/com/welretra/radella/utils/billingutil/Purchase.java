package com.welretra.radella.utils.billingutil;

/**
 * A purchase that the store reported to IabHelper: its product and the token that identifies it
 * (consumed through IabHelper.consumeAsync and sent to the server as the transaction id).
 */
public class Purchase {
	private final String sku;
	private final String token;

	public Purchase(String sku, String token) {
		this.sku = sku;
		this.token = token;
	}

	public String getSku() {
		return sku;
	}

	public String getToken() {
		return token;
	}

	@Override
	public String toString() {
		return "Purchase: " + sku;
	}
}
