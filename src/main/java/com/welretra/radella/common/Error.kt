/*
 * Converts a Throwable into an AnError with code -1, preferring localizedMessage, then message,
 * and falling back to text built from the cause.
 */
package com.welretra.radella.common

fun isNullOrEmptyString(s: String?): Boolean {
    return s == null || s.length == 0
}

fun Throwable.toError(): AnError {
    val msg: String = if (isNullOrEmptyString(localizedMessage)) {
        if (!isNullOrEmptyString(message)) message!! else ""
    } else {
        localizedMessage
    }
    return AnError(
        name = "Throwable",
        code = -1,
        message = if (msg.isEmpty()) "Throwable: $cause" else msg
    )
}

fun String?.isNullOrEmpty(): Boolean = isNullOrEmptyString(this)
