/*
 * Shows a paged list of chat rooms with an optional header row (a create-room entry or a country
 * picker), an empty view and a login guide. A subclass supplies the ChatRoomListVM through
 * viewModel(), and that model builds each request from queryParam() and maps the returned rooms to
 * generic list items. setupRecyclerView runs on lazy creation: it registers the row providers,
 * connects the refresh and footer callbacks, observes pageResult and decides the first visible
 * state. Each successful page is merged into the adapter by handleSuccess, which then sets the
 * footer and the empty or login state. Behaviour flags come from the arguments bundle under the
 * companion keys.
 */
package com.welretra.radella.ui.home

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.sytavik.welretra.lib.ui.BaseEventFragment
import com.sytavik.welretra.model.MResponse
import com.sytavik.welretra.model.Resource
import com.sytavik.welretra.model.Status
import com.sytavik.welretra.protocol.model.NChatRoom
import com.sytavik.welretra.protocol.model.NChatRoomListParam
import com.sytavik.welretra.protocol.model.NChatRoomListParam2
import com.sytavik.welretra.protocol.model.PageData
import com.sytavik.welretra.repository.LatestUserRepository
import com.sytavik.welretra.repository.UserSessionManager
import app.locale.ToastUtil
import com.welretra.radella.R
import com.welretra.radella.common.LoginGuard
import com.welretra.radella.recyclerview.FooterCreator
import com.welretra.radella.recyclerview.MNRecyclerView
import com.welretra.radella.recyclerview.MultiTypeAdapter
import com.welretra.radella.ui.base.OnListItem
import com.welretra.radella.ui.base.PagedViewModel
import com.welretra.radella.ui.widget.IconTipView
import com.welretra.uikit.UrlImageView
import com.welretra.radella.util.DensityUtils
import core.infra.app.AppComponent
import io.reactivex.Observable
import io.reactivex.functions.Function
import java.lang.ref.WeakReference

/**
 * Reacts to taps from room rows and the country header, and takes the country chosen in
 * MoreChatRoomCountryActivity through onActivityResult.
 */
