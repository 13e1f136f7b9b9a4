/*
 * Supplies a multi-type adapter with the row view holder for a music list where each track can be
 * ticked, and keeps the set of ticked tracks. The provider owns selectMusics, seeded from the list
 * passed in. onBind gives each holder its track, whether that track is already selected, and a
 * callback. The holder calls back after each tap on the tick mark or the row, so the provider adds
 * or removes the track and sets selectedChangeLiveData to true. Two tracks count as the same when
 * their musicurl values are equal.
 */
package com.welretra.radella.ui.music

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import app.locale.UrlHelper
import com.sytavik.welretra.lib.GlideHelper
import com.sytavik.welretra.protocol.model.MusicInfo
import com.welretra.radella.R
import com.welretra.radella.recyclerview.MultiTypeAdapter

class MusicChooseVHProvider(
        musics: List<MusicInfo>?,
        var selectedChangeLiveData: MutableLiveData<Boolean>
): MultiTypeAdapter.ItemProvider<MusicChooseVHProvider.MusicChooseViewHoder, MusicInfo>(){

    /**
     * Public so the owner can read the current selection; it changes only through the callback
     * that onBind passes to each row.
     */
    val selectMusics: MutableList<MusicInfo> = ArrayList<MusicInfo>()

    /**
     * Starts as the given tracks, or empty when musics is null.
     */
    init {
        selectMusics.clear()
        musics?.let {
            selectMusics.addAll(it)
        }
    }

    override fun accepts(data: Any?): Boolean {
        return data is MusicInfo
    }

    override fun createViewHolder(parent: ViewGroup): MusicChooseViewHoder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.music_choose_item, parent, false)
        return MusicChooseViewHoder(itemView)
    }

    /**
     * The selected state is looked up again on every bind, so a recycled holder shows the state of
     * its new track, not its previous one. A null data leaves the holder untouched.
     */
    override fun onBind(data: MusicInfo?, viewHolder: MusicChooseViewHoder, position: Int) {
        data?.let {
            viewHolder.setUpView(it, isCheckMusic(it), { checked ->
                if (checked) {
                    addSelectMusics(it)
                } else {
                    removeSelectMusics(it)
                }
                // The value is true for both adding and removing; it marks that the selection
                // changed, not which way.
                selectedChangeLiveData.value = true

            })
        }
    }


    /**
     * Skips tracks whose musicurl is already present, so repeated taps never duplicate an entry.
     */
    private fun addSelectMusics(music: MusicInfo) {
        if (!isCheckMusic(music))
            selectMusics.add(music)
    }

    /**
     * Scans from the end and stops at the first match, so at most one entry, the last one with the
     * same musicurl, is removed.
     */
    private fun removeSelectMusics(music: MusicInfo) {
        for (i in selectMusics.size - 1 downTo 0) {
            if (selectMusics.get(i).musicurl.equals(music.musicurl))
            {
                selectMusics.removeAt(i)
                break
            }
        }
    }

    /**
     * True when any selected entry has the same musicurl as the given track.
     */
    private fun isCheckMusic(music: MusicInfo) = selectMusics.any {
            it != null && it.musicurl.equals(music.musicurl)
        }

    class MusicChooseViewHoder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val musicBg: ImageView
        private val musicTitle: TextView
        private val musicName: TextView
        private val musicDuration: TextView
        private val checkBox: ImageView

        init {
            musicBg = itemView.findViewById(R.id.music_bg)
            musicTitle = itemView.findViewById(R.id.music_title)
            musicName = itemView.findViewById(R.id.music_name)
            musicDuration = itemView.findViewById(R.id.music_duration)
            checkBox = itemView.findViewById(R.id.checkbox)
        }

        // Given the current selected state, switches the check box to the opposite state
        private fun setUpCheckViewAction(isSelected: Boolean) {
            if (isSelected) {
                checkBox.isSelected = false
                checkBox.setBackgroundResource(R.drawable.gray_ring)
            } else {
                checkBox.isSelected = true
                checkBox.setBackgroundResource(R.drawable.purple_circle)
            }
        }

        /**
         * Runs on each bind and replaces the listeners, so they capture this row's data and
         * callback. Because setUpCheckViewAction flips its input, passing !isCheck leaves the box
         * in the isCheck state: isCheck = true passes false, and the else branch then shows the
         * box as selected with the purple circle.
         */
        fun setUpView(data: MusicInfo, isCheck: Boolean, checkChange: (Boolean) -> Unit) {
            GlideHelper.getRequestManager(musicBg.context)
                    .load(UrlHelper.resolveUrl(data.imageurl))
                    .placeholder(R.mipmap.music_default_icon)
                    .into(musicBg)
            musicTitle.text = data.title
            musicName.text = data.description
            musicDuration.text = data.duration
            setUpCheckViewAction(!isCheck)

            // The box flips first, then the callback gets the new state: a selected box becomes
            // unselected with the gray ring, and checkChange(false) removes the track.
            checkBox.setOnClickListener {
                setUpCheckViewAction(checkBox.isSelected)
                checkChange.invoke(checkBox.isSelected)

            }
            itemView.setOnClickListener {
                // Tracks with status true ignore row taps; otherwise a row tap acts like a tap on
                // the check box.
                if(data.status) return@setOnClickListener
                checkBox.callOnClick()
            }


        }

    }

}
