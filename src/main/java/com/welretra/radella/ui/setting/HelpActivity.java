/*
 * Shows the help page in an embedded WebView whose address comes from the common app
 * configuration. onCreate sets up the WebView, then fetches the config and loads its help address.
 * onDestroy stops, detaches and destroys the WebView.
 */
package com.welretra.radella.ui.setting;

import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sytavik.welretra.protocol.model.AppConfig;
import com.welretra.radella.R;
import com.welretra.radella.common.RxCompose;
import com.welretra.radella.ui.base.ToolbarActivity;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class HelpActivity extends ToolbarActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		setTitle(R.string.setting_help);
		setupToolbar(findViewById(R.id.toolbar));
		webView = findViewById(R.id.webView);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDisplayZoomControls(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView itself load every link, so navigation stays
				// inside this screen.
				return false;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Load errors hide the progress indicator and show the WebView's error description
				// as a toast.
				hideProgress();
				showToast(description);
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
			}
		});

		// load the help page address from the app configuration
		getAppComponent()
				.configRepository()
				.fetchCommonConfig()
				.compose(RxCompose.unwrapResponse(true))
				.subscribe(new Observer<AppConfig.Config>() {
					@Override
					public void onSubscribe(Disposable d) {
						showProgress();
					}

					@Override
					public void onNext(AppConfig.Config value) {
						// The progress shown at subscribe ends here, before loadUrl starts the
						// page.
						hideProgress();
						webView.loadUrl(value.helpurl);
					}

					@Override
					public void onError(Throwable e) {
						hideProgress();
						showToast(e.getLocalizedMessage());
					}

					@Override
					public void onComplete() {

					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		webView.stopLoading();
		((ViewGroup) webView.getParent()).removeView(webView);
		webView.destroy();
	}
}
