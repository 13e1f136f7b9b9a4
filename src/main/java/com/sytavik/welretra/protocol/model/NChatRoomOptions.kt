package com.sytavik.welretra.protocol.model

/** A chat room category (block) as the server lists it. */
data class NChatRoomCategory(val block: String? = null, val blockid: Long = 0L)

/** A chat room country as the server lists it. */
data class NChatRoomCountry(val country: String? = null, val emoji: String? = null, val countryid: Long = 0L)

/** The categories and countries a chat room can be filed under. */
data class NChatRoomOption(
    val blocklist: List<NChatRoomCategory>? = null,
    val countrylist: List<NChatRoomCountry>? = null
)

/** A home tab of posts of one category. */
data class NHomeBlock(val block: String? = null, val blockid: Long = 0L)
