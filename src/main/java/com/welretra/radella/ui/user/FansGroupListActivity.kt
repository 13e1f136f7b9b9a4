/*
 * Shows the fan groups of one user, reached through the "/user/fansgroup" route, and lets the
 * viewer join them. The activity hosts a ListFragment, and its ListVM fetches the groups and runs
 * join requests. A row envelope placed in joinChatGroup goes one of two ways: it is joined at
 * once, or it opens the authentication editor, whose result comes back through onActivityResult.
 * Every join outcome is sent through joinChatGroupResult. A loading value shows progress; any
 * other value hides progress, may show a failure toast and redraws the row. onActivityResult reads
 * joinChatGroup again, so that event must still hold the row that opened the editor.
 */
package com.welretra.radella.ui.user

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.sytavik.welretra.lib.ui.BaseActivity
import app.qun.QunMemberCache
import com.sytavik.welretra.model.MResponse
import com.sytavik.welretra.model.Resource
import com.sytavik.welretra.model.Status
import com.sytavik.welretra.protocol.model.FansGroupParam
import com.sytavik.welretra.protocol.model.PageData
import com.sytavik.welretra.protocol.model.PageParam
import com.sytavik.welretra.protocol.model.Qun.QunAdmission
import com.sytavik.welretra.protocol.model.SearchChatGroup
import com.sytavik.welretra.repository.UserSessionManager
import app.locale.SingleLiveEvent
import app.locale.ToastUtil
import com.welretra.radella.R
import com.welretra.radella.feedmodel.Envelope
import com.welretra.radella.recyclerview.DividerDecoration
import com.welretra.radella.recyclerview.FooterCreator
import com.welretra.radella.recyclerview.MultiTypeAdapter
import com.welretra.radella.ui.base.BaseListFragment
import com.welretra.radella.ui.base.PagedViewModel
import com.welretra.radella.ui.base.ToolbarActivity
import com.welretra.radella.ui.chat.ChatGroupEditorActivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

/**
 * This path must match the one built in start(), or navigation finds no target.
 */
@Route(path = "/user/fansgroup")
class FansGroupListActivity : ToolbarActivity() {

    /**
     * ARouter's inject fills this from the "userId" extra; the initial 0 remains when the extra is
     * absent.
     */
    @Autowired
    @JvmField
    var userId: Long? = 0

