/*
 * Converts a stored AnalyticsEntity into an AnalyticsData model, passing type, userid and extinfo
 * positionally.
 */
@file:JvmName("AnalyticsEntityKt")

package com.sytavik.welretra.db

import com.sytavik.welretra.protocol.model.AnalyticsData

internal fun AnalyticsEntity.toDomain(): AnalyticsData {
    return AnalyticsData(
        this.type,
        this.userid,
        this.extinfo
    )
}
