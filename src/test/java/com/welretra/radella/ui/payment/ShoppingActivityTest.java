package com.welretra.radella.ui.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.welretra.radella.R;
import com.welretra.radella.ui.ShellTests;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.Store;

/** The coin shop: products from the pay server priced by the store, bought through billing (unpaid). */
@RunWith(RobolectricTestRunner.class)
public class ShoppingActivityTest {
    @BeforeClass
    public static void backend() {
        ShellTests.server();
    }

    @After
    public void emptyStore() {
        BillingClient.clearProducts();
    }

    private static ShoppingActivity openWithProducts() {
        BillingClient.addProduct(new SkuDetails("coins_60", "60 coins (Radella)", "", "$0.99"));
        ShoppingActivity activity = Robolectric.buildActivity(ShoppingActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        TextView balance = activity.findViewById(R.id.balanceTxt);
        // the balance is asked for once the products have come
        ShellTests.waitFor(() -> "25".contentEquals(balance.getText()));
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        return activity;
    }

    @Test
    public void theStoresProductsAndTheBalanceShowAndAGuestTappingOneIsAskedToRegisterFirst() {
        Store.User me = ShellTests.signInGuest();
        me.coins = 25;
        ShoppingActivity activity = openWithProducts();
        // the pay server offers coins_60, coins_300 and vip_month; the store prices only coins_60
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        // the store's app name in brackets is cut from the title
        assertEquals("60 coins ", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());

        list.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();

        assertNotNull(activity.getSupportFragmentManager()
                .findFragmentByTag(ShoppingActivity.SupplementConfirmDialog.class.getSimpleName()));
        assertEquals(25, me.coins);
    }
}
