package com.welretra.radella.ui.payment

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import app.locale.ToastUtil
import app.network.api.ApiClient
import app.network.api.Empty
import app.network.api.PayApi
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.sytavik.accountkit.MenaAccountKit
import com.sytavik.accountkit.common.Callback
import com.sytavik.accountkit.common.Nothing
import com.sytavik.welretra.lib.GlideHelper
import com.sytavik.welretra.lib.ui.ConfirmDialog
import com.sytavik.welretra.protocol.model.BalanceResult
import com.sytavik.welretra.protocol.model.ShoppingAnalyticsCode
import com.sytavik.welretra.protocol.model.analytics
import com.sytavik.welretra.protocol.model.shoppingAnalyze
import com.sytavik.welretra.repository.UserSessionManager
import com.welretra.radella.WelretraActivity
import com.welretra.radella.R
import app.locale.SingleLiveEvent
import com.welretra.radella.common.AnError
import com.welretra.radella.common.BaseObserver
import com.welretra.radella.common.RxCompose
import com.welretra.radella.common.error
import com.welretra.radella.common.result
import com.welretra.radella.common.toError
import com.welretra.radella.drawable.DrawableFactory
import com.welretra.radella.pay.BillingErrors
import com.welretra.radella.pay.PaymentDetail
import com.welretra.radella.pay.PaymentProduct
import com.welretra.radella.recyclerview.DividerDecoration
import com.welretra.radella.ui.CreatorViewModelFactory
import com.welretra.radella.ui.base.ToolbarActivity
import com.welretra.radella.common.SimpleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.TimeUnit

@Route(path = "/payment/shopping")
class ShoppingActivity : ToolbarActivity() {

    /**
     * Created in onCreate through CreatorViewModelFactory, so the same ShoppingVM instance is
     * reused while this activity's ViewModel store lives; every other method assumes onCreate has
     * already run.
     */
    private lateinit var shoppingVm: ShoppingVM

    private lateinit var balanceView: TextView
    private lateinit var adapter: MyAdapter

    private fun fetchProductList() {
        shoppingVm.fetchProductList()
    }

    /**
     * Click channel from list rows to the activity: a row click sets the tapped product here, and
     * the observer registered in onCreate turns it into buyProduct.
     */
    private val signal = SingleLiveEvent<PaymentProduct>()

    /**
     * Names the step that failed, so showStateError can pick the dialog title and retry can decide
     * which call to repeat; errorTitleId holds a string resource id.
     */
    sealed class State(

            var errorTitleId: Int?
    ) {
        class Other : State(R.string.payment_error_title)

        class QueryBalanceBeforePay : State(R.string.query_balance_error_title)
        class FetchProductList : State(R.string.fetch_product_list_error_title)

        // Carries the PaymentDetail so a retry can resume with continueBuyProduct instead of
        // starting a new purchase.
        class VerifyPayment(var paymentDetail: PaymentDetail) : State(R.string.payment_error_title)

        class QueryBalanceAfterPay : State(R.string.query_balance_error_title)
    }

    /**
     * beforePay tells which stage is calling: true right after the product list loaded, false
     * after a successful payment. The flag also picks the error State and analytics code, so a
     * retry re-enters the same stage.
     */
    private fun queryBalance(beforePay: Boolean) {
        val api = ApiClient.getPayClient().api
        val req = Empty.EMPTY
        api.queryBalance(req).compose(RxCompose.unwrapResponse(true))
                .subscribe(object : SimpleObserver<BalanceResult>() {
                    override fun onNext(result: BalanceResult) {
                        hideProgress()
                        balanceView.text = result.balance.toString()
                        if (beforePay) {
                            // Only the pre-pay query redraws the rows; the rows set in
                            // onProductListArrived appear only once this query succeeds, while the
                            // after-pay query just updates the balance text.
                            adapter.notifyDataSetChanged()
                        }
                    }

                    override fun onError(e: Throwable) {
                        val state: State = if (beforePay) {
                            State.QueryBalanceBeforePay()
                        } else {
                            State.QueryBalanceAfterPay()
                        }
                        // Converted once so the same AnError feeds both the dialog and the
                        // analytics event.
                        val anError = e.toError()
                        showStateError(state, anError)

                        val code: ShoppingAnalyticsCode
                        code = if (beforePay) {
                            ShoppingAnalyticsCode.QUERY_BALANCE_FAIL_BEFORE_PAY
                        } else {
                            ShoppingAnalyticsCode.QUERY_BALANCE_FAIL_AFTER_PAY
                        }
                        analytics().shoppingAnalyze(code, anError)
                    }
                })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shoping)
        setTitle(R.string.recharge_title)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setupToolbar(toolbar)
        ARouter.getInstance().inject(this)
        analytics().shoppingAnalyze(ShoppingAnalyticsCode.ENTER_SHOPPING_ACTIVITY,
                null)
        balanceView = findViewById(R.id.balanceTxt)

