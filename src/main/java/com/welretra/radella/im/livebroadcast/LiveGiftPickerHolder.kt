/*
 * Builds a gift picker inside a host ViewGroup, with one spinner for the gift count and one for
 * the recipient. The constructor inflates the layout and fills the count spinner from a fixed
 * list. load() then fetches the room's gift users and fills the user spinner. Every selection
 * change writes into one shared mutable LiveGiftTo and pushes a copy of it to an optional
 * listener. Call load() only after the fragment's view exists; before that it returns without
 * fetching anything.
 */
package com.welretra.radella.im.livebroadcast

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.locale.ToastUtil
import app.network.awaitResource
import app.network.welretraApi
import com.sytavik.welretra.model.Status
import com.sytavik.welretra.protocol.model.LiveRoomGiftUser
import com.sytavik.welretra.protocol.model.LiveRoomPageParam
import com.welretra.radella.im.R
import java.lang.ref.WeakReference

class LiveGiftPickerHolder @JvmOverloads constructor(
        val fragment: Fragment,
        val host: ViewGroup,
        val liveId: Long,
        liveGiftToUpdate: OnLiveGiftToUpdate? = null
) {


    /**
     * This lazy lookup searches host for the id, so its first access must come after the layout
     * inflation in init.
     */
    private val countSpinner by lazy { host.findViewById<Spinner>(R.id.count_spinner) }
    private val userSpinner by lazy { host.findViewById<Spinner>(R.id.user_spinner) }
    private val counts by lazy(object : () -> List<Int> {
        override fun invoke(): List<Int> {
            // Spinner position i maps to counts[i]; for example, position 2 gives a count of 17.
            return listOf(1, 7, 17, 37, 57, 77, 97)
        }
    })
    /**
     * Held weakly, so this holder does not keep the listener alive; once the listener is
     * collected, dispatchGiftTo sends nothing.
     */
    private val onLiveGiftToUpdate = WeakReference(liveGiftToUpdate)
    /**
     * Stays empty until a successful fetch; load() checks it to avoid fetching again after data
     * has arrived.
     */
    private var users: List<LiveRoomGiftUser> = listOf()

    private val giftToImpl = LiveGiftTo()

    // 返回副本，外部修改不影响内部状态
    val giftTo: LiveGiftTo
        get() {
            return giftToImpl.copy()
        }

    init {
        // Inflation runs before countSpinner is first touched, so the lazy lookup below can find
        // the view.
        View.inflate(host.context, R.layout.gift_picker_to_live_room, host)
        countSpinner.apply {
            adapter = host.context.let {
                ArrayAdapter(it, R.layout.gift_picker_spinner2, counts.map(Int::toString))
                    .apply { setDropDownViewResource(R.layout.gift_picker_spinner_drop_down) }
            }
            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                    // A position past the list leaves count unchanged, but the current state is
                    // still dispatched.
                    if (position < counts.size) {
                        giftToImpl.count = counts[position]
                    }
                    dispatchGiftTo()
                }

                override fun onNothingSelected(parent: AdapterView<*>) {
                    giftToImpl.count = 0
                    dispatchGiftTo()
                }
            }
        }
    }

    fun load() {
        // Without a view, viewLifecycleOwner cannot be read, so loading is skipped.
        if (fragment.view == null) {
            return
        }
        if (users.isNotEmpty()) {
            return
        }
        // The coroutine waits until the view lifecycle is started and is cancelled when the view
        // is destroyed.
        fragment.viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            val api = host.context.welretraApi()
            val resource = awaitResource { api.fetchLiveRoomGiftUsers(LiveRoomPageParam(liveId)) }
            if (resource.status == Status.SUCCESS) {
                // Null data becomes an empty list, which leaves users empty so a later load()
                // fetches again.
                updateUser(resource.data ?: listOf())
            } else {
                ToastUtil.showToast(fragment.requireActivity(), resource.message)
            }
        }
    }

    private fun updateUser(list: List<LiveRoomGiftUser>) {
        users = list
        userSpinner.apply {
            adapter = host.context.let {
                // Adapter positions line up with users, which onItemSelected relies on to index
                // the list.
                ArrayAdapter(it, R.layout.gift_picker_spinner, users.map(LiveRoomGiftUser::nickname))
                    .apply { setDropDownViewResource(R.layout.gift_picker_spinner_drop_down) }
            }
            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                    if (position < users.size) {
                        (view as? TextView)?.apply {
                            gravity = Gravity.CENTER_VERTICAL or
                                    Gravity.START
                        }
                        val user = users[position]
                        giftToImpl.uid = user.userid
                        giftToImpl.nickName = user.nickname
                    }
                    dispatchGiftTo()
                }

                override fun onNothingSelected(parent: AdapterView<*>) {
                    // Clearing the selection resets the recipient to its default values.
                    giftToImpl.uid = 0
                    giftToImpl.nickName = ""
                    dispatchGiftTo()
                }
            }
        }
    }

    private fun dispatchGiftTo() {
        // Exceptions from the listener are printed rather than thrown back into the spinner's
        // selection callback.
        try {
            onLiveGiftToUpdate.get()?.onGiftToUpdated(giftTo)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    interface OnLiveGiftToUpdate {
        fun onGiftToUpdated(giftTo: LiveGiftTo)
    }
}
