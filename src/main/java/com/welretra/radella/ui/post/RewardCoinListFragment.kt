/*
 * Shows a bottom-sheet dialog listing the coin and gift rewards given to one post, loaded from the
 * server page by page. Arguments set by the companion factories carry the post id, the poster's
 * user id, the total shown as the title and the sheet height. The fragment observes a coroutine
 * view model: refresh and footer load-more requests go to VM, which publishes loading, success or
 * error results to pageData, where the fragment either replaces or appends adapter items and
 * updates the footer and empty view. Tapping a row opens the user's page with a shared-element
 * transition and flags showUserLiveData, which installs a one-time exit callback on the host
 * activity.
 */
package com.welretra.radella.ui.post

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.SharedElementCallback
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import app.network.api.payApi
import app.link.RxDispatchers
import com.sytavik.welretra.model.Resource
import com.sytavik.welretra.model.Status
import app.network.awaitResource
import com.sytavik.welretra.protocol.model.LikePageParam
import com.sytavik.welretra.protocol.model.PageData
import com.sytavik.welretra.protocol.model.Post
import com.sytavik.welretra.protocol.model.RewardDetail
import app.locale.SingleLiveEvent
import app.locale.ToastUtil
import com.welretra.radella.R
import com.welretra.radella.recyclerview.DividerDecoration
import com.welretra.radella.recyclerview.FooterCreator
import com.welretra.radella.recyclerview.MNRecyclerView
import com.welretra.radella.recyclerview.MultiTypeAdapter
import com.welretra.radella.ui.CoroutineViewModel
import com.welretra.radella.ui.CreatorViewModelFactory
import com.welretra.radella.ui.user.UserMainActivity
import com.welretra.radella.util.DateUtils
import com.welretra.radella.util.ViewUtils
import com.welretra.uikit.UrlImageView
import com.welretra.uikit.UserNicknameView
import com.welretra.uikit.UserPortraitView
import java.lang.ref.WeakReference
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.shaohui.bottomdialog.BaseBottomDialog

class RewardCoinListFragment : BaseBottomDialog() {
    /**
     * Must be set before onActivityCreated runs, because the reward button's visibility and click
     * handler are decided only there.
     */
    var delegate: WeakReference<RewardCoinDelegate<Post>>? = null
    private lateinit var title : TextView
    private lateinit var  mnRecyclerView : MNRecyclerView
    private lateinit var  emptyView :  ViewGroup
    private lateinit var  recyclerAdapter : MultiTypeAdapter
    private lateinit var rewardCoin : Button

    interface RewardCoinDelegate<T> {
        fun onResult(r : T?)
    }

    init {
        retainInstance = true
    }

    /**
     * A new factory is built on each call, but ViewModelProviders returns the instance already
     * stored for this fragment, so the lambda only runs when no VM exists yet; missing arguments
     * make the !! casts throw.
     */
    private fun getVM(): VM {
        val factory = CreatorViewModelFactory(context!!) {
            val userId = arguments!![KEY_USER] as Long
            val cont  = context!!.applicationContext
            val post = arguments!![KEY_POST] as Long
            VM(cont , post,userId )
        }

        return ViewModelProviders.of(this, factory).get(VM::class.java)
    }

    private fun onEmpty(isEmpty: Boolean) {
        if (isEmpty) {
            mnRecyclerView.visibility = View.INVISIBLE
            emptyView.visibility = View.VISIBLE

        } else {
            emptyView.visibility = View.GONE
            mnRecyclerView.visibility = View.VISIBLE
        }
    }

    /**
     * Registers a one-shot exit callback: when the next shared-element transition starts it nudges
     * the list, then removes itself so later transitions are unaffected.
     */
    private fun hackShowUserReturn() {
        val act = activity
        act?.setExitSharedElementCallback(object : SharedElementCallback() {
            override fun onSharedElementStart(sharedElementNames: List<String>?,
                           sharedElements: List<View>?, sharedElementSnapshots: List<View>?) {
                super.onSharedElementStart(sharedElementNames, sharedElements, sharedElementSnapshots)

                scroll1PX()

                activity!!.setExitSharedElementCallback(null as SharedElementCallback?)
            }
        })
    }

    private fun showRefreshState(isShow: Boolean) {
        mnRecyclerView.setRefreshing(isShow)
    }

