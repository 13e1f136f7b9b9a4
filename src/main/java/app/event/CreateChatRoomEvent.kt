/*
 * Event wrapping a created NChatRoom, exposed only through readChatRoom.
 */
package app.event

import com.sytavik.welretra.protocol.model.NChatRoom

data class CreateChatRoomEvent(private val chatRoom: NChatRoom){
    fun readChatRoom() = chatRoom
}
