/*
 * Turns the country or category a chat room list was opened for into the query object its list
 * view model requests.
 */
package com.welretra.radella.ui.home

import android.app.Application
import com.sytavik.welretra.protocol.model.NChatRoomListParam2

class ChatRoomListParamVM(val param:Any, app: Application):ChatRoomListFragment.ChatRoomListVM(app){

    override fun queryParam(): Any {
        return when(param){
            is ChatRoomCountry ->{
                NChatRoomListParam2(param.countryId)
            }
            is ChatRoomCategory ->{
                NChatRoomListParam2(blockid = param.categoryId)
            }
            else ->{
                // Any other param type throws, so each new filter kind needs its own branch.
                throw NotImplementedError()
            }
        }
    }
}