    private fun onRefresh() {
        getVM().refresh()
    }

    private fun onLoadMore() {
        getVM().requestNextPage()
    }

    /**
     * Returns false and does nothing when the adapter is empty, since there is nothing to
     * relayout.
     */
    private fun scroll1PX(): Boolean {
        if (recyclerAdapter.itemCount > 0) {
            val rv = mnRecyclerView.internalRecyclerView
            rv.post {
                // nudge the list by one pixel and back to force a relayout
                rv.scrollBy(0, 1)
                rv.scrollBy(0, -1)
            }
            return true
        }
        return false
    }

    /**
     * The spinner is switched on before the request because the pageData observer reads
     * isRefreshing to decide whether results replace the list or are appended.
     */
    private fun startLoad() {
        mnRecyclerView.visibility = View.VISIBLE
        emptyView.visibility = View.GONE
        showLoadState(FooterCreator.FooterState.STATE_NO_FOOTER)

        showRefreshState(true)
        onRefresh()
    }

    override fun getHeight(): Int {
        return arguments!!.getInt(KEY_HEIGHT)
    }

    override fun getLayoutRes(): Int {
        return R.layout.bottom_up_reward_coin_list
    }

    override fun bindView(v: View) {
        title = v.findViewById(R.id.title)

        val cont  = v.context
        updateTitle(cont )

        val btnExit: ImageButton = v.findViewById(R.id.close2)
        btnExit.setOnClickListener {
            dismiss()
        }
        mnRecyclerView = v.findViewById(R.id.mnrecycler_wrapperview)
        emptyView = v.findViewById(R.id.empty_view)
        rewardCoin = v.findViewById(R.id.close)
    }

    /**
     * Only the numeric total from the arguments is shown; the context parameter is not read.
     */
    private fun updateTitle(context: Context) {
        val total = arguments!!.getLong(KEY_TOTAL)
        title.text = total.toString()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val vm = getVM()

        // With no delegate the reward button stays hidden; otherwise a click dismisses the sheet
        // first and then reports a null result, and only while the delegate is still referenced.
        if (delegate == null) {
            rewardCoin.visibility = View.GONE
        } else {
            rewardCoin.visibility = View.VISIBLE
            rewardCoin.setOnClickListener {
                delegate?.get()?.let {
                    dismiss()
                    it.onResult(null)
                }
            }
        }

        recyclerAdapter =MultiTypeAdapter()
        recyclerAdapter.setHasStableIds(true)
        recyclerAdapter.register(VHProvider(this))
        mnRecyclerView.setAdapter(recyclerAdapter)

        mnRecyclerView.setRefreshHandler { onRefresh() }
        mnRecyclerView.setFooterLoadCallback { onLoadMore() }
        mnRecyclerView.setLoadEnabled(false)

        val color = ContextCompat.getColor(context!!, R.color.line_divider_light_white)
        val divider = DividerDecoration(context, color, 0, null as android.graphics.drawable.Drawable?)
        mnRecyclerView.internalRecyclerView.addItemDecoration(divider)

        // A null value clears the footer, and LOADING is ignored so the current list and spinner
        // stay as they are until a final result arrives.
        vm.pageData.observe(this, Observer { it ->
            if (it == null) {
                showLoadState(FooterCreator.FooterState.STATE_NO_FOOTER)
                return@Observer
            }

            if (it.status == Status.LOADING) {
                return@Observer
            }
            val isPullToRefresh = mnRecyclerView.isRefreshing

            if (isPullToRefresh) {
                showRefreshState(false)
            }

            if (it.status == Status.SUCCESS) {
                val data = it.data!!
                // Pull-to-refresh or an empty adapter replaces everything; otherwise the page is
                // appended at the end, e.g. 20 items present plus a page of 20 inserts at index
                // 20.
                if (isPullToRefresh || recyclerAdapter.itemCount <= 0) {
                    recyclerAdapter.setItems(data.list)
                } else {
                    val currentSize = recyclerAdapter.itemCount
                    recyclerAdapter.insertAll(currentSize, data.list)
                }

                // Any non-zero isend marks the last page; showLoadState then renders it as no
                // footer.
                if (data.isend != 0) {
                    showLoadState(FooterCreator.FooterState.STATE_LOAD_COMPLETE)
                } else {
                    showLoadState(FooterCreator.FooterState.STATE_LOAD_MORE)
                }
                onEmpty(recyclerAdapter.itemCount <= 0)
            }
            else if (it.status == Status.ERROR) {
                // An error on an empty list shows the empty view, while an error after some pages
                // leaves the load-more footer so the user can retry; either way the message is
                // toasted.
                if (recyclerAdapter.itemCount <= 0) {
                    showLoadState(FooterCreator.FooterState.STATE_NO_FOOTER)

                    onEmpty(true)
                } else {
                    showLoadState(FooterCreator.FooterState.STATE_LOAD_MORE)
                }
                ToastUtil.showToast(activity, it.message)

            }
        })
        startLoad()

        // Posted so it runs after the view is attached and the dialog's window exists; the !!
        // throws if the dialog is absent.
        mnRecyclerView.post {
            val window = dialog?.window!!
            val params = window.attributes
            params.windowAnimations = R.style.BottomDialog_NOAnimation
            window.attributes = params
        }

        // Each row click sets this event, so the exit callback is re-registered before every user
        // page launch.
        vm.showUserLiveData.observe(this, Observer {
            hackShowUserReturn()
        })
    }

