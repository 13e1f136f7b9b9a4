/*
 * Defines activity type codes, plus helpers that filter activity list responses and decode each
 * item's extradata JSON string. filterActivityType keeps only items whose type lies between 0 and
 * 5. url, id and idPlusName each parse extradata with one file-level Gson instance and fall back
 * to an empty object when parsing fails. testActivityItem builds a fixed sample list whose
 * extradata strings take the shapes those decoders read.
 */
package com.sytavik.welretra.protocol.model

import app.network.GsonFactory
import com.sytavik.welretra.model.MResponse
import org.json.JSONObject

/**
 * Built once when this file's class loads, and shared by all three extradata decoders below.
 */
private val gson = GsonFactory.createGsonBuilder().create()

/// 官方活动
/// 专题_1
const val ActivityType_SpecialTopic = 0
const val ActivityType_Topic = 1//活动_1
const val ActivityType_Music = 2//音乐_1
const val ActivityType_Post = 3//动态_1

/// 网址或其他-1
const val ActivityItem_Web = 4
/**
 * This is the highest code kept, since filterActivityType accepts only types 0 through 5.
 */
const val ActivityItem_Web_Lottery = 5

/**
 * Changes the receiver's data and returns that same response. A non-zero code skips filtering, so
 * error responses pass through unchanged.
 */
fun MResponse<List<ActivityItem>>.filterActivityType(): MResponse<List<ActivityItem>> {
    if (this.code != 0) {
        return this
    }
    // Null data becomes an empty list. For example, types [1, 7, 4] leave [1, 4].
    this.data = this.data?.filter { it.type in 0..5 } ?: emptyList()
    return this
}

/**
 * Decodes extradata into ActivityUrl. Any parse exception is printed, and an empty ActivityUrl()
 * is returned instead of being thrown.
 */
fun ActivityItem.url(): ActivityUrl {
    return try {
        gson.fromJson(extradata, ActivityUrl::class.java)
    } catch (e: Exception) {
        e.printStackTrace()
        ActivityUrl()
    }
}

/**
 * Uses the same decode-or-default pattern as url(), reading into ActivityId.
 */
fun ActivityItem.id(): ActivityId {
    return try {
        gson.fromJson(extradata, ActivityId::class.java)
    } catch (e: Exception) {
        e.printStackTrace()
        ActivityId()
    }
}

/**
 * Uses the same decode-or-default pattern, reading into ActivityIdPlusName.
 */
fun ActivityItem.idPlusName(): ActivityIdPlusName {
    return try {
        gson.fromJson(extradata, ActivityIdPlusName::class.java)
    } catch (e: Exception) {
        e.printStackTrace()
        ActivityIdPlusName()
    }
}

/**
 * Builds four fixed sample items. Their extradata holds a url key, an id key, or both id and name
 * keys.
 */
fun testActivityItem(): MutableList<ActivityItem> {
    val activities = mutableListOf<ActivityItem>()

    // One var is reassigned before each add, so each item keeps the string built just before it.
    var extradata = JSONObject().also {
        it.put("url", "http://www.163.com")
    }.toString()
    activities.add(ActivityItem(seq = 2L, type = ActivityItem_Web, picurl = "http://cms-bucket.nosdn.127.net/2018/12/17/6ad74403180f41af8b87fc0d9b0dd633.jpeg?imageView&thumbnail=453y225&quality=85", extradata = extradata))
    extradata = JSONObject().also {
        it.put("id", "2018121014573300023")
    }.toString()
    activities.add(ActivityItem(seq = 2L, type = ActivityType_Music, picurl = "http://cms-bucket.nosdn.127.net/2018/12/17/faaadb7d92e0414da72c2b1181e4f2bc.jpeg?imageView&thumbnail=453y225&quality=85", extradata = extradata))
    extradata = JSONObject().also {
        it.put("id", "2018121019224600049")
    }.toString()
    activities.add(ActivityItem(seq = 1L, type = ActivityType_Post, picurl = "http://cms-bucket.nosdn.127.net/2018/12/18/b1925441d4854d81b7c2ca25be7eb7c2.jpeg?imageView&thumbnail=453y225&quality=85", extradata = extradata))
    extradata = JSONObject().also {
        it.put("id", "2018090715500000001")
        it.put("name", "huahua")
    }.toString()
    activities.add(ActivityItem(seq = 2L, type = ActivityType_Topic, picurl = "http://cms-bucket.nosdn.127.net/2018/12/18/86740e9e73a94e3bb5960ca479b82a08.jpeg?imageView&thumbnail=453y225&quality=85", extradata = extradata))
    return activities
}
