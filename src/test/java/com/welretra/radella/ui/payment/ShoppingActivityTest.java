/*
 * Drives ShoppingActivity for a guest with 25 coins, against a billing client holding one priced
 * product, coins_60. openWithProducts adds that product, builds the activity, waits for the
 * balance to read "25" and lays out the list so its rows exist as child views. One test checks the
 * listing and that a guest's tap opens SupplementConfirmDialog without spending coins. The other
 * follows that dialog into the account kit, binds a phone number, taps the product again and
 * checks the alert that billing answers with. The coin count is unchanged in both tests.
 */
package com.welretra.radella.ui.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.sytavik.accountkit.AssistActivity;
import com.sytavik.accountkit.LoginActivity;
import com.sytavik.accountkit.MenaAccountKit;
import com.welretra.radella.AppTests;
import com.welretra.radella.R;
import com.welretra.radella.ui.ShellTests;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.Store;

/** The coin shop: products from the pay server priced by the store, bought through billing (unpaid). */
@RunWith(RobolectricTestRunner.class)
public class ShoppingActivityTest {
    @After
    public void emptyStore() {
        // Products are added through a static call, so they are cleared here and the next test
        // starts with none.
        BillingClient.clearProducts();
    }

    private static ShoppingActivity openWithProducts() {
        // The title ends with the app name in brackets, which the activity cuts, leaving "60 coins
        // " with its trailing space. The description is empty and the price is "$0.99".
        BillingClient.addProduct(new SkuDetails("coins_60", "60 coins (Radella)", "", "$0.99"));
        ShoppingActivity activity = Robolectric.buildActivity(ShoppingActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        TextView balance = activity.findViewById(R.id.balanceTxt);
        // the balance is asked for once the products have come
        ShellTests.waitFor(() -> "25".contentEquals(balance.getText()));
        // Without this explicit measure and layout, the list has no child views, and getChildAt(0)
        // in the tests would find nothing.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        return activity;
    }

    @Test
    public void theStoresProductsAndTheBalanceShowAndAGuestTappingOneIsAskedToRegisterFirst() {
        // The returned store user is the one the server reads, so setting coins here sets the
        // balance the shop shows.
        Store.User me = ShellTests.signInGuest();
        me.coins = 25;
        ShoppingActivity activity = openWithProducts();
        // the pay server offers coins_60, coins_300 and vip_month; the store prices only coins_60
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        // the store's app name in brackets is cut from the title
        assertEquals("60 coins ", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        TextView balance = activity.findViewById(R.id.balanceTxt);
        ShellTests.waitFor(() -> "25".contentEquals(balance.getText()));
        AppTests.assertOnScreen(balance);

        // The click commits a dialog fragment transaction, which only runs once the main looper is
        // idled.
        list.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();

        assertNotNull(activity.getSupportFragmentManager()
                .findFragmentByTag(ShoppingActivity.SupplementConfirmDialog.class.getSimpleName()));
        // The guest's tap charges nothing.
        assertEquals(25, me.coins);
    }

    /** The verification code the stand-in sent to the number (of whichever country the kit offered). */
    private static String codeSentTo(String mobile) {
        // The codes map is written by the server's threads, so it is read under the store's lock.
        synchronized (ShellTests.server().store) {
            for (java.util.Map.Entry<String, String> e : ShellTests.server().store.codes.entrySet()) {
                if (e.getKey().contains(mobile)) return e.getValue();
            }
        }
        return null;
    }

    @Test
    public void aGuestBindsAPhoneFromTheShopsGuideAndThenTheirPurchaseReachesBillingWhichAnswersUnpaid() {
        Store.User me = ShellTests.signInGuest();
        me.coins = 25;
        ShoppingActivity activity = openWithProducts();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        list.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        ShoppingActivity.SupplementConfirmDialog guide = (ShoppingActivity.SupplementConfirmDialog) activity.getSupportFragmentManager()
                .findFragmentByTag(ShoppingActivity.SupplementConfirmDialog.class.getSimpleName());
        // The guide's text is checked exactly, as the dialog shows it to a guest.
        assertEquals("Guests can't make purchases. Tap OK to add a mobile number to your account first.",
                ((TextView) guide.getDialog().findViewById(R.id.desc)).getText().toString());
        // OK on the guide starts the kit's AssistActivity; the next line reads that start from the
        // shop's shadow.
        guide.getDialog().findViewById(R.id.ok).performClick();
        ShadowLooper.idleMainLooper();

        // the kit's screen takes the app's token and asks for a number and password
        Intent assistIntent = Shadows.shadowOf(activity).getNextStartedActivity();
        // Robolectric starts no activity itself, so each screen is built here from the intent the
        // previous one started.
        ActivityController<AssistActivity> assist = Robolectric.buildActivity(AssistActivity.class, assistIntent).setup();
        ShadowActivity.IntentForResult loginIntent = Shadows.shadowOf(assist.get()).getNextStartedActivityForResult();
        // AssistActivity started LoginActivity for a result; that intent is built into the kit's
        // screen.
        LoginActivity kit = Robolectric.buildActivity(LoginActivity.class, loginIntent.intent).setup().get();
        // the kit has picked its default country once the prefix shows the country's code
        ShellTests.waitFor(() -> kit.findViewById(R.id.mobile_prefix) != null
                && ((TextView) kit.findViewById(R.id.mobile_prefix)).getText().toString()
                        .startsWith(kit.getString(R.string.mena_accountkit_account_sms_prefix_format, "")));
        // The number field must be visible before it is filled.
        AppTests.assertOnScreen(kit.findViewById(R.id.mobile));
        ((EditText) kit.findViewById(R.id.mobile)).setText("500000231");
        ((EditText) kit.findViewById(R.id.password)).setText("bind231");
        // The first OK sends the number and password, and the server stores a code for them. The
        // wait ends once the code field exists and that code can be read back.
        kit.findViewById(R.id.ok).performClick();
        ShellTests.waitFor(() -> kit.findViewById(R.id.mobile_code) != null && codeSentTo("500000231") != null);
        ((EditText) kit.findViewById(R.id.mobile_code)).setText(codeSentTo("500000231"));
        // The second OK sends the code, and the kit finishes once the binding is done.
        kit.findViewById(R.id.ok).performClick();
        ShellTests.waitFor(kit::isFinishing);
        // The kit's result intent is handed back to AssistActivity by hand, as Robolectric does
        // not pass results between separately built activities.
        Shadows.shadowOf(assist.get()).receiveResult(loginIntent.intent, Activity.RESULT_OK, Shadows.shadowOf(kit).getResultIntent());

        // the guest is now that account, and buying goes on to billing
        assertEquals("500000231", me.mobile);
        // The account is no longer a guest, so the next tap on the product goes to billing instead
        // of the guide.
        assertFalse(MenaAccountKit.getUser().isGuest());
        list.getChildAt(0).performClick();
        // Billing answers asynchronously with an AlertDialog, so the test waits for the latest one
        // to appear.
        ShellTests.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog unpaid = ShadowAlertDialog.getLatestAlertDialog();
        AppTests.assertOnScreen(unpaid.findViewById(android.R.id.message));
        assertEquals("no store to pay in", ((TextView) unpaid.findViewById(android.R.id.message)).getText().toString());
        // An unpaid purchase adds no coins.
        assertEquals(25, me.coins);
    }
}
