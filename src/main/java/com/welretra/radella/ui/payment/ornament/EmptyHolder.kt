package com.welretra.radella.ui.payment.ornament

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welretra.radella.R

/**
 * The row shown in place of a section's items when it has none.
 */
class EmptyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val textView: TextView = itemView.findViewById(R.id.title)

    fun bind(text: String) {
        textView.text = text
    }
}
