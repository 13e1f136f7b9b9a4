/*
 * A RecyclerView holder that inflates its own layout, keeps one bound item and caches child views
 * by id; the text and image wrappers send typed lookups through that cache.
 */
package com.welretra.radella.recyclerview

import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * parent must be non-null because its context inflates the layout; false leaves attaching to
 * RecyclerView.
 */
open class KTViewHolder(
    val layoutId: Int,
    parent: ViewGroup?
) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent!!.context).inflate(layoutId, parent, false)
){
    private var boundData: Any? = null

    private var sparsArray = SparseArray<View>();

    @Suppress("UNCHECKED_CAST")
    fun <T> getData(): T? {
        // Null when nothing has been bound yet.
        return boundData as? T
    }

    fun setData(data: Any?) {
        boundData = data
    }

    // Views are looked up once and then served from the cache by id.
    @Suppress("UNCHECKED_CAST")
    fun <V : View> findViewById(id: Int): V {
        return if (sparsArray.get(id) != null) {
            sparsArray.get(id) as V
        } else {
            // The result is stored under id, so later calls for the same id skip the view search.
            val v = itemView.findViewById<V>(id)
            sparsArray.put(id, v)
            v as V
        }
    }

    inner class ViewWrapper<V: View>() {
        fun findViewById(id: Int): V {
            return this@KTViewHolder.findViewById(id)
        }
    }

    /**
     * Skips the cache and searches itemView on every call.
     */
    fun <T: View> get(id: Int): T {
        return itemView.findViewById<T>(id) as T
    }

    val text: ViewWrapper<TextView> by lazy { ViewWrapper<TextView>() }

    val image: ViewWrapper<ImageView> by lazy { ViewWrapper<ImageView>() }
}
