/*
 * Shows the room's send and receive ranking dashboards and loads them from the pay API, with a
 * spinner while loading and a retry button after a failure. A load starts from refresh() or from a
 * retry click: tryLoadRank decides whether to load, loadRankImpl sets the loading UI and launches
 * the request, and layoutSuccess or layoutFail applies the result. latestState is shared by these
 * steps, and once a load succeeds, later failures never hide the data. Detaching the view cancels
 * the coroutine scope's job.
 */
package com.welretra.radella.ui.home

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.network.api.payApi
import app.locale.ToastUtil
import app.network.awaitResource
import com.sytavik.welretra.model.Status
import com.welretra.radella.R
import com.welretra.radella.ui.CoroutineScopeImpl
import com.welretra.radella.ui.payment.PayRankUserActivity
import com.welretra.radella.util.DensityUtils
import com.welretra.radella.util.ViewUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ChatRoomHotTopView @JvmOverloads constructor
    (context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context!!, attrs, defStyleAttr), CoroutineScope by CoroutineScopeImpl() {

    // These lazy lookups work only after the layout is inflated in init, so nothing may touch them
    // before that inflate.
    private val loading by lazy {
        findViewById<ProgressBar>(R.id.progress_bar)!!
    }
    private val retry by lazy {
        findViewById<Button>(R.id.retry)!!
    }
    // Order matters: showDashboard binds index 0 to send data and index 1 to receive data, and the
    // click passes 0 or 1 to PayRankUserActivity to match.
    private val dashboards by lazy {
        val send = findViewById<UserDashboardView>(R.id.send)!!.apply {
            updateHeader(R.mipmap.leaderboard_snd_bg, R.string.rank_user_title_snd)
            setOnClickListener {
                PayRankUserActivity.start(context!!, 0)
            }
        }
        val receive = findViewById<UserDashboardView>(R.id.receive)!!.apply {
            updateHeader(R.mipmap.leaderboard_rcv_bg, R.string.rank_user_title_rcv)
            setOnClickListener {
                PayRankUserActivity.start(context!!, 1)
            }
        }
        listOf(send, receive)
    }
    private val dashboardParent by lazy {
        findViewById<ViewGroup>(R.id.dashboard_host)!!
    }
    // Only layoutSuccess and layoutFail change this, and no code sets it back to STATE_LOADING.
    private var latestState: Int = STATE_LOADING


    init {
        View.inflate(context!!, R.layout.chat_room_hot_top, this)

        loading.indeterminateDrawable.setColorFilter(0xFF3A3A3A.toInt(), PorterDuff.Mode.MULTIPLY)
        retry.setOnClickListener {
            // 失败状态下点击重试
            tryLoadRank(false)
        }

        setBackgroundColor(ContextCompat.getColor(context, android.R.color.white))

        val padding = DensityUtils.dp2px(context, 10f)
        setPadding(padding, padding, padding, padding)
    }

    // Passes true so a reload happens even after a successful load, unlike the retry click.
    fun refresh() {
        tryLoadRank(true)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Cancels the scope's job, if any, so a request still running stops when the view leaves
        // the window.
        coroutineContext[Job]?.cancel()
    }

    private fun hideDashboard() {
        dashboardParent.visibility = View.GONE
    }

    private fun showDashboard(result: URankUserDashboard?) {
        dashboardParent.visibility = View.VISIBLE

        // A null result binds both dashboards to empty lists instead of hiding them.
        dashboards[0].bind(result?.snd ?: emptyList())
        dashboards[1].bind(result?.rcv ?: emptyList())
    }

    private fun onPrepareLoad(refresh: Boolean) {
        // When data is already shown, a reload leaves it visible with no spinner.
        if (latestState != STATE_SUCCESS) {
            loading.visibility = View.VISIBLE
            retry.visibility = View.GONE
            hideDashboard()
        }
    }

    private fun tryLoadRank(refresh: Boolean) {
        // Example: with latestState at STATE_SUCCESS, a retry click (false) returns here, while
        // refresh() (true) loads again.
        if (!refresh && latestState == STATE_SUCCESS) {
            return
        }
        loadRankImpl(refresh)
    }

    private fun loadRankImpl(refresh: Boolean) {
        onPrepareLoad(refresh)

        val context = context.applicationContext

        launch {
            val response = awaitResource { context.payApi().rankUserDashboard() }
            when (response.status) {
                // Any status other than SUCCESS or ERROR leaves the UI as it is.
                Status.SUCCESS -> layoutSuccess(response.data?.toDashboard())
                Status.ERROR -> layoutFail(response.message ?: "server error")
                else -> {
                    // do nothing
                }
            }
        }
    }

    private fun layoutFail(reason: String) {
        loading.visibility = View.GONE
        // A failure after an earlier success only hides the spinner: no toast, and the old
        // dashboards stay.
        if (latestState == STATE_SUCCESS) {
            return
        }
        // The toast shows only when ViewUtils finds an activity for this view.
        ViewUtils.getActivity(this)?.let {
            ToastUtil.showToast(it, reason)
        }
        retry.visibility = View.VISIBLE
        hideDashboard()

        latestState = STATE_ERROR
    }

    private fun layoutSuccess(result: URankUserDashboard?) {
        loading.visibility = View.GONE
        retry.visibility = View.GONE
        showDashboard(result)

        latestState = STATE_SUCCESS
    }

    companion object {
        private const val STATE_LOADING = 0x01
        private const val STATE_SUCCESS = 0x02
        private const val STATE_ERROR = 0x03
    }
}
