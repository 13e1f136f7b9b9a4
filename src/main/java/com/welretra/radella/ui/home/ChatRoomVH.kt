/*
 * Holds the RecyclerView view holders for the home chat room list: an add row, a room row and a
 * country row. Each holder keeps its listeners only through a WeakReference, so a callback is
 * silently dropped once a listener has been collected. Row events are reported with the holder's
 * current adapter position rather than a stored one.
 */
package com.welretra.radella.ui.home

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.welretra.radella.ui.base.OnListItem
import java.lang.ref.WeakReference

class ChatRoomVH {
    class Add(val listener: WeakReference<OnListItem>, v: View) :
        RecyclerView.ViewHolder(v) {
        init {
            itemView.setOnClickListener {
                // Skips clicks that arrive while the row is being removed or is not yet laid out,
                // when the position is NO_POSITION.
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                listener.get()?.onListItem(adapterPosition)
            }
        }
    }

    class Room(
        val listener: WeakReference<ChatRoomView.OnChatRoomViewListener>,
        v: ChatRoomView
    ) : RecyclerView.ViewHolder(v), ChatRoomView.OnChatRoomViewListener {
        init {
            (itemView as? ChatRoomView)?.listener = this
            itemView.setOnClickListener {
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                listener.get()?.onChatRoom(adapterPosition, 3)
            }
        }

        fun bind(data: UChatRoom) {
            (itemView as? ChatRoomView)?.bind(data)
        }

        override fun onChatRoom(position: Int, action: Int, extra: Any?) {
            // The position the view passes is ignored; only the holder knows the row's index, so
            // adapterPosition replaces it before forwarding.
            if (adapterPosition == RecyclerView.NO_POSITION) return
            listener.get()?.onChatRoom(adapterPosition, action, extra)
        }
    }


    class Country(
        private val listener: WeakReference<ChatRoomView.OnChatRoomViewListener>,
        private val listener2: WeakReference<ChatRoomCountryView.OnMoreCountry>,

        v: ChatRoomCountryView
    ) :
        RecyclerView.ViewHolder(v) {
        init {
            (itemView as? ChatRoomCountryView)?.let {
                it.setFilterCountryListener(listener)
                it.setMoreCountryListener(listener2)
            }
        }

    }
}
