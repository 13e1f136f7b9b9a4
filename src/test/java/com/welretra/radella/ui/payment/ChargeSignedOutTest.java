package com.welretra.radella.ui.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sytavik.accountkit.AssistActivity;

import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.ui.ShellTests;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The recharge page opened while nobody is signed in: it closes and the account kit's sign-in opens instead. */
@RunWith(RobolectricTestRunner.class)
public class ChargeSignedOutTest {
    @BeforeClass
    public static void backend() {
        ShellTests.server();
    }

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
}
