/*
 * Wraps the java.util.zip GZIP streams to compress a byte range into a new array and to inflate
 * either a byte range or any input stream. The array-based methods print any exception and return
 * null, while the stream method lets IOException reach its caller.
 */
package com.sytavik.accountkit.crypto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class Gzip {
    private Gzip() {
    }

    /**
     * Gzip encode wrap.
     *
     * @param bytes input data.
     * @return gzipped data or null.
     */
    public static byte[] compress(byte[] bytes) {
        return compressRange(bytes, 0, bytes.length);
    }

    public static byte[] compressRange(byte[] bytes, int offset, int length) {
        ByteArrayOutputStream baos = null;
        GZIPOutputStream gos = null;

        try {
            // The initial capacity of half the input length is only a size hint; the buffer grows
            // as needed, and a zero length simply starts it empty.
            baos = new ByteArrayOutputStream(length / 2);
            gos = new GZIPOutputStream(baos);
            gos.write(bytes, offset, length);
            // close() finishes the deflater and writes the GZIP trailer, so the bytes must be
            // taken after it; reading baos earlier would give a truncated stream.
            gos.close();
            return baos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] decompressRange(byte[] bytes, int offset, int length) {
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes, offset, length);

        try {
            return decompress(bais);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads in 512-byte chunks until read returns -1; closing the GZIP stream in finally also
     * closes the supplied input, even when inflating fails.
     */
    public static byte[] decompress(InputStream input) throws IOException {
        final GZIPInputStream gunzipped = new GZIPInputStream(input);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] cache = new byte[512];
        int ret = 0;
        try {
            while ((ret = gunzipped.read(cache, 0, cache.length)) != -1) {
                baos.write(cache, 0, ret);
            }
        } finally {
            gunzipped.close();
        }

        return baos.toByteArray();
    }
}