    /**
     * LOAD_COMPLETE is never passed to the list; it is shown as no footer, so the end of data
     * looks the same as having no footer.
     */
    private fun showLoadState(state: FooterCreator.FooterState) {
        val shownState: FooterCreator.FooterState = if (state == FooterCreator.FooterState.STATE_LOAD_COMPLETE) {
            FooterCreator.FooterState.STATE_NO_FOOTER
        } else {
            state
        }
        mnRecyclerView.setState(shownState)
    }

    /**
     * Holds the fragment only through a weak reference so view holders do not keep a dismissed
     * fragment alive.
     */
    private class VHProvider(fragment: RewardCoinListFragment) : MultiTypeAdapter.ItemProvider<VH,RewardDetail>() {
        private val imgRes  = UrlImageView.GlideConfig.forFragment(fragment)
        private val layoutInflater  = LayoutInflater.from(fragment.context)
        private val fragmentRef  = WeakReference(fragment)

        override fun createViewHolder(parent: ViewGroup): VH {

            val view = layoutInflater.inflate(R.layout.reward_coin_list_item, parent, false)
            return VH(view, imgRes, fragmentRef)
        }

        override fun onBind(data: RewardDetail, viewHolder: VH, position: Int) {
            viewHolder.bind(data)
        }

        /**
         * Accepts every item, so this provider handles all rows; the adapter is expected to hold
         * only RewardDetail entries.
         */
        override fun accepts(data: Any): Boolean {
            return true
        }

        /**
         * Ids come from the position, so an item's id changes if rows are inserted before it.
         */
        override fun getItemId(data: RewardDetail, position: Int): Long {
            return position.toLong()
        }
    }

    private class VH(itemView: View, imgRes: UrlImageView.GlideConfig
                     , private val fragmentRef: WeakReference<RewardCoinListFragment>) : RecyclerView.ViewHolder(itemView) {
        private val portrait : UserPortraitView
        private val name : UserNicknameView
        private val time: TextView
        private val desc: TextView
        private val giftV : UrlImageView
        private val coinV : ImageView

        init {
            portrait = itemView.findViewById(R.id.user_portrait)
            portrait.glideConfig =imgRes
            name = itemView.findViewById(R.id.name)
            time = itemView.findViewById(R.id.time)
            desc = itemView.findViewById(R.id.desc)

            giftV = itemView.findViewById(R.id.gift_imgv)
            giftV.glideConfig = imgRes
            coinV = itemView.findViewById(R.id.coin_imgv)
        }

        /**
         * Rebinding overwrites every view field and the click listener, so recycled holders never
         * keep the previous row's state.
         */
        fun bind(data: RewardDetail) {
            portrait.bindUser(data.userid, data.headicon)
            name.bindUser(data.userid, data.nickname)
            time.text = DateUtils.formatRelativeTimeLocalized(time.context, data.createtime)

            // Without a gift picture the description carries the coin count and the coin icon is
            // shown; with one, the description argument is empty and the gift image replaces the
            // coin icon.
            if (TextUtils.isEmpty(data.giftpic)) {
                desc.text = desc.context.getString(R.string.reward_desc, data.rewardgivecoin.toString() + "")
                giftV.visibility= View.GONE
                coinV.visibility = View.VISIBLE
            } else {
                desc.text = desc.context.getString(R.string.reward_desc, "")
                giftV.setStringUrl(data.giftpic)
                giftV.visibility = View.VISIBLE

                coinV.visibility = View.GONE
            }


            // The listener captures this row's data, launches the user page with the portrait as
            // the shared element, then flags the event if the fragment still exists.
            itemView.setOnClickListener {
                val shareView = portrait
                UserMainActivity.launchWithTransition(itemView , shareView, data.userid)
                val fragment = fragmentRef.get()
                fragment?.getVM()?.showUserLiveData?.value = true
            }
        }
    }

