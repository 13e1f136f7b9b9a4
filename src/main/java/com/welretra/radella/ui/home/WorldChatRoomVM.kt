/*
 * Chat room list view model whose query is an NChatRoomListParam carrying the type given at
 * construction, such as TYPE_NORMAL.
 */
package com.welretra.radella.ui.home

import android.app.Application
import com.sytavik.welretra.protocol.model.NChatRoomListParam

class WorldChatRoomVM(val  type:Int, app: Application):ChatRoomListFragment.ChatRoomListVM(app){
    companion object {
        const val TYPE_NORMAL = 0
        const val TYPE_FOLLOW = 1
        const val TYPE_JOINED = 2
    }

    override fun queryParam(): Any {
        return NChatRoomListParam(type)
    }
}
