/*
 * Shows a paged list of discoverable groups, lets the user join one, and opens a joined group's
 * chat. onCreate gets the view model, wires the views and adapter, subscribes to the list and
 * join-result LiveData, then starts the first load. Pull-to-refresh and footer loading only call
 * the view model, and their results come back through the same list observer. A successful join
 * changes the clicked entity in place, and onResume redraws the adapter so the change shows.
 */
package com.welretra.radella.ui.chat.discovergroup

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.alibaba.android.arouter.facade.annotation.Route
import core.infra.app.AppComponent
import app.locale.ToastUtil
import com.sytavik.welretra.model.Status
import com.sytavik.welretra.protocol.model.DiscoverGroupEntity
import com.welretra.radella.R
import com.welretra.radella.im.IMManager
import com.welretra.radella.im.chat.chatui.JoinGroupApplyActivity
import com.welretra.radella.recyclerview.DividerDecoration
import com.welretra.radella.recyclerview.FooterCreator
import com.welretra.radella.recyclerview.MNRecyclerView
import com.welretra.radella.recyclerview.MultiTypeAdapter
import com.welretra.radella.ui.base.ToolbarActivity
import com.welretra.radella.util.DensityUtils

@Route(path = "/chat/discover_group")
class DiscoverGroupActivity : ToolbarActivity() {

    private lateinit var recyclerAdapter: MultiTypeAdapter
    private lateinit var discoverGroupVHProvider: DiscoverGroupVHProvider
    private lateinit var discoverGroupVM: DiscoverGroupVM
    private lateinit var emptyView: View
    private lateinit var mnRecyclerView: MNRecyclerView
    private lateinit var btnRight: TextView

    private var reSetDataFlag = false
    /**
     * Tags results from the recommendation edit screen so onActivityResult can tell them apart.
     */
    private val REQUEST_CODE = 10021

    private fun initView() {
        setupTitledToolbar(findViewById<Toolbar>(R.id.toolbar), getString(R.string.discover_group))
        btnRight = findViewById(R.id.btnRight)
        btnRight.setOnClickListener {
            reSetDataFlag = true
            DiscoverRecommendEditActivity.launch(this@DiscoverGroupActivity, REQUEST_CODE)
        }

        emptyView = findViewById(R.id.empty_view)
        mnRecyclerView = findViewById(R.id.recyclerview)

        discoverGroupVHProvider = DiscoverGroupVHProvider()
        discoverGroupVHProvider.setOnGroupActionListener(object : DiscoverGroupVHProvider.OnGroupActionListener {
            override fun onJoinClick(discoverGroupEntity: DiscoverGroupEntity) {
                applyJoinGroup(discoverGroupEntity)

            }

            override fun onItemClick(discoverGroupEntity: DiscoverGroupEntity) {
                // A row click opens the chat only for groups the user already belongs to; other
                // rows do nothing, and joining goes through the join button.
                if (discoverGroupEntity.isjoin) showChatActivity(discoverGroupEntity.groupid)
            }
        })

        // Tapping the empty placeholder starts a pull-to-refresh, which reaches refreshGroups
        // through the refresh handler below.
        emptyView.setOnClickListener {
            mnRecyclerView.refresh()
        }

        recyclerAdapter = MultiTypeAdapter()
        recyclerAdapter.register(discoverGroupVHProvider)
        mnRecyclerView.adapter = recyclerAdapter
        // These callbacks only ask the view model; the resulting page arrives through the
        // discoverGroups observer in setUpListData.
        mnRecyclerView.setRefreshHandler {
            discoverGroupVM.refreshGroups()
        }

        mnRecyclerView.setFooterLoadCallback {
            discoverGroupVM.loadMoreGroups()
        }

        val color = ContextCompat.getColor(this, R.color.line_divider_light_white)
        val dividerDecoration = DividerDecoration(this, color, DensityUtils.dp2px(this, 25f))
        mnRecyclerView.internalRecyclerView.addItemDecoration(dividerDecoration)
    }

    private fun observerApplyJoin() {
        // Each value pairs the entity the join was requested for with the server response for that
        // request.
        discoverGroupVM.joinResult.observe(this, Observer {
            hideProgress()
            val discoverGroupEntity = it?.first
            // The progress is hidden before these early returns, so it closes even when the
            // response, or a joined response's qunid, is missing.
            val resp = it?.second ?: return@Observer
            when (resp.code) {
                // Codes 0 and 32006 both take the joined path: the entity's member count and join
                // flag change in place, and the chat opens with the qunid from the response, not
                // the entity's groupid.
                0,32006 -> {
                    val qunId = resp.data?.qunid ?: return@Observer
                    discoverGroupEntity?.run {
                        membercount++
                        isjoin = true
                    }
                    showChatActivity(qunId)
                }
                else -> {
                    // Any other code leaves the entity unchanged and shows the server message only
                    // when one is present.
                    if (resp.message != null)
                        ToastUtil.showToast(this@DiscoverGroupActivity, resp.message)
                }
            }
        })
    }