abstract class ChatRoomListFragment : BaseEventFragment(), OnListItem, ChatRoomView.OnChatRoomViewListener,
	ChatRoomCountryView.OnMoreCountry {

	private var recyclerAdapter: MultiTypeAdapter? = null
	private var mnRecyclerView: MNRecyclerView? = null
	private var emptyView: View? = null
	private var loginGuide: IconTipView? = null
	/**
	 * The argument flags are read once, on first access; the create-room and country-header flags
	 * default to false, while refreshable and filter default to true.
	 */
	private val searchCountryView by lazy { arguments?.getBoolean(KEY_SEARCH_COUNTRY) ?: false }
	private val createChatRoomView by lazy { arguments?.getBoolean(KEY_CREATE_CHAT_ROOM) ?: false }
	private val refreshable by lazy { arguments?.getBoolean(KEY_REFRESHABLE, true) ?: true }
	protected val login by lazy { arguments?.getBoolean(KEY_LOGIN, false) ?: false }
	private val filter by lazy { arguments?.getBoolean(KEY_FILTER, true) ?: true }
	private val extra by lazy { arguments?.getParcelable<Parcelable>("e") }
	/**
	 * Loads synchronously on first use and needs an attached context; hasChatRoom falls back to it
	 * when the session has no role.
	 */
	private val cacheLiveId by lazy { LatestUserRepository.loadSync(context!!).role?.liveid ?: 0L }

	private fun reloadWhenEmpty() {
		// A detached fragment has no fragmentManager, so no reload is started for it.
		fragmentManager ?: return
		viewModel().reloadCurrentPage()
	}

	private fun findAction(position: Int): Any? {
		// Positions at or beyond the adapter size give null, so taps on a stale position do
		// nothing.
		return if ((recyclerAdapter?.getItems()?.size() ?: -1) > position) {
			recyclerAdapter?.getItems()?.get(position)
		} else {
			null
		}
	}

	private fun openCreateChatRoom() {
		// The create screen opens only when runIfLoggedIn returns true.
		if (LoginGuard.runIfLoggedIn(view!!, null))
			CreateChatRoomActivity.start(activity!!)
	}

	private fun dismissRefreshing() {
		mnRecyclerView?.isRefreshing = false
	}

	override fun onInflateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
		return inflater!!.inflate(R.layout.fragment_chat_room_list, container, false)
	}

	override fun onLazyCreateView() {
		setupRecyclerView()
	}

	override fun doRepeatSelectBottomTab() {
		revealList()
	}

	override fun doRepeatSelectTopTab() {
		// Scrolls to the top only while the list is visible; a hidden list is left as it is.
		mnRecyclerView?.takeIf { it.visibility == View.VISIBLE }?.internalRecyclerView?.scrollToPosition(0)
	}

	protected fun isRecyclerRefreshing(): Boolean {
		return mnRecyclerView?.takeIf { it.visibility == View.VISIBLE }?.isRefreshing == true
	}

	open fun onRefreshRequested() {
		viewModel().loadFirstPage()
	}

	/**
	 * Show the recyclerview and refresh it, unless it is refreshing already or a login is required.
	 */
	protected fun revealList() {
		// Skips a second refresh while one is running, and leaves the login guide in place for a
		// logged-out user when login is required.
		if (isRecyclerRefreshing()) return
		if (shouldShowLoginGuide()) {
			return
		}
		// The visibility changes must come before resetScroll, so the refresh runs against a
		// visible list.
		mnRecyclerView?.visibility = View.VISIBLE
		emptyView?.visibility = View.GONE
		loginGuide?.visibility = View.GONE
		resetScroll()
	}

	override fun onMoreCountry() {
		startActivityForResult(Intent(context!!, MoreChatRoomCountryActivity::class.java), REQUEST_COUNTRY)
	}

	/**
	 * Reset scroll position to 0(in-case the recyclerview maybe scrolled already), and then start to refresh it.
	 */
	fun resetScroll() {
		mnRecyclerView?.internalRecyclerView?.scrollToPosition(0)
		mnRecyclerView?.refresh()
	}

	override fun onInitView(view: View?, savedInstanceState: Bundle?) {
		super.onInitView(view, savedInstanceState)
		mnRecyclerView = view!!.findViewById<View>(R.id.music_recyclerview) as MNRecyclerView
		// The refreshable flag decides whether the list view's load behaviour is enabled.
		mnRecyclerView?.setLoadEnabled(refreshable)
		emptyView = view.findViewById<View>(R.id.empty_view)!!
		emptyView!!.setOnClickListener {
			mnRecyclerView!!.refresh()
		}
		loginGuide = view.findViewById(R.id.loginGuide)
		loginGuide!!.setOnButtonClick {
			if (LoginGuard.runIfLoggedIn(it, null))
				onLogin()
		}
	}

	override fun onListItem(position: Int) {
		val item = findAction(position)
		if (item != null) {
			// Only room items and the add-room sentinel react; the country header row is ignored
			// here.
			if (item is UChatRoom) openChatRoom(item) else if (item == addChatRoomAction) openCreateChatRoom()
		}
	}

	/**
	 * Action 3 opens the room at [position], 1 searches by its country and 2 by its category.
	 */
	override fun onChatRoom(position: Int, action: Int, item: Any?) {
		// Country or category items passed in directly take priority over the action code; for
		// room rows, the filter flag turns off both searches.
		if (item is ChatRoomCountry) {
			openCountrySearch(item)
		} else if (item is ChatRoomCategory) {
			openCategorySearch(item)
		} else when (action) {
			3 -> findAction(position)?.let {
				if (it is UChatRoom) openChatRoom(it)
			}
			1 -> findAction(position)?.let {
				if (it is UChatRoom && filter) openCountrySearch(it.country)
			}
			2 -> findAction(position)?.let {
				if (it is UChatRoom && filter) openCategorySearch(it.category)
			}
		}
	}

	private fun openCountrySearch(item: ChatRoomCountry) {
		SearchChatRoomActivity.start(activity!!, item.countryName, item)
	}

	private fun openCategorySearch(item: ChatRoomCategory) {
		SearchChatRoomActivity.start(activity!!, item.categoryName, item)
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		if (requestCode == REQUEST_COUNTRY) {
			if (resultCode == Activity.RESULT_OK) {
				// The chosen country comes back as a parcelable extra under key "e".
				val item = data?.getParcelableExtra<ChatRoomCountry>("e")
				if (item != null) openCountrySearch(item)
			}
		}
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}

	private fun setupRecyclerView() {
		recyclerAdapter = MultiTypeAdapter()
		// The add row matches by equality with the addChatRoomAction sentinel, and its onBind does
		// nothing because the row has no per-item data.
		recyclerAdapter?.register(object : MultiTypeAdapter.ItemProvider<ChatRoomVH.Add, Any>() {
			override fun accepts(item: Any?): Boolean {
				return item == addChatRoomAction
			}

			override fun createViewHolder(parent: ViewGroup?): ChatRoomVH.Add {
				return ChatRoomVH.Add(WeakReference(this@ChatRoomListFragment),
					LayoutInflater.from(parent!!.context!!).inflate(R.layout.chat_room_add_list_item, parent, false))
			}

			override fun onBind(item: Any?, holder: ChatRoomVH.Add?, position: Int) {
			}
		})
		recyclerAdapter?.register(object : MultiTypeAdapter.ItemProvider<ChatRoomVH.Country, Any>() {
			override fun accepts(item: Any?): Boolean {
				return item == countryChatRoomAction
			}

			override fun createViewHolder(parent: ViewGroup?): ChatRoomVH.Country {
				// The holder gets the fragment twice as weak references, once in each listener
				// role, so a holder does not keep the fragment reachable.
				return ChatRoomVH.Country(WeakReference(this@ChatRoomListFragment),
					WeakReference(this@ChatRoomListFragment),
					ChatRoomCountryView(context!!).also {
						it.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT)
					})
			}

			override fun onBind(item: Any?, holder: ChatRoomVH.Country?, position: Int) {
			}
		})
		recyclerAdapter?.register(object : MultiTypeAdapter.ItemProvider<ChatRoomVH.Room, UChatRoom>() {
			// One config is created per provider and shared by every portrait that this provider
			// creates.
			private val glideConfig = UrlImageView.GlideConfig.forFragment(this@ChatRoomListFragment)

			override fun accepts(item: Any?): Boolean {
				return item is UChatRoom
			}

			override fun createViewHolder(parent: ViewGroup?): ChatRoomVH.Room {
				return ChatRoomVH.Room(WeakReference(this@ChatRoomListFragment),
					ChatRoomView(context!!).also {
						it.portrait.glideConfig = glideConfig
					})
			}

			override fun onBind(item: UChatRoom?, holder: ChatRoomVH.Room?, position: Int) {
				if (holder == null) return
				// A null item on a room row is treated as a broken invariant and throws, while a
				// null holder is skipped.
				if (item == null) throw NullPointerException()
				holder.bind(item)
			}
		})
		// Pull-to-refresh calls onRefreshRequested, which subclasses may override; the default
		// loads the first page.
		mnRecyclerView?.setRefreshHandler(Runnable {
			this@ChatRoomListFragment.onRefreshRequested()
		})
		// The footer load callback reloads the current page through the model.
		mnRecyclerView?.setFooterLoadCallback(Runnable { reloadWhenEmpty() })

		val rv = mnRecyclerView?.internalRecyclerView
		rv?.addItemDecoration(object :
			EqualSpacingItemDecoration(DensityUtils.getDimensionPixelSize(context!!, R.dimen.chat_room_interval)) {
			override fun fixSpacing(position: Int, outRect: Rect) {
				// When the country header is the first row, it gets zero spacing so it sits flush
				// with the edges.
				if (position == 0) {
					val item = findAction(position)
					if (item == countryChatRoomAction)
						outRect.set(0, 0, 0, 0)
				}
			}
		})
		mnRecyclerView?.setAdapter(recyclerAdapter)
		view!!.setBackgroundColor(ContextCompat.getColor(context!!, R.color.background_gray))

		// Only SUCCESS and ERROR are handled; other states leave the screen as it is. A success
		// assumes data is non-null.
		viewModel().pageResult.observe(this, Observer<Resource<PageData<Any>>> { resource ->
			when (resource!!.status) {
				Status.SUCCESS -> handleSuccess(resource.data!!)
				Status.ERROR -> handleError(resource)
				else -> Unit
			}
		})

		// At start a logged-out user who needs to log in sees the guide; everyone else gets the
		// list and a refresh.
		if (shouldShowLoginGuide())
			updateEmptyState()
		else
			revealList()
	}

	private fun shouldShowLoginGuide(): Boolean {
		return login && !LoginGuard.isLoggedIn(context!!)
	}

	private fun handleError(resource: Resource<PageData<Any>>) {
		ToastUtil.showToast(activity!!, resource.message)
		dismissRefreshing()
		updateEmptyState()
	}

	private fun handleSuccess(data: PageData<Any>) {
		// A page counts as a refresh while pull-to-refresh is active or the adapter is empty, so
		// the first page loaded into an empty list replaces all its items.
		val isRefresh = mnRecyclerView?.isRefreshing == true || itemCount() <= 0
		if (isRefresh) dismissRefreshing()

		var rooms = data.list ?: emptyList()
		val uncached = ArrayList<Any>()
		if (isRefresh) {
			uncached.addAll(rooms)
		} else {
			// skip rooms the adapter already holds
			rooms = rooms.filterNot { (recyclerAdapter?.getItems()?.indexOf(it) ?: -1) != -1 }
			uncached.addAll(rooms)
		}
		// Captured before any header is inserted, so it reflects rooms only.
		val isEmpty = uncached.isEmpty()
		// Only one header is added, and the add-room header wins over the country header.
		if (isRefresh && showAddChatRoomHeader()) {
			uncached.add(0, addChatRoomAction)
		} else if (isRefresh && showSearchCountryHeader()) {
			uncached.add(0, countryChatRoomAction)
		}
		if (uncached.isNotEmpty() || isRefresh) {
			if (isRefresh) {
				// A refresh with no rooms drops the country header so the empty view can appear;
				// an add-room header is kept and keeps the list visible.
				if (uncached.getOrNull(0) == countryChatRoomAction && isEmpty) {
					uncached.removeAt(0)
				}
				recyclerAdapter?.setItems(uncached)
			} else {
				val itemCount = itemCount()
				// On later pages the add-room header is removed once it no longer applies, for
				// example after the user has gained a room.
				if (itemCount > 0 && !showAddChatRoomHeader()) {
					if (recyclerAdapter?.getItem(0) == addChatRoomAction)
						recyclerAdapter?.removeRange(0, 1)
				}
				recyclerAdapter?.insertAll(recyclerAdapter?.itemCount!!, uncached)
			}
		}

		// When isend is 1 the footer is hidden. When a page brings nothing new, the current page
		// is reloaded, for example when every room on it was a duplicate. Otherwise load-more is
		// shown.
		if (data.isend == 1) updateFooterState(FooterCreator.FooterState.STATE_LOAD_COMPLETE)
		else if (isEmpty) reloadWhenEmpty()
		else updateFooterState(FooterCreator.FooterState.STATE_LOAD_MORE)
		updateEmptyState()
	}

	private fun showSearchCountryHeader(): Boolean {
		return searchCountryView
	}

	private fun updateFooterState(state: FooterCreator.FooterState) {
		var mstate = state
		// A finished list shows no footer rather than a completion footer.
		if (mstate == FooterCreator.FooterState.STATE_LOAD_COMPLETE) {
			mstate = FooterCreator.FooterState.STATE_NO_FOOTER
		}
		mnRecyclerView?.setState(mstate)
	}

	private fun showAddChatRoomHeader(): Boolean {
		return canShowCreateRoom()
	}

	private fun canShowCreateRoom(): Boolean {
		return createChatRoomView && !hasChatRoom()
	}

	private fun hasChatRoom(): Boolean {
		val result = currentRoleResult()
		// The session role's liveid comes first and the cached one second; any non-zero liveid
		// counts as already having a room, which hides the create entry.
		val liveid = result?.role?.liveid ?: cacheLiveId
		return liveid != 0L
	}

	private fun currentRoleResult(): com.sytavik.welretra.model.RoleResult? {
		return context?.let { UserSessionManager.getInstance(it).currentUser }
	}

	private fun itemCount(): Int {
		return recyclerAdapter?.getItems()?.size() ?: 0
	}

	private fun updateEmptyState() {
		// The count includes header rows, so a list holding only the add-room header stays
		// visible.
		if (itemCount() > 0) {
			mnRecyclerView?.visibility = View.VISIBLE
			emptyView?.visibility = View.GONE
			loginGuide?.visibility = View.GONE
			return
		}

		mnRecyclerView?.visibility = View.GONE
		if (shouldShowLoginGuide()) {
			emptyView?.visibility = View.GONE
			loginGuide?.visibility = View.VISIBLE
		} else {
			emptyView?.visibility = View.VISIBLE
			loginGuide?.visibility = View.GONE
		}
	}

	private fun openChatRoom(item: UChatRoom) {
		openLiveRoom(context, activity, item)
	}

	companion object {
		/**
		 * The request code marks the country picker's result; the keys name the argument flags
		 * read above.
		 */
		const val REQUEST_COUNTRY = 1024
		const val KEY_SEARCH_COUNTRY = "c"
		const val KEY_CREATE_CHAT_ROOM = "a"
		const val KEY_REFRESHABLE = "r"
		const val KEY_LOGIN = "l"
		const val KEY_FILTER = "f"
	}

	abstract fun viewModel(): ChatRoomListVM

	abstract class ChatRoomListVM(app: Application) : PagedViewModel<Any>(app) {

		/**
		 * The page index is written into the param object that queryParam() returns before each
		 * call. Two param types are supported, and any other type throws NotImplementedError.
		 */
		override fun requestPage(pageindex: Int): Observable<MResponse<PageData<Any>>> {
			val param = queryParam()
			val requestResult = if (param is NChatRoomListParam) {
				param.pageindex = pageindex
				(getApplication<Application>() as AppComponent).apiService().fetchChatRoomList(param)
			} else if (param is NChatRoomListParam2) {
				param.pageindex = pageindex
				(getApplication<Application>() as AppComponent).apiService().fetchChatRoomListV2(param)
			} else {
				throw NotImplementedError()
			}
			return requestResult.map(ChatRoomListMapper)
		}

		abstract fun queryParam(): Any

		internal object ChatRoomListMapper :
			Function<MResponse<PageData<NChatRoom>>, MResponse<PageData<Any>>> {
			override fun apply(result: MResponse<PageData<NChatRoom>>): MResponse<PageData<Any>> {
				// Code 0 means success. On failure the code and message are kept, with an empty
				// PageData.
				return if (result.code == 0) {
					MResponse(0, result.message,
						PageData<Any>().also {
							it.list = result.data?.list?.map { it.toChatRoom() } ?: emptyList()
							// A page with no rooms is forced to isend 1, so an empty response ends
							// the paging.
							it.isend = if (it.list.size <= 0) 1 else result.data!!.isend
						})
				} else {
					MResponse(result.code, result.message, PageData())
				}
			}
		}
	}
}
