/*
 * Walks PaymentManager through setup, a product query and a purchase attempt against the test
 * BillingClient. A listener records which callbacks fire. The product is registered on
 * BillingClient first, setup must complete before the query, and the query's result is what buy
 * receives. Each asynchronous step completes only when the main looper is idled, so every call is
 * followed by idleMainLooper before checking.
 */
package com.welretra.radella.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.welretra.radella.common.AnError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The coin shop's billing: the store's product is listed, and buying it is refused (the store answers unpaid). */
@RunWith(RobolectricTestRunner.class)
public class PaymentManagerTest {
    @Test
    public void aListedProductCannotBeBoughtWhereNoStoreTakesPayment() {
        // Registering the product on BillingClient first is what lets the later query find
        // "coins_300".
        BillingClient.addProduct(new SkuDetails("coins_300", "300 coins (Radella)", "", "$3.99"));
        List<PaymentProduct> products = new ArrayList<>();
        List<String> events = new ArrayList<>();
        PaymentManager manager = new PaymentManager(RuntimeEnvironment.getApplication());
        manager.setManagerEventListener(new PaymentManager.IABManagerEventListener() {
            @Override
            public void onPurchaseError(AnError error, PurchaseItem purchase) {
                events.add("error");
            }

            @Override
            public void onProductDetailsFetched(AnError error, List<? extends PaymentProduct> details) {
                // Fetched products are collected here, and the later buy uses the first of them.
                products.addAll(details);
            }

            @Override
            public void onPurchaseSuccess(PurchaseItem purchase) {
                events.add("success");
            }

            @Override
            public void onPurchaseCancelled(AnError error, PurchaseItem purchase) {
                events.add("cancelled");
            }
        });
        // The slot starts non-null, so a null after idling proves the setup callback ran and
        // reported no error.
        AnError[] setup = new AnError[]{new AnError("none", 0, "")};
        manager.setup(error -> {
            setup[0] = error;
            // The callback is a Kotlin function type seen from Java, so it must return
            // Unit.INSTANCE.
            return Unit.INSTANCE;
        });
        ShadowLooper.idleMainLooper();
        assertNull(setup[0]);

        manager.queryProductDetail(Collections.singletonList("coins_300"));
        ShadowLooper.idleMainLooper();
        assertEquals(1, products.size());
        // The title is trimmed as in BillingErrors: "300 coins (Radella)" becomes "300 coins ".
        assertEquals("300 coins ", products.get(0).getName());

        Activity shop = Robolectric.buildActivity(Activity.class).setup().get();
        // buy reports the refusal as its return value.
        AnError refused = manager.buy(shop, products.get(0));
        assertNotNull(refused);
        assertTrue(BillingErrors.INSTANCE.isIABError(refused));
        ShadowLooper.idleMainLooper();
        // None of the purchase callbacks fired after idling, so the refusal reaches the caller
        // only through the return value. The list's contents are printed if the check fails.
        assertTrue(events.toString(), events.isEmpty());
    }
}
