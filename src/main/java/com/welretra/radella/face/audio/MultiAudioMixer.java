/*
 * Decodes every file fully into memory before any mixing starts, so if any file fails to decode,
 * onMixError is reported before any onMixing call. Mixing then walks the longest track in
 * CHUNK-byte steps and builds one equal-length buffer per track for each step. The subclass's
 * mixRawAudioBytes decides how those buffers are combined. Callbacks go to the listener set at
 * that moment; with none set, the work is still done but nothing is reported.
 */
package com.welretra.radella.face.audio;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Mixes audio files: each is decoded to 16-bit PCM, then the tracks' PCM is handed on in chunks,
 * one buffer per track (shorter tracks padded with silence), to mixRawAudioBytes, whose result the
 * listener gets (onMixing), then onMixComplete; a file that cannot be decoded ends it with
 * onMixError.
 */
public abstract class MultiAudioMixer {
    /**
     * The only error code this class reports. It is used both for decode failures and for
     * exceptions thrown by the listener's onMixing.
     */
    public static final int ERROR_DECODE = 1;
    /**
     * Bytes per track for each step. Because it is even, it keeps whole 16-bit samples together in
     * every chunk except possibly the last.
     */
    private static final int CHUNK = 4096;
    /**
     * How long each dequeue on the codec waits, in microseconds (10 ms), before the loop moves on.
     */
    private static final long TIMEOUT_US = 10000;

    public interface OnAudioMixListener {
        void onMixing(byte[] data) throws IOException;

        void onMixError(int errorCode);

        void onMixComplete();
    }

    private OnAudioMixListener listener;

    public void setOnAudioMixListener(OnAudioMixListener listener) {
        this.listener = listener;
    }

    /** One chunk of every track (same length, even) to one chunk of output. */
    abstract byte[] mixRawAudioBytes(byte[][] data);

    /**
     * With an empty array, longest stays 0, no chunk is built and onMixComplete follows at once.
     */
    public void mixAudios(File[] files) {
        byte[][] pcm = new byte[files.length][];
        try {
            int longest = 0;
            for (int i = 0; i < files.length; i++) {
                pcm[i] = decode(files[i]);
                longest = Math.max(longest, pcm[i].length);
            }
            for (int offset = 0; offset < longest; offset += CHUNK) {
                int size = Math.min(CHUNK, longest - offset);
                // Only the final chunk can be odd, and rounding it up by one keeps its length
                // even; the extra byte stays zero. Example: with longest 10001, the last step
                // starts at offset 8192 with 1809 bytes, made 1810.
                size += size % 2;
                // New arrays are zero-filled, and this zero is the silence that pads tracks
                // shorter than offset plus size.
                byte[][] chunk = new byte[files.length][size];
                for (int i = 0; i < files.length; i++) {
                    // The bytes this track still has at this offset, clamped between 0 and size; a
                    // track that has already ended copies nothing.
                    int available = Math.max(0, Math.min(size, pcm[i].length - offset));
                    if (available > 0) {
                        System.arraycopy(pcm[i], offset, chunk[i], 0, available);
                    }
                }
                if (listener != null) {
                    // An IOException thrown here by the listener is caught below and becomes
                    // onMixError with ERROR_DECODE, after any chunks already delivered.
                    listener.onMixing(mixRawAudioBytes(chunk));
                }
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onMixError(ERROR_DECODE);
            }
            return;
        }
        // Reached only when every chunk was handed on without an exception.
        if (listener != null) {
            listener.onMixComplete();
        }
    }

    /** The whole sound of the file's first audio track as 16-bit PCM. */
    private static byte[] decode(File file) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec codec = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            extractor.setDataSource(file.getPath());
            MediaFormat format = null;
            // Only the first audio track is selected, and any other tracks in the file are
            // ignored.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat f = extractor.getTrackFormat(i);
                String mime = f.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    extractor.selectTrack(i);
                    format = f;
                    break;
                }
            }
            if (format == null) {
                throw new IOException("no audio in " + file);
            }
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, 0);
            codec.start();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            boolean outputDone = false;
            // Input and output are served in one loop. Each pass feeds at most one sample to the
            // decoder and takes at most one decoded buffer out, until the end-of-stream flag comes
            // back on the output side.
            while (!outputDone) {
                if (!inputDone) {
                    int in = codec.dequeueInputBuffer(TIMEOUT_US);
                    if (in >= 0) {
                        ByteBuffer buffer = codec.getInputBuffer(in);
                        int size = extractor.readSampleData(buffer, 0);
                        // readSampleData returns a negative size when no samples are left. An
                        // empty buffer carrying the end-of-stream flag tells the codec to finish.
                        if (size < 0) {
                            codec.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            codec.queueInputBuffer(in, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                int outIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                // Negative indexes, such as a timeout or a format or buffer change notice, are
                // skipped, and the loop tries again.
                if (outIndex >= 0) {
                    ByteBuffer buffer = codec.getOutputBuffer(outIndex);
                    byte[] chunk = new byte[info.size];
                    // The decoded bytes lie at info.offset for info.size bytes. The buffer goes
                    // back to the codec only after they are copied out.
                    buffer.position(info.offset);
                    buffer.get(chunk);
                    out.write(chunk);
                    codec.releaseOutputBuffer(outIndex, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        outputDone = true;
                    }
                }
            }
            return out.toByteArray();
        } finally {
            // codec stays null if setup failed before the decoder was created, so only a created
            // codec is stopped and released.
            if (codec != null) {
                codec.stop();
                codec.release();
            }
            extractor.release();
        }
    }
}
