/*
 * List fragment that presets three boolean arguments in its constructor and backs itself with a
 * WorldChatRoomVM built with 1, created through an application factory and reused for this
 * fragment by ViewModelProviders.
 */
package com.welretra.radella.ui.home

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.ViewModelProviders
import com.welretra.radella.ui.ApplicationViewModelFactory

open class HotChatRoom : ChatRoomListFragment() {

    init {
        arguments = Bundle().apply {
            putBoolean("r", true)
            putBoolean("a", false)
            putBoolean("c", true)
        }
    }

    override fun viewModel(): WorldChatRoomVM {
        val creator: (Application) -> WorldChatRoomVM = { app -> WorldChatRoomVM(1, app) }
        return ViewModelProviders.of(this, ApplicationViewModelFactory(
            context!!, creator
        ))[WorldChatRoomVM::class.java]
    }
}
