/*
 * Opens OrnamentsActivity for a signed-in guest whose coins are set in the server's store, and
 * finds row buttons by their text through button(). button() lays the page's list out at 1080 by
 * 4000 and scans the rows it bound. Each purchase passes through a dialog fragment tagged
 * "ConfirmDialogExt", whose OK the test clicks. A purchase counts as done when a row's button
 * shows the use text and the stored balance has dropped below 1000. Store reads and writes are
 * made under the store's lock, since the server's threads share it.
 */
package com.welretra.radella.ui.payment.ornament;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.welretra.radella.AppTests;
import com.welretra.radella.R;
import com.welretra.radella.ui.ShellTests;
import com.welretra.radella.ui.payment.ChargeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.Store;

/** The ornament shop as the Mine tab opens it: a headwear or theme bought after confirming is paid in coins and can be put on; with too few coins the recharge page is offered. */
@RunWith(RobolectricTestRunner.class)
public class OrnamentsActivityTest {
    @Test
    public void aConfirmedPurchaseSpendsTheCoinsAndTheItemCanBePutOn() {
        Store.User me = ShellTests.signInGuest();
        synchronized (ShellTests.server().store) {
            // 1000 coins are expected to cover the first item on sale.
            me.coins = 1000;
        }
        // visible() attaches the window, which the isShown checks below need.
        OrnamentsActivity activity = Robolectric.buildActivity(OrnamentsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrnamentsActivity.class)).setup().visible().get();
        // The list fills only after the server answers, so the test waits for a buy button.
        ShellTests.waitFor(() -> button(activity, R.string.ornament_buy) != null);
        // an item on sale shows its price and term, none of an owned item's words
        View onSale = (View) button(activity, R.string.ornament_buy).getParent();
        AppTests.assertOnScreen(onSale.findViewById(R.id.action));
        TextView price = onSale.findViewById(R.id.current_value);
        AppTests.assertOnScreen(price);
        assertTrue(price.getText().toString().matches("\\d+"));
        // The term view, which belongs to owned items, stays hidden for an item on sale.
        assertFalse(onSale.findViewById(R.id.own_ornament_limit_desc).isShown());
        button(activity, R.string.ornament_buy).performClick();
        // Idling commits the confirm dialog's transaction so the lookup by tag finds it.
        ShadowLooper.idleMainLooper();
        DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ConfirmDialogExt");
        assertEquals("Buy this headwear for the coins shown? Tap OK to pay.",
                ((TextView) confirm.getDialog().findViewById(R.id.desc)).getText().toString());
        confirm.getDialog().findViewById(R.id.ok).performClick();

        // A use button appears once the purchase answer has come and the list has been refreshed.
        ShellTests.waitFor(() -> button(activity, R.string.ornament_use) != null);
        synchronized (ShellTests.server().store) {
            // Only a drop in the balance is checked, not the exact price.
            assertEquals(true, me.coins < 1000);
        }
        // the owned item shows the days it has left, and no price
        View owned = (View) button(activity, R.string.ornament_use).getParent();
        TextView daysLeft = owned.findViewById(R.id.own_ornament_limit_desc);
        AppTests.assertOnScreen(daysLeft);
        assertTrue(daysLeft.getText().toString().endsWith("days left"));
        // An owned item hides its price.
        assertFalse(owned.findViewById(R.id.current_value).isShown());
    }

    @Test
    public void tooFewCoinsOfferTheRechargePage() {
        Store.User me = ShellTests.signInGuest();
        synchronized (ShellTests.server().store) {
            // With no coins, any item's purchase fails.
            me.coins = 0;
        }
        OrnamentsActivity activity = Robolectric.buildActivity(OrnamentsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrnamentsActivity.class)).setup().visible().get();
        ShellTests.waitFor(() -> button(activity, R.string.ornament_buy) != null);
        button(activity, R.string.ornament_buy).performClick();
        ShadowLooper.idleMainLooper();
        // The first dialog is the purchase confirmation; its OK sends a purchase that fails for
        // lack of coins.
        DialogFragment tip = dialog(activity);
        tip.getDialog().findViewById(R.id.ok).performClick();

        // the headwear page offers the recharge page in a dialog of its own
        ShellTests.waitFor(() -> dialog(activity) != null && dialog(activity) != tip);
        dialog(activity).getDialog().findViewById(R.id.ok).performClick();
        // The recharge page's start is read from the application's shadow, not the activity's.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        ShellTests.waitFor(() -> app.peekNextStartedActivity() != null);
        assertEquals(ChargeActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theThemesTabOpensAsRoutedAndAThemeIsBought() {
        Store.User me = ShellTests.signInGuest();
        synchronized (ShellTests.server().store) {
            me.coins = 1000;
        }
        // as OrnamentsActivity.navigate(1) routes it
        OrnamentsActivity activity = Robolectric.buildActivity(OrnamentsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrnamentsActivity.class).putExtra("selectedIndex", 1)).setup().visible().get();
        // The selectedIndex extra of 1 selects the themes page of the ViewPager.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
        View themes = null;
        // The themes page's own view is used for lookups. Searching from the decor view returns
        // the first recycler view in the window, which may belong to another page the pager keeps.
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (page instanceof OrnamentsThemeFragment) themes = page.getView();
        }
        // themes is reassigned in the loop, so it is copied into a variable the lambdas can
        // capture.
        View page = themes;
        ShellTests.waitFor(() -> button(activity, page, R.string.ornament_buy) != null);
        button(activity, page, R.string.ornament_buy).performClick();
        ShadowLooper.idleMainLooper();
        // The confirmation's OK is clicked without checking its text.
        dialog(activity).getDialog().findViewById(R.id.ok).performClick();

        ShellTests.waitFor(() -> button(activity, page, R.string.ornament_use) != null);
        synchronized (ShellTests.server().store) {
            assertEquals(true, me.coins < 1000);
        }
    }

    private static DialogFragment dialog(OrnamentsActivity activity) {
        // Returns null when no fragment has that tag. The purchase confirmation and the recharge
        // offer both use this tag.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ConfirmDialogExt");
    }

    /** The first row's action button showing the given text, if any (on the headwear page, or the given page). */
    private static Button button(OrnamentsActivity activity, int text) {
        // Searching from the decor view returns the first recycler view in the window, which is
        // the headwear page's when no other page is given.
        return button(activity, activity.getWindow().getDecorView(), text);
    }

    private static Button button(OrnamentsActivity activity, View page, int text) {
        RecyclerView list = page.findViewById(R.id.recyclerView);
        // The tall layout makes the list bind more rows; only bound rows are scanned, so an item
        // further down is not found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            Button action = list.getChildAt(i).findViewById(R.id.action);
            // Rows may hide their action button, so only a visible button whose text matches
            // counts.
            if (action != null && action.getVisibility() == View.VISIBLE
                    && activity.getString(text).contentEquals(action.getText())) return action;
        }
        return null;
    }
}
