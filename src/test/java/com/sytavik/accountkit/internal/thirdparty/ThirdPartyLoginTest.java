/*
 * Drives the Facebook and Google logins from the factory inside a real Robolectric activity,
 * feeding onActivityResult directly and reading what reaches a KitTestSupport outcome. Facebook
 * must report a signed-in id and token once, refuse a repeat of the same result, and report a
 * cancel with its own code once a new callback is set. Google without Play services must show a
 * toast and start no activity.
 */
package com.sytavik.accountkit.internal.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.facebook.CallbackManager;
import com.facebook.login.LoginResult;
import com.sytavik.accountkit.KitTestSupport;
import com.sytavik.accountkit.KitTestSupport.Outcome;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Third-party sign-in as the login pages get it: LoginFactoryProvider loads the app's factory
 * (BuildConfig.LoginFactory), whose logins answer once per request through the kit's callback.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class ThirdPartyLoginTest {

    /**
     * The host activity and view container; setUp rebuilds both before each test, so each button
     * attachment starts from a clean screen.
     */
    private FragmentActivity activity;
    private FrameLayout parent;

    @Before
    public void setUp() {
        KitTestSupport.initKit();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        parent = new FrameLayout(activity);
        activity.setContentView(parent);
    }

    @Test
    public void facebookSignInHandsBackIdAndTokenOnceThenCancels() {
        ThirdPartyLogin facebook = LoginFactoryProvider.get().facebook();
        facebook.attachLoginButton(activity, parent);

        Outcome<Map<String, Object>> signedIn = KitTestSupport.outcome();
        facebook.setCallback(signedIn);
        Intent data = new Intent().putExtra(LoginResult.EXTRA_TOKEN, "fb-token").putExtra(LoginResult.EXTRA_USER_ID, "fb-7");
        // A result with the login request code is consumed (true) and answered through the
        // callback with code 0 and a map keyed "id" and "token", built from the two extras.
        assertTrue(facebook.onActivityResult(CallbackManager.LOGIN_REQUEST_CODE, Activity.RESULT_OK, data));
        assertEquals(0, signedIn.code);
        assertEquals("fb-7", signedIn.data.get("id"));
        assertEquals("fb-token", signedIn.data.get("token"));
        // The same result is now refused, because the callback was already answered for this
        // request.
        assertFalse(facebook.onActivityResult(CallbackManager.LOGIN_REQUEST_CODE, Activity.RESULT_OK, data));

        Outcome<Map<String, Object>> cancelled = KitTestSupport.outcome();
        // A fresh callback opens a new request, so the cancel below is handled again.
        facebook.setCallback(cancelled);
        // A cancel needs no intent: the callback gets code -2000 and null data.
        assertTrue(facebook.onActivityResult(CallbackManager.LOGIN_REQUEST_CODE, Activity.RESULT_CANCELED, null));
        assertEquals(-2000, cancelled.code);
        assertNull(cancelled.data);
    }

    @Test
    public void googleSignInWithoutPlayServicesTellsTheUserAndStartsNothing() {
        ThirdPartyLogin google = LoginFactoryProvider.get().google();
        google.attachLoginButton(activity, parent);

        Outcome<Map<String, Object>> outcome = KitTestSupport.outcome();
        google.setCallback(outcome);
        // By this point the Play services check has failed, so the user sees a toast with the
        // error name and no sign-in activity is launched.
        assertEquals("SERVICE_MISSING", ShadowToast.getTextOfLatestToast());
        assertNull(org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity());
        // Because nothing was started, a result for request code 125 is not consumed and the
        // outcome stays unanswered.
        assertFalse(google.onActivityResult(125, Activity.RESULT_OK, new Intent()));
        assertFalse(outcome.done);
    }
}
