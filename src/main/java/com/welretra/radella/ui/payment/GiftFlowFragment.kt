/*
 * Shows a month's gift-coin ledger as a pull-to-refresh list, with a header row carrying the
 * balance, the month's incoming and outgoing totals, a month picker and a cash-out button.
 * GiftFlowVM fetches the chosen month through PayApi, stores the result on its HeaderData, and
 * then publishes it to giftFlowLiveData, whose observer rebuilds the list as the header followed
 * by the items. Picking a month in the header writes the shared index, updates HeaderData's year
 * and month, and refreshes. Tapping a row with positive gift coin queries RewardDayFlowVM, and the
 * result opens in a centred popup. A finished cash-out exchange also triggers a refresh.
 */
package com.welretra.radella.ui.payment

import android.app.Application
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.sytavik.welretra.lib.ui.BaseUiActivity
import com.sytavik.welretra.lib.ui.BaseFragment
import com.sytavik.welretra.lib.ui.LoginGuardActivity
import com.sytavik.welretra.protocol.model.BalanceResult
import com.sytavik.welretra.protocol.model.GiftFlowItem
import com.sytavik.welretra.protocol.model.GiftFlowResult
import com.sytavik.welretra.protocol.model.MonthQueryParam
import com.sytavik.welretra.protocol.model.SingleRewardItem
import com.welretra.radella.R
import com.welretra.radella.common.AnError
import app.locale.SingleLiveEvent
import com.welretra.radella.common.RxCompose
import com.welretra.radella.common.SimpleObserver
import com.welretra.radella.common.error
import com.welretra.radella.common.result
import com.welretra.radella.common.toError
import com.welretra.radella.recyclerview.DividerDecoration
import com.welretra.radella.recyclerview.RecyclerAdapter
import com.welretra.radella.ui.widget.PopupStyle
import com.welretra.radella.ui.widget.popup
import com.welretra.radella.util.DateUtils
import com.welretra.radella.util.DrawableUtils
import com.welretra.radella.util.NumberFormatter
import com.welretra.radella.util.ViewUtils
import app.network.api.ApiClient
import app.network.api.PayApi
import kotlinx.android.synthetic.main.layout_gift_flow.recyclerview
import kotlinx.android.synthetic.main.layout_daily_flow_fragment.view.close
import kotlinx.android.synthetic.main.layout_daily_flow_fragment.view.contentArea
import kotlinx.android.synthetic.main.layout_daily_flow_fragment.view.dateTitleLabel
import kotlinx.android.synthetic.main.layout_daily_flow_fragment.view.recyclerView
import kotlinx.android.synthetic.main.layout_daily_flow_fragment.view.totalCoinLabel
import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.Locale

/**
 * Acts as the cash-out listener passed down to the header, so a completed exchange reloads the
 * ledger.
 */
class GiftFlowFragment : BaseFragment(), GiftExchange.GiftExChangeListener {
    private val adapter = RecyclerAdapter()
    private lateinit var vm: GiftFlowVM
    private lateinit var dailyFlowVM: RewardDayFlowVM

    /**
     * The first load waits for the first resume, not onInitView. The refresh handler set there
     * calls vm.refresh(), which queries the month that HeaderData currently holds.
     */
    override fun onFragmentResume(firstResume: Boolean) {
        super.onFragmentResume(firstResume)
        if (firstResume) {
            recyclerview.refresh()
        }
    }

    /**
     * The progress indicator shown by queryDailyFlow is hidden here on both outcomes. On success,
     * the popup pairs the item kept by dailyFlowVM with the returned reward list, and both are
     * asserted non-null.
     */
    private fun setupDailyFlowBusiness() {
        dailyFlowVM = ViewModelProviders.of(this).get(RewardDayFlowVM::class.java)
        dailyFlowVM.resultLD.observe(this, Observer { data ->
            if (data == null) return@Observer
            (activity as BaseUiActivity).hideProgress()
            if (data.error != null) {
                showToast(data.error?.errorMessage)
            } else {
                showDailyFlowResult(dailyFlowVM.giftFlow!!, data.result!!)
            }
        })
    }

