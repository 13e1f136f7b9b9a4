/*
 * Holds a ranked user's id, portrait, coin count, gender and nickname.
 */
package com.welretra.radella.ui.home

data class URankUser(val userId: Long, val portrait: String?, val giveCoin: Long = 0L,
                     val gender: Int, val nickName: String? = null)
