package com.sytavik.welretra.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One analytics event kept until it is uploaded: the user it belongs to, the event type and its
 * JSON payload. An id of 0 lets SQLite assign one.
 */
@Entity
class AnalyticsEntity(
    @PrimaryKey(autoGenerate = true) val id: Long,
    val userid: Long,
    val type: Long,
    val extinfo: String?
) : Timestamp() {
    companion object {
        @JvmStatic
        fun build(userid: Long, type: Long, extinfo: String?) = AnalyticsEntity(0L, userid, type, extinfo)
    }
}
