/*
 * Checks the URL the lottery screen's WebView loads. openedUrl starts WebLotteryActivity with the
 * URL as an extra and runs the main looper. It then finds the WebView in the window and returns
 * the last URL its shadow recorded. Without a session the URL is loaded unchanged; after a guest
 * sign-in the access token is appended.
 */
package com.welretra.radella.ui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.im.ImApp;
import com.welretra.radella.ui.ShellTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The lottery page: a signed-in user's page URL carries their access token. */
@RunWith(RobolectricTestRunner.class)
public class WebLotteryActivityTest {
    private static String openedUrl(String url) {
        // the route "/web/lottery" carries the URL as the "url" extra, which the screen's injector reads
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebLotteryActivity.class).putExtra("url", url);
        WebLotteryActivity activity = Robolectric.buildActivity(WebLotteryActivity.class, intent).setup().get();
        // Runs work queued during setup before the shadow is asked for the loaded URL.
        ShadowLooper.idleMainLooper();
        return shadowOf(ImApp.find(activity.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
    }

    @Test
    public void aSignedInUsersPageCarriesTheirTokenAndNobodysPageNone() {
        String url = ShellTests.server().baseUrl() + "/help/lottery?round=3";
        assertEquals(url, openedUrl(url));

        ShellTests.signInGuest();
        String token = UserSessionManager.getInstance(RuntimeEnvironment.getApplication()).getAccessToken();
        // A non-empty token keeps the signed-in result distinct from the unchanged URL.
        assertFalse(token.isEmpty());
        // The URL already has a query, so the token joins with an ampersand: for
        // "…/help/lottery?round=3" and token t, the page loads
        // "…/help/lottery?round=3&accesstoken=t".
        assertEquals(url + "&accesstoken=" + token, openedUrl(url));
    }
}
