/*
 * Shows a promotional charge offer in a WebView and drives its purchase through ShoppingVM. After
 * the login check, ChargeVM loads the offer. On success the close button appears, the offer's url
 * is opened with a lang parameter, ShoppingVM observers are registered and the offer is stored.
 * The page's doPurchase bridge call runs the guest guard, then buys the cached PaymentProduct, or
 * first fetches it by product id. Every exit path goes through exitCharge, which opens the
 * shopping screen unless onlyFavorableCharge is set, and then finishes.
 */
package com.welretra.radella.ui.payment

import android.app.AlertDialog
import android.app.Application
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.DownloadListener
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageButton
import androidx.activity.viewModels
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.network.api.payApi
import app.network.awaitResource
import app.locale.ArabicCheck
import app.locale.SingleLiveEvent
import app.locale.showToast
import app.locale.showToastRes
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.sytavik.welretra.lib.ui.LoginGuardActivity
import com.sytavik.welretra.model.Resource
import com.sytavik.welretra.model.Status
import com.sytavik.welretra.protocol.model.ProductBrief
import com.welretra.radella.R
import com.welretra.radella.common.AnError
import com.welretra.radella.common.LoginGuard
import com.welretra.radella.common.error
import com.welretra.radella.common.result
import com.welretra.radella.pay.BillingErrors
import com.welretra.radella.pay.PaymentProduct
import com.welretra.radella.ui.payment.ShoppingActivity.State
import kotlinx.coroutines.launch

@Route(path = "/payment/charge")
class ChargeActivity : LoginGuardActivity() {

    /**
     * Injected by ARouter in onCreate; when true, exitCharge only finishes and returns false, so
     * callers show their own message instead of opening the shopping screen.
     */
    @Autowired
    @JvmField
    var onlyFavorableCharge = false

    private val vm: ChargeVM by viewModels()
    private val shoppingVM: ShoppingVM by viewModels()

    /**
     * First touched in loadProductPage, so the view lookup happens only after setContentView has
     * run.
     */
    private val webView: WebView by lazy {
        findViewById<WebView>(R.id.web).apply {
            setBackgroundColor(Color.TRANSPARENT)
        }
    }

    // Runs JavaScript bridge calls on the main thread
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Set at the end of loadProductPage and read by loadProductInfo for the product id to fetch.
     */
    private var buyProduct: UFavorableCharge? = null

    /**
     * Once set from a fetched product list, later doPurchase calls buy it directly without
     * fetching again.
     */
    private var favorableCharge: PaymentProduct? = null

    private fun checkLoginThenGotoNext() {
        ShoppingActivity.supplementGuestGuard(this) {
            gotoNext()
        }
    }

    private fun gotoNext() {
        if (favorableCharge != null) {
            buyProductImpl()
        } else {
            loadProductInfo()
        }
    }

    /**
     * Returns true when the shopping screen was opened and false otherwise; finish runs in both
     * cases.
     */
    private fun exitCharge(): Boolean {
        return if (!onlyFavorableCharge) {
            gotoShopping()
            true
        } else {
            false
        }.also {
            finish()
        }
    }

    private fun gotoShopping() {
        ARouter.getInstance().build("/payment/shopping").navigation(this)
    }

    /**
     * Registered from loadProductPage, only after the offer loaded successfully.
     */
    private fun observeViewModel() {
        shoppingVM.productListLiveData.observe(this) { result ->
            if (result.error != null) {
                showStateError(State.FetchProductList(), result.error!!)
            } else {
                // Only the first product of the list is bought; a null or empty list exits the
                // charge screen, with a toast when no shopping screen was opened.
                result.result?.getOrNull(0)?.let {
                    favorableCharge = it
                    buyProductImpl()
                } ?: run {
                    if (!exitCharge()) {
                        showToastRes(R.string.charge_gp_error_no_product)
                    }
                }
            }
        }

        // The dialog cannot be dismissed, so the Return button, which calls exitCharge, is the
        // only way out.
        shoppingVM.connectionLiveData.observe(this) { error ->
            if (error != null) {
                AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setMessage(error.errorMessage)
                    .setNegativeButton(R.string.return_back) { _, _ -> exitCharge() }
                    .show()
            }
        }

        shoppingVM.payresultLiveData.observe(this) {
            if (it != null) {
                onPayResultArrived(it)
            }
        }
    }

