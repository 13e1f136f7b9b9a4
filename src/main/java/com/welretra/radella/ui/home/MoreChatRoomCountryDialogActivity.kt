/*
 * Dialog-style country picker: startForResult puts a country list in the Intent under "e",
 * onCreate passes it to a DialogCountryList fragment, and the fragment shows it in an already
 * loaded ChatRoomCountryView. A country pick is forwarded to the activity's onChatRoom, which
 * returns it under "e" with RESULT_OK and finishes. A tap outside the list finishes with no
 * result, so the caller gets RESULT_CANCELED.
 */
package com.welretra.radella.ui.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.sytavik.welretra.lib.ui.BaseActivity
import com.sytavik.welretra.lib.ui.BaseFragment
import com.welretra.radella.R
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Collections

class MoreChatRoomCountryDialogActivity : BaseActivity(), ChatRoomView.OnChatRoomViewListener {
    /**
     * Same result contract as the full-screen picker: RESULT_OK plus the "e" extra only for a
     * country, and finish() on every call.
     */
    override fun onChatRoom(position: Int, action: Int, extra: Any?) {
        if (extra is ChatRoomCountry) {
            val data = Intent()
            data.putExtra("e", extra as Parcelable)
            setResult(Activity.RESULT_OK, data)
        }
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        rtlThemeEnabled = false
        applyPortraitOrientation()
        super.onCreate(savedInstanceState)
        // Null when the extra is absent; orEmpty turns that into an empty list.
        val list = intent.getParcelableArrayListExtra<ChatRoomCountry>("e")
        // Replaces whatever is in the window's root content view, so the fragment's layout fills
        // the activity.
        supportFragmentManager.beginTransaction().replace(android.R.id.content, DialogCountryList.newInstance(list.orEmpty())).commit()
    }

    class DialogCountryList : BaseFragment(), ChatRoomView.OnChatRoomViewListener {
        /**
         * Read from the arguments on every access; arguments!! throws if the fragment was created
         * without newInstance.
         */
        private val list: ArrayList<ChatRoomCountry>?
            get() = arguments!!.getParcelableArrayList("e")

        /**
         * Only country picks are forwarded; other callbacks are dropped, and the as? cast makes
         * this a no-op under any other host activity.
         */
        override fun onChatRoom(position: Int, action: Int, extra: Any?) {
            if (extra is ChatRoomCountry) {
                (activity as? MoreChatRoomCountryDialogActivity)?.onChatRoom(position, action, extra)
            }
        }

        override fun onActivityCreated(savedInstanceState: Bundle?) {
            super.onActivityCreated(savedInstanceState)
            val container = view!!.findViewById<ViewGroup>(R.id.container)!!
            val ccv = ChatRoomCountryView(container.context)
            ccv.setMode(2)

            // copy and set country list and set loaded
            val cl = ArrayList<ChatRoomCountry>()
            // A missing list becomes an empty one.
            cl.addAll(list ?: Collections.emptyList())
            ccv.setCountryList(cl)
            ccv.setLoaded(true)

            ccv.setFilterCountryListener(WeakReference(this))
            container.addView(ccv)
            // consume taps inside the list area so only taps outside it close the dialog
            container.setOnClickListener(NoOpClickListener)
            // Closes without calling setResult.
            view!!.setOnClickListener {
                activity!!.finish()
            }
        }

        override fun onInflateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
            return inflater!!.inflate(R.layout.chat_room_dialog_country_list, container, false)
        }

        private object NoOpClickListener : View.OnClickListener {
            override fun onClick(v: View?) {}
        }

        companion object {
            /**
             * Copies into an ArrayList because putParcelableArrayList requires one.
             */
            fun newInstance(list: List<ChatRoomCountry>): Fragment {
                val f = DialogCountryList()
                val arg = Bundle()
                val al = ArrayList<ChatRoomCountry>(list)
                arg.putParcelableArrayList("e", al)
                f.arguments = arg

                return f
            }
        }
    }

    companion object {
        /**
         * context!! throws if the fragment is not attached; the result comes back to that
         * fragment's onActivityResult with request code req.
         */
        fun startForResult(from: Fragment, req: Int, list: List<ChatRoomCountry>) {
            val c = from.context!!
            val intent = Intent(c, MoreChatRoomCountryDialogActivity::class.java)
            val al = ArrayList<ChatRoomCountry>(list)
            intent.putParcelableArrayListExtra("e", al)
            from.startActivityForResult(intent, req)
        }
    }
}
