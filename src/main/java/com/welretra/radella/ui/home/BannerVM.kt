/*
 * Loads the activity list from the remote service for the home banner and exposes it as LiveData.
 * load() fetches on the IO scheduler and handles the reply on the main thread. It always ends by
 * setting either up to six items or an empty list, so observers get a value even on failure.
 */
package com.welretra.radella.ui.home

import android.app.Application
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.locale.SingleLiveEvent
import com.sytavik.welretra.protocol.model.ActivityItem
import com.sytavik.welretra.protocol.model.SearchActivityConfig
import com.welretra.radella.ui.ApiAndroidViewModel

class BannerVM(application: Application) : ApiAndroidViewModel(application) {
    private val activityItems: MutableLiveData<List<ActivityItem>> = SingleLiveEvent()

    fun getActivityItems(): LiveData<List<ActivityItem>> = activityItems

    fun load() {
        remoteService.searchActivities(SearchActivityConfig)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({
                val list = it.data
                // Only code 0 with non-null data counts as success. For example, ten items are cut
                // to indices 0 to 5 by replacing the response's data with a subList view.
                if (it.code == 0 && list != null) {
                    if (list.size > 0) {
                        // At most six banner items are shown
                        if (list.size > 6) it.data = list.subList(0, 6)
                        activityItems.value = it.data
                    } else {
                        activityItems.value = emptyList()
                    }
                } else {
                    activityItems.value = emptyList()
                }
            }, {
                Log.e("aa", "失败=====")
                activityItems.value = emptyList()
            })
    }
}
