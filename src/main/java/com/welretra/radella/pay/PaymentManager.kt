/*
 * Drives the in-app purchase flow on a BillingClient: connect, fetch product details, launch the
 * purchase flow, verify each bought item with the pay server, then consume it with Google Play.
 * Purchases arrive in onPurchasesUpdated, either from Play or from resumeUnAcknowledgePurchase
 * after setup. PURCHASED ones then pass through handlePurchase, verifyPurchaseWithServer,
 * verifyPurchaseWithGoogle and consumePurchase, and a failed consume is retried on a 10-second
 * timer for at most five attempts. historyDeals holds the order ids found at setup, so these
 * purchases are verified again without a new success event. Results go to one
 * IABManagerEventListener, and failures are also logged to analytics.
 */
package com.welretra.radella.pay

import android.app.Activity
import android.content.Context
import android.util.Log
import android.widget.Toast
import app.network.api.ApiClient
import app.network.api.ApiSchedulers
import app.network.api.PayApi
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.sytavik.welretra.protocol.model.PaymentVerifyParam
import com.sytavik.welretra.protocol.model.ShoppingAnalyticsCode
import com.sytavik.welretra.protocol.model.analytics
import com.sytavik.welretra.protocol.model.shoppingAnalyze
import com.welretra.radella.common.AnError
import com.welretra.radella.common.BaseObserver
import com.welretra.radella.common.RxCompose
import com.welretra.radella.common.SimpleObserver
import com.welretra.radella.common.toError
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

/**
 * Manager interacting with the user and Google Play billing.
 * Construct PaymentManager with a Context, hold it while in use,
 * and call [teardown] when done.
 */
class PaymentManager(context: Context) : PurchasesUpdatedListener {

    /** whether setup or not. */
    var hasSetup = false

    /** we call back to application facade. */
    private var managerEventListener: IABManagerEventListener? = null

    /** to indicate GP billing client. */
    private val mClient: BillingClient

    /** the application context. */
    private var appContext = context.applicationContext

    /**
     * Order ids of the purchases found when querying existing purchases.
     * Those purchases are verified again without reporting a new success to the listener.
     */
    private val historyDeals = mutableListOf<String>()

    init {
        // Registering this object as the listener means every purchase flow launched through this
        // client reports back to onPurchasesUpdated.
        mClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build()
    }

    /**
     * Ends the billing connection if it was set up.
     */
    fun teardown() {
        // Guarded by hasSetup, so calling teardown twice, or before setup finished, does nothing.
        if (hasSetup) {
            hasSetup = false
            mClient.endConnection()
        }

    }

    fun resumeUnAcknowledgePurchase() {
        // Runs synchronously and asks only for purchases of type "inapp" that Play still holds for
        // this user.
        val result = mClient.queryPurchases("inapp")
        if (result.purchasesList != null) {
            val buyDeals = result.purchasesList.map { it.orderId }.run {
                showDebugMessage("We have history purchase " +
                        toString())
                this
            }
            // Replaces the previous ids, so only purchases from the latest query count as history;
            // verifyPurchaseWithGoogle removes each id once its server check passes.
            historyDeals.clear()
            historyDeals.addAll(buyDeals)
            // The ids are stored before this call, so these purchases skip onPurchaseSuccess
            // later; a non-OK query result goes to the error branches instead.
            onPurchasesUpdated(result.billingResult, result.purchasesList)

        }
    }

