/*
 * Checks that Retrofit calls built with LiveDataCallAdapterFactory come back as LiveData of
 * Resource, and that FileDownloader writes a hosted file to disk and removes its files when a
 * download fails. Each test first stores bytes on the shared backend with upload, then reads them
 * back through the Retrofit interface from api() or through FileDownloader, and compares the
 * bytes. LiveData values are collected by await, which idles the Robolectric main looper so values
 * posted there get dispatched. The last test serves a cut-short HTTP response from its own socket
 * to break a download partway through.
 */
package app.net.converter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.net.api.Resource;
import core.base.app.download.DownloadRequest;
import core.base.app.download.DownloadResult;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Path;
import com.sytavik.accountkit.KitTestSupport;
import stubs.server.BackendServer;

/** Retrofit calls delivered as LiveData of Resource, and files fetched from the file host. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class LiveDataCallAdapterTest {
    /**
     * Both endpoints hit the same path: one returns the Resource wrapper the adapter accepts, the
     * other a bare String so the factory's refusal can be checked.
     */
    interface Files_ {
        @GET("files/{name}")
        LiveData<Resource<ResponseBody>> file(@Path("name") String name);

        /**
         * Only the return type differs from file, so a failure here comes from the call adapter
         * choice and not from the request itself.
         */
        @GET("files/{name}")
        LiveData<String> plain(@Path("name") String name);
    }

    // the one stand-in of the test JVM: a second one would move the address the app's classes read
    private static final BackendServer server = KitTestSupport.SERVER;

    /**
     * A fresh directory for each test, deleted afterwards, so saved files and .part files from one
     * test never show up in another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Builds a new Retrofit on each call. The trailing slash matters because Retrofit requires a
     * base URL ending in '/' to resolve relative paths such as files/{name}.
     */
    private Files_ api() {
        return new Retrofit.Builder()
                .baseUrl(server.baseUrl() + "/")
                .client(HttpClients.getShortClient())
                .addCallAdapterFactory(new LiveDataCallAdapterFactory())
                .build()
                .create(Files_.class);
    }

    /** Puts bytes on the file host and answers the stored path, e.g. /files/12.bin. */
    private static String upload(byte[] bytes) throws Exception {
        // A multipart form with a single part named "file"; the reply is JSON whose data.imagepath
        // holds the stored path.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", "song.bin", RequestBody.create(MediaType.parse("application/octet-stream"), bytes))
                .build();
        Request request = new Request.Builder().url(server.baseUrl() + "/upload").post(body).build();
        // try-with-resources closes the response and its body once the JSON has been read.
        try (Response response = HttpClients.getShortClient().newCall(request).execute()) {
            JsonObject json = JsonParser.parseString(response.body().string()).getAsJsonObject();
            return json.getAsJsonObject("data").get("imagepath").getAsString();
        }
    }

    /**
     * Observes forever and polls up to 500 times, sleeping 10 ms each time (about 5 s in all),
     * idling the main looper so values the adapter posts there reach the observer. It returns the
     * first value; if none arrived, values.get(0) throws IndexOutOfBoundsException.
     */
    private static <T> T await(LiveData<T> live) throws InterruptedException {
        List<T> values = new ArrayList<>();
        live.observeForever(values::add);
        for (int i = 0; i < 500 && values.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return values.get(0);
    }

    @Test
    public void storedFileArrivesAsASuccessfulResource() throws Exception {
        byte[] bytes = "twelve bytes".getBytes();
        String stored = upload(bytes);

        // Strips the "/files/" prefix so only the name fills {name}; for example, "/files/12.bin"
        // becomes "12.bin".
        Resource<ResponseBody> resource = await(api().file(stored.substring("/files/".length())));

        assertTrue(resource.isSuccessful());
        assertEquals(200, resource.code);
        // The body holds the 12 bytes of "twelve bytes" exactly as they were uploaded.
        assertArrayEquals(bytes, resource.body.bytes());
    }

    @Test
    public void missingFileIsAnUnsuccessfulResourceWithTheServersMessage() throws Exception {
        // This name was never uploaded, so the server answers 404.
        Resource<ResponseBody> resource = await(api().file("none.bin"));

        assertFalse(resource.isSuccessful());
        assertEquals(404, resource.code);
        assertNull(resource.body);
        // On failure the test expects a null body, with the server's text carried in errorMessage
        // instead.
        assertEquals("no route", resource.errorMessage);
    }

    @Test
    public void liveDataOfAnythingButResourceIsRefused() {
        // The refusal surfaces only when the method is first called, because Retrofit builds that
        // method's call adapter then. The factory's message is on the cause, so the cause is both
        // checked and printed as the failure text.
        try {
            api().plain("x");
            fail();
        } catch (IllegalArgumentException e) {
            assertTrue(String.valueOf(e.getCause()), String.valueOf(e.getCause()).contains("type must be a resource"));
        }
    }

    @Test
    public void downloaderSavesTheFileAndLeavesNothingOnFailure() throws Exception {
        byte[] bytes = new byte[70_000];
        // Fills the buffer with i * 7 cut to a byte so the content is not uniform and misplaced
        // chunks would fail the comparison; for example, i = 37 gives 259, which is stored as 3.
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i * 7);
        String stored = upload(bytes);
        // The music/ subdirectory does not exist yet, so this passes only if the download creates
        // parent directories.
        File target = new File(folder.getRoot(), "music/song.bin");
        DownloadRequest request = new DownloadRequest();
        request.url = server.baseUrl() + stored;
        request.savePath = target.getPath();

        // blockingFirst waits for the first emitted result; the tag given here comes back on it.
        DownloadResult result = new core.base.app.download.FileDownloader().download(request, "tag").blockingFirst();

        assertEquals("tag", result.tag);
        assertArrayEquals(bytes, Files.readAllBytes(target.toPath()));

        // The second half requests a file that was never uploaded: blockingFirst rethrows the
        // failure, and afterwards neither the target nor its ".part" file may exist.
        DownloadRequest missing = new DownloadRequest();
        missing.url = server.baseUrl() + "/files/none.bin";
        missing.savePath = new File(folder.getRoot(), "music/none.bin").getPath();
        try {
            new core.base.app.download.FileDownloader().download(missing, null).blockingFirst();
            fail();
        } catch (RuntimeException expected) {
            assertFalse(new File(missing.savePath).exists());
            assertFalse(new File(missing.savePath + ".part").exists());
        }
    }

    @Test
    public void downloadCutShortLeavesNoPartFile() throws Exception {
        // Port 0 takes any free port, the backlog is 1, and the socket is bound to loopback only,
        // so nothing off the machine can connect.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            // Accepts one connection, reads the request with a single read of up to 4096 bytes,
            // then sends headers promising 70000 bytes but only the 11 bytes of "first bytes", and
            // closes. The client therefore sees the body end early.
            new Thread(() -> {
                try (java.net.Socket client = socket.accept()) {
                    client.getInputStream().read(new byte[4096]);
                    client.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 70000\r\n\r\nfirst bytes".getBytes());
                } catch (java.io.IOException ignored) {
                }
            }).start();
            DownloadRequest request = new DownloadRequest();
            // The URL points at this socket's own address and port, not the shared backend.
            request.url = "http://" + socket.getInetAddress().getHostAddress() + ":" + socket.getLocalPort() + "/song.bin";
            request.savePath = new File(folder.getRoot(), "song.bin").getPath();
            try {
                new core.base.app.download.FileDownloader().download(request, null).blockingFirst();
                fail();
            } catch (RuntimeException expected) {
                // Only the .part file is checked; a cut-short download must not leave it behind.
                assertFalse(new File(request.savePath + ".part").exists());
            }
        }
    }
}
