package com.welretra.radella.common

import android.content.Context
import app.event.RewardPostEvent
import app.event.UserBalanceEvent
import app.core.base.network.muperApi
import com.sytavik.welretra.model.MResponse
import com.sytavik.welretra.protocol.model.PostEventParam
import com.sytavik.welretra.protocol.model.RewardPostParam
import com.sytavik.welretra.protocol.model.RewardPostResult
import com.sytavik.welretra.repository.UserSessionManager
import io.reactivex.Observable
import org.greenrobot.eventbus.EventBus

fun rewardPost(ctx: Context, postId: Long, postUid: Long, param: RewardPostParam): Observable<MResponse<RewardPostResult>> {
    return ctx.muperApi().rewardPost(param)
        .flatMap { resp ->
            if (resp.code != 0) return@flatMap Observable.just(resp)

            //messageBus update
            try {
                // A null count throws here and is caught, so the bus updates are skipped but the
                // post event below is still sent.
                EventBus.getDefault().c(RewardPostEvent.Update(postId, resp.data.rewardcoincount!!))
                //balance
                EventBus.getDefault().c(UserBalanceEvent.Update(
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
            // The reward response is emitted whatever postEvent returns, and an error from
            // postEvent is replaced by it.
            ctx.muperApi().postEvent(event)
                .map { resp }
                .onErrorReturnItem(resp)
        }
}
