/*
 * Tests ImageCompressor's asynchronous compress call through a callback that records each event
 * and the thread it ran on. The recorder's isMainThread answer sets where results must arrive: one
 * test asks for the main thread and expects a start then a success with the output written; the
 * other asks for no main thread and expects a start then an error, off the main thread, for a
 * missing source. waitFor polls while idling the main looper so that callbacks posted to it can
 * run.
 */
package app.compress;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class ImageCompressorTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * events and threads are filled in step, so threads.get(1) is the thread that delivered the
     * second event.
     */
    private static class Recorder implements CompressCallback {
        final List<String> events = new ArrayList<>();
        final List<Thread> threads = new ArrayList<>();
        final boolean mainThread;
        /**
         * onSuccess sets this before recording the event, so it is in place once the event count
         * reaches two.
         */
        CompressResult result;

        Recorder(boolean mainThread) {
            this.mainThread = mainThread;
        }

        private void record(String event) {
            events.add(event);
            threads.add(Thread.currentThread());
        }

        @Override public void onStart() { record("start"); }
        @Override public void onSuccess(CompressResult r) { result = r; record("success"); }
        @Override public void onError(Throwable e) { record("error"); }
        @Override public void onCancel() { record("cancel"); }
        @Override public boolean isMainThread() { return mainThread; }
    }

    private static void waitFor(Recorder recorder, int count) throws InterruptedException {
        // Polls every 10 ms for at most 500 rounds, about 5 s, and returns without failing; a
        // timeout shows up as a short event list in the assertions.
        for (int i = 0; i < 500 && recorder.events.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private CompressOptions options(File source, File target, Recorder callback) {
        CompressOptions opts = new CompressOptions();
        opts.sourcePath = source.getPath();
        opts.targetPath = target.getPath();
        // The requested output size, 540 by 960; the success test expects outWidth to come back as
        // 540.
        opts.width = 540;
        opts.height = 960;
        opts.callback = callback;
        return opts;
    }

    @Test
    public void compressedVideoIsWrittenAndReportedOnTheMainThread() throws Exception {
        File source = folder.newFile("clip.mp4");
        // 200,000 bytes counting up as (byte) i; the test requires fileSize of 200,000 and an
        // output identical to this input byte for byte.
        byte[] bytes = new byte[200_000];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) i;
        Files.write(source.toPath(), bytes);
        File target = new File(folder.getRoot(), "out.mp4");
        Recorder callback = new Recorder(true);

        ImageCompressor.getInstance().compress(options(source, target, callback));
        waitFor(callback, 2);

        assertEquals(List.of("start", "success"), callback.events);
        // The success event must run on the main looper's thread because this recorder answered
        // true to isMainThread.
        assertEquals(Looper.getMainLooper().getThread(), callback.threads.get(1));
        assertNotNull(callback.result);
        assertTrue(callback.result.success);
        assertEquals(bytes.length, callback.result.fileSize);
        assertEquals(540, callback.result.outWidth);
        assertArrayEquals(bytes, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void missingSourceEndsInAnErrorOnTheWorkerThread() throws Exception {
        Recorder callback = new Recorder(false);
        ImageCompressor.getInstance().compress(options(new File(folder.getRoot(), "none.mp4"),
                new File(folder.getRoot(), "out.mp4"), callback));
        waitFor(callback, 2);

        assertEquals(List.of("start", "error"), callback.events);
        // With isMainThread false, the error must arrive on a thread other than the main looper's.
        assertTrue(callback.threads.get(1) != Looper.getMainLooper().getThread());
    }
}
