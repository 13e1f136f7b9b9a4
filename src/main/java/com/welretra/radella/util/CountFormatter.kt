/*
 * Turns a count into display text, or into an empty string when there is no context.
 */
package com.welretra.radella.util

import android.content.Context
import com.welretra.radella.R

fun formatCount(context: Context?, count: Long): String {
    return if (context == null) {
        ""
    } else {
        if (count >= 10000) {
            // The value is divided in whole numbers, so 12345 becomes "12" in the format string.
            context.getString(R.string.reward_zhuansi_K_fmt, (count / 1000).toString())
        } else {
            count.toString()
        }
    }
}
