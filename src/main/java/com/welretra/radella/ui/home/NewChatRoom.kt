/*
 * Same setup as HotChatRoom, except that "c" is false and the WorldChatRoomVM is built with 2.
 * Because of context!!, viewModel() throws unless the fragment is attached.
 */
package com.welretra.radella.ui.home

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.ViewModelProviders
import com.welretra.radella.ui.ApplicationViewModelFactory

class NewChatRoom : ChatRoomListFragment() {

    init {
        arguments = Bundle().apply {
            putBoolean("r", true)
            putBoolean("a", false)
            putBoolean("c", false)
        }
    }

    override fun viewModel(): WorldChatRoomVM {
        val creator: (Application) -> WorldChatRoomVM = { app -> WorldChatRoomVM(2, app) }
        return ViewModelProviders.of(this, ApplicationViewModelFactory(
            context!!, creator
        ))[WorldChatRoomVM::class.java]
    }
}
