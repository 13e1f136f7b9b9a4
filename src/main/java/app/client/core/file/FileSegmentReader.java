/*
 * Serves one fixed-size slice of a file as a stream of its own, so a caller can send a large file
 * piece by piece. openSegment skips a file stream ahead to the slice's start and wraps it in a
 * stream that ends after the slice's length; closing the wrapper closes the file.
 */
package app.client.core.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a file as fixed-size segments: segment i holds the bytes from i * segmentSize up to the
 * next segment or the end of the file.
 */
public class FileSegmentReader {
    private final File file;
    private final long segmentSize;

    public FileSegmentReader(File file, long segmentSize) {
        this.file = file;
        this.segmentSize = segmentSize;
    }

    public InputStream openSegment(long index) throws IOException {
        // With segmentSize 100 and a 250-byte file, index 2 starts at 200 and holds 50 bytes;
        // index 3 starts at 300 and is rejected.
        long start = index * segmentSize;
        if (index < 0 || start >= file.length()) {
            throw new IOException("segment " + index + " is outside " + file.getAbsolutePath());
        }
        final long length = Math.min(segmentSize, file.length() - start);
        final FileInputStream in = new FileInputStream(file);
        long skipped = 0;
        // skip may move fewer bytes than asked, so it repeats; a skip of zero makes no progress,
        // so the file is closed before failing.
        while (skipped < start) {
            long n = in.skip(start - skipped);
            if (n <= 0) {
                in.close();
                throw new IOException("cannot seek in " + file.getAbsolutePath());
            }
            skipped += n;
        }
        return new InputStream() {
            long left = length;

            @Override
            public int read() throws IOException {
                if (left <= 0) return -1;
                int b = in.read();
                if (b >= 0) left--;
                return b;
            }

            @Override
            public int read(byte[] buffer, int off, int len) throws IOException {
                if (left <= 0) return -1;
                // Capping the read at left keeps the next segment's bytes out.
                int n = in.read(buffer, off, (int) Math.min(len, left));
                if (n > 0) left -= n;
                return n;
            }

            /** The bytes left in the segment: InputStreamRequestBody takes its length from this. */
            @Override
            public int available() {
                return (int) Math.min(left, Integer.MAX_VALUE);
            }

            @Override
            public void close() throws IOException {
                in.close();
            }
        };
    }
}
