/*
 * Downloads a file from a URL passed in the launching intent and republishes it in shared storage.
 * After the write-storage permission is granted, a FileDownloader saves the file into the app
 * cache, and its messages drive the progress bar. On completion the cache copy is written to the
 * shared collection and then deleted. From API 29 it goes in as a pending MediaStore video row
 * that is made visible once written; older versions copy it into the public Downloads folder and
 * run a media scan. Cancel, back, errors and completion all end in finish, which suppresses the
 * exit animation.
 */
package com.welretra.radella.ui.post

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.lifecycle.lifecycleScope
import app.link.RxDispatchers
import app.locale.ToastUtil
import com.sytavik.welretra.lib.util.PermissionRequester
import com.sytavik.welretra.lib.ui.BaseActivity
import com.welretra.radella.R
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.coroutines.coroutineContext
import kotlin.random.Random
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class DownloadVideoActivity : BaseActivity() {

    /**
     * Lazy so the lookup runs after setContentView; the !! throws if the layout lacks this id.
     */
    private val progressBar: ProgressBar by lazy {
        findViewById<ProgressBar>(R.id.circularProgressbar)!!
    }

    /**
     * Prefers the primary external volume, then the generic external volume, then whatever volume
     * is listed first. It returns "" when none exist, and saveToMediaStore29 treats that as
     * failure.
     */
    @SuppressLint("NewApi")
    private fun externalVolumeName(): String {
        val externalVolumeNames = MediaStore.getExternalVolumeNames(applicationContext)
        return when {
            externalVolumeNames.contains(MediaStore.VOLUME_EXTERNAL_PRIMARY) -> {
                MediaStore.VOLUME_EXTERNAL_PRIMARY
            }
            externalVolumeNames.contains(MediaStore.VOLUME_EXTERNAL) -> {
                MediaStore.VOLUME_EXTERNAL
            }
            externalVolumeNames.size >= 1 -> {
                externalVolumeNames.first()
            }
            else -> {
                ""
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the value is already in place while the base class's
        // onCreate runs.
        rtlThemeEnabled = false
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_download_video)
        val url = intent.getStringExtra(URL_KEY)
        // A missing or empty URL closes the screen before any permission prompt.
        if (url.isNullOrEmpty()) {
            finish()
            return
        }

        // The subscription is disposed on destroy. A denial shows a toast and closes; a grant
        // starts the download. The same permission is requested on every API level.
        PermissionRequester(this)
            .requestAll(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .`as`(autoDisposeUntilDestroy())
            .subscribe {
                if (!it) {
                    ToastUtil.showToastRes(this, R.string.player_storage_permission_denied)
                    finish()
                    return@subscribe
                }
                onDownload(url)
            }
    }

    private fun onDownload(url: String) {
        findViewById<ViewGroup>(R.id.dialog).visibility = View.VISIBLE
        findViewById<View>(R.id.cancel).setOnClickListener {
            finish()
        }
        // Everything after the last dot of the last path segment becomes the extension, so
        // ".../clip.mp4?x=1" gives "mp4". A last segment with no dot gives "", and the download is
        // abandoned.
        val videoExt = Uri.parse(url).lastPathSegment?.substringAfterLast('.', "") ?: ""
        if (videoExt.isEmpty()) {
            ToastUtil.showToast(this, "invalid download url")
            finish()
            return
        }
        // The cache file gets a random numeric name with the URL's extension, so ".../clip.mp4"
        // becomes something like "<cacheDir>/123456789.mp4".
        val videoCachePath = cacheFilePath(applicationContext.cacheDir.absolutePath, videoExt)
        // TextPair carries the source URL in first and the destination path in second.
        val flow = FileDownloader(lifecycleScope)
            .download(TextPair().apply {
                first = url
                second = videoCachePath
            })
        // launchWhenStarted pauses this loop while the activity is stopped. The scope is cancelled
        // on destroy, which also stops the save helpers through their isActive checks.
        lifecycleScope.launchWhenStarted {

            for (message in flow) {
                when (message) {
                    FileResponse.Complete -> {
                        val videoFile = File(videoCachePath)
                        if (saveToMediaStoreCompat(videoFile)) {
                            ToastUtil.showToast(
                                this@DownloadVideoActivity,
                                getString(R.string.download_video_success)
                            )
                        } else {
                            ToastUtil.showToast(
                                this@DownloadVideoActivity,
                                getString(R.string.download_video_error_2)
                            )
                        }
                        // The cache copy is removed whether or not the save succeeded, so a failed
                        // save leaves no file behind.
                        videoFile.delete()
                        finish()
                    }
                    FileResponse.Start -> {
                        progressBar.progress = 0
                    }
                    is FileResponse.Error -> {
                        ToastUtil.showToast(
                            this@DownloadVideoActivity,
                            getString(R.string.download_video_error_1, message.message)
                        )
                        finish()
                    }
                    is FileResponse.Progress -> {
                        progressBar.progress = message.percent
                    }
                }
            }
        }
    }

    /**
     * API 29 (Q) picks the MediaStore insert path; below that, a direct file copy is used. Both
     * run on the IO dispatcher.
     */
    private suspend fun saveToMediaStoreCompat(fromFile: File): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            withContext(RxDispatchers.ioDispatcher) {
                saveToMediaStore29(fromFile)
            }
        } else {
            withContext(RxDispatchers.ioDispatcher) {
                saveToMediaStore19(fromFile)
            }
        }
    }

    private suspend fun saveToMediaStore19(fromFile: File): Boolean {
        // A null public directory, or one that still does not exist after mkdirs, yields false.
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            ?: return false
        if (!dir.exists()) dir.mkdirs()
        if (!dir.exists()) return false
        // Names have one-second resolution, so two saves in the same second target the same path
        // and the second overwrites the first.
        val toFile = File(dir.absolutePath, createFileName(fromFile.extension))
        try {
            fromFile.inputStream().use { input ->
                toFile.outputStream().use { output ->
                    input.copyTo(output)
                }
            }
        } catch (e: Exception) {
            try {
                toFile.delete()
            }catch (_:Exception){}
            return false
        }
        // A cancelled coroutine removes the finished copy and reports failure. A context with no
        // Job counts as active.
        if(coroutineContext[Job]?.isActive == false){
            try {
                toFile.delete()
            }catch (_:Exception){}
            return false
        }
        // The scanner is created and run on the main dispatcher, and its scan() result becomes
        // this method's result.
        return withContext(RxDispatchers.mainDispatcher) {
            return@withContext SingleMediaScanner(this@DownloadVideoActivity, toFile).scan()
        }
    }

    private suspend fun saveToMediaStore29(fromFile: File): Boolean {
        val resolver = applicationContext.contentResolver
        val volume = externalVolumeName()
        if (volume.isEmpty()) return false
        val videoCollection = MediaStore.Video.Media.getContentUri(volume)
        val contentValue = ContentValues()
        contentValue.put(MediaStore.MediaColumns.DISPLAY_NAME, createFileName(fromFile.extension))
        // The row stays pending while the bytes are written and is published by the update below.
        contentValue.put(MediaStore.MediaColumns.IS_PENDING, 1)
        val videoUri = resolver.insert(videoCollection, contentValue) ?: return false
        try {
            // A null descriptor makes pfd!! throw, which the catch handles like any write failure
            // by deleting the inserted row.
            resolver.openFileDescriptor(videoUri, "w", null).use { pfd ->
                fromFile.inputStream().use { input ->
                    FileOutputStream(pfd!!.fileDescriptor).use { output ->
                        input.copyTo(output)
                    }
                }
            }
        } catch (e: Exception) {
            try {
                resolver.delete(videoUri, null, null);
            }catch (_:Exception){}
            return false
        }
        if(coroutineContext[Job]?.isActive == false){
            try {
                resolver.delete(videoUri, null, null);
            }catch (_:Exception){}
            return false
        }

        // Cleared so the update changes only IS_PENDING and does not resend DISPLAY_NAME.
        contentValue.clear()
        contentValue.put(MediaStore.Video.Media.IS_PENDING, 0)
        resolver.update(videoUri, contentValue, null, null)
        return true
    }

    // Copies the whole stream in 8 KiB chunks and flushes the output at the end.
    private fun FileInputStream.copyTo(output: FileOutputStream) {
        val buffer = ByteArray(8192)
        while (true) {
            val read = read(buffer)
            // -1 marks end of stream; only the bytes actually read in each pass are written.
            if (read == -1) {
                output.flush()
                return
            }
            output.write(buffer, 0, read)
        }
    }

    private fun createFileName(videoExt: String): String {
        // Locale.ENGLISH keeps the digits ASCII, giving names shaped like
        // "Moment_yyyyMMdd_HHmmss.mp4".
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(Date())
        return "Moment_$timeStamp.$videoExt"
    }

    private fun cacheFilePath(cacheDir: String, ext: String): String {
        // Seeded with the current time, it produces a non-negative long below Long.MAX_VALUE, so
        // two calls in the same millisecond give the same path.
        return cacheDir + File.separator + Random(System.currentTimeMillis()).nextLong(0L, Long.MAX_VALUE) + ".$ext"
    }

    /**
     * Back does not wait for the download; it shows a cancel toast and closes.
     */
    override fun onBackPressed() {
        ToastUtil.showToastRes(this, R.string.download_video_cancel)
        finish()
    }

    override fun finish() {
        super.finish()
        // Zero animation resources remove the close transition for every exit path.
        overridePendingTransition(0, 0)
    }

    companion object {
        private const val URL_KEY = "url"

        @JvmStatic
        fun start(activity: Activity, url: String) {
            val intent = Intent()
            intent.setClass(activity, DownloadVideoActivity::class.java)
            // The literal must stay equal to URL_KEY, since onCreate reads the extra under that
            // constant.
            intent.putExtra("url", url)
            activity.startActivity(intent)
            // Applies a fade when the screen opens, while finish removes the closing animation.
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }

    }
}
