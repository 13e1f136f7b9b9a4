/*
 * Builds the public share link for a post, special topic or live room as an Observable<Uri>.
 * createShareUri picks the id parameter from the item's type, and the common app config is loaded
 * on the io scheduler. ShareUrlMapper extracts its shareurl, and build appends the query
 * parameters. A non-zero code or missing url reaches subscribers as an error.
 */
package com.welretra.radella.share

import android.content.Context
import android.net.Uri
import com.sytavik.welretra.model.MResponse
import com.sytavik.welretra.protocol.model.AppConfig
import com.sytavik.welretra.protocol.model.Post
import com.sytavik.welretra.protocol.model.SpecialTopic
import com.sytavik.welretra.repository.ConfigRepository
import com.welretra.radella.R
import com.welretra.radella.ui.home.UChatRoom
import app.locale.ArabicCheck
import io.reactivex.Observable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

class ShareLink private constructor(context: Context, private val idType: String, private val id: String) {

    companion object {
        private const val POST_ID_PARAM = "postid"
        private const val SPECIAL_TOPIC_ID_PARAM = "specialtopicid"
        private const val LIVE_ID_PARAM = "liveid"
        private const val APP_ID_PARAM = "appid"
        private const val LANG_PARAM = "lang"

        @JvmStatic
        fun createShareUri(context: Context, data: Any): Observable<Uri> {
            return when (data) {
                is Post -> postLink(context, data)
                is SpecialTopic -> specialTopicLink(context, data)
                is UChatRoom -> liveLink(context, data)
                else -> TODO("not support share data type")
            }
        }

        private fun postLink(context: Context, post: Post): Observable<Uri> =
            ShareLink(context, POST_ID_PARAM, post.postId.toString()).build()

        private fun specialTopicLink(context: Context, topic: SpecialTopic): Observable<Uri> =
            ShareLink(context, SPECIAL_TOPIC_ID_PARAM, topic.specialtopicid.toString()).build()

        private fun liveLink(context: Context, chatRoom: UChatRoom): Observable<Uri> =
            ShareLink(context, LIVE_ID_PARAM, chatRoom.liveId.toString()).build()
    }

    /**
     * Only the application context is kept, so the observable holds no reference to the caller's
     * activity.
     */
    private val context: Context = context.applicationContext

    private fun baseConfig(): Observable<MResponse<AppConfig.Config>> =
        ConfigRepository.getInstance(context).commonConfig

    private fun baseUrl(): Observable<String> {
        return baseConfig().map(ShareUrlMapper)
            .subscribeOn(Schedulers.io())
    }

    /**
     * Parameters go in a fixed order: appid, the id, type only for topics (1) and live rooms (2),
     * then lang. For post 42 in English the result is the config url followed by ?appid=<app
     * id>&postid=42&lang=en.
     */
    private fun build(): Observable<Uri> {
        return baseUrl().map(Function<String, Uri> { response ->
            val uri = Uri.parse(response)
            val builder = uri.buildUpon()
            builder.appendQueryParameter(APP_ID_PARAM, context.getString(R.string.account_skd_app_id))
            builder.appendQueryParameter(idType, id)
            when(idType){
                SPECIAL_TOPIC_ID_PARAM->{
                    builder.appendQueryParameter("type", 1.toString())
                }
                LIVE_ID_PARAM->{
                    builder.appendQueryParameter("type", 2.toString())
                }
            }
            // lang is ar when ArabicCheck reports Arabic, and en for every other locale.
            builder.appendQueryParameter(LANG_PARAM, if (ArabicCheck.isArabic(context.applicationContext)) "ar" else "en")
            builder.build()
        })
    }

    private object ShareUrlMapper : Function<MResponse<AppConfig.Config>, String> {
        override fun apply(t: MResponse<AppConfig.Config>): String {
            // Accepts the response only when code is 0 and shareurl is neither null nor empty;
            // otherwise the thrown exception reaches onError with the message "share url empty".
            if (t.code == 0 && !t.data.shareurl.isNullOrEmpty()) {
                return t.data.shareurl
            } else throw IllegalArgumentException("share url empty")
        }
    }

}
