/*
 * Turns a list of ranked users into display items and formats coin counts with thousands
 * separators.
 */
package com.welretra.radella.ui.payment

import com.sytavik.welretra.protocol.model.NRankUser
import com.welretra.radella.ui.home.URankUser
import com.welretra.radella.ui.home.toUser
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale
import kotlin.math.min

fun List<NRankUser>.toRankItems(): List<RankItem> {
    return buildRankItems(this)
}

/**
 * The first three users at most form one RankTop, and each later user becomes its own RankOther:
 * five users give three items, two users give only the RankTop, and an empty list gives no items.
 */
private fun buildRankItems(list: List<NRankUser>): List<RankItem> {
    val items: MutableList<RankItem> = ArrayList()
    val topUsers = list.subList(0, min(3, list.size))
    val otherUsers = list.subList(topUsers.size, list.size)
    if (topUsers.isNotEmpty()) {
        val userList: MutableList<URankUser> = ArrayList(topUsers.size)
        for (userObj in topUsers) {
            userList.add(userObj.toUser())
        }
        items.add(RankTop(userList))
    }
    for (userObj in otherUsers) {
        items.add(RankOther(userObj.toUser()))
    }
    return items
}

/**
 * Uses the English locale so the grouping separator is a comma whatever the device locale: 1234567
 * becomes "1,234,567".
 */
fun formatCoin(value: Long): String {
    val format = NumberFormat.getInstance(Locale.ENGLISH)
    if (format is DecimalFormat) {
        format.applyPattern("#,###")
        return format.format(value)
    }
    return format.format(value)
}
