/*
 * A view model loads the reward items behind one day of gift flow and publishes them as LiveData.
 * queryDailyFlow stores the chosen day and requests that date's incoming reward flow from the pay
 * API. It then posts a pair into resultLD: (null, items) on success or (error, null) on failure.
 * Observers check the first element to tell these cases apart.
 */
package com.welretra.radella.ui.payment

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.network.api.ApiClient
import app.network.api.PayApi
import com.sytavik.welretra.protocol.model.DateQueryParam
import com.sytavik.welretra.protocol.model.GiftFlowItem
import com.sytavik.welretra.protocol.model.SingleRewardItem
import com.welretra.radella.common.AnError
import com.welretra.radella.common.RxCompose
import com.welretra.radella.common.SimpleObserver
import com.welretra.radella.common.toError
import com.welretra.radella.ui.ApiAndroidViewModel

class RewardDayFlowVM(application: Application) : ApiAndroidViewModel(application) {
    var giftFlow: GiftFlowItem? = null
    private var mutableResultLD: MutableLiveData<Pair<AnError?, List<SingleRewardItem>?>> = MutableLiveData()
    val resultLD: LiveData<Pair<AnError?, List<SingleRewardItem>?>>
        get() {
            return mutableResultLD
        }

    /**
     * Each call starts a new request without cancelling the earlier one, so whichever finishes
     * last sets resultLD.
     */
    fun queryDailyFlow(day: GiftFlowItem) {
        // Set before the request, so giftFlow names the latest day even while that call is pending
        // or after it fails.
        this.giftFlow = day
        (ApiClient.getPayClient().api)
            .queryRewardIncomingFlow(DateQueryParam(day.dt))
            .compose(RxCompose.unwrapResponse(true))
            .subscribe(object : SimpleObserver<List<SingleRewardItem>>() {
                override fun onNext(t: List<SingleRewardItem>) {
                    mutableResultLD.value = Pair(null, t)
                }

                override fun onError(e: Throwable) {
                    mutableResultLD.value = Pair(e.toError(), null)
                }
            })
    }
}
