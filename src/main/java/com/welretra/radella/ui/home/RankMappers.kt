/*
 * Converts protocol rank models to UI ones. The dashboard passes rankmode1 users as its first list
 * and rankmode0 users as its second.
 */
package com.welretra.radella.ui.home

import com.sytavik.welretra.protocol.model.NRanUserDashboard
import com.sytavik.welretra.protocol.model.NRankUser

fun NRankUser.toUser() = URankUser(
    userid, thumbavatarurl, givecoin, gender, usernickname
)

fun NRanUserDashboard.toDashboard(): URankUserDashboard {
    val rcv = rankmode1.map { it.toUser() }
    val snd = rankmode0.map { it.toUser() }
    return URankUserDashboard(rcv, snd)
}