    /**
     * Exposes the JsPay bridge to page scripts under the name MenaPay, keeps file access off and
     * gives downloads a listener that ignores them.
     */
    private fun initWebView() {
        webView.settings.apply {
            this.cacheMode = WebSettings.LOAD_DEFAULT
            this.domStorageEnabled = true
            this.setSupportZoom(true)
            this.builtInZoomControls = true
            this.displayZoomControls = false
            this.javaScriptEnabled = true
            this.allowFileAccess = false
            this.setAppCacheEnabled(true)
            this.setAppCachePath(application.cacheDir.absolutePath)
            this.databaseEnabled = true
            this.setGeolocationEnabled(false)
        }
        webView.apply {
            webChromeClient = ChargeChromeClient()
            setDownloadListener(EmptyDownloadListener)
            addJavascriptInterface(JsPay(), "MenaPay")
        }
    }

    /**
     * A missing product id stops here with a toast and no progress shown; otherwise progress stays
     * up until a product-list or payment result handler hides it.
     */
    private fun loadProductInfo() {
        val productId = buyProduct?.productId ?: run {
            showToast("server error, product id = null")
            return
        }
        showProgress()
        val product = ProductBrief().apply { identifier = productId }
        shoppingVM.fetchProduct(product)
    }

    /**
     * 购买产品
     */
    private fun buyProductImpl() {
        favorableCharge?.let {
            shoppingVM.buyProduct(this, it)
        }
    }

    override fun onBackPressed() {
        exitCharge()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        rtlThemeEnabled = false
        applyPortraitOrientation()
        ARouter.getInstance().inject(this)
        super.onCreate(savedInstanceState)
        if (!LoginGuard.requireLogin(this, true, false, null)) {
            // 未登录，返回
            finish()
            return
        }
        setContentView(R.layout.favorable_charge)
        // INVISIBLE rather than GONE keeps the button's layout space until the offer succeeds and
        // shows it.
        findViewById<ImageButton>(R.id.close).apply {
            visibility = View.INVISIBLE
            setOnClickListener { exitCharge() }
        }
        vm.favorableChargeLiveData.observe(this) {
            // LOADING shows progress; SUCCESS with data opens the page; ERROR exits, with a toast
            // of the message only when no shopping screen was opened.
            when (it.status) {
                Status.LOADING -> {
                    showProgress()
                }
                Status.SUCCESS -> {
                    hideProgress()
                    it.data?.let { charge ->
                        findViewById<ImageButton>(R.id.close).visibility = View.VISIBLE
                        loadProductPage(charge)
                    }
                }
                Status.ERROR -> {
                    hideProgress()
                    if (!exitCharge()) {
                        showToast(it.message)
                    }
                }
            }

        }
        vm.loadFavorableCharge()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        super.onCreateOptionsMenu(menu)
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_charge_activity, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.action_close) {
            exitCharge()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun loadProductPage(data: UFavorableCharge) {
        webView
        initWebView()
        val url = data.url
        if (url != null) {
            webView.visibility = View.VISIBLE
            // For example, with an Arabic locale a url whose query is a=1 becomes a=1&lang=ar;
            // otherwise lang=en is appended.
            val realUrl = Uri.parse(url).buildUpon()
                .appendQueryParameter("lang", if (ArabicCheck.isArabic(applicationContext)) "ar" else "en")
                .build()
                .toString()
            webView.loadUrl(realUrl)
        }
        observeViewModel()
        // doPurchase posts to the main handler, so a bridge call cannot run before this assignment
        // finishes on the main thread.
        buyProduct = data
    }

    /**
     * No error means success; an error without a result is a purchase failure; an error with a
     * result is a verification failure that can be retried with that result.
     */
    private fun onPayResultArrived(result: ProductPaymentResult) {
        if (result.error == null) {
            // success
            hideProgress()
            showToastRes(R.string.pay_success)
            exitCharge()
        } else if (result.result == null) {
            // purchase error
            showStateError(State.Other(), result.error!!)
        } else {
            // verify error
            val item = result.result!!
            showStateError(State.VerifyPayment(item), result.error!!)
        }
    }

    /**
     * A user cancel closes progress silently. The title is set only when the state has one.
     * State.Other gets a single cancelable confirm button; other states get a non-cancelable Retry
     * or Cancel choice.
     */
    private fun showStateError(state: State, error: AnError) {
        hideProgress()
        if (BillingErrors.isUserCancel(error)) {
            // 不需要弹框
            return
        }
        AlertDialog.Builder(this)
            .run {
                state.errorTitleId?.let { setTitle(it) } ?: this
            }
            .run {
                if (state is State.Other) {
                    setPositiveButton(R.string.confirm, null)
                        .setCancelable(true)
                } else {
                    setPositiveButton(R.string.retry) { _, _ ->
                        retry(state)
                    }
                        .setNegativeButton(R.string.cancel, null)
                        .setCancelable(false)
                }
            }
            .setMessage(error.errorMessage)
            .show()
    }

    /**
     * FetchProductList fetches the product again. VerifyPayment resumes verification and shows
     * progress only when continueBuyProduct accepts the detail. Other states do nothing.
     */
    private fun retry(state: State) {
        if (state is State.FetchProductList) {
            loadProductInfo()
        } else if (state is State.VerifyPayment) {
            val detail = state.paymentDetail
            if (shoppingVM.continueBuyProduct(detail)) {
                setProgressVisible(true)
            }
        }
    }

    /**
     * Both overrides only defer to the base WebChromeClient.
     */
    class ChargeChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
        }

