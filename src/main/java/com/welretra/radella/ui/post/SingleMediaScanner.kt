/*
 * Suspends a coroutine while Android's MediaScannerConnection scans one file, then resumes with
 * whether the scan produced a content Uri. connect() leads to the connected callback, which starts
 * the scan. Completion or cancellation disconnects.
 */
package com.welretra.radella.ui.post

import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri
import kotlinx.coroutines.suspendCancellableCoroutine
import java.io.File

class SingleMediaScanner(private val context: Context, private val mFile: File) {
    private lateinit var scanner: MediaScannerConnection
    /**
     * Resolves true when onScanCompleted receives a non-null Uri and false when it receives null;
     * after cancellation it never resumes.
     */
    suspend fun scan() = suspendCancellableCoroutine<Boolean> {
        // Set on cancellation so that a late scan result is ignored
        var cancelled = false

        val disconnectOnError = object : Function1<Throwable?, Unit> {
            override fun invoke(cause: Throwable?) {
                scanner.disconnect()
                cancelled = true
            }
        }

        val scanConnectionClient = object : MediaScannerConnection.MediaScannerConnectionClient {
            override fun onMediaScannerConnected() {
                scanner.scanFile(mFile.absolutePath, null)
            }

            override fun onScanCompleted(path: String?, uri: Uri?) {
                if(cancelled) return
                it.resumeWith(Result.success(uri != null))
                scanner.disconnect()
            }
        }
        // The connection is assigned before connect(), because both callbacks and the cancellation
        // handler read scanner.
        scanner = MediaScannerConnection(context, scanConnectionClient)
        scanner.connect()
        it.invokeOnCancellation(disconnectOnError)
    }
}
