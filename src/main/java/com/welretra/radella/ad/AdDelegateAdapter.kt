/*
 * Lets the multi-type list adapter render GoogleAd entries. accepts claims only GoogleAd items,
 * and createViewHolder builds a full-width, content-height AdCell inside an AdViewHolder. onBind
 * hands the item to that holder, which loads and shows the ad.
 */
package com.welretra.radella.ad

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.sytavik.welretra.protocol.model.PostContent
import com.welretra.radella.recyclerview.MultiTypeAdapter

class AdDelegateAdapter(val context: Context) :
    MultiTypeAdapter.ItemProvider<RecyclerView.ViewHolder, PostContent>() {

    override fun accepts(item: Any?): Boolean {
        return item is GoogleAd
    }

    override fun createViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val cell = AdCell(context)
        return AdViewHolder(cell).apply {
            // The cell is built here without a parent, so its size rules are set in code rather
            // than taken from a layout file.
            itemView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
    }

    /**
     * The cast relies on accepts sending only GoogleAd items here; other content would throw
     * ClassCastException.
     */
    override fun onBind(
        content: PostContent?,
        holder: RecyclerView.ViewHolder?,
        position: Int
    ) {
        (holder as? AdViewHolder)?.run { bind(context, content as GoogleAd) }
    }
}
