/*
 * Drives the ornament and ornament-theme screens through the pay API: it fetches the headwear and
 * theme catalogs, buys an item, and puts an item on or takes it off. Every request follows the
 * same path: build a param, pass the call through resultTransformer from the base class, switch to
 * the main thread, and write the Resource into a dedicated LiveData that the UI observes. Failures
 * are not rethrown; they become Resource.error(null, null) in that same LiveData. Each
 * subscription is handed to addDisposable.
 */
package com.welretra.radella.ui.payment.ornament

import android.annotation.SuppressLint
import android.app.Application
import androidx.lifecycle.MutableLiveData
import app.network.api.ApiClient
import app.network.api.Empty
import app.network.api.PayApi
import com.sytavik.welretra.model.Resource
import com.sytavik.welretra.protocol.model.OrnamentBuyParam
import com.sytavik.welretra.protocol.model.OrnamentList
import com.sytavik.welretra.protocol.model.OrnamentMine
import com.sytavik.welretra.protocol.model.OrnamentPurchaseResult
import com.sytavik.welretra.protocol.model.OrnamentThemeBuyParam
import com.sytavik.welretra.protocol.model.OrnamentThemeList
import com.sytavik.welretra.protocol.model.OrnamentThemeMine
import com.sytavik.welretra.protocol.model.OrnamentThemePurchaseResult
import com.sytavik.welretra.protocol.model.OrnamentThemeUseParam
import com.sytavik.welretra.protocol.model.OrnamentUseParam
import com.welretra.radella.ui.ApiAndroidViewModel
import io.reactivex.android.schedulers.AndroidSchedulers

class OrnamentVM(application: Application) : ApiAndroidViewModel(application) {

    /**
     * Created lazily on first read, whether by an observer or by fetchOrnamentHeadwearList writing
     * its result.
     */
    val ornamentMutableList: MutableLiveData<Resource<OrnamentList>> by lazy {
        MutableLiveData<Resource<OrnamentList>>()
    }

    /**
     * Holds only the latest purchase outcome, so after two quick purchases observers see whichever
     * response arrived last.
     */
    val buyOrnamentMutableList: MutableLiveData<Resource<OrnamentPurchaseResult>> by lazy {
        MutableLiveData<Resource<OrnamentPurchaseResult>>()
    }

    /**
     * Written by both useOrnament and unUseOrnament, so this LiveData alone does not tell an
     * observer which of the two produced a value.
     */
    val useOrnamentMutableList: MutableLiveData<Resource<OrnamentMine>> by lazy {
        MutableLiveData<Resource<OrnamentMine>>()
    }

    val ornamentThemeMutableList: MutableLiveData<Resource<OrnamentThemeList>> by lazy {
        MutableLiveData<Resource<OrnamentThemeList>>()
    }

    val buyOrnamentThemeMutableList: MutableLiveData<Resource<OrnamentThemePurchaseResult>> by lazy {
        MutableLiveData<Resource<OrnamentThemePurchaseResult>>()
    }

    val useOrnamentThemeMutableList: MutableLiveData<Resource<OrnamentThemeMine>> by lazy {
        MutableLiveData<Resource<OrnamentThemeMine>>()
    }

    @SuppressLint("CheckResult")
    fun buyOrnament(ornamentId: Long) {
        // Switching to the main thread before subscribing matters because the lambdas assign
        // value, which LiveData accepts only on the main thread.
        ApiClient.getPayClient().api
            .buyOrnament(OrnamentBuyParam(ornamentId))
            .compose(resultTransformer())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                buyOrnamentMutableList.value = it
            }, {
                // The throwable is dropped, so observers get an error with null data and null
                // message and cannot show the cause.
                buyOrnamentMutableList.value = Resource.error(null, null)
            }).also {
                addDisposable(it)
            }
    }

    /**
     * Despite its name, ornamentId is wrapped in OrnamentThemeBuyParam and sent as a theme
     * purchase; results go to buyOrnamentThemeMutableList.
     */
    @SuppressLint("CheckResult")
    fun buyOrnamentTheme(ornamentId: Long) {
        ApiClient.getPayClient().api
            .buyOrnamentTheme(OrnamentThemeBuyParam(ornamentId))
            .compose(resultTransformer())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                buyOrnamentThemeMutableList.value = it
            }, {
                buyOrnamentThemeMutableList.value = Resource.error(null, null)
            }).also {
                addDisposable(it)
            }
    }

    fun unUseOrnament(ornamentId: Long) {
        // For example, unUseOrnament(42) becomes requestUseOrnament(42, -1), which sends
        // OrnamentUseParam(42, -1).
        requestUseOrnament(ornamentId, -1)
    }

    fun unUseOrnamentTheme(ornamentId: Long) {
        requestUseOrnamentTheme(ornamentId, -1)
    }

    fun useOrnament(ornamentId: Long) {
        requestUseOrnament(ornamentId, 1)
    }

    fun useOrnamentTheme(ornamentId: Long) {
        requestUseOrnamentTheme(ornamentId, 1)
    }

    @SuppressLint("CheckResult")
    fun fetchOrnamentHeadwearList() {
        ApiClient.getPayClient().api
            .fetchOrnamentHeadwearList(Empty.EMPTY)
            .compose(resultTransformer())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                ornamentMutableList.value = it
            }, {
                // A failed fetch replaces any catalog already held here, so observers must handle
                // an error arriving after a success.
                ornamentMutableList.value = Resource.error(null, null)
            }).also {
                addDisposable(it)
            }
    }

    @SuppressLint("CheckResult")
    fun fetchOrnamentThemeList() {
        ApiClient.getPayClient().api
            .fetchOrnamentThemeList(Empty.EMPTY)
            .compose(resultTransformer())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Theme catalog results go to their own LiveData, separate from the headwear list.
                ornamentThemeMutableList.value = it
            }, {
                ornamentThemeMutableList.value = Resource.error(null, null)
            }).also {
                addDisposable(it)
            }
    }

    // useType: 1 puts the ornament on, -1 takes it off
    @SuppressLint("CheckResult")
    private fun requestUseOrnament(ornamentId: Long, useType: Int) {
        ApiClient.getPayClient().api
            .useOrnament(OrnamentUseParam(ornamentId, useType))
            .compose(resultTransformer())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Both put-on and take-off outcomes land here, keyed by nothing but order of
                // arrival.
                useOrnamentMutableList.value = it
            }, {
                useOrnamentMutableList.value = Resource.error(null, null)
            }).also {
                addDisposable(it)
            }
    }

    // useType: 1 puts the theme on, -1 takes it off
    @SuppressLint("CheckResult")
    private fun requestUseOrnamentTheme(ornamentId: Long, useType: Int) {
        ApiClient.getPayClient().api
            .useOrnamentTheme(OrnamentThemeUseParam(ornamentId, useType))
            .compose(resultTransformer())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Theme use and unuse share this LiveData, mirroring useOrnamentMutableList for
                // ornaments.
                useOrnamentThemeMutableList.value = it
            }, {
                useOrnamentThemeMutableList.value = Resource.error(null, null)
            }).also {
                addDisposable(it)
            }
    }
}
