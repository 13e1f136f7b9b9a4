package com.sytavik.welretra.protocol.model

/** extradata of a web ActivityItem. */
data class ActivityUrl(val url: String? = null)

/** extradata of a special topic, music or post ActivityItem. */
data class ActivityId(val id: Long = 0L)

/** extradata of a topic ActivityItem. */
data class ActivityIdPlusName(val id: Long = 0L, val name: String? = null)