        // The adapter must get the shared signal before it creates any holder, because
        // onCreateViewHolder reads the lateinit signal and would throw if it were unset.
        adapter = MyAdapter()
        adapter.signal = signal
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.adapter = adapter
        recyclerView.background = DrawableFactory.createGradientDrawable(0f, 0, resources.getColor(R.color.line_divider_light_white), 1f)
        val decoration = DividerDecoration(this, R.drawable.list_divider)
        decoration.hideLastDivider()
        recyclerView.addItemDecoration(decoration)

        // The lambda runs only when no ShoppingVM exists yet for this activity; otherwise
        // ViewModelProviders returns the existing one.
        val factory = CreatorViewModelFactory(this, {
            ShoppingVM(application)
        })
        shoppingVm = ViewModelProviders.of(this, factory).get(ShoppingVM::class.java)
        // A connection error is terminal: the dialog cannot be dismissed and its only button
        // finishes the activity.
        shoppingVm.connectionLiveData.observe(this, Observer<AnError> { anError ->
            if (anError != null) {
                AlertDialog.Builder(this)
                        .setCancelable(false)
                        .setMessage(anError.errorMessage)
                        .setNegativeButton(R.string.return_back,
                                DialogInterface.OnClickListener { dialog, which -> finish() })
                        .show()
            }
        })

        // Results arrive as (error, detail) pairs; null emissions are ignored.
        shoppingVm.payresultLiveData.observe(this, Observer<Pair<AnError?, PaymentDetail?>> { result ->
            if (result != null) {
                onPayResultArrived(result)
            }
        })

        shoppingVm.productListLiveData.observe(this,
                Observer<Pair<AnError?, List<PaymentProduct>?>> { pair ->
                    if (pair != null) {
                        onProductListArrived(pair)
                    }
                })

        signal.observe(this, Observer<PaymentProduct> { product ->
            if (product != null) {
                buyProduct(product)
            }
        })
        // A zero-second timer on the main-thread scheduler defers the first fetch to a later
        // main-thread pass instead of running it inside onCreate.
        Observable.timer(0, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe(object: BaseObserver<Long>() {
                    override fun onNext(t: Long) {
                        setProgressVisible(true)
                        fetchProductList()
                    }
                });
    }

    /**
     * A null list is shown as empty. The adapter is not notified here; the balance query started
     * next calls notifyDataSetChanged when it succeeds, so a failed balance query leaves the new
     * rows undrawn until a retry works.
     */
    private fun onProductListArrived(pair: Pair<AnError?, List<PaymentProduct>?>) {
        if (pair.error != null) {
            val state = State.FetchProductList()
            showStateError(state, pair.error!!)
        } else {
            adapter.products = pair.result ?: emptyList()
            queryBalance(true)
        }
    }

    /**
     * An error-free pair means the payment went through, so the user gets a toast and the balance
     * is refreshed. With an error, a present PaymentDetail becomes VerifyPayment so a retry can
     * resume with it; without one, the error is shown as Other with a plain confirm button.
     */
    private fun onPayResultArrived(pair: Pair<AnError?, PaymentDetail?>) {
        if (pair.error == null) {
            ToastUtil.showToastRes(this, R.string.pay_success)
            queryBalance(false)
        } else {
            if (pair.result == null) {
                val state = State.Other()
                showStateError(state, pair.error!!)
            } else {
                val state = State.VerifyPayment(pair.result!!)
                showStateError(state, pair.error!!)
            }
        }
    }

    /**
     * Guests get the supplement dialog instead of a purchase; the purchase runs only for non-guest
     * users, and the guest path does not resume the purchase afterwards.
     */
    private fun buyProduct(product: PaymentProduct) {
        supplementGuestGuard(this, { buyWithGuestGuide(product) })
    }

    private fun buyWithGuestGuide(product: PaymentProduct) {
        setProgressVisible(false)
        shoppingVm.buyProduct(this, product)
    }

    /**
     * hideProgress runs before the cancel check, so a billing flow the user cancelled ends with no
     * dialog but still reaches hideProgress.
     */
    private fun showStateError(state: State, anError: AnError) {
        hideProgress()
        if (BillingErrors.isUserCancel(anError)) {
            return
        }
        var builder = AlertDialog.Builder(this)
        if (state.errorTitleId != null) {
            builder = builder.setTitle(state.errorTitleId!!)
        }

        // Every state except Other offers Retry in a non-cancelable dialog, so the user must
        // choose Retry or Cancel; Other gets a single dismissable Confirm button.
        if (state !is State.Other) {
            builder = builder
                    .setPositiveButton(R.string.retry, DialogInterface.OnClickListener { dialog, which -> retry(state) })
                    .setNegativeButton(R.string.cancel, null)
                    .setCancelable(false)
        } else {
            builder = builder.setPositiveButton(R.string.confirm, null)
                    .setCancelable(true)
        }

        builder
                .setMessage(anError.errorMessage)
                .show()
    }