    /**
     * Verify a purchase that with google but without process by sever side.
     */
    private fun verifyPurchaseWithServer(purchase: Purchase) {
        // The server gets the purchase's own fields plus this app's package name.
        val purchaseParam = PaymentVerifyParam().apply {
            orderId = purchase.orderId
            packageName = appContext.applicationInfo.packageName
            productId = purchase.sku
            purchaseTime = purchase.purchaseTime
            purchaseToken = purchase.purchaseToken
        }
    if (isDebugMode) {
        showDebugMessage("start verify with Server")
    }
        // On server success the purchase moves on to consumption. On error it stays unconsumed and
        // stays in historyDeals, and retry can send it through again.
        ApiClient.getPayClient().api.verifyIABToken(purchaseParam)
            .compose(RxCompose.unwrapFileResponse(true))
            .subscribe(object : SimpleObserver<ApiSchedulers>() {
                override fun onNext(t: ApiSchedulers) {
                    // server verify purchase success, consume purchase with GP.
                    verifyPurchaseWithGoogle(purchase)
                }

                override fun onError(e: Throwable) {
                    onVerifyPurchaseWithServerError(e.toError(), purchase)
                }
            })
    }


    fun setManagerEventListener(listener: IABManagerEventListener) {
        // Only one listener is held, so a later call replaces the earlier one; events raised
        // before any listener is set are dropped by the ?. calls.
        this.managerEventListener = listener
    }

    private fun showDebugMessage(msg: String) {
        // The flag is the shared companion field, so it controls every instance.
        if (isDebugMode) {
            Log.d("Payment", msg)
            Toast.makeText(appContext, msg, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Connects to Google Play billing and reports the result through [callback].
     */
    fun setup(callback: (AnError?) -> Unit) {
        mClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // hasSetup becomes true even when the result is an error, and existing purchases
                // are replayed before the callback runs.
                hasSetup = true
                resumeUnAcknowledgePurchase()
                // The callback gets null on success; a non-null error is also logged as
                // CONNECT_GP_STORE_FAIL.
                BillingErrors.fromBillingResult(billingResult).run {
                    callback(this)
                    if (this != null) {
                        appContext.analytics().shoppingAnalyze(ShoppingAnalyticsCode.CONNECT_GP_STORE_FAIL, this)
                    }
                }
            }

            override fun onBillingServiceDisconnected() {
                // The flag is read before it is cleared, so only a connection that had been set up
                // is logged as lost; a disconnect before setup still reaches the callback. The
                // callback can therefore run more than once per setup call.
                val origin = hasSetup
                hasSetup = false
                // Uses the same domain and code that BillingErrors.isBillingServiceDisconnected
                // checks.
                AnError(
                    "BillingResultDomain",
                    -998,
                    "Google Play Disconnected"
                ).let {
                    callback.invoke(it)
                    if (origin) {
                        appContext.analytics().shoppingAnalyze(ShoppingAnalyticsCode.CONNECT_GP_STORE_FAIL, it)
                    }
                }
            }
        })
    }

