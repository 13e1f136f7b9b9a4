/*
 * Extends PageParam with countryid and blockid, both Long and both defaulting to 0.
 */
package com.sytavik.welretra.protocol.model

class NChatRoomListParam2(val countryid: Long = 0, val blockid: Long = 0) : PageParam()
