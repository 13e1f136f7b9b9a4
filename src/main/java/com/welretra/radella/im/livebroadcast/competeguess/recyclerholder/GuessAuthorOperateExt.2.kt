package com.welretra.radella.im.livebroadcast.competeguess.recyclerholder

import com.sytavik.welretra.protocol.model.GuessAuthorOperate

/**
 * Pairs a guess operation with its answer text, which may be null.
 */
data class GuessAuthorOperateExt(var answerTxt: String?, var guessAuthorOperate: GuessAuthorOperate)
