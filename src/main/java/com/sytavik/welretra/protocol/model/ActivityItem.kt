package com.sytavik.welretra.protocol.model

/**
 * An operation banner item: type (ActivityType_* / ActivityItem_*) says what extradata, a JSON
 * object, holds (see url(), id(), idPlusName()).
 */
data class ActivityItem(
    val seq: Long = 0L,
    val type: Int = 0,
    val picurl: String? = null,
    val imageurl: String? = null,
    val extradata: String? = null
)
