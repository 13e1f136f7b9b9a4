package com.welretra.radella.ui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.welretra.radella.im.ImApp;
import com.welretra.radella.ui.ShellTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** An operations web page: opened with a URL, which its WebView loads. */
@RunWith(RobolectricTestRunner.class)
public class WebOpActivityTest {
    @Test
    public void thePageLoadsTheUrlItIsOpenedWithAndAnEmptyUrlOpensNothing() {
        WebOpActivity.launch("");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        String url = ShellTests.server().baseUrl() + "/files/event.html";
        // the route "/web/op" carries the URL as the "url" extra, which the screen's injector reads
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebOpActivity.class).putExtra("url", url);
        WebOpActivity activity = Robolectric.buildActivity(WebOpActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        assertEquals(url, shadowOf(ImApp.find(activity.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
    }
}