        override fun onReceivedTitle(view: WebView, title: String) {
            super.onReceivedTitle(view, title)
        }
    }

    /**
     * Download requests from the page are accepted and ignored.
     */
    object EmptyDownloadListener : DownloadListener {
        override fun onDownloadStart(
            url: String?,
            userAgent: String?,
            contentDisposition: String?,
            mimetype: String?,
            contentLength: Long
        ) {
        }
    }

    inner class JsPay {
        @JavascriptInterface
        fun doPurchase() {
            handler.post(::checkLoginThenGotoNext)
        }

    }

    /**
     * Loads the favorable charge product for purchase
     */
    class ChargeVM(app: Application) : AndroidViewModel(app) {

        private val favorableCharge: MutableLiveData<Resource<UFavorableCharge?>> = SingleLiveEvent()
        val favorableChargeLiveData: MutableLiveData<Resource<UFavorableCharge?>> = favorableCharge

        /**
         * Emits loading, awaits the API call, then emits success with the response mapped to
         * UFavorableCharge, or an error carrying only the message.
         */
        fun loadFavorableCharge() {
            viewModelScope.launch {
                favorableCharge.value = Resource.loading(null)
                val context = getApplication<Application>()
                val res = awaitResource {
                    context.payApi().loadFavorableCharge()
                }
                favorableCharge.value = if (res.status == Status.SUCCESS) {
                    Resource.success(res.data?.toUFavorableCharge(), res.message)
                } else {
                    Resource.error(res.message, null)
                }
            }
        }
    }

    companion object {
        /**
         * Reserved static product ids that Google Play Billing answers with fixed purchased,
         * canceled and unavailable results.
         */
        const val TEST_PURCHASED = "android.test.purchased"
        const val TEST_CANCELED = "android.test.canceled"
        const val TEST_ITEM_UNAVAILABLE = "android.test.item_unavailable"
    }

}
