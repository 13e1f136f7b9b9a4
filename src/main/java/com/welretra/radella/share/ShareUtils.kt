/*
 * Sends a share link as text to Facebook Messenger or WhatsApp. Each static entry creates an
 * instance holding the activity and uri and calls the matching private method. That method builds
 * an ACTION_SEND intent limited to one package and fills EXTRA_TEXT from the share_link string
 * with the uri inserted. It then starts the intent through a chooser titled with
 * im_flavor_app_name.
 */
package com.welretra.radella.share

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.welretra.radella.R

class ShareUtils private constructor(val activity: Activity, val uri: Uri) {

    companion object {

        @JvmStatic
        fun shareToMessenger(activity: Activity, uri: Uri) {
            ShareUtils(activity, uri).shareFBMessager()
        }

        @JvmStatic
        fun shareToWhatsApp(activity: Activity, uri: Uri) {
            ShareUtils(activity, uri).shareWhatsapp()
        }
    }

    private fun shareFBMessager() {
        shareUrlToMessager(uri)
    }

    private fun shareWhatsapp() {
        shareUrlToWhatapp(uri)
    }

    private fun shareUrlToMessager(uriLink: Uri) {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        // Setting the package limits the send intent, and so the chooser, to that one app.
        shareIntent.`package` = "com.facebook.orca"
        val content: String =
            activity.getString(
                R.string.share_link,
                uriLink.toString()
            )
        shareIntent.putExtra(Intent.EXTRA_TEXT, content)
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.im_flavor_app_name)))
    }

    private fun shareUrlToWhatapp(uriLink: Uri) {
        val sharingIntent = Intent(Intent.ACTION_SEND)
        // WhatsApp receives the same text as Messenger but declared as text/html, while Messenger
        // gets text/plain.
        sharingIntent.type = "text/html"
        sharingIntent.`package` = "com.whatsapp"
        val content: String =
            activity.getString(
                R.string.share_link,
                uriLink.toString()
            )
        sharingIntent.putExtra(Intent.EXTRA_TEXT, content)
        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivity(Intent.createChooser(sharingIntent, activity.getString(R.string.im_flavor_app_name)))
    }
}
