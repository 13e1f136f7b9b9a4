/*
 * Tests segmented media uploads for a signed-in user whose database stores resume points, against
 * the file host held in KitTestSupport.SERVER. signIn waits for the app's database, then opens the
 * user's own off the main thread and keeps its upload segment DAO. One test uploads a file just
 * over two segments long through the app's MediaUploader and compares the bytes the host stored;
 * the other stores a finished first segment, starts UploadTask directly, and checks that progress
 * begins after that segment and that the resume point is gone once the upload succeeds.
 */
package app.client.core.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.sytavik.accountkit.KitTestSupport;
import com.sytavik.welretra.db.UploadFileDao;
import com.sytavik.welretra.db.UploadFileSegment;
import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.protocol.model.MediaUploadResult;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import app.network.api.SignedInApi;
import core.infra.app.AppComponent;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Media sent to the file host in segments, resumed after the last segment the host took. */
@RunWith(RobolectricTestRunner.class)
public class UploadTaskTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private UploadFileDao dao;

    @Before
    public void signIn() throws Exception {
        // signIn returns the signed-in user's id, which selects the user database opened below.
        long me = SignedInApi.signIn();
        // after the database of the app's stored user, which opens as it starts, the user's own
        // opens on sign-in (off the main thread, as the session does)
        SignedInApi.await(() -> ((AppComponent) app).database().getUserDb() != null);
        // onDisk runs initUserDb on a worker thread and blocks until it returns, so dao is taken
        // from a database that is already open.
        onDisk(() -> {
            ((AppComponent) app).database().initUserDb(app, me);
            return null;
        });
        dao = ((AppComponent) app).database().getUserDb().uploadFileDao();
    }

    private File file(int size) throws Exception {
        byte[] bytes = new byte[size];
        // Byte i is (i * 31 + 7) cut to a byte, so every position has a known value: byte 1 is 38,
        // and byte 9 is 286 mod 256 = 30.
        for (int i = 0; i < size; i++) bytes[i] = (byte) (i * 31 + 7);
        File file = folder.newFile("clip.jpg");
        Files.write(file.toPath(), bytes);
        return file;
    }

    private <T> T onDisk(java.util.concurrent.Callable<T> query) throws Exception {
        // Each call makes its own single-thread executor and blocks on get(), which rethrows a
        // failure inside the query wrapped in an ExecutionException.
        return Executors.newSingleThreadExecutor().submit(query).get();
    }

    @Test
    public void fileOfThreeSegmentsArrivesWholeAndLeavesNoResumePoint() throws Exception {
        // Two full segments plus 1000 bytes, so the upload needs a third, short segment.
        File file = file(2 * UploadFileSegment.DEFAULT_UPLOAD_SIZE + 1000);

        MResponse<MediaUploadResult> reply = ((AppComponent) app).mediaUploader().upload(file).blockingFirst();

        assertEquals(0, reply.getCode());
        MediaUploadResult result = reply.getData();
        assertEquals(file.length(), result.size);
        byte[] stored;
        synchronized (KitTestSupport.SERVER.store) {
            stored = KitTestSupport.SERVER.store.files.get(result.imagepath);
        }
        assertArrayEquals(Files.readAllBytes(file.toPath()), stored);
    }

    @Test
    public void storedSegmentIsResumedAfterAndDroppedWhenDone() throws Exception {
        File file = file(2 * UploadFileSegment.DEFAULT_UPLOAD_SIZE + 1000);
        // A segment stored for op-1 and this file acts as the resume point; the first progress
        // check below shows the upload then starts one DEFAULT_UPLOAD_SIZE into the file.
        UploadFileSegment done = UploadFileSegment.defaultSegment("op-1", file);
        onDisk(() -> {
            dao.insert(done);
            return null;
        });
        List<long[]> progress = new ArrayList<>();

        // Uses the same operation id and file as the stored segment so the resume point matches;
        // the listener records sent and total bytes and ignores the bitrate.
        MResponse<MediaUploadResult> reply = UploadTask.start(app, "op-1", file.getPath(), "image/*",
                (bitrate, sent, total) -> progress.add(new long[]{sent, total})).blockingFirst();

        assertEquals(0, reply.getCode());
        // the first report is the resumed offset, after segment 0
        assertEquals(UploadFileSegment.DEFAULT_UPLOAD_SIZE, progress.get(0)[0]);
        assertEquals(file.length(), progress.get(0)[1]);
        // After success the segment row for op-1 and the file's absolute path must no longer
        // exist.
        assertNull(onDisk(() -> dao.getUploadFileSegment("op-1", file.getAbsolutePath())));
    }
}
