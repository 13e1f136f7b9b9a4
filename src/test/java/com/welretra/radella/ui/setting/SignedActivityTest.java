/*
 * Signs in a guest holding 40 coins and opens the daily sign-in screen, waiting for the balance
 * from the server. It checks the button texts, that the button and balance are visible, and that
 * day cards were added, then taps sign-in. The tap must raise the balance to 45, record today in
 * the user's signed days, show the success toast and disable the button.
 */
package com.welretra.radella.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welretra.radella.AppTests;
import com.welretra.radella.R;
import com.welretra.radella.ui.ShellTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Store;

/** The daily sign-in: the cards and balance from the pay server, and a sign-in that pays coins. */
@RunWith(RobolectricTestRunner.class)
public class SignedActivityTest {
    @Test
    public void signingInPaysTheFirstDaysCoinsAndLeavesTheButtonOffForTheDay() {
        Store.User me = ShellTests.signInGuest();
        me.coins = 40;
        SignedActivity activity = Robolectric.buildActivity(SignedActivity.class).setup().get();
        TextView balance = activity.findViewById(R.id.accountId);
        Button sign = activity.findViewById(R.id.signedId);
        LinearLayout cards = activity.findViewById(R.id.cardsLayout);
        // The balance view shows the server's value only once it has loaded, so waiting for 40
        // also waits for the load.
        ShellTests.waitFor(() -> "40".contentEquals(balance.getText()));
        assertTrue(sign.isEnabled());
        // the buttons say what they do, and the balance is the account's
        AppTests.assertOnScreen(sign);
        assertEquals(activity.getString(R.string.sign_in), sign.getText().toString());
        assertEquals(activity.getString(R.string.setting_signed_rule), ((Button) activity.findViewById(R.id.signedruleId)).getText().toString());
        AppTests.assertOnScreen(balance);
        assertTrue(cards.getChildCount() > 0);

        sign.performClick();
        // 40 plus the first day's reward of 5 gives 45, which both the screen and the server must
        // show.
        ShellTests.waitFor(() -> "45".contentEquals(balance.getText()));

        assertEquals("Signed in. The coins were added to your balance.", ShadowToast.getTextOfLatestToast());
        assertEquals(45, me.coins);
        assertTrue(me.signedDays.contains(Store.today()));
        assertFalse(sign.isEnabled());
    }
}
