/*
 * Thin wrapper that forwards set, post and observe calls to one MutableLiveData; postValue may be
 * called off the main thread, while setValue must run on it.
 */
package com.welretra.radella.common

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.MutableLiveData

/**
 * 类似于LiveData的类。
 */
class LiveValue<T> {
    val liveData = MutableLiveData<T>()

    fun postValue(value: T?) {
        liveData.postValue(value)
    }

    fun setValue(value: T?) {
        liveData.setValue(value)
    }

    fun observe(owner: LifecycleOwner, observer: Observer<T>) {
        liveData.observe(owner, observer)
    }
}
