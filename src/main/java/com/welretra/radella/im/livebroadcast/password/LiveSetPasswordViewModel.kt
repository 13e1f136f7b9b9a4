/*
 * Sends a live broadcast password to the server and publishes the outcome as a Resource in
 * LivePasswordSetLiveData, which the password dialog observes.
 */
package com.welretra.radella.im.livebroadcast.password

import android.app.Application
import androidx.lifecycle.MutableLiveData
import app.network.api.ApiSchedulers
import com.sytavik.welretra.model.Resource
import com.sytavik.welretra.protocol.model.IMSetLivePasswordParam
import com.welretra.radella.im.BaseChatViewModel
import io.reactivex.BackpressureStrategy
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class LiveSetPasswordViewModel(application: Application) : BaseChatViewModel(application) {

    val LivePasswordSetLiveData: MutableLiveData<Resource<String>> by lazy {
        MutableLiveData<Resource<String>>()
    }

    /**
     * Each call starts a new request and hands its subscription to the base class's subscribe. An
     * empty password is passed through unchanged.
     */
    fun setLivePassword(liveId: Long, password: String) {
        val param = IMSetLivePasswordParam(liveId, password)

        // The request and its result handling both run on the io scheduler; results are posted to
        // the main thread.
        subscribe(apiService.setLivePassword(param)
                .compose(applyRequestTransformer())
                .toFlowable(BackpressureStrategy.LATEST)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(Consumer<Resource<ApiSchedulers>> {
                    // postValue is needed because this runs off the main thread. The response is
                    // combined with the password that was sent.
                    LivePasswordSetLiveData.postValue(Resource.copyWith(it, password))
                }, Consumer<Throwable> {
                    // Any failure posts an error Resource with no message, so the dialog hides its
                    // progress without showing a toast.
                    LivePasswordSetLiveData.postValue(Resource.error(null, null))
                }))
    }
}
