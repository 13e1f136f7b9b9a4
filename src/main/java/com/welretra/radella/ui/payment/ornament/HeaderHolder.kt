package com.welretra.radella.ui.payment.ornament

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welretra.radella.R

/**
 * The title row of an ornament section (owned, not yet bought).
 */
class HeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val titleView: TextView = itemView.findViewById(R.id.title)

    fun bind(title: String) {
        titleView.text = title
    }
}