    /**
     * All observers use the fragment as owner, and the view model outlives it. A recreated
     * fragment therefore reuses the same HeaderData, item signal and last query result.
     */
    override fun onInitView(view: View?, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        vm = ViewModelProviders.of(this).get(GiftFlowVM::class.java)
        adapter.register(GiftFlowProvider(vm.itemSignal))
        adapter.register(HeaderProvider(this))
        recyclerview.let { recyclerview ->
            recyclerview.adapter = adapter
            recyclerview.setRefreshHandler(Runnable {
                vm.refresh()
            })
            val decoration =
                DividerDecoration(context!!, R.drawable.list_divider)
            recyclerview.internalRecyclerView.addItemDecoration(decoration)
        }

        // Every successful result replaces the whole adapter list, with the same HeaderData
        // instance at position 0. The header row rebinds and picks up the data that the view model
        // stored just before posting. On error, the previous rows stay on screen and only a toast
        // is shown.
        vm.giftFlowLiveData.observe(this, Observer { data ->
            if (data == null) return@Observer
            recyclerview.setRefreshing(false)
            if (data.error != null) {
                showToast(data.error!!.errorMessage)
            } else {
                val list = ArrayList<Any>()
                list.add(vm.headerData)
                list.addAll(data.result?.list ?: emptyList())
                adapter.setItems(list)
            }
        })

        // The index comes from the header spinner, which already stored it in
        // HeaderData.selectedMonthIndex. Here it is turned into the year and month that
        // vm.refresh() will query. For example, index 2 selects the month two before the current
        // one.
        vm.headerData.selectedMonthIndexSignal.observe(this, Observer { index ->
            if (index == null) return@Observer

            vm.headerData.availableMonthList.get(index).let {
                vm.headerData.year = it.first
                vm.headerData.month = it.second
                recyclerview.refresh()
            }
        })

        // Only credited rows, where giftCoin is above zero, open the daily breakdown. Taps on
        // cash-outs and zero or negative rows are ignored.
        vm.itemSignal.observe(this, Observer { itemValue ->
            itemValue ?: return@Observer
            if (itemValue.giftCoin > 0) {
                queryDailyFlow(itemValue)
            }
        })
        setupDailyFlowBusiness()
    }

