/*
 * Records analytics events. Top-level Context helpers get AppAnalytics through getInstance and
 * forward to AppAnalytics extensions. Each extension launches a coroutine on that instance, builds
 * an AnalyticsEntity from commonInfo(), a numeric event code and an optional Gson JSON payload,
 * and passes it to add. Several extensions return early on null input, so nothing is queued for
 * it.
 */
package com.sytavik.welretra.protocol.model

import android.content.Context
import com.sytavik.welretra.analytics.AppAnalytics
import com.sytavik.welretra.db.AnalyticsEntity
import app.im.analytics.ImLoginAbnormalEventData
import kotlinx.coroutines.launch

/**
 * Passes applicationContext, not the receiver itself, to getInstance.
 */
fun Context.analytics(): AppAnalytics = AppAnalytics.getInstance(applicationContext)

fun recommendPost(ctx: Context, post: List<Post>?) = ctx.analytics().recommendPost(post)

fun browserImagePost(ctx: Context, post: Post?) = ctx.analytics().browserImagePost(post)

fun playVideo90Percent(ctx: Context, postId: Long) = ctx.analytics().playVideo90Percent(postId)

fun playVideo(ctx: Context, post: Long) = ctx.analytics().playVideo(post)

/**
 * Code 101 marks a received push and 102 an opened one; a null rtype records nothing.
 */
fun pushReceive(ctx: Context, rtype: String?) = ctx.analytics().push(101L, rtype)

fun pushOpen(ctx: Context, rtype: String?) = ctx.analytics().push(102L, rtype)

fun topicOpen(ctx: Context, topicId: Long) = ctx.analytics().topicOpen(topicId)

fun imLogin(ctx: Context, imLoginAbnormalEventData: ImLoginAbnormalEventData?, type: Long) =
    ctx.analytics().imLogin(imLoginAbnormalEventData, type)

fun <T> imFaceChatEvent(ctx: Context, imFaceChatEventData: T?, type: Long) =
    ctx.analytics().imFaceChatEvent(imFaceChatEventData, type)

/**
 * 埋点：首页Tab选择
 */
fun AppAnalytics.homeTabSelect(pos: Int) {
    launch {
        // The event code is 111101 plus the tab position, so pos 2 gives 111103; pos is not
        // range-checked.
        add(AnalyticsEntity.build(commonInfo(), (pos + 111101).toLong(), null))
    }
}

fun AppAnalytics.loginSignedOpen() {
    launch {
        add(AnalyticsEntity.build(commonInfo(), 107101L, null))
    }
}

fun AppAnalytics.loginSignedSuccess() {
    launch {
        add(AnalyticsEntity.build(commonInfo(), 107102L, null))
    }
}

private fun AppAnalytics.push(type: Long, rtype: String?) {
    rtype ?: return
    launch {
        // The payload is a one-element JSON array holding the rtype string.
        add(AnalyticsEntity.build(commonInfo(), type, gson.toJson(listOf(rtype))))
    }
}

fun AppAnalytics.topicOpen(topicId: Long) {
    launch {
        add(AnalyticsEntity.build(commonInfo(), 150L, gson.toJson(listOf(topicId.toString()))))
    }
}

private fun AppAnalytics.browserImagePost(post: Post?) {
    post ?: return
    launch {
        val list = listOf(post.postId.toString())
        add(AnalyticsEntity.build(commonInfo(), 4L, gson.toJson(list)))
    }
}

fun AppAnalytics.playVideo(post: Long) {
    launch {
        // The ID is stored as a string inside a JSON array, so 42 becomes ["42"].
        val json = gson.toJson(listOf("$post"))
        add(AnalyticsEntity.build(commonInfo(), 2L, json))
    }
}

fun <T> AppAnalytics.shoppingAnalyze(type: ShoppingAnalyticsCode, eventData: T?) {
    launch {
        // Unlike the null checks elsewhere, a null eventData still records the event, with a null
        // payload.
        add(AnalyticsEntity.build(commonInfo(), type.raw, eventData?.let { gson.toJson(eventData) }))
    }
}

private fun AppAnalytics.playVideo90Percent(postId: Long) {
    launch {
        val json = gson.toJson(listOf("$postId"))
        add(AnalyticsEntity.build(commonInfo(), 3L, json))
    }
}

fun AppAnalytics.imLogin(imLoginAbnormalEventData: ImLoginAbnormalEventData?, type: Long) {
    imLoginAbnormalEventData ?: return
    launch {
        add(AnalyticsEntity.build(commonInfo(), type, gson.toJson(imLoginAbnormalEventData)))
    }
}

fun <T> AppAnalytics.imFaceChatEvent(imFaceChatEventData: T?, type: Long) {
    imFaceChatEventData ?: return
    launch {
        add(AnalyticsEntity.build(commonInfo(), type, gson.toJson(imFaceChatEventData)))
    }
}

fun AppAnalytics.recommendPost(post: List<Post>?) {
    // A null or empty list records nothing; otherwise every post ID goes into a single event with
    // code 1.
    if (post.isNullOrEmpty()) return
    launch {
        val list = post.map { it.postId.toString() }
        add(AnalyticsEntity.build(commonInfo(), 1L, gson.toJson(list)))
    }
}