    private fun observerJoinGroupAction() {
        observerApplyJoin()
    }

    /**
     * The progress shown here is hidden by the list observer once a non-loading result arrives.
     */
    private fun reqData() {
        showProgress()
        discoverGroupVM.loadGroups()
    }

    //监听数据变迁
    private fun setUpListData() {
        discoverGroupVM.discoverGroups.observe(this, Observer {
            // Read before it is reset below, so it tells whether this result answers a
            // pull-to-refresh (replace rows) or a load-more (append rows).
            val isRefresh = mnRecyclerView.isRefreshing
            if (it == null) {
                mnRecyclerView.setState(FooterCreator.FooterState.STATE_NO_FOOTER)
                if (isRefresh) mnRecyclerView.isRefreshing = false
                return@Observer
            }
            // Loading results are skipped, so the refresh indicator and progress stay up until a
            // final status arrives.
            if (it.status == Status.LOADING) {
                return@Observer
            }
            if (isRefresh) {
                mnRecyclerView.isRefreshing = false
            }
            hideProgress()
            when (it.status) {
                Status.SUCCESS -> {
                    val pageData = it.data
                    if (pageData != null) {
                        // With 20 rows shown and a load-more page of 20, insertAll at position 20
                        // gives 40 rows; a refresh, or an empty adapter, replaces every row
                        // instead.
                        if (isRefresh || recyclerAdapter.itemCount <= 0) {
                            recyclerAdapter.setItems(pageData.list)
                        } else {
                            recyclerAdapter.insertAll(recyclerAdapter.itemCount, pageData.list)
                        }
                        // A nonzero isend marks the last page and hides the footer; 0 keeps the
                        // load-more footer.
                        if (pageData.isend != 0) {
                            mnRecyclerView.setState(FooterCreator.FooterState.STATE_NO_FOOTER)
                        } else {
                            mnRecyclerView.setState(FooterCreator.FooterState.STATE_LOAD_MORE)
                        }
                    }
                    // Runs even when the page data is null, judging emptiness by the rows the
                    // adapter already holds.
                    onEmpty(recyclerAdapter.itemCount <= 0)
                }
                // On error the footer is hidden and the rows already shown are kept.
                Status.ERROR -> {
                    mnRecyclerView.setState(FooterCreator.FooterState.STATE_NO_FOOTER)
                    ToastUtil.showToast(this@DiscoverGroupActivity, it.message)
                }
                else -> {}
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result that carries an Intent refreshes the list.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            mnRecyclerView.refresh()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_discover_group)

        discoverGroupVM = ViewModelProviders.of(this@DiscoverGroupActivity).get(DiscoverGroupVM::class.java)

        // initView must run before the observers and reqData, because they use mnRecyclerView and
        // recyclerAdapter, which it assigns.
        initView()

        setUpListData()

        observerJoinGroupAction()

        reqData()
    }

    override fun onResume() {
        super.onResume()
        reSetDataFlag = false
        // Rebinds all rows so in-place entity changes, such as membercount and isjoin after a
        // join, become visible.
        recyclerAdapter.notifyDataSetChanged()
    }


    private fun onEmpty(empty: Boolean) {
        if (empty) {
            mnRecyclerView.visibility = View.GONE
            emptyView.visibility = View.VISIBLE
        } else {
            emptyView.visibility = View.GONE
            mnRecyclerView.visibility = View.VISIBLE
        }
    }

    private fun applyJoinGroup(entity: DiscoverGroupEntity) {
        // Authority 0 or 2 joins through the view model, with progress that the joinResult
        // observer hides; 1 opens the application screen; any other value does nothing.
        when (entity.authority) {
            0, 2 -> {
                showProgress()
                discoverGroupVM.applyJoinGroup(entity, null)
            }
            1 -> {
                //授权方式为1时，跳转至申请加群页
                val app = applicationContext as AppComponent
                // The applicant name is the current user's role nickname; when that is null or
                // empty, it becomes the user id as text.
                var name: String? = null
                if (app.userSessionManager().currentUser != null) {
                    app.userSessionManager().currentUser?.role?.let {
                        name = it.nickname
                    }
                }
                 //名字为空,则修改请求名字为id
                if (TextUtils.isEmpty(name)) {
                    name = app.userSessionManager().userId.toString()
                }
                JoinGroupApplyActivity.start(entity.groupid, name)
            }
        }
    }

    private fun showChatActivity(chatId: Long) {
        // The chat is opened with baseContext rather than the activity itself.
        IMManager.getInstance().openGroupChat(baseContext, chatId)
    }
}
