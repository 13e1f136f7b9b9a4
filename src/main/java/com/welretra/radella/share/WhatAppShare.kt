/*
 * Shares a Post through Android send intents and reports the outcome as an RxJava
 * Observable<Boolean>. Each companion entry point builds a one-off instance and first asks
 * ShareLink for the post's share Uri. The web route then sends only that link as plain text. The
 * local-resource route downloads the post's first image through Glide, copies it into a
 * timestamped cache file and sends the image with a caption and the link. Because that download
 * waits for Glide, the local route must be subscribed off the main thread.
 */
package com.welretra.radella.share

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import app.locale.UrlHelper
import com.bumptech.glide.Glide
import com.sytavik.welretra.protocol.model.Post
import com.welretra.radella.R
import com.welretra.radella.im.utils.ContentUriUtil
import com.welretra.radella.util.StorageUtils
import io.reactivex.Observable
import java.io.File

class WhatAppShare private constructor(val context: Context, val post: Post) {

    /**
     * Builds the path <cache dir>/ShareImage/<current millis>.JPEG, so a share at time 12345
     * writes 12345.JPEG, and each call gets a new file name.
     */
    private fun getShareImageCacheFile(): File {
        return StorageUtils.ensureParentDir(
                context,
                StorageUtils.getCacheDirPath(context)
                        .toString() + File.separator + shareImageDir + File.separator + System.currentTimeMillis() + ".JPEG"
        )
    }

    private fun shareLinkWithLocalRes(): Observable<Boolean> {
        return ShareLink.createShareUri(context, post).flatMap { shareUri -> shareWithLocalRes(shareUri) }
    }

    private fun shareLinkWithWeb(): Observable<Boolean> {
        return ShareLink.createShareUri(context, post).flatMap { shareUri -> shareWithWeb(shareUri) }
    }

    /**
     * Image posts use their first full-size source image and other posts their first thumbnail. A
     * missing list or an empty list yields "" instead of null.
     */
    private val imageUrl: String
        get() {
            if (post.isTypeImage) {
                return post.sourceimgurllist?.getOrNull(0)?.stringUrl ?: ""
            } else {
                return post.thumbimgurllist?.getOrNull(0)?.stringUrl ?: ""
            }
        }

    private fun jumpToWhatApp(shareUri: Uri) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/html"
        intent.setPackage("com.whatsapp")
        val text = context.getString(R.string.share_link)
        intent.putExtra(Intent.EXTRA_TEXT, text)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.im_flavor_app_name)))
    }

    /**
     * Emits true as soon as the chooser is started. The value does not say whether the user
     * actually sent anything.
     */
    private fun shareWithWeb(shareUri: Uri): Observable<Boolean> {
        return Observable.create { emitter ->
            shareUrlToMessager(shareUri)
            emitter.onNext(true)
            emitter.onComplete()
        }
    }

    /**
     * Sends only the share link as plain text, with no attachment.
     */
    private fun shareUrlToMessager(shareUri: Uri) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.setPackage("com.facebook.orca")
        intent.putExtra(Intent.EXTRA_TEXT, shareUri.toString())

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.im_flavor_app_name)))
    }

    /**
     * The subscriber receives either the result of shareImageToWhatApp or an error, raised when
     * the Uri is null or no cached image file exists.
     */
    private fun shareWithLocalRes(shareUri: Uri?): Observable<Boolean> {
        return Observable.create { emitter ->
            val shareFile = getImageCachePath(imageUrl)
            if (shareUri != null && shareFile != null && shareFile.exists()) {
                emitter.onNext(shareImageToWhatApp(post, shareUri, shareFile))
            } else {
                emitter.onError(Throwable("share WhatApp fail!"))
            }

            emitter.onComplete()
        }
    }

    /**
     * Blocks on target.get() until Glide has the file. Any exception from loading or copying is
     * printed and turned into null, so callers only see a missing file.
     */
    private fun getImageCachePath(imageUrl: String?): File? {
        if (imageUrl == null) return null
        try {
            val requestBuilder = Glide.with(context).downloadOnly()
            val target = requestBuilder.load(UrlHelper.resolveUrl(imageUrl)).submit()
            val imageFile = target.get()
            val shareFile = getShareImageCacheFile()

            val sourcePath = imageFile?.path
            if (imageFile != null && !TextUtils.isEmpty(sourcePath) && imageFile.exists()) {
                // The image is copied out of Glide's download before the target is cleared, so the
                // shared file is independent of that request.
                StorageUtils.copyFile(sourcePath, shareFile.path)
                Glide.with(context).clear(target)
                return shareFile
            } else {
                return null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }


    /**
     * Video posts use the share_video_to_whatapp wording and other posts use
     * share_image_to_whatapp, each filled with the poster's nickname. It returns false only when
     * the file is absent.
     */
    private fun shareImageToWhatApp(post: Post, shareUri: Uri, shareFile: File?): Boolean {
        //can share image or link to WhatApp
        if (shareFile != null && shareFile.exists()) {
            if (post.isTypeVideo) {
                var text = context.getString(R.string.share_video_to_whatapp, post.posterNickName)
                shareUrlToWhatapp(text, shareUri, shareFile!!)
            } else {
                var text = context.getString(R.string.share_image_to_whatapp, post.posterNickName)
                shareUrlToWhatapp(text, shareUri, shareFile!!)
            }
            return true
        }
        return false
    }

    /**
     * The caption becomes "<text>\n<link>". The file is exposed as a content Uri in EXTRA_STREAM,
     * and the read-permission flag lets the receiving app open it.
     */
    private fun shareUrlToWhatapp(text: String, shareUri: Uri, shareFile: File) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "image/*"
        intent.setPackage("com.facebook.orca")
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra(Intent.EXTRA_TEXT, text + "\n" + shareUri.toString())

        val uri = ContentUriUtil.getUriFromFile(context, shareFile)
        intent.putExtra(Intent.EXTRA_STREAM, uri)

        val chooserIntent = Intent.createChooser(intent, context.getString(R.string.im_flavor_app_name))
        // Assigning flags replaces any flags the chooser already had with NEW_TASK alone. That
        // flag allows starting the chooser from a Context that is not an Activity.
        chooserIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(chooserIntent)
    }

    companion object {

        /**
         * Name of the cache subfolder that holds the copied share images.
         */
        const val shareImageDir = "ShareImage"

        /**
         * Downloads the image and shares it together with the link. It emits an error if no image
         * file can be produced.
         */
        @JvmStatic
        fun share2WhatAppWithLocalRes(context: Context, post: Post): Observable<Boolean> {
            return WhatAppShare(context, post).shareLinkWithLocalRes()
        }

        /**
         * Shares only the link, and the result does not depend on any image.
         */
        @JvmStatic
        fun share2WhatAppWithWeb(context: Context, post: Post): Observable<Boolean> {
            return WhatAppShare(context, post).shareLinkWithWeb()
        }
    }
}
