/*
 * Tests the web view fragment by adding it to a bare FragmentActivity and driving the clients that
 * Robolectric's ShadowWebView records. The tests cover the loaded URL and JavaScript setting,
 * which links stay in the view and which go out as ACTION_VIEW intents, the playStoreOutside flag,
 * page titles reaching the activity's MessageViewModel, and back navigation through the page
 * history.
 */
package com.welretra.radella.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.welretra.radella.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {
    /**
     * The tests replace this activity when they need a second, fresh host, and show() always adds
     * the fragment to the current one.
     */
    private FragmentActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /**
     * commitNow attaches the fragment at once, so its view and web view exist as soon as this
     * returns.
     */
    private WebView show(String url, boolean playStoreOutside) {
        WebViewFragment fragment = WebViewFragment.newInstance(url, playStoreOutside);
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment, WebViewFragment.class.getSimpleName())
                .commitNow();
        return fragment.getView().findViewById(R.id.webView);
    }

    @Test
    public void opensTheGivenPageWithScriptsOn() {
        WebView webView = show("https://pages.example.test/event?id=7", false);

        assertEquals("https://pages.example.test/event?id=7", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void webLinksStayInPlaceOtherSchemesGoToTheBrowser() {
        WebView webView = show("https://pages.example.test/", false);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // Returning false lets the web view load http and https links itself, and no intent is
        // started.
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://pages.example.test/next"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Other schemes are handed off: the method returns true and starts a view intent carrying
        // the unchanged URL.
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:help@example.test"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("mailto:help@example.test", intent.getDataString());
    }

    @Test
    public void playStoreLinksLeaveOnlyWhenAskedFor() {
        String store = "https://play.google.com/store/apps/details?id=game.example";
        WebView inPlace = show("https://pages.example.test/", false);
        assertFalse(shadowOf(inPlace).getWebViewClient().shouldOverrideUrlLoading(inPlace, store));

        // A new host is used so that the started-activity check below cannot see leftovers from
        // the first fragment.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WebView outside = show("https://pages.example.test/", true);
        assertTrue(shadowOf(outside).getWebViewClient().shouldOverrideUrlLoading(outside, store));
        assertEquals(store, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void pageTitleReachesTheScreensMessage() {
        WebView webView = show("https://pages.example.test/", false);

        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Weekly event");
        // The title reaches the view model through the main looper, so the looper is idled before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();

        // The view model is scoped to the activity, so the screen around the fragment reads the
        // same message.
        assertEquals("Weekly event",
                ViewModelProviders.of(activity).get(MessageViewModel.class).getMessage().getValue());
    }

    @Test
    public void backStepsThroughThePageHistoryFirst() {
        WebView webView = show("https://pages.example.test/", false);
        WebViewFragment fragment = (WebViewFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(WebViewFragment.class.getSimpleName());
        ShadowWebView shadow = shadowOf(webView);

        // With no history, goBack reports false, so the caller can handle back itself.
        assertFalse(fragment.goBack());

        shadow.setCanGoBack(true);
        assertTrue(fragment.goBack());
        // With history, goBack steps the web view back exactly once and reports true.
        assertEquals(1, shadow.getGoBackInvocations());
    }
}
