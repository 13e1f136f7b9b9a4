/*
 * Kotlin extensions that build an AlertDialog.Builder from strings or string resource ids and
 * attach positive and negative buttons. Each button's click listener runs an optional callback.
 * Resource-id overloads resolve the text and delegate to the String versions.
 */
package com.welretra.radella.ui.widget

import android.app.AlertDialog
import android.content.Context

fun Context.createAlertBuilder(title: String? = null, message: String? = null): AlertDialog.Builder {
    return AlertDialog.Builder(this).apply {
        // A null title or message leaves that part of the dialog unset.
        title?.let { setTitle(it) }
        message?.let { setMessage(it) }
    }
}

fun Context.createAlertBuilder(title: Int, message: Int): AlertDialog.Builder {
    // Ids of 0 or below skip the lookup and become empty text, which is still passed on and set.
    val alertTitle = if (title > 0) resources.getString(title) else ""
    val alertMsg = if (message > 0) resources.getString(message) else ""
    return createAlertBuilder(alertTitle, alertMsg)
}

fun AlertDialog.Builder.positiveButton(
    title: String,
    action: (() -> Unit)?
): AlertDialog.Builder {
    // The dialog and which-button arguments are ignored. With a null action, the button only
    // closes the dialog.
    return setPositiveButton(title) { _, _ ->
        action?.invoke()
    }
}

fun AlertDialog.Builder.positiveButton(title: Int, action: (() -> Unit)?): AlertDialog.Builder {
    val positiveTitle = context.resources.getString(title)
    return positiveButton(positiveTitle, action)
}

fun AlertDialog.Builder.negativeButton(
    title: String,
    action: (() -> Unit)?
): AlertDialog.Builder {
    return setNegativeButton(title) { _, _ ->
        action?.invoke()
    }
}

fun AlertDialog.Builder.negativeButton(title: Int, action: () -> Unit): AlertDialog.Builder {
    val negativeTitle = context.resources.getString(title)
    return negativeButton(negativeTitle, action)
}
