package com.welretra.radella.ui.widget

import android.app.Activity
import android.view.View
import androidx.fragment.app.Fragment

/**
 * Shortcut extensions that create a PopupUtil for an Activity, or for a Fragment's host activity,
 * from a layout id or an existing view.
 */
fun Activity.popup(resId: Int): PopupUtil = PopupUtil.createWithLayout(this, resId)

fun Activity.popup(view: View): PopupUtil = PopupUtil.createWithView(this, view)

/**
 * Throws NullPointerException when the fragment is not attached to an activity.
 */
fun Fragment.popup(resId: Int): PopupUtil = activity!!.popup(resId)

fun Fragment.popup(view: View): PopupUtil = activity!!.popup(view)
