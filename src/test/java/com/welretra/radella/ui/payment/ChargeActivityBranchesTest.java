package com.welretra.radella.ui.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sytavik.accountkit.AssistActivity;

import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.ui.ShellTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The recharge page's other ways out: signed out it opens the sign-in, and opened for the offer alone it does not fall back to the shop. */
@RunWith(RobolectricTestRunner.class)
public class ChargeActivityBranchesTest {
    @Test
    public void signedOutOpenClosesThePageAndSignsIn() {
        UserSessionManager session = UserSessionManager.getInstance(RuntimeEnvironment.getApplication());
        assertFalse(session.isLoggedIn());
        ChargeActivity activity = Robolectric.buildActivity(ChargeActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        ShellTests.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AssistActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void openedForTheOfferAloneItClosesWithoutTheShopWhenThereIsNone() {
        ShellTests.signInGuest();
        // as the live room's gift picker opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChargeActivity.class).putExtra("onlyFavorableCharge", true);
        ChargeActivity activity = Robolectric.buildActivity(ChargeActivity.class, intent).setup().get();
        ShellTests.waitFor(activity::isFinishing);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // the pay server's answer is told instead
        assertEquals("no recharge activity", ShadowToast.getTextOfLatestToast());
    }
}
