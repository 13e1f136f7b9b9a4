/*
 * Shows a list of cash-flow records, one row per CashFlowResult, with an icon chosen by source
 * flag, the flag's name, a formatted timestamp and a colored amount. The fragment registers a
 * single row binder on the adapter it is given and adds a divider to the inner RecyclerView. Its
 * data comes from FinancialFlowVM. A lazily created id-to-view map caches lookups in the root view
 * and is emptied in onDestroyView.
 */
package com.welretra.radella.ui.payment

import android.view.View
import com.sytavik.welretra.protocol.model.CashFlowResult
import com.welretra.radella.R
import com.welretra.radella.recyclerview.DividerDecoration
import com.welretra.radella.recyclerview.MNRecyclerView
import com.welretra.radella.recyclerview.KTVHProvider
import com.welretra.radella.recyclerview.MultiTypeAdapter
import com.welretra.radella.ui.base.BaseListFragment
import com.welretra.radella.util.DateUtils
import com.welretra.radella.util.NumberFormatter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class FinancialFlowFragment : BaseListFragment<CashFlowResult, FinancialFlowVM>() {

    override fun configureAdapter(adapter: MultiTypeAdapter?) {
        // Maps a cash flow source flag to its list icon
        val flowIcon = { flowType: Int ->
            when (flowType) {
                3 -> R.mipmap.icon_signin
                -1 -> R.mipmap.icon_reward
                1 -> R.mipmap.icon_recharge
                else -> R.mipmap.icon_other_flow_type
            }
        }
        // createAt is read as epoch milliseconds, as Date(Long) expects. A new formatter is built
        // on each call, and the English locale keeps text such as month names from following the
        // device language.
        val formatTime = { ts: Long ->
            SimpleDateFormat(DateUtils.dateTimeFormat, Locale.ENGLISH).format(Date(ts))
        }
        // One formatter instance is shared by every row bound through this provider.
        val numberFormatter = NumberFormatter()
        adapter?.apply {
            register(KTVHProvider<CashFlowResult>(CashFlowResult::class.java, R.layout.layout_financial_flow_item).apply {
                onBind = { vh, data ->
                    vh.image.findViewById(R.id.icon).apply {
                        val iconId = flowIcon(data.sourceFlag)
                        setImageResource(iconId)
                    }
                    vh.text.findViewById(R.id.type).apply {
                        text = data.sourceFlagName
                    }
                    vh.text.findViewById(R.id.date).apply {
                        text = formatTime(data.createAt)
                    }
                    vh.text.findViewById(R.id.cost).apply {
                        text = numberFormatter.formatCash(data.giveCoinNum.toLong(), true)
                        // Only amounts above zero get incoming_red, so 5 is red while 0 and -5 use
                        // black_333333.
                        setTextColor(vh.itemView.resources.getColor(if (data.giveCoinNum > 0) R.color.incoming_red else R.color.black_333333))
                    }
                }
            })
        }
    }

    override fun getViewModelClass() = FinancialFlowVM::class.java

    override fun configureRecyclerView(view: MNRecyclerView?) {
        super.configureRecyclerView(view)

        // context!! throws if this runs while the fragment is detached.
        val dividerDecoration = DividerDecoration(context!!, R.drawable.list_divider)
        view?.internalRecyclerView?.addItemDecoration(dividerDecoration)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Emptying the map after the view is destroyed keeps views from the old hierarchy from
        // being returned once a new view is created.
        clearViewCache()
    }

    // Views looked up by id in the fragment's root view
    private var viewCache: HashMap<Int, View?>? = null
    fun findCachedViewById(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache?.get(id)
        if (view == null) {
            // With no root view the method returns null and caches nothing. A cached null entry is
            // looked up again on the next call.
            val root = this.view ?: return null
            view = root.findViewById(id)
            viewCache?.set(id, view)
        }
        return view
    }

    fun clearViewCache() {
        viewCache?.clear()
    }
}
