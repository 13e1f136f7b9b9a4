/*
 * Loads sign-in page data and submits a day's sign-in through PayApi, publishing each outcome to
 * its own LiveData for observers. Both requests follow one path: the API call passes through
 * resultTransformer, becomes a Flowable keeping only the latest item, and its subscription is
 * registered with addDisposable.
 */
package com.welretra.radella.ui.setting

import android.app.Application

import androidx.annotation.NonNull
import androidx.lifecycle.MutableLiveData

import app.network.api.ApiClient
import app.network.api.Empty
import app.network.api.PayApi

import com.sytavik.welretra.model.Resource
import com.sytavik.welretra.protocol.model.SignedPageInfo
import com.sytavik.welretra.protocol.model.SignedResult
import com.welretra.radella.ui.ApiAndroidViewModel

import io.reactivex.BackpressureStrategy
import io.reactivex.functions.Consumer

class SignedActivityVM(@NonNull application: Application) : ApiAndroidViewModel(application) {


    /**
     * Declared nullable but initialized here and never reassigned in this class, so the safe calls
     * below always reach it.
     */
    private var signedPageInfoMutableLiveData: MutableLiveData<Resource<SignedPageInfo>>? = MutableLiveData()

    private var signedDayResultMutableLiveData: MutableLiveData<Resource<SignedResult>>? = MutableLiveData()

    fun getSignedPageInfoMutableLiveData(): MutableLiveData<Resource<SignedPageInfo>>?
    {
        return signedPageInfoMutableLiveData
    }

    fun getSignedResultMutableLiveData(): MutableLiveData<Resource<SignedResult>>?
    {
        return signedDayResultMutableLiveData
    }

    /**
     * Each call issues a fresh request, so observers may receive several values.
     */
    fun fetchSignedPageInfo() {
        val orderApi: PayApi = ApiClient.getPayClient().api
        addDisposable(orderApi.getSignedCards(Empty.EMPTY)
            .compose(resultTransformer())
            .toFlowable(BackpressureStrategy.LATEST)
            .subscribe(Consumer {
                // postValue lets the result be sent from whatever thread the subscriber runs on,
                // and LiveData delivers it to observers on the main thread.
                signedPageInfoMutableLiveData?.postValue(it)
            }, Consumer {
                // a failed request is reported to observers as a null value
                signedPageInfoMutableLiveData?.postValue(null)
            })
        )
    }

    /**
     * Follows the same path as fetchSignedPageInfo, but posts to the sign-in result LiveData.
     */
    fun signedDay() {
        val orderApi: PayApi = ApiClient.getPayClient().api
        addDisposable(orderApi.signedDay(Empty.EMPTY)
            .compose(resultTransformer())
            .toFlowable(BackpressureStrategy.LATEST)
            .subscribe(Consumer {
                signedDayResultMutableLiveData?.postValue(it)
            }, Consumer {
                // a failed request is reported to observers as a null value
                signedDayResultMutableLiveData?.postValue(null)
            })
        )
    }
}
