/*
 * Serializable payload pairing a live session ID with a lottery ID.
 */
package com.welretra.radella.im.livebroadcast.model

import com.google.gson.annotations.SerializedName

data class StartCompeteGuessAction(
    @SerializedName("liveId")
    var liveId: Long,
    @SerializedName("lotteryId")
    var lotteryId: Long)
