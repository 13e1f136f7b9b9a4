/*
 * Follows sign-up's user-agreement link into WebViewActivity. The test calls the sign-up screen's
 * click handler, takes the Intent it started, checks its target class and builds WebViewActivity
 * from that Intent. After the main looper idles, the WebView must have loaded the Intent's url
 * extra and the action bar must show the agreement title.
 */
package com.welretra.radella.ui.webview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.welretra.radella.R;
import com.welretra.radella.im.ImApp;
import com.welretra.radella.ui.authorize.RegisterByDeviceIdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The web page screen as sign-up opens it: the user agreement loads under its title. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    @Test
    public void theUserAgreementLoadsUnderItsTitle() {
        RegisterByDeviceIdActivity signUp = Robolectric.buildActivity(RegisterByDeviceIdActivity.class).setup().get();
        signUp.onClickUserAgreement(null);
        // The shadow records the started Intent, so its extras can be handed unchanged to the new
        // screen.
        Intent page = shadowOf(signUp).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());

        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        ShadowLooper.idleMainLooper();
        // The expected URL is read from the Intent itself, so the check does not fix which address
        // sign-up passes.
        assertEquals(page.getStringExtra("url"), shadowOf(ImApp.find(activity.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
        assertEquals(activity.getString(R.string.welretra_agreement), activity.getSupportActionBar().getTitle().toString());
    }
}