    class VM(private val ctx: Context, private val postId: Long
             ,  private val posterUid : Long) : CoroutineViewModel() {
        /**
         * Holds the number of pages loaded so far; the next request asks for currentPageIdx + 1.
         */
        private var currentPageIdx = 0
        private var pageJob: Job? = null
        private val pageResultLiveData: MutableLiveData<Resource<PageData<RewardDetail>>> = SingleLiveEvent()
        val showUserLiveData = SingleLiveEvent<Boolean>()

        val pageData: LiveData<Resource<PageData<RewardDetail>>>
            get() = pageResultLiveData

        /**
         * Cancels any in-flight page job and restarts from the first page.
         */
        fun refresh() {
            pageJob?.cancel()
            currentPageIdx = 0
            requestNextPage()
        }

        /**
         * Trace: starting at 0 the request asks for page 1; on success the index becomes 1 and the
         * next call asks for page 2. A failed page leaves the index unchanged, so retrying asks
         * for the same page again.
         */
        fun requestNextPage() {
            pageJob = launch {
                pageResultLiveData.value = Resource.loading(null)
                val param = LikePageParam()
                param.postid = postId
                param.pageindex = currentPageIdx + 1
                param.pagesize = PAGE_SIZE
                param.userid = posterUid

                // The network call runs on the IO dispatcher, while the LiveData updates before
                // and after it happen in the launching coroutine's context.
                val result = withContext(RxDispatchers.ioDispatcher) {
                    ctx.payApi().postRewardCoinList(param).awaitResource()
                }
                if (result.status == Status.SUCCESS) {
                    //成功后自增pageindex
                    currentPageIdx++
                }
                pageResultLiveData.value = result
            }
        }

        companion object {
            private const val PAGE_SIZE = 20
        }
    }

    companion object {
        private const val KEY_HEIGHT = "height"
        private const val KEY_TOTAL = "total"
        private const val KEY_POST = "post"
        private const val KEY_USER = "user"
        /**
         * Stores every value in the arguments bundle so the dialog can rebuild its view model and
         * layout from them.
         */
        @JvmStatic
        fun newInstance(postId: Long, total: Long , userId : Long ,height: Int): RewardCoinListFragment {
            val f = RewardCoinListFragment()
            val args = Bundle()
            args.putLong(KEY_POST, postId)
            args.putLong(KEY_USER, userId)
            args.putInt(KEY_HEIGHT, height)
            args.putLong(KEY_TOTAL, total)
            f.arguments = args
            return f
        }

        @JvmStatic
        fun newInstanceFromView(view: View, postId: Long,posterUid: Long , total: Long): RewardCoinListFragment? {
            val activity = ViewUtils.getActivity(view)
            if (activity != null && activity is FragmentActivity) {
                return newInstanceFromActivity(activity, postId, posterUid , total)
            }
            return null
        }

        /**
         * Refuses to show the dialog and returns null unless the host is at least STARTED.
         */
        private fun newInstanceFromActivity(host: FragmentActivity, postId: Long, posterUid: Long, total: Long): RewardCoinListFragment? {
            val state = host.getLifecycle().getCurrentState()
            if (!state.isAtLeast(Lifecycle.State.STARTED)) {
                return null
            }
            // Height is 70 percent of the helper's returned value plus one, truncated; for example
            // 1000 gives 701.
            val height = (0.70 * com.luck.picture.lib.n.h.a(host) + 1).toInt()
            val f = newInstance(postId, total, posterUid ,height)
            // The simple class name is used as the fragment manager tag.
            f.show(host.supportFragmentManager, RewardCoinListFragment::class.java.getSimpleName())
            return f
        }
    }
}