    override fun onInflateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater!!.inflate(R.layout.layout_gift_flow, container, false)
    }

    /**
     * The balance result itself is not used, because a full reload refetches the balance and
     * totals with the month's list.
     */
    override fun onGiftExChange(result: BalanceResult) {
        recyclerview.refresh()
    }

    /**
     * Model for the header row, and the holder of the month that queries use. year and month start
     * at the current month and are then moved to the shared selected index.
     */
    class HeaderData {
        companion object {
            private val formatter = NumberFormatter()
            /**
             * Used by the header, the rows and the popup, so all coin amounts share one formatter.
             * withSign is passed on to formatCash for totals and row amounts.
             */
            fun formatMoney(value: Long, withSign: Boolean = false): String {
                return formatter.formatCash(value, withSign)
            }

            /**
             * Shared by every HeaderData and kept for the life of the process, so a new fragment
             * or view model reopens on the last chosen month, and its own year and month follow
             * that choice. Index 0 is the current month.
             */
            public var selectedMonthIndex = 0
        }

        var year = 0
        var month = 0
        /**
         * Always six (year, month) pairs, newest first. The spinner positions map one-to-one onto
         * these indices.
         */
        var availableMonthList: List<Pair<Int, Int>>
        var selectedMonthIndexSignal: SingleLiveEvent<Int> = SingleLiveEvent()
        /**
         * The last successful GiftFlowResult, or null before the first reply and after an error.
         * The header shows "--" while it is null, and cash-out does nothing.
         */
        var data: GiftFlowResult? = null

        init {
            val calendar = Calendar.getInstance()
            year = calendar[Calendar.YEAR]
            month = calendar[Calendar.MONTH] + 1
            // the current month and the five months before it
            availableMonthList =
                (0..5).map {
                    // Steps back across the year boundary. If the current month is 2 and it = 3, m
                    // = -1 becomes 11 and the year drops by one.
                    var m = month - it
                    var y = year
                    if (m <= 0) {
                        m += 12
                        y -= 1
                    }
                    Pair(y, m)
                }
            // Must run after the list is built. Since the list always has six entries,
            // selectedMonthIndex must stay within 0..5, which the spinner positions guarantee.
            availableMonthList[selectedMonthIndex].let {
                year = it.first
                month = it.second
            }
        }

    }

    private class HeaderProvider(private val listener: GiftExchange.GiftExChangeListener) :
        RecyclerAdapter.ItemProvider<HeaderVH, HeaderData>() {
        override fun matches(item: Any?): Boolean {
            return item is HeaderData
        }

        override fun createViewHolder(parent: ViewGroup?): HeaderVH {
            return HeaderVH.create(parent, listener)
        }

        override fun bindViewHolder(
            item: HeaderData?,
            holder: HeaderVH?,
            position: Int
        ) {
            holder?.bind(item)
        }
    }

    private class HeaderVH(itemView: View, listener: GiftExchange.GiftExChangeListener) :
        RecyclerView.ViewHolder(itemView) {
        private val roundBg = itemView.findViewById<View>(R.id.roundBg)
        private val incomingTextView = itemView.findViewById<TextView>(R.id.incoming)
        private val outgoingTextView = itemView.findViewById<TextView>(R.id.outgoing)
        private val cashOutTextView = itemView.findViewById<TextView>(R.id.cash_out)
        private val giftBalanceTextView = itemView.findViewById<TextView>(R.id.giftBalance)
        private val monthBoxBg = itemView.findViewById<AppCompatSpinner>(R.id.monthBoxBg)
        /**
         * Held weakly so that a recycled or retained header view does not keep the fragment alive.
         * Cash-out is skipped once the fragment is gone.
         */
        private val listener = WeakReference<GiftExchange.GiftExChangeListener>(listener)

        /**
         * Assigned in bind. Spinner callbacks start only after bind sets the adapter, so
         * onItemSelected does not read it before assignment.
         */
        private lateinit var data: HeaderData

        init {
            roundBg.background = DrawableUtils.DrawableFactory.createRoundRectDrawable(
                itemView.context, 8, 0xFF00BA5F.toInt()
            )
            cashOutTextView.background = DrawableUtils.DrawableFactory.createStrokedRoundRectDrawable(
                itemView.context, 2.0f, 0, Color.WHITE, 1.0f
            )
            monthBoxBg.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>?) {
                }

                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // The spinner also reports the selection made by setSelection in bind, and its
                    // initial position after an adapter is set. Comparing with the shared index
                    // keeps those calls from emitting the signal, which would otherwise refresh
                    // and rebind in a loop.
                    if (position != HeaderData.selectedMonthIndex) {
                        HeaderData.selectedMonthIndex = position
                        data.selectedMonthIndexSignal.setValue(position)
                    }
                }
            }
        }

        companion object {
            fun create(parent: ViewGroup?, listener: GiftExchange.GiftExChangeListener): HeaderVH {
                return LayoutInflater.from(parent?.context).inflate(
                    R.layout.layout_gift_flow_header,
                    parent,
                    false
                )
                    .let { HeaderVH(it, listener) }
            }
        }

        fun bind(item: HeaderData?) {
            item ?: return
            data = item
            // Array order is balance, incoming total and outgoing total. Indices 0, 1 and 2 below
            // depend on this order.
            val values = (item.data?.let {
                arrayOf(
                    HeaderData.formatMoney(it.currentBalance),
                    HeaderData.formatMoney(it.totalIncomingGiftCoin, true),
                    HeaderData.formatMoney(it.totalPickUpGiftCoin, true)
                )
            } ?: arrayOf("--", "--", "--"))
            incomingTextView.text =
                "%s: %s".format(itemView.context.getString(R.string.incoming_text), values[1])
            outgoingTextView.text =
                "%s: %s".format(itemView.context.getString(R.string.outgoing_text), values[2])
            cashOutTextView.setOnClickListener { cashout(it) }
            giftBalanceTextView.text = values[0]
            // Labels such as "%d-%02d" turn year Y and month 3 into "Y-03". The English locale
            // keeps the digits Western whatever the device language.
            val list = item.availableMonthList.map {
                String.format(Locale.ENGLISH, "%d-%02d", it.first, it.second)
            }
            val adapter = ArrayAdapter<String>(
                itemView.context,
                android.R.layout.simple_spinner_item,
                list
            )
            adapter.setDropDownViewResource(R.layout.layout_spinner_drop_down)
            monthBoxBg.let {
                it.adapter = adapter
                // Restores the shared index, because a fresh adapter resets the spinner. The guard
                // in onItemSelected then ignores the matching callback.
                it.setSelection(HeaderData.selectedMonthIndex)
            }
        }

        /**
         * Needs a LoginGuardActivity host, a loaded balance and a live listener. Otherwise the
         * click does nothing. The current balance is passed as the amount available to exchange.
         */
        private fun cashout(view: View) {
            val activity = ViewUtils.getActivity(view)
            if (activity is LoginGuardActivity) {
                val remain = data.data?.currentBalance ?: return
                listener.get()?.let { listener ->
                    GiftExchange.show(
                        activity, remain, listener
                    )
                }
            }
        }
    }

    class GiftFlowVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var icon: ImageView = itemView.findViewById(R.id.icon)
        var typeText: TextView = itemView.findViewById(R.id.type)
        var dateText: TextView = itemView.findViewById(R.id.date)
        var costText: TextView = itemView.findViewById(R.id.cost)
        private var data: GiftFlowItem? = null
        var actionSignal: SingleLiveEvent<GiftFlowItem>? = null
        fun bind(item: GiftFlowItem?) {
            item ?: return
            data = item
            // Status -1 is a cash-out, 1 is a present, and any other value uses the generic icon.
            icon.setImageResource(getIconId(item.status))
            typeText.text = item.title
            dateText.text = getDateString(item.createAt)
            costText.text = HeaderData.formatMoney(item.giftCoin, true)
            // Positive amounts are coloured incoming_red. Zero and negative amounts use the dark
            // default.
            costText.setTextColor(
                itemView.resources.getColor(
                    if (item.giftCoin > 0) R.color.incoming_red
                    else R.color.black_333333
                )
            )
        }

        private fun getDateString(millisecond: Long): String {
            return DateUtils.formatWithPattern(
                itemView.context,
                DateUtils.dateTimeFormat,
                millisecond
            )
        }

        private fun getIconId(status: Int): Int {
            return when (status) {
                -1 -> R.mipmap.icon_cashout
                1 -> R.mipmap.icon_present
                else -> R.mipmap.icon_other_flow_type
            }
        }

        init {
            // Sends the bound item, or null if the holder was never bound, to the shared signal.
            // The fragment's observer ignores null.
            itemView.setOnClickListener {
                actionSignal?.setValue(data)
            }
        }

        companion object {
            fun create(parent: ViewGroup?): GiftFlowVH {
                return LayoutInflater.from(parent!!.context)
                    .inflate(R.layout.layout_financial_flow_item, parent, false).let {
                        GiftFlowVH(it)
                    }
            }
        }
    }

    class GiftFlowProvider(actionSignal: SingleLiveEvent<GiftFlowItem>?) :
        RecyclerAdapter.ItemProvider<GiftFlowVH, GiftFlowItem>() {
        var actionSignal: SingleLiveEvent<GiftFlowItem>? = actionSignal
        override fun matches(item: Any?): Boolean {
            return item is GiftFlowItem
        }

        override fun createViewHolder(parent: ViewGroup?): GiftFlowVH {
            // Every holder gets the same signal instance, which is the view model's itemSignal, so
            // taps from any row reach one observer.
            return GiftFlowVH.create(parent).also {
                it.actionSignal = actionSignal
            }
        }

        override fun bindViewHolder(
            item: GiftFlowItem?,
            holder: GiftFlowVH?,
            position: Int
        ) {
            holder?.bind(item)
        }
    }

    /**
     * Survives configuration changes, keeping headerData and the last query result across fragment
     * recreation.
     */
    class GiftFlowVM(application: Application) : AndroidViewModel(application) {
        private var queryResultLiveData =
            MutableLiveData<Pair<AnError?, GiftFlowResult?>>()
        val giftFlowLiveData: LiveData<Pair<AnError?, GiftFlowResult?>>
            get() = queryResultLiveData

        var itemSignal = SingleLiveEvent<GiftFlowItem>()
        var headerData = HeaderData()

        fun refresh() {
            queryGiftFlow(
                headerData.year, headerData.month
            )
        }

        /**
         * The result is written to headerData before LiveData is set. This order matters because
         * the observer rebinds the header from headerData.data during the same dispatch.
         */
        fun queryGiftFlow(year: Int, month: Int) {
            ApiClient.provider().get<PayApi>()
                .queryGiftFlow(MonthQueryParam(year, month))
                .compose(RxCompose.unwrapResponse(true))
                .subscribe(object : SimpleObserver<GiftFlowResult>() {
                    override fun onNext(result: GiftFlowResult) {
                        headerData.data = result
                        queryResultLiveData.value =
                            Pair(null, result)
                    }

                    override fun onError(e: Throwable) {
                        // Clearing the data makes the header show "--" and disables cash-out until
                        // a later query succeeds.
                        headerData.data = null
                        queryResultLiveData.value =
                            Pair(e.toError(), null)
                    }
                })
        }

    }

    /**
     * The matching hideProgress call is in the resultLD observer set up by setupDailyFlowBusiness.
     */
    private fun queryDailyFlow(item: GiftFlowItem) {
        (activity as BaseUiActivity).showProgress()
        dailyFlowVM.queryDailyFlow(item)
    }

    /**
     * Builds a fresh adapter for each popup, listing the reward items. The heading comes from the
     * tapped flow item's title and its signed gift-coin total, and the close button dismisses the
     * popup.
     */
    private fun showDailyFlowResult(c: GiftFlowItem, b: List<SingleRewardItem>) {
        popup(this, R.layout.layout_daily_flow_fragment)
            .style(PopupStyle.CENTER)
            .customizeView { popup, contentView ->
                val adapter = RecyclerAdapter()
                adapter.register(RewardItemAdapter())
                adapter.setItems(b)
                contentView.recyclerView.adapter = adapter
                contentView.totalCoinLabel.text = HeaderData.formatMoney(c.giftCoin, true)
                contentView.close.setOnClickListener {
                    popup.dismiss()
                }
                contentView.dateTitleLabel.text = c.title
                contentView.contentArea.background = DrawableUtils.DrawableFactory.createRoundRectDrawable(context, 8, Color.WHITE)
            }
            .show()
    }

}
