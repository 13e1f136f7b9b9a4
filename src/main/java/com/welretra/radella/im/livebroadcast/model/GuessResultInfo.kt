package com.welretra.radella.im.livebroadcast.model

import com.sytavik.welretra.protocol.model.LotteryDetailData
import java.io.Serializable

/**
 * The result of a compete-guess round announced in a live room: the room (live id) and the
 * lottery's details, handed to GuessResultDisplayDialog in its arguments.
 */
data class GuessResultInfo(var liveId: Long, var lotteryDetailData: LotteryDetailData?) : Serializable
