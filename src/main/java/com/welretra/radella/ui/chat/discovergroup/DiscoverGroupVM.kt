/*
 * Loads the group list from remoteService one page at a time and posts each page's resource,
 * failures included, to discoverGroups on the main thread. It also sends a join request for a
 * tapped group through QunMemberCache and posts the group with the answer to joinResult. The only
 * state kept between calls is currentPage, which loadPage sets only after a page comes back with
 * SUCCESS. Both streams are handed to addDisposable.
 */
package com.welretra.radella.ui.chat.discovergroup

import android.app.Application
import androidx.lifecycle.MutableLiveData
import app.qun.QunMemberCache
import com.sytavik.welretra.model.MResponse
import com.sytavik.welretra.model.Resource
import com.sytavik.welretra.model.Status
import com.sytavik.welretra.protocol.model.DiscoverGroupEntity
import com.sytavik.welretra.protocol.model.PageData
import com.sytavik.welretra.protocol.model.PageParam
import com.sytavik.welretra.protocol.model.Qun.QunAdmission
import com.sytavik.welretra.protocol.model.Qun.QunID
import com.welretra.radella.ui.ApiAndroidViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The discover-group list, a page at a time (page 1 first; a page advances only when it came in),
 * and the join requests sent from its rows.
 */
class DiscoverGroupVM(application: Application) : ApiAndroidViewModel(application) {
    /**
     * Holds only the latest page's resource, not the pages loaded so far; a stream error arrives
     * here as failureResource.
     */
    val discoverGroups = MutableLiveData<Resource<PageData<DiscoverGroupEntity>>>()

    /** The tapped group and the answer to its join request, carrying the group's id. */
    val joinResult = MutableLiveData<Pair<DiscoverGroupEntity, MResponse<QunID>>>()

    /**
     * The last page that loaded, 0 before any has. After pages 1 and 2 succeed it is 2, so
     * loadMoreGroups asks for page 3.
     */
    private var currentPage = 0

    fun loadGroups() = loadPage(1)

    fun refreshGroups() = loadPage(1)

    /**
     * If page 3 fails, currentPage stays 2 and the next call asks for page 3 again.
     */
    fun loadMoreGroups() = loadPage(currentPage + 1)

    private fun loadPage(page: Int) {
        addDisposable(remoteService.fetchDiscoverGroups(PageParam(page))
                .compose(resultTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.status == Status.SUCCESS) currentPage = page
                    discoverGroups.value = it
                }) { discoverGroups.value = failureResource(it) })
    }

    fun applyJoinGroup(entity: DiscoverGroupEntity, message: String?) {
        val admission = QunAdmission()
        admission.qunid = entity.groupid
        admission.validmessage = message
        addDisposable(QunMemberCache.getInstance().handleAdmission(admission)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    joinResult.value = Pair(entity, MResponse.copyWith(it, QunID.with(entity.groupid)))
                }) {
                    // A stream error still posts an answer for the same entity, with code
                    // Int.MIN_VALUE and the error's message.
                    joinResult.value = Pair(entity, MResponse.of<QunID>(Int.MIN_VALUE, it.message))
                })
    }
}
