/*
 * Requests the chat room option from the API and publishes the result to a LiveData for the UI to
 * observe. fetchChatRoomOption runs the request and handles its result on IO threads, so values
 * are posted with postValue rather than set. A failure becomes an error Resource with no data. The
 * subscription is handed to the base view model's subscribe.
 */
package com.welretra.radella.im.livebroadcast

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.sytavik.welretra.model.Resource
import com.sytavik.welretra.protocol.model.NChatRoomOption
import com.welretra.radella.im.BaseChatViewModel
import io.reactivex.BackpressureStrategy
import io.reactivex.schedulers.Schedulers
import app.network.api.Empty

class UpdateLiveRoomNameMV(application: Application) : BaseChatViewModel(
    application
) {
    /**
     * Created on first access; holds the latest Resource posted by fetchChatRoomOption.
     */
    val chatRoomOptionLiveData: MutableLiveData<Resource<NChatRoomOption>> by lazy {
        MutableLiveData<Resource<NChatRoomOption>>()
    }

    fun fetchChatRoomOption() {
        subscribe(
            apiService.updateChatRoomOption(
                Empty.EMPTY
            )
                .compose(applyRequestTransformer())
                .toFlowable(BackpressureStrategy.LATEST)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(
                    { t ->
                        chatRoomOptionLiveData.postValue(
                            t
                        )
                    }
                ) { throwable: Throwable? ->
                    // On failure, publish an error resource without message or data
                    chatRoomOptionLiveData.postValue(
                        Resource.error<NChatRoomOption>(null, null)
                    )
                }
        )
    }

}
