// Stand-in for the app's video compression engine (a device codec transcoder that no served
// package provides and that cannot run on this host): it hands the video on unchanged, copying
// the source file to the target path, and reports the copy's size and the requested dimensions.
package app.compress;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CompressEngine {
    private volatile boolean canceled;
    private boolean finished;
    private boolean success;
    private long fileSize;
    private long elapsed;
    private long outWidth;
    private long outHeight;

    public void compress(CompressOptions options) {
        long start = System.currentTimeMillis();
        File target = new File(options.targetPath);
        try (InputStream in = new FileInputStream(options.sourcePath);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                if (canceled) {
                    return;
                }
                out.write(buffer, 0, n);
            }
            finished = true;
            success = true;
            fileSize = target.length();
            outWidth = options.width;
            outHeight = options.height;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            elapsed = System.currentTimeMillis() - start;
        }
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isSuccess() {
        return success;
    }

    public long getFileSize() {
        return fileSize;
    }

    public long getElapsed() {
        return elapsed;
    }

    public long getOutWidth() {
        return outWidth;
    }

    public long getOutHeight() {
        return outHeight;
    }
}
