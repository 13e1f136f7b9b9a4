/*
 * Shows the chat room list through a WorldChatRoomVM of type TYPE_NORMAL and reloads it when the
 * session or the rooms change. It listens on the default EventBus only while attached, reloading
 * on room creation and, when the deleted room's master is the signed-in user, after a successful
 * user info fetch. Sign-in and user state changes reload at once if the fragment is visible;
 * otherwise they set revealOnShow so that onVisibilityChanged reloads on the next showing.
 */
package com.welretra.radella.ui.home

import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.lifecycle.ViewModelProviders
import app.event.CreateChatRoomEvent
import com.sytavik.welretra.lib.event.DeletedLiveChatEvent
import com.sytavik.welretra.repository.UserSessionManager
import com.welretra.radella.ui.ApplicationViewModelFactory
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FollowChatRoom:ChatRoomListFragment() {
    init {
        // The arguments are set at construction, so each instance starts with the same flags.
        arguments = Bundle().apply {
            putBoolean("r", true)
            putBoolean("a", true)
            putBoolean("c", false)
            putBoolean("l", true)
        }
    }

    override fun onDetach() {
        super.onDetach()
        EventBus.getDefault().unregister(this)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        EventBus.getDefault().register(this)
    }

    /** A sign-in heard while the page was hidden: the page reloads when it next shows. */
    private var revealOnShow = false

    override fun onChangeKind(userState: Int) {

        // Only states 1 and 3 reload, and a hidden fragment reloads when it shows.
        if (userState==1 || userState ==3){
            revealWhenShown()
        }
    }

    private fun revealWhenShown() {
        // revealOnShow is a single flag, so several changes while hidden still give only one
        // reload.
        if (isFragmentVisible()) revealList() else revealOnShow = true
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        if (visible && revealOnShow) {
            // Cleared before the reload, so later showings do not reload again.
            revealOnShow = false
            // posted, so that a first showing sets the list up before
            view?.post { revealList() }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCreateChatRoom(event: CreateChatRoomEvent){
        revealList()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeleteChatRoom(event: DeletedLiveChatEvent){
        val cnx = context
        if (cnx != null){
            val session = UserSessionManager.getInstance(cnx)
            val orgUID = session.userId
            // refresh the user info when the current user's own room was deleted
            if (orgUID != Long.MAX_VALUE && orgUID == event.masterId){
                UserSessionManager.getInstance(cnx).fetchUserInfo(cnx, true, true).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .`as`(autoDisposeUntilDestroy())
                        .subscribe {
                            // Only a result code of 0 reloads the list; any other code leaves it
                            // unchanged.
                            if (it.code == 0){
                                revealList()
                            }
                        }
            }
        }
    }

    override fun onLogin() {
        super.onLogin()

        revealWhenShown()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    override fun viewModel(): WorldChatRoomVM {
        val creator = { app: Application -> WorldChatRoomVM(WorldChatRoomVM.TYPE_NORMAL, app) }
        // The factory builds a view model only when none is stored for this fragment yet; context
        // must be non-null, so this can run only while attached.
        return ViewModelProviders.of(this, ApplicationViewModelFactory(this.context!!, creator)).get(WorldChatRoomVM::class.java)
    }
}
