/*
 * Reads an InputStream to its end and returns the bytes as one array, copying in 512-byte chunks.
 */
package com.sytavik.accountkit.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {

    private StreamUtils() {
        // private constructor
    }

    /**
     * The stream is left open, so the caller owns closing it. An empty stream gives a zero-length
     * array, and IOExceptions propagate.
     */
    public static final byte[] readFully(InputStream inputStream) throws IOException {

        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        int bytesRead;
        byte[] chunk = new byte[512];

        // Read all bytes
        while ((bytesRead = inputStream.read(chunk, 0, chunk.length)) != -1) {
            // Writes only bytesRead bytes, since a read, including the last, can fill just part of
            // the chunk.
            buffer.write(chunk, 0, bytesRead);
        }

        return buffer.toByteArray();
    }
}
