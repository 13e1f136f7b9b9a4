/*
 * OkHttp request body that streams an InputStream as the payload, with a content length read from
 * the stream when the body is built.
 */
package app.net.converter;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class InputStreamRequestBody extends RequestBody {
    private MediaType contentType;
    private InputStream stream;
    private long length = -1;

    public InputStreamRequestBody(MediaType contentType, InputStream stream) {
        this.contentType = contentType;
        this.stream = stream;
        try {
            // available() gives only the number of bytes readable without blocking; if it throws,
            // length stays -1, which OkHttp treats as an unknown length.
            this.length = stream.available();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        Source source = null;
        try {
            source = Okio.source(stream);
            sink.writeAll(source);
        } finally {
            // Closing the Okio source also closes the InputStream, so the body can be written only
            // once.
            Util.closeQuietly(source);
        }
    }

    @Override
    public MediaType contentType() {
        return contentType;
    }

    @Override
    public long contentLength() {
        return length;
    }
}
