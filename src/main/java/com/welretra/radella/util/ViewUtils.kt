/*
 * Walks the view's context chain down to an Activity. contextOf falls back to the view's own
 * context, and both getActivity forms forward to findActivity.
 */
package com.welretra.radella.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View

/**
 * Finds the activity that hosts a view by unwrapping its context.
 */
object ViewUtils {

    @JvmStatic
    fun contextOf(view: View): Context = findActivity(view) ?: view.context

    @JvmStatic
    fun findActivity(view: View?): Activity? {
        var context: Context? = view?.context
        // Ends at any non-wrapper context, so a null view or a chain with no activity gives null.
        while (context is ContextWrapper) {
            if (context is Activity) {
                return context
            }
            context = context.baseContext
        }
        return null
    }

    @JvmStatic
    fun getActivity(view: View?): Activity? = findActivity(view)
}

fun View.getActivity(): Activity? = ViewUtils.findActivity(this)

