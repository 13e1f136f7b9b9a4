package com.welretra.radella.common

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.b0

/**
 * 类似于LiveData的类。
 */
class LiveValue<T> {
    val liveData = b0<T>()

    /**
     * Both setters take T?, so null can be stored whatever T is.
     */
    fun postValue(value: T?) {
        liveData.b(value)
    }

    fun setValue(value: T?) {
        liveData.a(value)
    }

    fun observe(owner: LifecycleOwner, observer: Observer<T>) {
        liveData.a(owner, observer)
    }
}
