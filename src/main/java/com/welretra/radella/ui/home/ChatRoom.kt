/*
 * Opens live rooms, converts protocol chat room models into UI models, and shows a country name
 * with its emoji. Every openLiveRoom variant ends in openLiveRoomWithAction, which passes a live
 * id to an ImService method; its Boolean says whether the attempt went ahead. The converters copy
 * NChatRoom fields and turn numeric or string fields into Boolean flags.
 */
package com.welretra.radella.ui.home

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.emoji.widget.EmojiAppCompatTextView
import androidx.emoji.widget.k

import androidx.emoji.text.EmojiCompat

import core.common.app.service.ImService
import core.infra.app.AppComponent
import com.sytavik.welretra.protocol.model.NChatRoom
import com.sytavik.welretra.protocol.model.NChatRoomCategory
import com.sytavik.welretra.protocol.model.NChatRoomCountry
import com.welretra.radella.R
import com.welretra.radella.common.LoginGuard
import com.welretra.radella.util.ViewUtils

// Marker item that is equal only to itself.
internal val addChatRoomAction = object {
    override fun equals(other: Any?): Boolean {
        return this === other
    }
}

// Marker item that is equal only to itself.
internal val countryChatRoomAction = object {
    override fun equals(other: Any?): Boolean {
        return this === other
    }
}

fun openLiveRoom(context: Context?, activity: Activity?, data: UChatRoom): Boolean {
    return openLiveRoom(context, activity, data.liveId)
}

fun openLiveRoom(context: Context?, activity: Activity?, liveId: Long): Boolean {
    return openLiveRoomWithAction(context, activity, liveId, ImService::openLiveRoom)
}

/**
 * Uses the activity as both context and activity, and calls openVoiceLiveRoom instead of
 * openLiveRoom.
 */
fun Activity.openLiveRoomAsEstablish(data: UChatRoom) = openLiveRoomWithAction(this, this, data.liveId, ImService::openVoiceLiveRoom)

/**
 * The activity is looked up from the view before delegating.
 */
fun openLiveRoom(context: Context?, view: View, data: UChatRoom) = openLiveRoom(context, ViewUtils.getActivity(view), data)

// Runs the action on the application's SDK API once the login check passes.
fun openLiveRoomWithAction(context: Context?, activity: Activity?, liveId: Long,
                           action: (ImService, Long) -> Unit): Boolean {
    if (context == null || activity == null) {
        return false
    } else {
        // A false from the login check returns false before any service is reached.
        if (!LoginGuard.requireLogin(activity, true, null)) {
            return false
        }
        ((context.applicationContext as? AppComponent)?.imController() as? ImService)?.let {
            action(it, liveId)
        }
        return true
    }
}

fun NChatRoom.toChatRoom(): UChatRoom {
    // Example: livestatus 2 gives true, lotteryid 0 gives false, and a password of "" or null
    // gives false; membercount is widened to Long.
    return UChatRoom(liveid, liveroomname, ChatRoomCountry(country, emoji, countryid),
            ChatRoomCategory(block, blockid), livestatus != 0, membercount.toLong(), anchoruserid, anchornickname,
            anchoravatarurl, lotteryid > 0, !password.isNullOrEmpty())
}

fun NChatRoomCountry.toChatRoomCountry() = ChatRoomCountry(country, emoji, countryid)

fun NChatRoomCategory.toChatRoomCategory() = ChatRoomCategory(block, blockid)

fun TextView.textWithNFEmoji(context: Context, country: ChatRoomCountry) {
    // Any other TextView gets only the country name.
    if (this is k || this is EmojiAppCompatTextView) {
        // The emoji is added only when EmojiCompat.get().getLoadState() is 1; otherwise only the country name is shown.
        text = if (EmojiCompat.get().loadState == 1)
            context.getString(R.string.country_with_emoji,
                    with(EmojiCompat.get()) {
                        // A null emoji becomes "" so the format string still gets both arguments.
                        country.emoji?.let { process(it) } ?: ""
                    },
                    country.countryName)
        else country.countryName
    } else {
        text = country.countryName
    }
}
