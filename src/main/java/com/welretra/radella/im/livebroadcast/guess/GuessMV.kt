package com.welretra.radella.im.livebroadcast.guess

import android.app.Application
import androidx.lifecycle.MutableLiveData
import app.network.api.ApiClient
import app.network.api.ApiSchedulers
import com.sytavik.welretra.model.MResponse
import com.sytavik.welretra.model.Resource
import com.sytavik.welretra.protocol.model.GuessAuthorOperate
import com.sytavik.welretra.protocol.model.GuessBetParam
import com.sytavik.welretra.protocol.model.GuessCommitData
import com.sytavik.welretra.protocol.model.GuessEntity
import com.sytavik.welretra.protocol.model.GuessRecordsParam
import com.sytavik.welretra.protocol.model.LotteryDetailData
import com.sytavik.welretra.protocol.model.LotteryDetailParam
import com.sytavik.welretra.protocol.model.PageData
import com.welretra.radella.ui.BaseViewModel
import io.reactivex.schedulers.Schedulers
import network.api.rpc.model.Empty

/**
 * The compete-guess calls of a live room: the room's guesses page by page, starting a guess,
 * the author's stop, draw and result operations, bets, a lottery's details and the coin balance
 * bets are paid from. Each result goes to its LiveData as a Resource (loading first).
 */
class GuessMV(application: Application) : BaseViewModel(application) {
    /** Result of a bet or of starting a guess. */
    val guessResult = MutableLiveData<Resource<ApiSchedulers>>()
    val operateLiveData = MutableLiveData<Resource<GuessAuthorOperate>>()
    val coinBalanceResult = MutableLiveData<MResponse<Long>>()
    /** (refresh, page): refresh true when the page replaces the list. */
    val recordsLiveData = MutableLiveData<Pair<Boolean, Resource<PageData<GuessEntity>>>>()
    val lotteryDetailLiveData = MutableLiveData<Resource<LotteryDetailData>>()
    private var nextPage = 0

    fun loadGuessList(liveId: Long, refresh: Boolean) {
        if (refresh) {
            nextPage = 0
        }
        val param = GuessRecordsParam()
        param.liveid = liveId
        param.pageindex = nextPage
        param.pagesize = PAGE_SIZE
        addDisposable(remoteService.fetchGuessRecords(param)
                .compose(resultTransformer())
                .subscribe({
                    if (it.data != null) {
                        nextPage = param.pageindex + 1
                    }
                    recordsLiveData.postValue(Pair(refresh, it))
                }, { recordsLiveData.postValue(Pair(refresh, failureResource(it))) }))
    }

    fun commitGuess(data: GuessCommitData) {
        addDisposable(remoteService.commitGuess(data)
                .compose(resultTransformer())
                .subscribe({ guessResult.postValue(it) }, { guessResult.postValue(failureResource(it)) }))
    }

    /** The operation itself comes back as the data of a successful result. */
    fun commitOperate(operate: GuessAuthorOperate) {
        addDisposable(remoteService.operateGuessAuthor(operate)
                .compose(resultTransformer())
                .subscribe({ operateLiveData.postValue(Resource.copyWith(it, operate)) },
                        { operateLiveData.postValue(failureResource(it)) }))
    }

    fun commit(param: GuessBetParam) {
        addDisposable(remoteService.placeGuessBet(param)
                .compose(resultTransformer())
                .subscribe({ guessResult.postValue(it) }, { guessResult.postValue(failureResource(it)) }))
    }

    fun loadLotteryDetail(lotteryId: Long) {
        val param = LotteryDetailParam()
        param.lotteryid = lotteryId
        addDisposable(remoteService.fetchLotteryDetail(param)
                .compose(resultTransformer())
                .subscribe({ lotteryDetailLiveData.postValue(it) },
                        { lotteryDetailLiveData.postValue(failureResource(it)) }))
    }

    /** The coins bets are paid from: the balance part of the account, not gift coins. */
    fun fetchCoinBalance() {
        addDisposable(ApiClient.getPayClient().getApi().queryBalance(Empty.EMPTY)
                .subscribeOn(Schedulers.io())
                .subscribe({
                    coinBalanceResult.postValue(MResponse(it.code, it.message, it.data?.balance ?: 0L))
                }, { it.printStackTrace() }))
    }

    companion object {
        private const val PAGE_SIZE = 20
    }
}
