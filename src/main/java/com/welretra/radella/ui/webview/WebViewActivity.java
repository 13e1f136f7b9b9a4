package com.welretra.radella.ui.webview;

import android.content.Context;
import android.content.Intent;

import com.welretra.radella.ui.web.WebOpActivity;

/**
 * The web page screen under the name the sign-up and settings screens call: WebOpActivity, opened
 * with the url and title extras that its injector reads.
 */
public class WebViewActivity extends WebOpActivity {
    public static void startWithUrl(Context context, String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    /** The help pages; type says which one the caller opened. */
    public static void startHelp(Context context, String url, int type) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }
}
