/*
 * Base holder; subclasses fill one row from a nullable item in bind.
 */
package com.welretra.radella.ui.payment.ornament

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class ItemHolder<T>(itemView:View) : RecyclerView.ViewHolder(itemView){

    abstract fun bind(t:T?)
}
