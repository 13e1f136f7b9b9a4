/*
 * Mutable recipient and count state shared by the gift picker.
 */
package com.welretra.radella.im.livebroadcast

data class LiveGiftTo(
        var uid: Long = 0,
        var nickName: String = "",
        var count: Int = 0
)
