/*
 * Sends a reward request and, when the response code is zero, broadcasts the new reward count and
 * coin balance over EventBus, then reports a post event before passing the original response on. A
 * non-zero code returns the response untouched, with no events sent.
 */
package com.welretra.radella.common

import android.content.Context
import app.event.RewardPostEvent
import app.event.CoinBalanceEvent
import com.sytavik.welretra.model.MResponse
import com.sytavik.welretra.protocol.model.PostEventParam
import com.sytavik.welretra.protocol.model.RewardPostParam
import com.sytavik.welretra.protocol.model.RewardPostResult
import com.sytavik.welretra.repository.UserSessionManager
import core.infra.app.AppComponent
import io.reactivex.Observable
import org.greenrobot.eventbus.EventBus

fun rewardPost(ctx: Context, postId: Long, postUid: Long, param: RewardPostParam): Observable<MResponse<RewardPostResult>> {
    return (ctx.applicationContext as AppComponent).apiService().rewardPost(param)
        .flatMap { resp ->
            if (resp.code != 0) return@flatMap Observable.just(resp)

            //messageBus update
            try {
                // A null count throws at !! and is only logged; any later post in this block is
                // skipped, but the post event below is still sent.
                EventBus.getDefault().post(RewardPostEvent.Update(postId, resp.data.rewardcoincount!!))
                //balance
                EventBus.getDefault().post(CoinBalanceEvent.Update(
                    UserSessionManager.getInstance(ctx.applicationContext).userId,
                    resp.data.givecoin!!))
            } catch (e: Exception) {
                e.printStackTrace()
            }

            //post event
            val event = PostEventParam()
            event.eventtype = 41
            event.targetpostid = postId
            event.targetuserid = postUid
            (ctx.applicationContext as AppComponent).apiService().sendPostEvent(event)
                .map { resp }
                .onErrorReturnItem(resp)
        }
}
