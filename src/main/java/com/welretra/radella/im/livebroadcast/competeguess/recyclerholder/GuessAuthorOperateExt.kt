/*
 * Pairs an author's operation request with the chosen answer's text, which may be null.
 */
package com.welretra.radella.im.livebroadcast.competeguess.recyclerholder

import com.sytavik.welretra.protocol.model.GuessAuthorOperate

data class GuessAuthorOperateExt(var answerTxt: String?,var guessAuthorOperate: GuessAuthorOperate)
