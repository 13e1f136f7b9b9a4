/*
 * Shows the page at url in a WebView under a title bar whose text comes from titleResId, and loads
 * it only when the page is first added. The close button pops the page and then reports error
 * -2000 with an empty message to the listener. The back button only pops back to the previous
 * page.
 */
package com.sytavik.accountkit.account.flow;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sytavik.accountkit.R;
import com.sytavik.accountkit.ui2.TitleBarController;
import com.sytavik.accountkit.ui2.ViewControllerManager;

public class HelpPage extends TitleBarController {

    /**
     * Must be set before the page is added, which loads it.
     */
    public String url;

    /**
     * Read when the view is attached, so changing it afterwards does not relabel the title.
     */
    @androidx.annotation.StringRes
    public int titleResId = R.string.mena_accountkit_account_help;

    private WebView webView;

    protected ResultListener listener;

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    public HelpPage(ViewControllerManager manager) {
        super(manager);
    }

    @Override
    protected View createContent(Activity activity) {
        return activity.getLayoutInflater().inflate(R.layout.mena_accountkit_help, null);
    }

    @Override
    protected void onDetach() {
        super.onDetach();
        this.webView.removeAllViews();
        this.webView.destroy();
    }

    public ResultListener getListener() {
        return listener;
    }

    /**
     * The listener is used without a null check, so setListener must be called before close can be
     * tapped.
     */
    protected void notifyError(int error, String message) {
        this.listener.onError(this, error, message);
    }

    @Override
    protected void onViewAttached(Activity activity, View view) {
        super.onViewAttached(activity, view);
        bindViews(view);
    }

    @Override
    protected void onContentBound(View view) {
        super.onContentBound(view);
        this.webView = view.findViewById(R.id.webview);
    }

    @Override
    protected void onShown(boolean newlyAdded, Bundle result) {
        super.onShown(newlyAdded, result);
        if (newlyAdded) {
            // Loads url when the page is newly added, not when it is returned to.
            loadPage();
        }
    }

    private void loadPage() {
        // JavaScript is enabled for whatever page url points to.
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
        // to another app; the default shouldOverrideUrlLoading returns false, which lets the
        // WebView load the link.
        this.webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            // Load errors and page completion are ignored, so the listener hears nothing about
            // them.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });

        this.webView.loadUrl(this.url);
    }

    private void bindViews(View view) {
        this.titleView.setText(getActivity().getString(titleResId));
        this.closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pops first and then reports; SupplementBasePage uses the same -2000 with an
                // empty message when its flow is cancelled.
                popWithState(null);
                notifyError(-2000, "");
            }
        });

        this.backButton.setVisibility(View.VISIBLE);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popAndShow(null);
            }
        });
    }

}