    /**
     * Callback from google, we get purchases here.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, list: List<Purchase>?) {
        BillingErrors.fromBillingResult(billingResult)?.let {
            // Order ids are joined with ", ", so purchases A and B give "A, B"; a null list leaves
            // extraInfo null.
            it.extraInfo = list?.joinToString { purchase -> purchase.orderId }
            showDebugMessage("It's an error purchase ${it.errorMessage}")
            // On a user cancel the listener gets one onPurchaseCancelled per purchase, or one with
            // null when there are none; the return keeps the generic error path from running too.
            if (BillingErrors.isUserCancel(it)) {
                if (list != null && list.isNotEmpty()) {
                    list.forEach { purchase ->
                        managerEventListener?.onPurchaseCancelled(it,
                            BillingErrors.toPaymentDetail(purchase))
                    }
                } else {
                    managerEventListener?.onPurchaseCancelled(it, null)
                }
                appContext.analytics().shoppingAnalyze(ShoppingAnalyticsCode.GP_PAY_CANCELLED, it)
                return
            }
            // Any other error goes to onPurchaseError in the same way and is logged as
            // GP_PAY_FAIL.
            if (list != null && list.isNotEmpty()) {
                list.forEach {purchase ->
                    managerEventListener?.onPurchaseError(it, BillingErrors.toPaymentDetail(purchase))
                }
            } else {
                managerEventListener?.onPurchaseError(it, null)
            }
            appContext.analytics().shoppingAnalyze(ShoppingAnalyticsCode.GP_PAY_FAIL, it)
            return

        }

        // On success each purchase goes to handlePurchase, and its Boolean is ignored here, so
        // purchases that are not PURCHASED are skipped silently.
        list?.forEach { handlePurchase(it) } ?: run {
            Log.d("====", "there is something wrong")
        }
    }

    fun queryProductDetail(productIdentifierList: List<String>) {
        // The response comes back on the listener later, and the result reaches the caller only
        // through onProductDetailsFetched.
        val params = SkuDetailsParams.newBuilder()
            .setSkusList(productIdentifierList)
            .setType("inapp")
            .build()
        mClient.querySkuDetailsAsync(params, object : SkuDetailsResponseListener {
            override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailList: List<SkuDetails>?) {
               // The requested ids are added to the message, so the message "Error" with ids [a,
               // b] becomes "Error[a, b]".
               val anError = BillingErrors.fromBillingResult(billingResult).run {
                    if (this != null) {
                        AnError(errorDomain, errorCode, "$errorMessage$productIdentifierList")
                    } else {
                        this
                    }
                }
                // Results are keyed by sku and then ordered like the requested list. Ids that Play
                // did not return are dropped, and a null detail list gives an empty list.
                val detailsMap = skuDetailList?.map { it.sku to it }?.toMap()
                val skuDetails = productIdentifierList.map { detailsMap?.get(it) }
                    .filterNotNull()
                    .map { BillingErrors.toProductDetail(it) }
                    .filterNotNull()
                // The listener gets both the error, null on success, and whatever products were
                // found, even when the error is set.
                managerEventListener?.onProductDetailsFetched(anError, skuDetails)
                anError?.let {
                    appContext.analytics().shoppingAnalyze(ShoppingAnalyticsCode.FETCH_PRODUCT_FROM_GP_FAIL, it)
                }
            }
        })
    }

    /**
     * Only a SkuDetailsProduct can be bought, since the flow needs its SkuDetails. The return
     * value only reports whether the launch failed; the purchase itself is reported later through
     * onPurchasesUpdated.
     */
    fun buy(activity: Activity, product: PaymentProduct): AnError? {
        var anError: AnError? = null
        if (product is SkuDetailsProduct) {
            val skuDetail = product.skuDetails
            val flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetail).build()
            val billingResult = mClient.launchBillingFlow(activity, flowParams)
            anError = BillingErrors.fromBillingResult(billingResult)
        } else {
            anError = AnError(
                "BillingResultDomain",
                -999, "no sku detail found")
        }
        // A launch error is logged as GP_PAY_CANCELLED when it is a user cancel and as GP_PAY_FAIL
        // otherwise; null means the flow was launched.
        anError?.apply {
            val code =
                if (BillingErrors.isUserCancel(this)) {
                    ShoppingAnalyticsCode.GP_PAY_CANCELLED
                } else {
                    ShoppingAnalyticsCode.GP_PAY_FAIL
                }
            appContext.analytics().shoppingAnalyze(code, this)
        }
        return anError

    }

    fun retry(paymentDetail: PaymentDetail): Boolean {
        // Only a PaymentDetail made by BillingErrors.toPaymentDetail (a PurchaseHolder) carries a
        // Purchase that can be reprocessed.
        if (paymentDetail !is PurchaseHolder) {
            return false
        }
        // true means server verification was started, not that it succeeded.
        return handlePurchase(paymentDetail.purchase)
    }


    private fun handlePurchase(purchase: Purchase): Boolean {
        showDebugMessage("here comes purchase ${purchase.orderId} with state ${purchase.purchaseState} " +
                "with acknowledged ${purchase.isAcknowledged}")
        // Pending and other states return false without any listener callback.
        return if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            appContext.analytics().shoppingAnalyze(ShoppingAnalyticsCode.GP_PAY_SUCCESS, purchase.orderId)
            verifyPurchaseWithServer(purchase)
            true
        } else {
            false
        }
    }

    /**
     *  We make a verify request for our Pay Server, but something wrong there.
     *  Current process behave like a Purchase is failed.
     *  just pass error to up-level through callback.
     */
    private fun onVerifyPurchaseWithServerError(error: AnError, purchase: Purchase) {
        // For a purchase found at setup, a server failure stays hidden from the listener unless
        // debug mode is on; analytics is logged in every case, with the order id.
        if (!historyDeals.contains(purchase.orderId) || isDebugMode) {
            managerEventListener?.onPurchaseError(error, BillingErrors.toPaymentDetail(purchase))
        }
        error.extraInfo = purchase.orderId
        appContext.analytics().shoppingAnalyze(ShoppingAnalyticsCode.SERVER_VERIFY_FAIL, error)
    }

    /**
     * Verify a purchase that already push to pay server.
     */
    private fun verifyPurchaseWithGoogle(purchase: Purchase) {
        showDebugMessage("purchase verify with order ${purchase.orderId} finished")
        // New purchases report success. History purchases are removed from historyDeals instead,
        // so a later retry of the same order does report success.
        if (!historyDeals.contains(purchase.orderId)) {
            managerEventListener?.onPurchaseSuccess(BillingErrors.toPaymentDetail(purchase))
        } else {
            historyDeals.remove(purchase.orderId)
        }
        // Consumption starts with attempt count 0.
        consumePurchase(purchase, 0)
    }


    private fun consumePurchase(purchase: Purchase, retryCount: Int) {
        // Attempts 0 to 4 are allowed, so there are at most five consumeAsync calls per purchase,
        // after which it stops without any callback.
        if (retryCount >= 5) {
            return
        }
        val consumeParam = ConsumeParams
            .newBuilder()
            .setPurchaseToken(purchase.purchaseToken).build()
        // The callback carries the purchase and the attempt count, so a failure can schedule the
        // next attempt.
        mClient.consumeAsync(consumeParam, ConsumeCallback(purchase, retryCount))
    }

    /**
     * this's a interface for us callback to up-level facade.
     */
    interface IABManagerEventListener {
        /**
         * Called both for Play errors and for server-verification failures; purchase is null when
         * Play sent no purchases with the error.
         */
        fun onPurchaseError(error: AnError, purchase: PaymentDetail?)
        /**
         * error is null on success, and the list can be shorter than the requested ids.
         */
        fun onProductDetailsFetched(error: AnError?, skuDetails: List<PaymentProduct>?)
        fun onPurchaseSuccess(purchase: PaymentDetail)
        fun onPurchaseCancelled(error: AnError, purchase : PaymentDetail?)
    }

    companion object {
        /**
         * Shared by all instances; it turns on logs and toasts and lets server failures of history
         * purchases reach the listener.
         */
        var isDebugMode = false
    }

    /**
     * Declared inner so it can reach appContext and consumePurchase of the owning manager.
     */
    private inner class ConsumeCallback(val purchase: Purchase, val retryCount: Int) : ConsumeResponseListener {

        override fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String) {
            // A failure is logged as GP_VERIFY_FAIL and retried after 10 seconds on the main
            // thread. When attempt 4 fails, the timer still fires, but consumePurchase returns at
            // count 5.
            BillingErrors.fromBillingResult(billingResult)?.let {
                it.extraInfo = purchase.orderId
                appContext.analytics().shoppingAnalyze(ShoppingAnalyticsCode.GP_VERIFY_FAIL, it)
                showDebugMessage("Verify with google failed!${it.errorMessage}")
                // retry consuming after 10 seconds
                Observable.timer(10L, TimeUnit.SECONDS, AndroidSchedulers.mainThread()).subscribe(RetryConsumeObserver())

            } ?: run {
                showDebugMessage("Verify with google finish")
            }

        }

        /**
         * Declared inner so it reads the purchase and retryCount of the callback that scheduled
         * it.
         */
        private inner class RetryConsumeObserver : BaseObserver<Long>() {
            override fun onNext(tick: Long) {
                consumePurchase(purchase, retryCount + 1)
            }
        }

    }
}
