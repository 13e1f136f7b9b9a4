/*
 * Holds one record of a channel id, a time string and an offline user id, which Gson writes under
 * fixed lowercase JSON keys.
 */
package app.im.analytics

import com.google.gson.annotations.SerializedName

data class ImLiveAgoraEvent(
    @SerializedName("channelid")
    var channelId: String?,
    @SerializedName("time")
    var time: String,
    @SerializedName("offlineuserid")
    var offlineUserId: Long
)
