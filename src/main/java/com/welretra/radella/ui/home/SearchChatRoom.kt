/*
 * Chat room list fragment whose view model is parameterised by a Parcelable stored under "e".
 * newInstance must be used so that this argument exists before viewModel() reads it.
 */
package com.welretra.radella.ui.home

import android.app.Application
import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.ViewModelProviders
import com.welretra.radella.ui.ApplicationViewModelFactory

class SearchChatRoom : ChatRoomListFragment() {

    companion object {
        fun newInstance(data: Parcelable): SearchChatRoom {
            // arguments!! is non-null here because init already ran inside the constructor and set
            // the Bundle.
            return SearchChatRoom().apply { arguments!!.putParcelable("e", data) }
        }
    }

    init {
        arguments = Bundle().apply {
            putBoolean("r", false)
            putBoolean("a", false)
            putBoolean("c", false)
            putBoolean("f", false)
        }
    }

    private val data get() = arguments!!.getParcelable<Parcelable>("e")

    override fun viewModel(): ChatRoomListParamVM {
        val data = data
        // Any other type, including a missing argument, throws NotImplementedError.
        if (data !is ChatRoomCountry && data !is ChatRoomCategory) {
            throw NotImplementedError()
        }
        // The creator runs only if no ChatRoomListParamVM is cached for this fragment.
        val creator: (Application) -> ChatRoomListParamVM = { app -> ChatRoomListParamVM(this.data!!, app) }
        return ViewModelProviders.of(this, ApplicationViewModelFactory(
            context!!, creator
        ))[ChatRoomListParamVM::class.java]
    }
}