    companion object {
        @JvmStatic
        fun start(userId: Long) {
            // The extra key "userId" is the same key that inject reads back into the field.
            ARouter.getInstance().build("/user/fansgroup")
                    .withLong("userId", userId)
                    .navigation()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must run before userId is read below, otherwise only the default 0 is seen.
        ARouter.getInstance().inject(this)
        setContentView(R.layout.activity_user_post_list)
        setupTitledToolbar(findViewById<Toolbar>(R.id.toolbar), getString(R.string.fans_group_title))
        val uid = userId
        // Only a null id finishes the activity; an id of 0 still goes on to the fragment.
        if (uid == null) {
            finish()
            return
        }
        // Display the fragment as the main content.
        supportFragmentManager.beginTransaction().replace(R.id.container, ListFragment.newInstance(uid)).commit()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The id is stored under the same "userId" key used for the intent extra.
        userId?.let { outState.putLong("userId", it) }
    }

    class ListVM(application: Application) : PagedViewModel<SearchChatGroup>(application) {
        /**
         * createViewModel sets this from the fragment arguments before any page is requested;
         * without arguments it stays 0.
         */
        var uid = 0L
        /**
         * Holds the envelope of the row the user asked to join; onActivityResult reads it again
         * after the editor closes.
         */
        val joinChatGroup = SingleLiveEvent<Envelope<SearchChatGroup, UserTypeConstants>>()
        /**
         * Each join attempt emits a loading value first and then a success value that carries the
         * updated envelope.
         */
        val joinChatGroupResult = SingleLiveEvent<Resource<Envelope<SearchChatGroup, UserTypeConstants>>>()

        /**
         * Fetches the whole fan group list for uid in one request; PageDataMapper marks it as the
         * last page, so only one page is ever loaded.
         */
        override fun requestPage(pageindex: Int): Observable<MResponse<PageData<SearchChatGroup>>> {
            val pageParam = PageParam()
            pageParam.pageindex = pageindex
            pageParam.pagesize = 10
            return remoteService.fetchFansGroups(FansGroupParam(uid)).map(PageDataMapper)
        }

        /**
         * Runs when the authentication editor is cancelled. It clears the pending request and
         * sends an empty message, so the row redraws with no toast.
         */
        fun cancelRequestAdditionChatGroup(listDataContext: Envelope<SearchChatGroup, UserTypeConstants>) {
            val v = UserTypeConstants().also { listDataContext.withResult(it) }
            listDataContext.data.requestJoin = false
            v.message = ""
            // typeCode 1: message is shown as a toast
            v.typeCode = UserTypeConstants.JOIN_FAILED
            // Loading is set before success so the observer shows and then hides progress as a
            // pair; both values go out on the main thread.
            joinChatGroupResult.value = Resource.loading(null)
            joinChatGroupResult.value = Resource.success(listDataContext)
        }

        fun requestAdditionChatGroup(listDataContext: Envelope<SearchChatGroup, UserTypeConstants>, authentication: String?) {
            // An empty authentication becomes null, so the direct join (which passes "") sends no
            // valid message.
            val subscription =
                    requestAdditionChatGroupImpl(listDataContext,
                            if (TextUtils.isEmpty(authentication)) null else authentication)
                            .subscribe {
                                // postValue is used because the stream finishes observing on
                                // Schedulers.io(), so values arrive off the main thread.
                                joinChatGroupResult.postValue(it)
                            }
            // The subscription is kept so it is disposed together with the view model.
            addDisposable(subscription)
        }

        private fun requestAdditionChatGroupImpl(listDataContext: Envelope<SearchChatGroup, UserTypeConstants>,
                                                 validmessage: String?): Observable<Resource<Envelope<SearchChatGroup, UserTypeConstants>>> {
            val admission = QunAdmission()
            admission.qunid = listDataContext.data.groupid
            admission.validmessage = validmessage

            // The admission runs on io and the response is mapped on the main thread. Errors
            // become a failed result, and the loading value is emitted first through startWith.
            return QunMemberCache.getInstance().handleAdmission(admission)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap(JoinRequestMapper(listDataContext))
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorReturn {
                        val v = UserTypeConstants().also { listDataContext.withResult(it) }
                        listDataContext.data.requestJoin = false
                        v.message = errorMessage(it, false)
                        v.typeCode = UserTypeConstants.JOIN_FAILED
                        // An error is returned as a success carrying JOIN_FAILED and the error
                        // text, so the observer hides progress and shows a toast instead of
                        // getting an error status.
                        Resource.success(listDataContext)
                    }
                    .observeOn(Schedulers.io())
                    .startWith(Resource.loading(null))
        }

        /**
         * Turns the server's response code into the row's join state and wraps the same envelope
         * as a success value.
         */
        private class JoinRequestMapper(private val envelope: Envelope<SearchChatGroup, UserTypeConstants>)
            : Function<MResponse<Any>, Observable<Resource<Envelope<SearchChatGroup, UserTypeConstants>>>> {
            override fun apply(objectMResponse: MResponse<Any>): Observable<Resource<Envelope<SearchChatGroup, UserTypeConstants>>> {
                val v = UserTypeConstants().also { envelope.withResult(it) }
                // requestJoin is cleared first; only the 32002 branch sets it again.
                envelope.data.requestJoin = false
                when (objectMResponse.code) {
                    // Code 0 means joined, and the member count goes up by one, for example from
                    // 12 to 13.
                    0 -> {
                        envelope.data.isjoin = true
                        envelope.data.membercount++
                        v.typeCode = UserTypeConstants.JOINED
                    }
                    // Code 32002 leaves the row as a pending request that is not yet joined.
                    32002 -> {
                        envelope.data.requestJoin = true
                        envelope.data.isjoin = false
                        v.typeCode = UserTypeConstants.JOIN_PENDING
                    }
                    else -> {
                        // Any other code keeps the server message, and the fragment shows it as a
                        // toast.
                        v.message = objectMResponse.message
                        v.typeCode = UserTypeConstants.JOIN_FAILED
                    }
                }
                return Observable.just(Resource.success(envelope))
            }
        }

        /**
         * On code 0 the list is wrapped as one final page (isend = 1), and a null list becomes
         * empty. Any other code copies the response with null data, so the failure passes through.
         */
        private object PageDataMapper : Function<MResponse<MutableList<SearchChatGroup>>, MResponse<PageData<SearchChatGroup>>> {
            override fun apply(old: MResponse<MutableList<SearchChatGroup>>): MResponse<PageData<SearchChatGroup>> {
                return if (old.code == 0) {
                    val data = PageData<SearchChatGroup>()
                    data.list = old.data ?: emptyList()
                    data.isend = 1
                    MResponse.ofMessage(old.message, data)
                } else {
                    MResponse.copyWith(old, null)
                }
            }
        }
    }

    class ListFragment : BaseListFragment<SearchChatGroup, ListVM>() {
        /**
         * Request code for the authentication editor; onActivityResult ignores results with any
         * other code.
         */
        private val AUTHENTICATION = 0x0401

        override fun getViewModelClass(): Class<ListVM> {
            return ListVM::class.java
        }

        /**
         * The uid comes from the arguments set by newInstance under ARG_UID.
         */
        override fun createViewModel(): ListVM {
            return super.createViewModel().also {
                arguments?.let { args ->
                    it.uid = args.getLong(ARG_UID)
                }
            }
        }

        override fun onActivityCreated(savedInstanceState: Bundle?) {
            super.onActivityCreated(savedInstanceState)
            viewModel.joinChatGroup.observe(this, Observer {
                it ?: return@Observer
                // Authority 0 joins at once with no message, and authority 1 first asks for an
                // authentication text. Any other authority is ignored.
                if (it.data.authority == 0) {
                    viewModel.requestAdditionChatGroup(it, "")
                } else if (it.data.authority == 1) {
                    gotoChatGroupAuthentication(it)
                }
            })

            viewModel.joinChatGroupResult.observe(this, Observer {
                it ?: return@Observer

                // A loading value only shows progress; every other status hides it before the row
                // is handled.
                if (it.status == Status.LOADING) {
                    (activity as BaseActivity).showProgress()
                    return@Observer
                }
                (activity as BaseActivity).hideProgress()
                val data = it.data
                if (data != null) {
                    val result = data.result
                    // The toast appears only for a failure with a non-empty message, so the cancel
                    // path, which sets an empty message, just redraws the row.
                    if (result.typeCode == UserTypeConstants.JOIN_FAILED && !TextUtils.isEmpty(result.message))
                        ToastUtil.showToast(activity, result.message)
                    // The row is redrawn from the envelope's code and its updated SearchChatGroup.
                    adapter.updateItem(data.code, data.data)
                }
            })
        }

        private fun gotoChatGroupAuthentication(listDataContext: Envelope<SearchChatGroup, UserTypeConstants>) {
            val userManager = UserSessionManager.getInstance(context!!)
            val onlineUser = userManager.currentUser
            // Without a signed-in user or role, the prompt is formatted with an empty nickname.
            val nickname = onlineUser?.role?.nickname ?: ""
            // The editor returns through onActivityResult with the AUTHENTICATION request code.
            ChatGroupEditorActivity.launchEditorForResult(this, AUTHENTICATION,
                    getString(R.string.chat_group_authentication),
                    getString(R.string.chat_group_authentication_format, nickname),
                    true, true, 0, 50)
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            if (requestCode != AUTHENTICATION) {
                return
            }
            // With no pending row envelope, there is nothing to join or reset.
            if (viewModel.joinChatGroup.value == null) {
                return
            }
            if (resultCode == Activity.RESULT_OK) {
                // The text entered in the editor becomes the valid message; empty text is turned
                // into null by requestAdditionChatGroup.
                val value = data!!.getStringExtra("modify_content")
                viewModel.requestAdditionChatGroup(viewModel.joinChatGroup.value!!, value)
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A cancelled editor resets the pending row without any request or toast.
                viewModel.cancelRequestAdditionChatGroup(viewModel.joinChatGroup.value!!)
            }
        }

        override fun configureAdapter(adapter: MultiTypeAdapter) {
            // The row delegate gets the joinChatGroup event, the same one observed in
            // onActivityResult and onActivityCreated.
            adapter.register(SearchChatGroupDelegate(this, viewModel.joinChatGroup))
        }

        override fun initView(view: View, savedInstanceState: Bundle?) {
            super.initView(view, savedInstanceState)
            // Loading more is disabled because the single fetch already returns the whole list.
            recyclerView.setLoadEnabled(false)
            recyclerView.setBackgroundColor(ContextCompat.getColor(view.context, R.color.background_gray))
            recyclerView.setState(FooterCreator.FooterState.STATE_NO_FOOTER)
            val context = view.context
            val color = ContextCompat.getColor(context, R.color.line_divider_light_white)
            val divider = DividerDecoration(context, color, 0)
            // No divider is drawn after the last row.
            divider.hideLastDivider()
            recyclerView.internalRecyclerView.addItemDecoration(divider)
        }

        companion object {
            private const val ARG_UID = "uid"
            @JvmStatic
            fun newInstance(uid: Long) =
                    ListFragment().also {
                        // The uid is stored under ARG_UID, where createViewModel reads it.
                        it.arguments = Bundle().apply {
                            putLong(ARG_UID, uid)
                        }
                    }
        }
    }
}
