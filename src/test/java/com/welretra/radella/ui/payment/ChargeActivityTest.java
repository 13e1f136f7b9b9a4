package com.welretra.radella.ui.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.welretra.radella.R;
import com.welretra.radella.ui.ShellTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The recharge offer page: without an offer from the pay server it closes and hands over to the coin shop. */
@RunWith(RobolectricTestRunner.class)
public class ChargeActivityTest {
    @Test
    public void withoutAnOfferFromThePayServerThePageClosesAndOpensTheCoinShop() {
        ShellTests.signInGuest();
        ChargeActivity activity = Robolectric.buildActivity(ChargeActivity.class).setup().get();
        // past the login check, the page waits for the offer, which the pay server does not have
        assertNotNull(activity.findViewById(R.id.close));
        ShellTests.waitFor(activity::isFinishing);
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShoppingActivity.class.getName(), next.getComponent().getClassName());
    }
}
