/*
 * Shows a web page in a WebView whose address comes from the fragment arguments, adding the stored
 * access token as a query parameter before the first load. initView finds the views,
 * onActivityCreated configures the WebView and loads the page, and onDestroyView tears it down and
 * nulls webView, which goBack and syncUserToPage check first. Page titles go to the
 * activity-scoped MessageViewModel. Links to the Play store or to non-web schemes are handed to an
 * external activity, and a "Passport" JavaScript object lets the page ask for login. After login
 * or certain kind changes, the token is pushed into the page by calling its onUser function.
 */
package com.welretra.radella.ui.web;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Browser;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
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

import com.sytavik.welretra.lib.ui.BaseEventFragment;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.R;
import com.welretra.radella.common.LoginGuard;
import com.welretra.radella.ui.base.MessageViewModel;

import java.util.Locale;

public class WebGameFragment extends BaseEventFragment {
    /**
     * Argument key for the starting URL, which is also the reference for the scheme and host check
     * in syncUserToPage.
     */
    private static final String KEY_URL = "url";
    /**
     * Argument flag that enables the Play store redirect in shouldOverrideUrlLoading; newInstance
     * always sets it to true.
     */
    private static final String KEY_GP = "gp";
    private static final String GOOGLE_PLAY_URL = "https://play.google.com/store";

    private WebView webView;
    private ViewGroup hostView;
    /**
     * Used by PassportBridge to move JavaScript calls onto the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());


    private void openGooglePlay(String loadUrl) {
        openInBrowser(Uri.parse(loadUrl));
    }

    /**
     * Use this instead of the constructor: the URL travels in the arguments bundle, so it survives
     * fragment recreation.
     */
    public static WebGameFragment newInstance(String url) {
        WebGameFragment fragment = new WebGameFragment();
        Log.e("WebLottery","WebLottery====="+url);
        Bundle bundle = new Bundle();
        bundle.putString(KEY_URL, url);
        bundle.putBoolean(KEY_GP, true);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Detaches the WebView from its host before loading a blank page and destroying it. Nulling
     * the field makes later goBack and syncUserToPage calls return early. Any exception during
     * teardown is printed and otherwise ignored.
     */
    private void releaseWebView() {
        try {
            hostView.removeAllViews();
            webView.clearHistory();
            this.webView.loadUrl("about:blank");
            this.webView.onPause();
            this.webView.removeAllViews();
            this.webView.destroyDrawingCache();
            this.webView.destroy();
            this.webView = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after initView has set webView and while the fragment is attached, because the app
     * cache path comes from getActivity().
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void configureWebView() {
        WebSettings settings = webView.getSettings();
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setJavaScriptEnabled(true);
        // disable file access
        settings.setAllowFileAccess(false);
        settings.setAppCacheEnabled(true);
        settings.setAppCachePath(getActivity().getCacheDir().getAbsolutePath());
        settings.setDatabaseEnabled(true);
        settings.setGeolocationEnabled(false);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The title may arrive after the fragment has detached, so a null activity drops
                // it. postValue lets the activity's observer update the toolbar on the main
                // thread.
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    ViewModelProviders.of(activity).get(MessageViewModel.class).getMessage().postValue(title);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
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
            public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
                // Each SSL error holds the load until the user picks a button: Continue calls
                // proceed and Cancel calls cancel. A null error is shown as the text ssl-error.
                String message = error != null ? error.toString() : "ssl-error";
                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                builder.setMessage(message);
                builder.setPositiveButton("Continue", (dialog, which) -> handler.proceed());
                builder.setNegativeButton("Cancel", (dialog, which) -> handler.cancel());
                builder.create().show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the URL itself. Play store links
                // are checked first, so they open externally even though they are https.
                if (getArguments().getBoolean(KEY_GP, false) && url.startsWith(GOOGLE_PLAY_URL)) {
                    openGooglePlay(url);
                    return true;
                }
                Uri uri = Uri.parse(url);
                // Any scheme other than http or https, such as mailto, goes to an external
                // activity. http and https fall through to the default handling, which loads them
                // in this WebView.
                if (!"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme())) {
                    openInBrowser(uri);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
        });

        // Exposes PassportBridge to page scripts as Passport, so the page can call
        // Passport.login().
        webView.addJavascriptInterface(new PassportBridge(), "Passport");

    }

    /**
     * Pushes the current access token into the page only when the page is still on the same scheme
     * and host as the starting URL, so pages on other sites never receive it. Example: a starting
     * URL on https with host h and a current page on http with host h have different schemes, so
     * nothing is sent. An empty token also sends nothing; otherwise the page evaluates
     * onUser('<token>').
     */
    private void syncUserToPage() {
        if (webView == null) return;
        String current = webView.getUrl();
        Uri origin = Uri.parse(getArguments().getString(KEY_URL));
        if (current == null) return;
        Uri currentUri = Uri.parse(current);
        if (!TextUtils.equals(currentUri.getScheme(), origin.getScheme())
                || !TextUtils.equals(currentUri.getHost(), origin.getHost())) return;
        String userId = UserSessionManager.getInstance(requireContext()).getAccessToken();
        if (TextUtils.isEmpty(userId)) return;
        webView.loadUrl(String.format(
                Locale.US,
                "javascript:onUser('%s');",
                userId));
    }

    /**
     * Returns the starting URL unchanged when no token is stored. Otherwise Uri.Builder appends
     * the token, encoded, as the accesstoken query parameter and keeps any existing parameters.
     */
    private String buildUrlWithToken() {
        String userId = UserSessionManager.getInstance(requireContext()).getAccessToken();
        if (TextUtils.isEmpty(userId))
            return getArguments().getString(KEY_URL);
        else
            return Uri.parse(getArguments().getString(KEY_URL))
                    .buildUpon()
                    .appendQueryParameter("accesstoken", userId)
                    .build()
                    .toString();
    }

    @Override
    public void onDestroyView() {
        releaseWebView();
        super.onDestroyView();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.web_game, container, false);
    }

    /**
     * Kinds 1 and 3 both re-send the token to the page; any other kind is ignored.
     */
    @Override
    public void onChangeKind(int kind) {
        if (kind == 1) {
            syncUserToPage();
        } else if (kind == 3) {
            syncUserToPage();
        }
    }

    /**
     * Lets the hosting activity consume a back press. It returns true only when the WebView exists
     * and stepped back in its own history.
     */
    public boolean goBack() {
        if (webView == null) return false;
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * After login the new token is pushed into the loaded page instead of reloading it.
     */
    @Override
    public void onLogin() {
        syncUserToPage();
    }

    @Override
    protected void initView(View fragmentRootView, @Nullable Bundle savedInstanceState) {
        hostView = fragmentRootView.findViewById(R.id.host);
        webView = fragmentRootView.findViewById(R.id.webView);
    }

    /**
     * Opens the URI in whichever activity handles ACTION_VIEW. The application id extra lets a
     * browser reuse one tab for this app. If no activity can take it, the exception is caught and
     * nothing happens.
     */
    private void openInBrowser(Uri uri) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, requireContext().getPackageName());
            startActivity(intent);
        } catch (Exception ex) {
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // configureWebView must come before loadUrl, so the clients and the Passport interface are
        // in place for the first page.
        configureWebView();

        Log.e("WebLottery","Url====="+getArguments().getString(KEY_URL));

        webView.loadUrl(buildUrlWithToken());
    }

    class PassportBridge {

        @JavascriptInterface
        public void login() {
            mainHandler.post(() -> LoginGuard.runIfLoggedIn(webView, false, false, null));
        }

    }
}
