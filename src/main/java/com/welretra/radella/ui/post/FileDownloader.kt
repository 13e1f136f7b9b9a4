/*
 * Downloads a URL to a local file in a coroutine producer and reports its state as FileResponse
 * events on the returned channel. The pair's first value is the URL and its second is the target
 * path. The producer creates the parent directory, sends Start, copies the body in 8192-byte reads
 * with whole-percent Progress, then sends Complete or Error. The channel is closed when the
 * producer ends, on every outcome.
 */
package com.welretra.radella.ui.post

import app.link.RxDispatchers
import app.net.converter.HttpClients
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.produce
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.Util
import okio.BufferedSink
import okio.Okio

class FileDownloader(private val scope: CoroutineScope) {


    /**
     * Runs on the IO dispatcher with a channel capacity of 30, so up to 30 events queue before
     * send suspends the download.
     */
    @ExperimentalCoroutinesApi
    fun download(fileRequest: TextPair): ReceiveChannel<FileResponse> = scope.produce(
        RxDispatchers.ioDispatcher, 30
    ) {

        val path = fileRequest.second
        prepareDir(path)

        val request = Request.Builder()
            .url(fileRequest.first)
            .build()

        send(FileResponse.Start)

        var response: Response? = null
        var fileSink: BufferedSink? = null

        try {
            response = HttpClients.getStandardClient().newCall(request).execute()

            if (response.isSuccessful) {

                val length = response.body()!!.contentLength()
                val source = Okio.buffer(response.body()!!.source())
                val sink = Okio.buffer(Okio.sink(File(path)))
                fileSink = sink

                var total = 0L
                var read: Long
                val bufferSize = 8192L
                var progress = -1

                read = source.read(sink.buffer(), bufferSize)

                while (read != -1L) {

                    // Emitting after each read moves buffered bytes into the file so the sink
                    // buffer stays small.
                    sink.emit()

                    total += read

                    // For example, 40960 of 163840 bytes gives 40960*100/163840 = 25.
                    val calculatedProgress = (total * 100 / length).toInt()

                    // Only report when the length is known and the whole-percent value changes
                    if (length > 0 && progress != calculatedProgress) {
                        send(FileResponse.Progress(calculatedProgress))
                        progress = calculatedProgress
                    }

                    read = source.read(sink.buffer(), bufferSize)
                }

                sink.flush()
                sink.close()

                send(FileResponse.Complete)

            } else {
                send(FileResponse.Error(response.message()))
            }
        } catch (e: Exception) {
            // A failed transfer removes the partly written file before the error is sent.
            deleteFile(path)
            send(FileResponse.Error(e.localizedMessage))
        } finally {
            // Runs on every path, closing the file and response even when an exception skipped the
            // explicit close.
            fileSink?.let { Util.closeQuietly(it) }
            if (response != null) {
                Util.closeQuietly(response)
            }
            close()
        }
    }

    private fun prepareDir(path: String) {
        try {
            val dir = File(File(path).parent)
            if (!dir.exists()) {
                dir.mkdirs()
            }
        } catch (_: Exception) {
        }
    }

    private fun deleteFile(path: String) {
        try {

            val file = File(path)
            file.delete()

        } catch (_: Exception) {
        }
    }
}
