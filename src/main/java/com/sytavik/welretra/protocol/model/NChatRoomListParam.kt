/*
 * Extends PageParam with one Int field, listtype.
 */
package com.sytavik.welretra.protocol.model

class NChatRoomListParam(val listtype: Int) : PageParam()
