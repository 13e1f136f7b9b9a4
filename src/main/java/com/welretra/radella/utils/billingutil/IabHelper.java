package com.welretra.radella.utils.billingutil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.welretra.radella.utils.log.LogUtils;

import java.util.Collections;
import java.util.List;

/**
 * In-app purchases of the VIP screen over the store's billing client: set up, buy one product
 * (its result comes to the purchase listener), consume a purchase so that it can be bought again.
 * One purchase or consumption runs at a time.
 */
public class IabHelper {
    private final BillingClient client;
    private boolean debug;
    private boolean setUp;
    private boolean asyncInProgress;
    private OnIabPurchaseFinishedListener purchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /** A purchase or consumption is still running. */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /** publicKey: the app's store key (the store checks the purchases' signatures). */
    public IabHelper(Context context, String publicKey) {
        client = BillingClient.newBuilder(context).enablePendingPurchases().setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<com.android.billingclient.api.Purchase> purchases) {
                onPurchased(billingResult, purchases);
            }
        }).build();
    }

    public void enableDebugLogging(boolean enable) {
        debug = enable;
    }

    private void log(String message) {
        if (debug) {
            LogUtils.debug("IabHelper: " + message);
        }
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                setUp = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
                log("setup: " + billingResult.getResponseCode());
                listener.onIabSetupFinished(new IabResult(billingResult.getResponseCode(), billingResult.getDebugMessage()));
            }

            @Override
            public void onBillingServiceDisconnected() {
                setUp = false;
            }
        });
    }

    private synchronized void begin(String operation) throws IabAsyncInProgressException {
        if (asyncInProgress) {
            throw new IabAsyncInProgressException("cannot start " + operation + ": another operation is running");
        }
        asyncInProgress = true;
    }

    private synchronized void end() {
        asyncInProgress = false;
    }

    /** Buys the product; the result comes to listener (a refused flow at once). */
    public void launchPurchaseFlow(final Activity activity, String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener) throws IabAsyncInProgressException {
        begin("purchase");
        if (!setUp) {
            end();
            listener.onIabPurchaseFinished(new IabResult(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, "billing is not set up"), null);
            return;
        }
        purchaseListener = listener;
        client.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(Collections.singletonList(sku)).setType("inapp").build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK
                                || skuDetailsList == null || skuDetailsList.isEmpty()) {
                            finishPurchase(new IabResult(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "unknown product"), null);
                            return;
                        }
                        BillingResult launched = client.launchBillingFlow(activity,
                                BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(0)).build());
                        if (launched.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            finishPurchase(new IabResult(launched.getResponseCode(), launched.getDebugMessage()), null);
                        }
                    }
                });
    }

    private void onPurchased(BillingResult billingResult, List<com.android.billingclient.api.Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null && !purchases.isEmpty()) {
            com.android.billingclient.api.Purchase bought = purchases.get(0);
            finishPurchase(new IabResult(BillingClient.BillingResponseCode.OK, "bought"),
                    new Purchase(bought.getSku(), bought.getOrderId(), bought.getPurchaseToken()));
        } else {
            finishPurchase(new IabResult(billingResult.getResponseCode(), billingResult.getDebugMessage()), null);
        }
    }

    private void finishPurchase(IabResult result, Purchase purchase) {
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        end();
        if (listener != null) {
            listener.onIabPurchaseFinished(result, purchase);
        }
    }

    /** The store's answers come to the purchase listener, not through activity results. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        begin("consume");
        client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getToken()).build(),
                new com.android.billingclient.api.ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                        end();
                        listener.onConsumeFinished(purchase, new IabResult(billingResult.getResponseCode(), billingResult.getDebugMessage()));
                    }
                });
    }

    public void dispose() throws IabAsyncInProgressException {
        if (asyncInProgress) {
            throw new IabAsyncInProgressException("cannot dispose: an operation is running");
        }
        client.endConnection();
        setUp = false;
    }
}
