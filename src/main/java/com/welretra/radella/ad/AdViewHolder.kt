/*
 * Binds its AdCell to the native ad, possibly null, returned by GoogleAd.load.
 */
package com.welretra.radella.ad

import android.content.Context
import androidx.recyclerview.widget.RecyclerView

class AdViewHolder(cell: AdCell) : RecyclerView.ViewHolder(cell) {

    fun bind(context: Context, ad: GoogleAd) {
        (itemView as AdCell).bind(ad.load(context))
    }
}
