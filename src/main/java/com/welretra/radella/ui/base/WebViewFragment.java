/*
 * Shows a web page whose URL comes from the fragment arguments inside a WebView. initView must
 * store the WebView before onActivityCreated runs, because that method configures it and then
 * loads the URL. Page titles go to a MessageViewModel scoped to the activity. Links that are not
 * http or https, and Play Store links when the gp flag is set, leave the WebView through an
 * ACTION_VIEW intent. goBack lets the host spend back presses on web history, and onDestroy
 * releases the WebView.
 */
package com.welretra.radella.ui.base;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.provider.Browser;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.sytavik.welretra.lib.ui.BaseFragment;
import com.welretra.radella.R;

public class WebViewFragment extends BaseFragment {
    private static final String URL_KEY = "url";
    private static final String GP_KEY = "gp";
    /**
     * Matched as a plain prefix of each link the page navigates to.
     */
    private static final String PLAY_STORE_URL = "https://play.google.com/store";
    private ViewGroup container;       // 容器view
    private WebView webView;
    /**
     * Uses the gp flag false, so Play Store links open inside the WebView.
     */
    public static WebViewFragment createWithUrl(String url) {
        boolean useGp = false;
        return newInstance(url, useGp);
    }

    /* 释放 WebView */
    private void releaseWebView() {
        // The view is detached and blanked before destroy(), and the field is set to null so
        // goBack treats it as gone. Any failure is only printed.
        try {
            container.removeAllViews();
            webView.clearHistory();
            webView.loadUrl("about:blank");
            webView.onPause();
            webView.removeAllViews();
            webView.destroyDrawingCache();
            webView.destroy();
            webView = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openExternally(String url) {
        openInBrowser(Uri.parse(url));
    }

    @Override
    public void onDestroy() {
        // The WebView is released before the base class finishes its own teardown.
        releaseWebView();
        super.onDestroy();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        WebSettings settings = webView.getSettings();
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        // JavaScript and DOM storage are enabled, while file and geolocation access stay off.
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setAppCacheEnabled(true);
        // Needs an attached activity, which onActivityCreated provides.
        settings.setAppCachePath(getActivity().getCacheDir().getAbsolutePath());
        settings.setDatabaseEnabled(true);
        settings.setGeolocationEnabled(false);

        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Title updates are dropped when getActivity() returns null.
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    // Scoped to the activity, so any observer holding the same activity's
                    // MessageViewModel receives the title; postValue delivers it on the main
                    // thread.
                    MessageViewModel info = ViewModelProviders.of(activity)
                            .get(MessageViewModel.class);
                    info.getMessage().postValue(title);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (getArguments().getBoolean(GP_KEY, false) && url.startsWith(PLAY_STORE_URL)) {
                    openExternally(url);
                    return true;
                }
                Uri uri = Uri.parse(url);
                // http and https go to the default handling, which lets the WebView load the link
                // itself; any other scheme, such as mailto:, is sent to an outside app, and
                // returning true cancels the load here.
                if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
                    return super.shouldOverrideUrlLoading(view, url);
                }
                openInBrowser(uri);
                return true;
            }
        });
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {

        });
    }

    @Override
    protected void initView(View root, @Nullable Bundle savedInstanceState) {
        container = root.findViewById(R.id.host);
        webView = root.findViewById(R.id.webView);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.web_game, container, false);
    }

    /**
     * Returns false when the WebView is released or has no history, so the caller can then handle
     * the back press itself.
     */
    public boolean goBack() {
        if(webView == null) {
            return false;
        }
        if(webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * The URL and flag are kept in the argument Bundle, so they are still present when the
     * fragment is recreated.
     */
    public static WebViewFragment newInstance(String url, boolean isGP) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(URL_KEY, url);
        args.putBoolean(GP_KEY, isGP);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupWebView();
        // Loaded only after setupWebView, so the link and title clients already handle the first
        // page.
        webView.loadUrl(getArguments().getString(URL_KEY));
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK starts the viewer in its own task. EXTRA_APPLICATION_ID carries this
     * app's package name, so a browser can reuse one tab for this app. Any failure, such as no app
     * to handle the URI, is swallowed.
     */
    private void openInBrowser(Uri uri) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, requireContext().getPackageName());
            startActivity(intent);
        } catch (Exception ignored) {
        }
    }
}
