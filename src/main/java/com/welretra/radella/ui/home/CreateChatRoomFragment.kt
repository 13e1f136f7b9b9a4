/*
 * Collects a room name and a password and sends them to the server's create call. The request runs
 * on the io scheduler and its reply is handled on the main thread. It is disposed when the
 * fragment is destroyed, so no reply reaches a destroyed view.
 */
package com.welretra.radella.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import app.event.CreateChatRoomEvent
import app.locale.ToastUtil
import com.sytavik.welretra.lib.ui.BaseFragment
import com.sytavik.welretra.protocol.model.NCreateChatRoomParam
import com.welretra.radella.R
import core.infra.app.AppComponent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus

/**
 * The form of CreateChatRoomActivity: a room name and an optional password. A created room is
 * announced with CreateChatRoomEvent and opened as its host; a refused one shows the server's
 * message and the form stays.
 */
class CreateChatRoomFragment : BaseFragment() {

    override fun onInflateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater!!.inflate(R.layout.fragment_create_chat_room, container, false)
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        val name = view.findViewById<EditText>(R.id.room_name)!!
        val password = view.findViewById<EditText>(R.id.room_password)!!
        // The name is trimmed before the check, so a name made only of spaces counts as empty; the
        // password is sent as typed.
        view.findViewById<View>(R.id.create)!!.setOnClickListener { create(name.text.toString().trim(), password.text.toString()) }
    }

    private fun create(name: String, password: String) {
        if (name.isEmpty()) {
            ToastUtil.showToastRes(activity!!, R.string.create_chat_room_name_empty)
            return
        }
        val param = NCreateChatRoomParam()
        param.liveroomname = name
        // An empty password field is sent as an empty string.
        param.password = password
        (requireContext().applicationContext as AppComponent).apiService().createChatRoom(param)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(autoDisposeUntilDestroy())
            .subscribe({ result ->
                val room = result.data
                // Code 0 with no room data is handled like a refusal and shows the server's
                // message.
                if (result.code == 0 && room != null) {
                    // The event goes out before the room opens and the form closes.
                    EventBus.getDefault().post(CreateChatRoomEvent(room))
                    val activity = requireActivity()
                    activity.openLiveRoomAsEstablish(room.toChatRoom())
                    activity.finish()
                } else {
                    ToastUtil.showToast(activity!!, result.message)
                }
            }, { error -> ToastUtil.showToast(activity!!, error.message) })
    }
}
