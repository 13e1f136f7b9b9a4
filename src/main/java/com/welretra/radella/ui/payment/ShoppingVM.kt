/*
 * Drives the shopping screen by loading product briefs from the pay API, turning their identifiers
 * into PaymentProduct details through PaymentManager, and launching purchases. fetchProductList,
 * fetchProduct and buyProduct all go through executeWithCheck, so the manager is set up before any
 * query or purchase, and setup errors surface on connectionLiveData. Product details and purchase
 * outcomes come back through the manager's listener callbacks, which publish them on
 * productListLiveData and payresultLiveData as error/value pairs.
 */
package com.welretra.radella.ui.payment

import android.app.Activity
import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.sytavik.welretra.protocol.model.ProductBrief
import com.sytavik.welretra.protocol.model.ShoppingAnalyticsCode
import com.sytavik.welretra.protocol.model.shoppingAnalyze
import com.welretra.radella.common.AnError
import com.welretra.radella.common.RxCompose
import com.welretra.radella.common.SimpleObserver
import com.welretra.radella.common.toError
import com.welretra.radella.pay.PaymentDetail
import com.welretra.radella.pay.PaymentManager
import com.welretra.radella.pay.PaymentProduct
import com.welretra.radella.ui.ApiAndroidViewModel
import app.network.api.ApiClient
import app.network.api.Empty
import app.network.api.PayApi

internal class ShoppingVM(application: Application) : ApiAndroidViewModel(application),
        PaymentManager.IABManagerEventListener {

    /**
     * Mutable backing stores, which observers reach only through the read-only getters below.
     */
    private var productListMutableLiveData = MutableLiveData<ProductListResult>()
    private var connectionMutableLiveData = MutableLiveData<AnError>()
    private var payresultMutableLiveData = MutableLiveData<ProductPaymentResult>()

    /**
     * Created on first access and registered with this view model as its listener, so listener
     * callbacks land in the overrides below. onCleared also creates it if nothing used it earlier.
     */
    private val manager: PaymentManager by lazy {
        PaymentManager(application.applicationContext).apply { setManagerEventListener(this@ShoppingVM) }
    }

    val connectionLiveData: LiveData<AnError>
        get() = connectionMutableLiveData
    val payresultLiveData: LiveData<ProductPaymentResult>
        get() = payresultMutableLiveData

    val productListLiveData: LiveData<ProductListResult>
        get() = productListMutableLiveData

    private fun internalFetchProductList() {
        val payApi = ApiClient.getPayClient().api
        payApi.getProductBriefInfoList(Empty.EMPTY)
                .compose(RxCompose.unwrapResponse(true))
                .subscribe(object : SimpleObserver<List<ProductBrief>>() {
                    // Success publishes nothing here, because the list reaches observers later
                    // through onProductDetailsFetched.
                    override fun onNext(t: List<ProductBrief>) = queryProductInfoFromGoogle(t)

                    override fun onError(e: Throwable) {
                        // For example, a message "Timeout" from a throwable that prints as
                        // "java.io.IOException" becomes "Timeout [java.io.IOException]".
                        val errorMessage = e.toError().errorMessage + " [${e.toString()}]"
                        val error = AnError("QueryProduct", -1, errorMessage)
                        productListMutableLiveData.value = Pair(error, null)
                        appComponent().analytics().shoppingAnalyze(ShoppingAnalyticsCode.FETCH_PRODUCT_FAIL, error)
                    }
                })
    }

    fun fetchProductList() {
        executeWithCheck { internalFetchProductList() }
    }

    override fun onCleared() {
        manager.teardown()
        super.onCleared()
    }

    private fun queryProductInfoFromGoogle(list: List<ProductBrief>) {
        // Keeps the server's order with one identifier per brief, and an empty list passes on an
        // empty id list.
        val productIds = ArrayList<String>(list.size).apply { list.forEach { add(it.identifier) } }
        manager.queryProductDetail(productIds)
    }


    private fun executeWithCheck(action: () -> Unit) {
        if (manager.hasSetup) {
            action()
        } else {
            // If setup reports an error, the action is dropped and only connectionLiveData is
            // updated. On success the deferred action runs.
            manager.setup {
                if (it != null) {
                    connectionMutableLiveData.value = it
                } else {
                    action()
                }
            }
        }
    }

    private fun internalBuyProduct(activity: Activity, product: PaymentProduct) {
        // A non-null error is posted at once. Null only leads to the LAUNCH_PAY analytics event,
        // and the purchase result comes later through the callbacks.
        val resultError = manager.buy(activity, product)
        if (resultError != null) {
            payresultMutableLiveData.postValue(Pair(resultError, null))
        } else {
            appComponent().analytics().shoppingAnalyze(ShoppingAnalyticsCode.LAUNCH_PAY, null)
        }
    }

    /**
     * The single product's details are published on productListLiveData in the same way as a full
     * list.
     */
    fun fetchProduct(productBrief: ProductBrief) = executeWithCheck {
        queryProductInfoFromGoogle(listOf(productBrief))
    }

    fun buyProduct(activity: Activity, product: PaymentProduct) = executeWithCheck {
        internalBuyProduct(activity, product)
    }

    override fun onProductDetailsFetched(error: AnError?, result: List<PaymentProduct>?) {
        productListMutableLiveData.value = Pair(error, result)
    }

    override fun onPurchaseSuccess(paymentDetail: PaymentDetail) {
        payresultMutableLiveData.postValue(Pair(null, paymentDetail))
    }

    /**
     * Not wrapped in executeWithCheck, and returns whatever manager.retry reports.
     */
    fun continueBuyProduct(paymentDetail: PaymentDetail): Boolean = manager.retry(paymentDetail)

    override fun onPurchaseError(error: AnError, paymentDetail: PaymentDetail?) {
        payresultMutableLiveData.postValue(Pair(error, paymentDetail))
    }

    /**
     * Cancellation is posted in the same shape as an error, so observers tell them apart only by
     * the AnError contents.
     */
    override fun onPurchaseCancelled(error: AnError, paymentDetail: PaymentDetail?) {
        payresultMutableLiveData.postValue(Pair(error, paymentDetail))
    }

}
