/*
 * An adapter item provider that accepts items whose runtime class equals klass, inflates layoutId
 * into a KTViewHolder, stores the item on the holder and then runs the optional onCreate and
 * onBind callbacks.
 */
package com.welretra.radella.recyclerview

import android.view.ViewGroup
import app.locale.SingleLiveEvent

class KTVHProvider<T>(
        var klass: Class<*>,
        var layoutId: Int
): MultiTypeAdapter.ItemProvider<KTViewHolder, T>() {

    var onCreate: ((vh: KTViewHolder) -> Unit)? = null
    var onBind: ((vh: KTViewHolder, data: T) -> Unit)? = null
    val signal: SingleLiveEvent<T> by lazy {
        SingleLiveEvent<T>()
    }

    public override fun accepts(data: Any?): Boolean {
        // Classes must match exactly, so subclasses of klass are rejected.
        return data != null && data::class.java == klass
    }

    public override fun createViewHolder(parent: ViewGroup?): KTViewHolder {
        val holder = KTViewHolder(layoutId, parent);
        onCreate?.invoke(holder)
        return holder
    }

    public override fun onBind(data: T, viewHolder: KTViewHolder?, position: Int) {
        // The item is stored first so that onBind can read it back through getData.
        viewHolder?.setData(data)
        onBind?.invoke(viewHolder!!, data)
    }

    fun postSignal(data: T?) {
        signal.value = data
    }

}
