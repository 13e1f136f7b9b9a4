/*
 * Loads the coin-related message and the paged reward notices, and publishes both through
 * LiveData. fetchCoinCount runs first, and only a SUCCESS result starts the reward list fetch.
 * refresh and fetchNextPage then reload from page one or move to the next page. Both requests
 * switch to the main thread before setting LiveData values. Their subscriptions are registered
 * through addDisposable.
 */
package com.welretra.radella.ui.notice

import android.app.Application
import androidx.lifecycle.MutableLiveData
import app.network.api.Empty
import com.sytavik.welretra.model.Resource
import com.sytavik.welretra.model.Status
import com.sytavik.welretra.protocol.model.NoticeParam
import com.sytavik.welretra.protocol.model.NoticeResult
import com.sytavik.welretra.protocol.model.RTMsg
import com.welretra.radella.ui.ApiAndroidViewModel
import io.reactivex.BackpressureStrategy
import io.reactivex.functions.Consumer

class RewardsActivityVM(application: Application) : ApiAndroidViewModel(application) {

    /**
     * A single parameter object is reused for every request, and pageNumber is the only field this
     * class changes.
     */
    private var noticeParam: NoticeParam? = NoticeParam(3)

    private var rewardListMutableLiveData: MutableLiveData<Resource<NoticeResult>>? = MutableLiveData()

    private var coinCountMutableLiveData: MutableLiveData<Resource<RTMsg>>? = MutableLiveData()

    fun getRewardListMutableLiveData(): MutableLiveData<Resource<NoticeResult>>? {
        return rewardListMutableLiveData
    }

    fun getCoinCountMutableLiveData(): MutableLiveData<Resource<RTMsg>>? {
        return coinCountMutableLiveData
    }

    fun fetchCoinCount() {
        addDisposable(remoteService.fetchRtMessage(Empty.EMPTY)
                .compose(resultTransformer())
                .toFlowable(BackpressureStrategy.LATEST)
                // LiveData takes values on the main thread only
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(object: Consumer<Resource<RTMsg>?> {
                    override fun accept(resource: Resource<RTMsg>?) {
                        // Every resource is published, including non-success ones, so observers
                        // also see those states.
                        coinCountMutableLiveData?.value = resource
                        if (resource?.status == Status.SUCCESS) {
                            fetchRewards()
                        }
                    }
                }, object: Consumer<Throwable> {
                    override fun accept(throwable: Throwable?) {
                        // A stream failure is published as an error resource with null data and a
                        // null message.
                        coinCountMutableLiveData?.value = Resource.error(null, null)
                    }
                })
        )
    }

    fun fetchNextPage() {
        // For example, page 1 becomes 2. There is no end-of-list check here, so callers decide
        // when to stop paging.
        noticeParam?.pageNumber = noticeParam?.pageNumber!! + 1
        fetchRewards()
    }

    fun refresh() {
        // Results for every page land in the same LiveData, whether they come from a refresh or
        // from paging.
        noticeParam?.pageNumber = 1
        fetchRewards()
    }

    private fun fetchRewards() {
        noticeParam?.let {
            addDisposable(remoteService.fetchNotice(it)
                    .compose(resultTransformer())
                    .toFlowable(BackpressureStrategy.LATEST)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(object: Consumer<Resource<NoticeResult>?> {
                        override fun accept(resource: Resource<NoticeResult>?) {
                            rewardListMutableLiveData?.value = resource
                        }
                    }, object: Consumer<Throwable> {
                        override fun accept(throwable: Throwable?) {
                            // A failure here publishes null instead of an error resource, so
                            // observers of the list must handle null.
                            rewardListMutableLiveData?.value = null
                        }
                    })
            )
        }
    }
}
