/*
 * Shows the new reward coin count and a paged list of reward notices, both loaded through
 * RewardsActivityVM. Pull-to-refresh and the list footer each set nextPage before asking the view
 * model, and the list observer reads it to decide whether a successful page replaces the shown
 * notices or is appended to them. The coin count is requested once, when the screen is created.
 */
package com.welretra.radella.ui.notice

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.sytavik.welretra.model.Status
import com.sytavik.welretra.protocol.model.NoticeItem
import com.welretra.radella.R
import com.welretra.radella.recyclerview.FooterCreator
import com.welretra.radella.recyclerview.MNRecyclerView
import com.welretra.radella.recyclerview.MultiTypeAdapter
import com.welretra.radella.ui.base.ToolbarActivity

/**
 * The rewards the user's posts received, opened from the home tab's reward action: the count of
 * new reward coins on top, then the reward notices, page by page.
 */
class RewardsActivity : ToolbarActivity() {

    private lateinit var viewModel: RewardsActivityVM
    private lateinit var recyclerView: MNRecyclerView
    private lateinit var emptyView: View
    private val recyclerAdapter = MultiTypeAdapter()
    private val rewards = ArrayList<NoticeItem>()
    /**
     * False means the next page result replaces rewards; true means it is appended.
     */
    private var nextPage = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rewards)
        setupTitledToolbar(findViewById<Toolbar>(R.id.toolbar)!!, getString(R.string.rewards_title))
        val coinCount = findViewById<TextView>(R.id.coin_count)!!
        emptyView = findViewById<View>(R.id.empty_view)!!
        recyclerView = findViewById<MNRecyclerView>(R.id.mnrecycler_wrapperview)!!
        recyclerAdapter.register(RewardsActivityVHProvider())
        recyclerView.setAdapter(recyclerAdapter)

        viewModel = ViewModelProviders.of(this).get(RewardsActivityVM::class.java)
        recyclerView.setRefreshHandler(Runnable {
            nextPage = false
            viewModel.refresh()
        })
        recyclerView.setFooterLoadCallback(Runnable {
            nextPage = true
            viewModel.fetchNextPage()
        })
        viewModel.getCoinCountMutableLiveData()?.observe(this, Observer { resource ->
            if (resource?.status == Status.SUCCESS) {
                // Only successful results update the text, and a missing count is shown as 0.
                coinCount.text = getString(R.string.rewards_new_coins, resource.data?.rewardcoincount ?: 0L)
            }
        })
        viewModel.getRewardListMutableLiveData()?.observe(this, Observer { resource ->
            if (resource?.status == Status.LOADING) return@Observer
            // Loading results return early above, so the refresh indicator stops only once a
            // request has finished, with success or error.
            recyclerView.setRefreshing(false)
            val result = resource?.data
            if (resource?.status == Status.SUCCESS && result != null) {
                if (!nextPage) rewards.clear()
                result.list?.let { rewards.addAll(it) }
                // The adapter gets a copy, so rewards can be cleared or appended to without
                // touching the list the adapter shows until setItems runs again.
                recyclerAdapter.setItems(ArrayList<Any>(rewards))
                recyclerAdapter.notifyDataSetChanged()
                // noMorePage hides the footer; otherwise the footer is set to load more.
                recyclerView.setState(if (result.noMorePage) FooterCreator.FooterState.STATE_NO_FOOTER
                        else FooterCreator.FooterState.STATE_LOAD_MORE)
            }
            // This also runs for errors, so a failed first load with nothing shown still reveals
            // the empty view.
            emptyView.visibility = if (rewards.isEmpty()) View.VISIBLE else View.GONE
        })
        viewModel.fetchCoinCount()
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, RewardsActivity::class.java))
        }
    }
}
