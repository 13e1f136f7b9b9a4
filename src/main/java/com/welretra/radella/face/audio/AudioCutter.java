/*
 * Copies a time-chosen slice of an mp3 file's bytes into a new file. cut reads the track length
 * and the byte offsets of the audio frames through mp3agic and maps both times onto those bytes in
 * proportion. It then streams that byte range from source to target in 8 KB blocks.
 */
package com.welretra.radella.face.audio;

import com.mpatric.mp3agic.Mp3File;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Cuts an mp3 file to a time range: the audio frames between the start and end times (taken in
 * proportion to the frames' bytes), without the tags.
 */
public class AudioCutter {
    public static void cut(String source, String target, long startMs, long endMs) throws Exception {
        Mp3File mp3 = new Mp3File(source);
        long length = mp3.getLengthInMilliseconds();
        int first = mp3.getStartOffset();
        int last = mp3.getEndOffset();
        long bytes = last - first;
        long end = Math.min(endMs, length);
        // For a 200000 ms track with frames from byte 1000 to 401000 (400000 bytes), startMs 50000
        // and endMs 100000 give from 101000 and to 201000, so 100000 bytes are copied. A negative
        // start counts as 0, an end past the track is cut to its length, and a length of 0 or less
        // takes the whole frame range.
        long from = first + (length <= 0 ? 0 : bytes * Math.max(0, startMs) / length);
        long to = first + (length <= 0 ? bytes : bytes * end / length);
        // An empty or reversed range fails before any file is created.
        if (to <= from) {
            throw new IOException("empty range " + startMs + ".." + endMs);
        }
        File out = new File(target);
        if (out.getParentFile() != null) {
            out.getParentFile().mkdirs();
        }
        // If the output cannot be opened, the input is closed before the error is passed on,
        // because the finally below only covers the copy.
        RandomAccessFile in = new RandomAccessFile(source, "r");
        FileOutputStream os;
        try {
            os = new FileOutputStream(out);
        } catch (IOException e) {
            in.close();
            throw e;
        }
        try {
            in.seek(from);
            byte[] buffer = new byte[8192];
            long left = to - from;
            while (left > 0) {
                // Each read asks for no more than is left, so the copy stops exactly at to; a read
                // of -1 ends it early.
                int read = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (read < 0) {
                    break;
                }
                os.write(buffer, 0, read);
                left -= read;
            }
        } finally {
            in.close();
            os.close();
        }
    }
}
