/*
 * Shows the guesses of one live broadcast in a dialog, and lets the broadcast author start a guess
 * or stop, draw or publish one. onCreateDialog calls buildView, which first gets GuessMV,
 * subscribes to its record and operate LiveData, and reads liveId and isAuthor from the arguments.
 * It then wires the list, refresh, reload and paging, and setting up paging loads the first page.
 * Each record result resets or appends to the adapter, updates isEnd, and switches the empty view
 * and the start button. An adapter action opens a confirmation dialog; confirming sends a
 * GuessAuthorOperate through GuessMV, and a successful reply closes this dialog.
 */
package com.welretra.radella.im.livebroadcast.guess

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.annotation.StyleRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.locale.ToastUtil
import com.sytavik.welretra.lib.ui.ConfirmDialogExt
import com.sytavik.welretra.model.Resource
import com.sytavik.welretra.model.Status
import com.sytavik.welretra.protocol.model.GuessAuthorOperate
import com.sytavik.welretra.protocol.model.GuessEntity
import com.sytavik.welretra.protocol.model.PageData
import com.welretra.radella.im.R
import com.welretra.radella.im.livebroadcast.competeguess.recyclerholder.GuessAdapter
import com.welretra.radella.im.livebroadcast.competeguess.recyclerholder.GuessAuthorOperateExt

class StartGuessDialog : DialogFragment() {
    private var liveId: Long = 0
    private var isAuthor: Boolean = false

    private lateinit var recyclerView: RecyclerView
    private lateinit var guessAdapter: GuessAdapter

    private lateinit var reloadView: View

    private lateinit var guessMV: GuessMV

    private lateinit var startGuessBtn: Button

    private lateinit var mDialog: Dialog

    private lateinit var swipeRefreshLayout: SwipeRefreshLayout

    private lateinit var loadingProgressBar: ProgressBar

    private lateinit var emptyView: View

    private lateinit var recyclerlayoutView: View

    /**
     * Set from the last loaded page's isend flag (1 means true); once true, neither the scroll
     * listener nor the paging lambda requests more pages.
     */
    var isEnd = false


    private fun buildView(): View {
        // init must come first: the button visibility below and the GuessAdapter built in
        // initRecyclerView both read isAuthor.
        init()
        val contentView = LayoutInflater.from(context).inflate(R.layout.guess_list_dialog, null)

        // mDialog is only assigned in onCreateDialog after this view is built, but clicks cannot
        // arrive before then.
        contentView.findViewById<ImageView>(R.id.back).setOnClickListener { mDialog.cancel() }

        startGuessBtn = contentView.findViewById<Button>(R.id.start_guess)

        startGuessBtn.setOnClickListener {
            var guessSettingDialog = GuessSettingDialog.newInstance(liveId)
            guessSettingDialog.show(fragmentManager!!, "GuessSettingDialog")

            // Cancelling here closes the list while GuessSettingDialog stays open on the same
            // fragment manager.
            mDialog.cancel()
        }

        if (!isAuthor) {
            startGuessBtn.visibility = View.GONE
        }

        initRecyclerView(contentView)

        loadingProgressBar = contentView.findViewById(R.id.loading)
        emptyView = contentView.findViewById(R.id.tv_empty)
        recyclerlayoutView = contentView.findViewById(R.id.recyclerlayout)
        reloadView = contentView.findViewById(R.id.reload)
        reloadView.setOnClickListener {
            // true marks a refresh, so the observer replaces the adapter contents instead of
            // appending.
            guessMV.loadGuessList(liveId, true)
        }

        // Must follow initRecyclerView, because guessAdapter is a lateinit created there.
        observeAdapter()
        return contentView
    }

    private fun init() {
        // Scoped to this fragment, and every observer below uses this fragment as its lifecycle
        // owner.
        this.guessMV = ViewModelProviders.of(this).get(GuessMV::class.java)

        observerRecords()

        observeOperate()

        // The !! calls throw if the fragment was not created through newInstance.
        liveId = arguments!!.getLong(liveIdKey)
        isAuthor = arguments!!.getBoolean(isAuthorKey)
    }

    private fun observeAdapter() {
        // Each emission pairs an operation code with a GuessAuthorOperateExt; a null payload is
        // ignored. Only a commit needs the answer text, while stop and draw pass just the inner
        // operate.
        guessAdapter.commitLiveData.observe(this) {
            if (it != null) {
                when (it.first) {
                    GuessAdapter.OPERATE_COMMIT -> {
                        it.second?.run {
                            showPublishResultDialog(this)
                        }
                    }
                    GuessAdapter.OPERATE_STOP -> {
                        it.second?.run {
                            showStopGuessBetDialog(this.guessAuthorOperate)
                        }
                    }
                    GuessAdapter.OPERATE_DRAW -> {
                        it.second?.run {
                            showDrawDialog(this.guessAuthorOperate)
                        }
                    }
                }

            }
        }
    }

