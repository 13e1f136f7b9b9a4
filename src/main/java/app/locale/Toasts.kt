/*
 * Activity shortcuts for showing a toast by text or string resource.
 */
package app.locale

import android.app.Activity

fun Activity.showToast(msg: String?) = ToastUtil.showToast(this, msg)

fun Activity.showToastRes(resId: Int) = ToastUtil.showToastRes(this, resId)
