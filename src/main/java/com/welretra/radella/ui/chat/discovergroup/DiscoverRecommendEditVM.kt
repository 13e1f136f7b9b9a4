/*
 * Sends a group id and optional recommend reason to the remote service and publishes the outcome
 * to observers through a LiveData on the main thread.
 */
package com.welretra.radella.ui.chat.discovergroup

import android.app.Application
import androidx.lifecycle.MutableLiveData
import app.network.api.Empty
import com.sytavik.welretra.model.Resource
import com.sytavik.welretra.protocol.model.RecommendGroupSettingParam
import com.welretra.radella.ui.ApiAndroidViewModel
import io.reactivex.BackpressureStrategy
import io.reactivex.android.schedulers.AndroidSchedulers

class DiscoverRecommendEditVM(application: Application) : ApiAndroidViewModel(application) {

    val settingRecommendGroupResult by lazy {
        MutableLiveData<Resource<Empty>>()
    }

    fun settingRecommandGroup(groupid: Long, recommendreson: String?) {
        addDisposable(getRemoteService().setRecommendGroup(RecommendGroupSettingParam(groupid,recommendreson))
                .compose(resultTransformer()).toFlowable(BackpressureStrategy.LATEST)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Setting value directly is allowed only because observeOn moved delivery to
                    // the main thread.
                    settingRecommendGroupResult.value = it
                }) {
                    // Any stream failure becomes an error resource with both arguments null, so
                    // observers cannot tell causes apart.
                    settingRecommendGroupResult.value = Resource.error(null, null)
                })
    }


}