    /**
     * Repeats the step that failed, with the same setProgressVisible argument each step was first
     * started with: true for the list fetch and the pre-pay balance, false for the after-pay
     * balance and payment verification.
     */
    private fun retry(state: State) {
        when (state) {
            is State.QueryBalanceBeforePay -> {
                setProgressVisible(true)
                queryBalance(true)
            }
            is State.QueryBalanceAfterPay -> {
                setProgressVisible(false)
                queryBalance(false)
            }
            is State.FetchProductList -> {
                setProgressVisible(true)
                fetchProductList()
            }
            is State.VerifyPayment -> {
                setProgressVisible(false)
                shoppingVm.continueBuyProduct(state.paymentDetail)
            }
            is State.Other -> hideProgress()
        }
    }

    class SupplementConfirmDialog : ConfirmDialog() {

        companion object {
            /**
             * The arguments carry the guest guide text under "desc" and set "cancel_outside" to
             * false for the ConfirmDialog base to read.
             */
            fun newInstance(context: Context): SupplementConfirmDialog {
                val dialog = SupplementConfirmDialog()
                val bundle = Bundle()
                bundle.putString("desc", context.getString(R.string.guest_guide))
                bundle.putBoolean("cancel_outside", false)
                dialog.arguments = bundle
                return dialog
            }
        }
    }

    private class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Set on each bind so the click listener, installed once in init, reports whichever
         * product this recycled holder currently shows.
         */
        private var product: PaymentProduct? = null
        var signal: SingleLiveEvent<PaymentProduct>? = null

        private val nameView = itemView.findViewById<TextView>(R.id.name)
        private val priceView = itemView.findViewById<TextView>(R.id.price)
        private val iconView = itemView.findViewById<ImageView>(R.id.icon)

        init {
            // A click before any bind sends null, which the activity's observer ignores.
            itemView.setOnClickListener { v -> signal?.setValue(product) }
            priceView.background = DrawableFactory.createRoundRectDrawable(itemView.context, 4, itemView.resources.getColor(R.color.green_follow))
        }

        fun bind(product: PaymentProduct) {
            this.product = product
            nameView.text = product.name
            priceView.text = product.productId
            GlideHelper.getRequestManager(itemView.context)
                    .load(product.description)
                    .placeholder(R.drawable.zhuansi_big)
                    .into(iconView)
        }

        companion object {

            fun create(parent: ViewGroup): MyViewHolder {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_shoping_product_item, parent, false)
                return MyViewHolder(view)
            }
        }
    }

    /**
     * Assigning products does not notify the adapter; the caller has to trigger the redraw, as
     * queryBalance(true) does.
     */
    private class MyAdapter : RecyclerView.Adapter<MyViewHolder>() {
        var products = emptyList<PaymentProduct>()
        lateinit var signal: SingleLiveEvent<PaymentProduct>

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            holder.bind(products[position])
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val holder = MyViewHolder.create(parent)
            holder.signal = signal
            return holder
        }

        override fun getItemCount(): Int {
            return products.size
        }
    }

    companion object {

        // Registered users run the block directly; guests are first asked to supplement their account.
        fun supplementGuestGuard(activity: FragmentActivity?, block: () -> Unit): Boolean {
            // Returns false when the block ran, and true when the guest dialog was shown or when
            // activity is null and nothing ran.
            activity?.let {
                val userManager = UserSessionManager.getInstance(it)
                return if (!userManager.isGuest(userManager.userId)) {
                    try {
                        block()
                    } catch (e: Exception) {
                    }
                    false
                } else {
                    val dialog = SupplementConfirmDialog.newInstance(activity)
                    // The observer is bound to the activity's lifecycle; a true result from the
                    // dialog starts the account supplement.
                    dialog.resultLiveData.observe(activity, GuestGuardObserver(activity))
                    dialog.show(activity.supportFragmentManager, SupplementConfirmDialog::class.java.simpleName)
                    true
                }
            }
            return true
        }

        private fun supplementGuestImpl(activity: FragmentActivity) {
            val userManager = UserSessionManager.getInstance(activity)
            val accessToken = userManager.accessToken
            // Without a non-empty token there is nothing to supplement with, so the user sees a
            // toast and MenaAccountKit is not called.
            if (accessToken == null || accessToken.isEmpty()) {
                ToastUtil.showToast(activity, "access token is null")
                return
            }
            MenaAccountKit.supplementGuest(activity, accessToken, GuestSupplementCallback.instance)
        }

        /**
         * A single shared instance with no state; only result code 0 posts GuestSupplementEvent on
         * the default EventBus, and other codes and the message are ignored.
         */
        private class GuestSupplementCallback private constructor() : Callback<Nothing> {
            override fun onResult(code: Int, message: String?, nothing: Nothing?) {
                if (code == 0) {
                    EventBus.getDefault().post(WelretraActivity.GuestSupplementEvent())
                }
            }

            companion object {

                val instance = GuestSupplementCallback()
            }
        }

        private class GuestGuardObserver(private val activity: FragmentActivity) : Observer<Boolean> {
            override fun onChanged(aBoolean: Boolean?) {
                // A null or false result, meaning the dialog was declined, does nothing.
                if (aBoolean != null && aBoolean) {
                    supplementGuestImpl(activity)
                }
            }
        }
    }
}
