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
import com.welretra.radella.im.BaseChatViewModel
import io.reactivex.schedulers.Schedulers
import app.network.api.Empty

/**
 * The compete-guess calls of a live room: the room's guesses page by page, starting a guess,
 * the author's stop, draw and result operations, bets, a lottery's details and the coin balance
 * bets are paid from. Each result goes to its LiveData as a Resource (loading first).
 */
class GuessMV(application: Application) : BaseChatViewModel(application) {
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
        subscribe(apiService.fetchGuessRecords(param)
                .compose(applyRequestTransformer())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    if (it.data != null) {
                        nextPage = param.pageindex + 1
                    }
                    recordsLiveData.postValue(Pair(refresh, it))
                }, { recordsLiveData.postValue(Pair(refresh, Resource.error(it.message, null))) }))
    }

    fun commitGuess(data: GuessCommitData) {
        subscribe(apiService.commitGuess(data)
                .compose(applyRequestTransformer())
                .subscribeOn(Schedulers.io())
                .subscribe({ guessResult.postValue(it) }, { guessResult.postValue(Resource.error(it.message, null)) }))
    }

    /** The operation itself comes back as the data of a successful result. */
    fun commitOperate(operate: GuessAuthorOperate) {
        subscribe(apiService.operateGuessAuthor(operate)
                .compose(applyRequestTransformer())
                .subscribeOn(Schedulers.io())
                .subscribe({ operateLiveData.postValue(Resource.copyWith(it, operate)) },
                        { operateLiveData.postValue(Resource.error(it.message, null)) }))
    }

    fun commit(param: GuessBetParam) {
        subscribe(apiService.placeGuessBet(param)
                .compose(applyRequestTransformer())
                .subscribeOn(Schedulers.io())
                .subscribe({ guessResult.postValue(it) }, { guessResult.postValue(Resource.error(it.message, null)) }))
    }

    fun loadLotteryDetail(lotteryId: Long) {
        val param = LotteryDetailParam()
        param.lotteryid = lotteryId
        subscribe(apiService.fetchLotteryDetail(param)
                .compose(applyRequestTransformer())
                .subscribeOn(Schedulers.io())
                .subscribe({ lotteryDetailLiveData.postValue(it) },
                        { lotteryDetailLiveData.postValue(Resource.error(it.message, null)) }))
    }

    /** The coins bets are paid from: the balance part of the account, not gift coins. */
    fun fetchCoinBalance() {
        subscribe(ApiClient.getPayClient().getApi().queryBalance(Empty.EMPTY)
                .subscribeOn(Schedulers.io())
                .subscribe({
                    coinBalanceResult.postValue(MResponse(it.code, it.message, it.data?.balance ?: 0L))
                }, { it.printStackTrace() }))
    }

    companion object {
        private const val PAGE_SIZE = 20
    }
}