    private fun observeOperate() {
        // The spinner turned on by commitGuessResult is hidden on either result. Success also
        // closes the whole list dialog; an error leaves it open so the author can try again. Other
        // statuses are ignored.
        this.guessMV.operateLiveData.observe(this, Observer<Resource<GuessAuthorOperate>> {

            if (it != null) {
                when (it.status) {
                    Status.SUCCESS -> {
                        loadingProgressBar.visibility = View.GONE
                        it.message?.run {
                            ToastUtil.showToast(activity, it.message)
                        }

                        mDialog.cancel()
                    }
                    Status.ERROR -> {
                        loadingProgressBar.visibility = View.GONE
                        it.message?.run {
                            ToastUtil.showToast(activity, it.message)
                        }
                    }
                    else -> {}
                }
            }
        })

    }

    private fun observerRecords() {
        this.guessMV.recordsLiveData.observe(this, Observer<Pair<Boolean, Resource<PageData<GuessEntity>>>> {

            // first is the refresh flag given to loadGuessList.
            val isRefresh = it?.first ?: false
            if (it != null) {
                it.second?.run {

                    when (this.status) {
                        Status.SUCCESS -> {

                            // For example, a refresh with five items replaces the list with those
                            // five, while a later page of five makes the list ten long.
                            this.data?.run {
                                if (isRefresh) {
                                    guessAdapter.reSet(this.list)
                                } else {
                                    guessAdapter.appends(this.list)

                                }
                                isEnd = this.isend == 1
                            }

                            swipeRefreshLayout.setRefreshing(false)

                            // The button state is judged from the whole list the adapter has built
                            // up, not from this page alone.
                            if (it.second.data != null) {
                                updateStatus(guessAdapter.recordsList)
                            } else {
                                updateStatus(null)
                            }

                            setUpEmptyView()
                        }

                        Status.ERROR -> {

                            it.second.message?.run {
                                ToastUtil.showToast(activity, it.second.message)
                            }
                            swipeRefreshLayout.setRefreshing(false)

                            updateStatus(null)
                            setUpEmptyView()
                        }
                        else -> {}
                    }

                }
            }

            // A null emission only stops the refresh spinner.
            it ?: run {
                swipeRefreshLayout.setRefreshing(false)
            }
        })

    }

    private fun setUpEmptyView() {
        // Checks the adapter's full list, so an empty later page does not hide records already
        // shown.
        if (guessAdapter.recordsList.isNullOrEmpty()) {
            emptyView.visibility = View.VISIBLE
            recyclerlayoutView.visibility = View.GONE
        } else {
            emptyView.visibility = View.GONE
            recyclerlayoutView.visibility = View.VISIBLE
        }
    }


    companion object {
        /**
         * Argument keys shared by newInstance and init; only the companion can change them.
         */
        @JvmStatic
        var liveIdKey = "LIVE_ID"
            private set

        @JvmStatic
        var isAuthorKey = "IS_AUTHOR"
            private set

        @JvmStatic
        fun newInstance(liveId: Long, isAuthor: Boolean): StartGuessDialog {
            val fragment = StartGuessDialog()
            val args = Bundle()
            args.putLong(liveIdKey, liveId)
            args.putBoolean(isAuthorKey, isAuthor)
            fragment.arguments = args
            return fragment
        }
    }

    @StyleRes
    protected fun getDialogTheme(): Int {
        return R.style.IMTransparentDialogTheme
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // activity!! throws if the fragment is not attached.
        val builder = AlertDialog.Builder(activity!!, getDialogTheme())
        builder.setView(buildView())
        builder.setCancelable(true)
        val dialog = builder.create()
        // Stored so the view's listeners and the operate observer can close this dialog.
        mDialog = dialog
        dialog.setCanceledOnTouchOutside(true)
        dialog.window!!.setBackgroundDrawableResource(R.drawable.dialog_ext_bg)
        return dialog
    }

    private fun initRecyclerView(parentView: View) {
        recyclerView = parentView.findViewById(R.id.recyclerView)
        // Takes isAuthor, so init must already have run.
        guessAdapter = GuessAdapter(parentView.context, isAuthor)

        val linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        recyclerView.layoutManager = linearLayoutManager


        val dividerItemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        dividerItemDecoration.setDrawable(resources.getDrawable(R.drawable.divider_line))
        recyclerView.addItemDecoration(dividerItemDecoration)


        recyclerView.setAdapter(guessAdapter)

        setUpOnRefreshListener(parentView)
        setUpScrollAction {
            // Checked again here because the initial call in setUpScrollAction runs without the
            // scroll listener's own isEnd check.
            if (!isEnd) {
                guessMV.loadGuessList(liveId, false)
            }
        }
    }

