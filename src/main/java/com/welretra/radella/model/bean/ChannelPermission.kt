/*
 * Holds a channel permission's scope, activation flag and type id, and sends them as an update for
 * one channel through ApiService2 on an IO thread, handing the result to the caller's subscriber
 * on the Android main thread.
 */
package com.welretra.radella.model.bean

import com.welretra.radella.model.api.ApiService2
import rx.Subscriber
import rx.schedulers.Schedulers
import rx.android.schedulers.AndroidSchedulers

class ChannelPermission: BasicBean(){

    var scope: Int? = null
    var activated: Boolean? = null
    var typeId: Int? = null

    // Sends only scope and activated in the body; typeId goes as its own argument.
    fun putPermission(channelId: String, sub: Subscriber<Void>) {
        // A fresh bean keeps typeId null in the body object, while this instance's typeId is
        // passed separately.
        val permission = ChannelPermission()
        permission.scope = scope
        permission.activated = activated
        ApiService2.rx(ApiService2.getInstance().updatePermission(channelId, typeId, permission))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(sub)

    }

}
