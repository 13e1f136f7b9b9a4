/*
 * Context extension helpers that create an AlertSheet with its title and message preset; the
 * resource-id overload requires both strings.
 */
@file:JvmName("AlertSheetKt")

package com.welretra.radella.ui.widget

import android.content.Context

fun Context.alertsheet(title: String? = null, message: String? = null): AlertSheet {
    return AlertSheet(this).apply {
        this.title = title
        this.message = message
    }
}

fun Context.alertsheet(titleId: Int, messageId: Int)
        = alertsheet(resources.getString(titleId), resources.getString(messageId))
