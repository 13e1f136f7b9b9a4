/*
 * In-app billing wrapper that keeps one asynchronous operation at a time, either a purchase flow
 * or a consumption, and turns the store's results into IabResult. startSetup builds the client and
 * must run first, since the other calls use the client it creates. A purchase checks the product's
 * details, then opens the billing flow. Its outcome arrives through the client's purchase listener
 * and goes to the caller's listener in finishPurchase. The busy flag is set on start and cleared
 * when each operation's result is delivered. dispose refuses to run while it is set.
 */
package com.welretra.radella.utils.billingutil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.Collections;
import java.util.List;

/**
 * In-app billing over the store's BillingClient: setup, one purchase flow at a time, and
 * consumption of a bought product. Results come back as IabResult (response 0 is success).
 */
public class IabHelper {

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/** Thrown when an operation starts while another asynchronous one is still running. */
	public static class IabAsyncInProgressException extends Exception {
		public IabAsyncInProgressException(String message) {
			super(message);
		}
	}

	/**
	 * The application context, so the helper holds no reference to the calling activity.
	 */
	private final Context context;
	private final String signatureBase64;
	private BillingClient client;
	private boolean debugLogging;
	/**
	 * Name of the running asynchronous operation, or null when idle; it is used in the busy
	 * messages.
	 */
	private String asyncOperation;
	/**
	 * Stays -1 until a purchase flow records its request code, so handleActivityResult matches
	 * nothing before then.
	 */
	private int requestCode = -1;
	private OnIabPurchaseFinishedListener purchaseListener;

	public IabHelper(Context context, String base64PublicKey) {
		this.context = context.getApplicationContext();
		this.signatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		debugLogging = enable;
	}

	/**
	 * The purchase listener set here is the only route by which purchase results reach
	 * onPurchasesUpdated.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		client = BillingClient.newBuilder(context).enablePendingPurchases()
				.setListener((billingResult, purchases) -> onPurchasesUpdated(billingResult, purchases))
				.build();
		client.startConnection(new com.android.billingclient.api.BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				listener.onIabSetupFinished(toResult(billingResult));
			}

			@Override
			public void onBillingServiceDisconnected() {
			}
		});
	}

	/** Looks the product up in the store and starts its purchase; the listener gets the outcome. */
	public void launchPurchaseFlow(final Activity activity, String sku, int requestCode,
								   final OnIabPurchaseFinishedListener listener) throws IabAsyncInProgressException {
		// Throws before any field changes, so a rejected call leaves the running operation's state
		// intact.
		flagStartAsync("launchPurchaseFlow");
		this.requestCode = requestCode;
		this.purchaseListener = listener;
		SkuDetailsParams params = SkuDetailsParams.newBuilder()
				.setSkusList(Collections.singletonList(sku)).setType("inapp").build();
		client.querySkuDetailsAsync(params, (billingResult, details) -> {
			BillingResult launched = billingResult;
			if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
				// A successful query with no details for the product is reported as
				// ITEM_UNAVAILABLE, naming the product.
				launched = details == null || details.isEmpty()
						? new BillingResult(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "unknown product " + sku)
						: client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(details.get(0)).build());
			}
			// Only a failed query or launch ends the flow here; a successful launch finishes later
			// through onPurchasesUpdated.
			if (launched.getResponseCode() != BillingClient.BillingResponseCode.OK) {
				finishPurchase(toResult(launched), null);
			}
		});
	}

	private void onPurchasesUpdated(BillingResult billingResult, List<com.android.billingclient.api.Purchase> purchases) {
		// With no flow pending, or with one that has already finished, a store update is dropped.
		if (purchaseListener == null) {
			return;
		}
		Purchase info = null;
		if (purchases != null && !purchases.isEmpty()) {
			// Only the first reported purchase is passed on.
			com.android.billingclient.api.Purchase bought = purchases.get(0);
			info = new Purchase(bought.getSku(), bought.getPurchaseToken());
		}
		finishPurchase(toResult(billingResult), info);
	}

	private void finishPurchase(IabResult result, Purchase info) {
		// The listener and the busy flag are cleared before the callback. A callback that starts
		// consumeAsync therefore does not hit the busy check, and a later update is not delivered
		// twice.
		OnIabPurchaseFinishedListener listener = purchaseListener;
		purchaseListener = null;
		flagEndAsync();
		if (listener != null) {
			listener.onIabPurchaseFinished(result, info);
		}
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
		flagStartAsync("consume");
		client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getToken()).build(),
				(billingResult, token) -> {
					// Clearing the flag first lets the listener start another operation.
					flagEndAsync();
					listener.onConsumeFinished(purchase, toResult(billingResult));
				});
	}

	/** The store answers through its listener; a result for the purchase flow's request code is ours. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return requestCode == this.requestCode;
	}

	public void dispose() throws IabAsyncInProgressException {
		// Disposing mid-operation would drop the pending listener, so it is refused instead.
		if (asyncOperation != null) {
			throw new IabAsyncInProgressException("Can't dispose because an async operation (" + asyncOperation + ") is in progress.");
		}
		if (client != null) {
			client.endConnection();
		}
		client = null;
		purchaseListener = null;
	}

	private void flagStartAsync(String operation) throws IabAsyncInProgressException {
		if (asyncOperation != null) {
			throw new IabAsyncInProgressException("Can't start async operation (" + operation
					+ ") because another async operation (" + asyncOperation + ") is in progress.");
		}
		asyncOperation = operation;
	}

	private void flagEndAsync() {
		asyncOperation = null;
	}

	private static IabResult toResult(BillingResult billingResult) {
		return new IabResult(billingResult.getResponseCode(), billingResult.getDebugMessage());
	}
}
