/*
 * Shows a cancelable dialog with a WebView that displays a help page whose address comes from the
 * app's common config. onCreateDialog builds an AlertDialog with the transparent theme and takes
 * its content from buildView, which configures the WebView and then starts the config request. The
 * request runs on the io scheduler and delivers its result on the main thread, where the page is
 * loaded. The WebViewClient shows the progress bar while a page loads and keeps followed links
 * inside the same WebView.
 */
package com.welretra.radella.im.livebroadcast.guess

import android.app.Dialog
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.annotation.StyleRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import com.sytavik.welretra.model.MResponse
import com.sytavik.welretra.protocol.model.AppConfig
import com.sytavik.welretra.repository.ConfigRepository
import com.welretra.radella.im.R
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * GuessIntroduceDialog 竞猜说明
 *
 */
class GuessIntroduceDialog : DialogFragment() {

    private lateinit var dialog: Dialog

    /**
     * Both views are lateinit and assigned only in buildView, so any access before buildView runs
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var webView : WebView
    private lateinit var loadingView: ProgressBar

    companion object {
        @JvmStatic
        fun newInstance(): GuessIntroduceDialog {
            return GuessIntroduceDialog()
        }
    }

    /**
     * The views must be looked up before setUpWebView and loadHelpUrl run, because both use the
     * lateinit webView and loadingView fields.
     */
    private fun buildView(): View {
        val contentView = LayoutInflater.from(context).inflate(R.layout.guess_introduce_dialog, null)
        loadingView = contentView.findViewById<ProgressBar>(R.id.loading)
        webView = contentView.findViewById<WebView>(R.id.webview)
        setUpWebView()
        loadHelpUrl()
        return contentView
    }

    private fun loadHelpUrl() {

        var notifyRep = ConfigRepository.getInstance(context)

        // The observer runs on the main thread because the WebView is touched there. The
        // subscription is disposed at the activity's ON_DESTROY, not the fragment's, so a result
        // can still arrive after the dialog is dismissed while the activity lives.
        notifyRep.getCommonConfig()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity, Lifecycle.Event.ON_DESTROY)))
            .subscribe(
                Consumer<MResponse<AppConfig.Config?>> { t ->
                    if (t != null) {
                        // A URL is loaded only when the response, its data and commonconfig are
                        // all non-null and code is 0; in every other case nothing is loaded.
                        // Errors are only printed.
                        val config: AppConfig.Config? = (t as MResponse<AppConfig.Config?>).data
                        if (config != null) {
                            val commonconfig = config.commonconfig
                            if (commonconfig != null && t.code ==0){
                                webView.loadUrl(commonconfig.lotteryhelpurl)
                            }
                        }
                    }
                },
                Consumer { throwable -> throwable.printStackTrace() }
            )

    }

    private fun setUpWebView() {
        val webSettings: WebSettings = webView.getSettings()
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT)
        webSettings.setDomStorageEnabled(true)
        webSettings.setSupportZoom(true)
        webSettings.builtInZoomControls = true
        webSettings.displayZoomControls = false
        webSettings.javaScriptEnabled = true
        // JavaScript and DOM storage are on, but file access is off, so pages cannot read local
        // files through file: URLs.
        webSettings.setAllowFileAccess(false)
        webSettings.setAppCacheEnabled(true)
        // activity is already non-null here, because onCreateDialog dereferences it before it
        // calls buildView.
        webSettings.setAppCachePath(activity!!.cacheDir.absolutePath)
        webSettings.setDatabaseEnabled(true)
        webSettings.setGeolocationEnabled(false)
        // This replaces the LOAD_DEFAULT set above, so cached copies are used whenever present and
        // the network only otherwise.
        webView.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY)
        // Both overrides only call super, so this client behaves like the default one.
        webView.setWebChromeClient(object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
            }

            override fun onReceivedTitle(view: WebView, title: String) {
                super.onReceivedTitle(view, title)
            }
        })
        webView.setWebViewClient(object : WebViewClient() {
            public override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Together with onPageStarted this makes the progress bar visible for exactly the
                // span of each page load, including loads started from links.
                loadingView.visibility = View.GONE
            }

            public override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                loadingView.visibility = View.VISIBLE
            }

            // The empty body means a failed load leaves no message; only the page callbacks drive
            // the progress bar.
            public override fun onReceivedError(
                view: WebView,
                errorCode: Int,
                description: String,
                failingUrl: String
            ) {
            }

          override  fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && view != null) {
                    view.loadUrl(request?.url.toString())
                }
                // Returning true stops the WebView's default handling; the request URL is instead
                // loaded into the same view, so links stay inside the dialog.
                return true
            }
        })
    }

    @StyleRes
    protected fun onDialogStyle(): Int {
        return R.style.IMTransparentDialogTheme
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // buildView runs here, before create(), so the WebView is set up and the config request
        // has started before the dialog exists.
        val builder = AlertDialog.Builder(activity!!, onDialogStyle())
        builder.setView(buildView())
        builder.setCancelable(true)
        dialog = builder.create()
        dialog.setCanceledOnTouchOutside(true)
        // window is non-null right after create() for an AlertDialog; the drawable sets the
        // visible frame behind the transparent theme.
        dialog.window!!.setBackgroundDrawableResource(R.drawable.dialog_ext_bg)
        return dialog
    }
}
