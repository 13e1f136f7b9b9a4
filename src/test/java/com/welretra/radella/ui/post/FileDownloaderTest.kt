/*
 * Runs FileDownloader against a local HTTP server, collects every event it emits into a list, and
 * then checks the order of those events and the bytes written to disk. Each test gets a fresh
 * server on a free loopback port that serves two paths: one returns a fixed 20000-byte body, and
 * the other returns a 404 with no body. startServer has to run before download, because download
 * reads the server's bound port to build the URL.
 */
package com.welretra.radella.ui.post

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The video download of DownloadVideoActivity: the file is written and progress reported in whole percents. */
@RunWith(RobolectricTestRunner::class)
class FileDownloaderTest {
    @get:Rule
    val folder = TemporaryFolder()
    private lateinit var server: HttpServer
    /**
     * Byte values cycle from 0 to 250 and then wrap, so byte 251 is 0 again and byte 252 is 1; a
     * dropped or reordered chunk changes the content and fails the array comparison.
     */
    private val body = ByteArray(20000) { (it % 251).toByte() }

    @Before
    fun startServer() {
        // Port 0 makes the OS pick a free port, and download reads the real port back from
        // server.address.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/clip.mp4") { exchange ->
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.createContext("/gone.mp4") { exchange ->
            exchange.sendResponseHeaders(404, -1)
            exchange.close()
        }
        server.start()
    }

    @After
    fun stopServer() {
        server.stop(0)
    }

    /**
     * runBlocking holds the test thread until iteration over download's result ends, so a
     * downloader that never finishes its stream would hang the test.
     */
    private fun download(path: String, target: File): List<FileResponse> = runBlocking {
        // first carries the URL and second carries the destination path.
        val request = TextPair().apply {
            first = "http://127.0.0.1:${server.address.port}$path"
            second = target.absolutePath
        }
        val events = ArrayList<FileResponse>()
        for (event in FileDownloader(GlobalScope).download(request)) {
            events.add(event)
        }
        events
    }

    @Test
    fun aDownloadWritesTheFileAndEndsWithComplete() {
        // The cache subfolder does not exist in the fresh temporary folder, so the file comparison
        // below passes only if the downloader creates missing parent directories.
        val target = File(folder.root, "cache/123.mp4")
        val events = download("/clip.mp4", target)

        assertEquals(FileResponse.Start, events.first())
        assertEquals(FileResponse.Complete, events.last())
        val percents = events.filterIsInstance<FileResponse.Progress>().map { it.percent }
        assertEquals(100, percents.last())
        // A list equals its distinct form only when no value repeats; for example, [10, 20, 20]
        // fails this check.
        assertEquals(percents.distinct(), percents)
        assertArrayEquals(body, target.readBytes())
    }

    @Test
    fun aFailedRequestReportsAnError() {
        val target = File(folder.root, "cache/456.mp4")
        val events = download("/gone.mp4", target)

        assertEquals(FileResponse.Start, events.first())
        assertTrue(events.last() is FileResponse.Error)
        // A failed request must leave no file behind.
        assertFalse(target.exists())
    }
}
