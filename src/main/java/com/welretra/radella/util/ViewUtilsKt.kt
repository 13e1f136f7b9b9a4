package com.welretra.radella.util

import android.content.Context
import android.os.Looper
import android.view.View
import android.view.inputmethod.InputMethodManager

// Runs the block right away on the main thread, otherwise posts it to the view.
fun View.runOnUi(block: View.() -> Unit) {
    if (Looper.getMainLooper() == Looper.myLooper()) {
        block(this)
    } else {
        post { block(this) }
    }
}

fun View.showSoftInput() {
    // Nothing is shown when there is no context or the service is not an InputMethodManager.
    val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    imm?.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}
