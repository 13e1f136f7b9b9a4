/*
 * Copies an item's share link to the clipboard while a progress indicator is shown. The JvmName
 * lets Java call it as ShareLinkKt.shareLink(item, activity). The receiver goes straight to
 * ShareLink.createShareUri, and both success and error hide the progress before showing a toast.
 */
@file:JvmName("ShareLinkKt")

package com.welretra.radella.share

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.sytavik.welretra.lib.ui.BaseActivity
import com.welretra.radella.R
import app.locale.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Copies the share link of this item to the clipboard.
 */
fun Any.shareLink(activity: BaseActivity) {
    activity.showProgress()
    ShareLink.createShareUri(activity, this).observeOn(
        AndroidSchedulers.mainThread()
    ).subscribe({ uri ->
        activity.hideProgress()
        ((activity.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager)?.apply {
            // If the clipboard service is not a ClipboardManager, nothing is copied, yet the
            // success toast still follows.
            setPrimaryClip(ClipData.newPlainText("Share Url", uri.toString()))
        })
        ToastUtil.showToastRes(activity, R.string.comment_post_success)
    }) { error ->
        activity.hideProgress()
        ToastUtil.showToast(activity, error.message)
    }
}