    private fun setUpOnRefreshListener(contentView: View) {
        swipeRefreshLayout = contentView.findViewById(R.id.chat_swipe_layout);
        swipeRefreshLayout.setOnRefreshListener { guessMV.loadGuessList(liveId, true) }
    }

    private fun setUpStartGuessBtn(visibility: Int) {
        // Non-authors never see the button, whatever visibility is asked for.
        if (!isAuthor) {
            this.startGuessBtn.visibility = View.GONE
        } else {
            this.startGuessBtn.visibility = visibility
        }
    }


    private fun showDrawDialog(operate: GuessAuthorOperate) {
        val dialog = ConfirmDialogExt.newInstance(getString(R.string.im_guess_draw_tips))
        // Only an emitted true sends the operation; any other value does nothing.
        dialog.confirmLiveData.observe(this) {
            if (it == true) {
                commitGuessResult(operate)
            }
        }
        dialog.show(fragmentManager!!, "showDrawDialog")
    }

    /**
     * Same flow as showDrawDialog, with the stop prompt text.
     */
    private fun showStopGuessBetDialog(operate: GuessAuthorOperate) {
        val dialog = ConfirmDialogExt.newInstance(getString(R.string.im_stop_guess_tips))
        dialog.confirmLiveData.observe(this) {
            if (it == true) {
                commitGuessResult(operate)
            }
        }
        dialog.show(fragmentManager!!, "showStopGuessBetDialog")
    }

    private fun setUpScrollAction(onLoadNextPage: () -> Unit) {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            private var lastPosition = -1

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (isEnd) {
                    return
                }
                // Position is checked only when scrolling settles, not on every scroll step.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val layoutManager = recyclerView.getLayoutManager() ?: return
                    if (layoutManager is LinearLayoutManager) {
                        lastPosition = layoutManager.findLastVisibleItemPosition()
                    } else if (layoutManager is StaggeredGridLayoutManager) {
                        val lastPositions = layoutManager.findLastVisibleItemPositions(null)
                        if (lastPositions?.isNotEmpty() == true) {
                            lastPosition = lastPositions[lastPositions.size - 1]
                        }
                    }
                    // Loads ahead once the last visible item is within the final four. For
                    // example, with 20 items and last visible position 16, 20 - 4 = 16 ≤ 16
                    // triggers a load. Settling there again can request the same next page again.
                    if (recyclerView.adapter != null && recyclerView.adapter!!.itemCount - 4 <= lastPosition) {
                        //当前是当前页的最后一条,预读下一页
                        onLoadNextPage.invoke()
                    }
                }
            }
        })
        // Loads the first page right away as a non-refresh load, which appends to the empty
        // adapter.
        onLoadNextPage.invoke()
    }

    private fun updateStatus(list: List<GuessEntity>?) {
        // Resets the button first, so a null or empty list leaves it visible for authors.
        setUpStartGuessBtn(View.VISIBLE)
        if (!list.isNullOrEmpty()) {
            // Only the first entry decides. If its status is STATUS_0 or STATUS_1 the button is
            // hidden, and any other status shows it.
            if (list[0] != null) {
                when {
                    list[0].status == GuessEntity.STATUS_0 ||
                            list[0].status == GuessEntity.STATUS_1 -> {
                        setUpStartGuessBtn(View.GONE)
                    }
                    else -> setUpStartGuessBtn(View.VISIBLE)
                }
            }
        }
    }

    private fun commitGuessResult(operate: GuessAuthorOperate) {
        // The spinner stays visible until observeOperate receives SUCCESS or ERROR.
        loadingProgressBar.visibility = View.VISIBLE
        this.guessMV.commitOperate(operate)
    }

    private fun showPublishResultDialog(b: GuessAuthorOperateExt) {
        val dialog: ConfirmDialogExt = ConfirmDialogExt.newInstanceWithLayout(R.layout.guess_publish_dialog)
        // answerTxt goes into the confirm dialog's arguments under descKey before it is shown; if
        // the arguments are null it is not stored.
        dialog.arguments?.putString(ConfirmDialogExt.descKey, b.answerTxt)
        dialog.confirmLiveData.observe(this) {
            if (it == true) {
                commitGuessResult(b.guessAuthorOperate)
            }
        }
        dialog.show(fragmentManager!!, "showPublishResultDialog")
    }
}
