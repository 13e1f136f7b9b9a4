/*
 * Wraps another request body and reports its upload to a TransferListener. Bytes pass through
 * CountingSink, and the first counted write fires onTransferStart with the content length. Every
 * write fires onTransferProgress. onTransferEnd fires at most once, when the written count reaches
 * the length or when writing throws. The state field and the synchronized helpers keep start
 * before end and limit the end to one call.
 */
package app.net.converter;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class ProgressRequestBody extends RequestBody {
    private static final int STATE_IDLE = 0;
    private static final int STATE_WRITING = 1;
    private static final int STATE_DONE = 2;

    private final RequestBody delegate;

    private TransferListener<ProgressRequestBody> listener;

    /**
     * start moves the state from IDLE to WRITING, and finish moves it from WRITING to DONE; finish
     * acts only in WRITING.
     */
    private int state = STATE_IDLE;

    private long bytesWritten = 0;

    public ProgressRequestBody(RequestBody body, TransferListener<ProgressRequestBody> listener) {
        this.delegate = body;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() {
        try {
            return delegate.contentLength();
        } catch (IOException e) {
            e.printStackTrace();
            // -1 stands for an unknown length when the delegate fails to report one.
            return -1;
        }
    }

    @Override
    public void writeTo(@NonNull BufferedSink sink) throws IOException {
        try {
            // The buffered sink collects the delegate's output and hands it to CountingSink in
            // larger writes, so progress is reported per write, not per byte.
            BufferedSink bufferedSink = Okio.buffer(new CountingSink(sink));
            this.delegate.writeTo(bufferedSink);
            // Flushing pushes the last buffered bytes through CountingSink; without it they would
            // be neither sent nor counted.
            bufferedSink.flush();
        } catch (IOException e) {
            // Ends the transfer on failure so a listener such as BandwidthMeter sees the end; if
            // no byte was counted yet, state is still IDLE and no end is reported.
            finish();
            throw e;
        }
    }

    private synchronized void finish() {
        if (state >= STATE_WRITING && state < STATE_DONE) {
            state = STATE_DONE;
            this.listener.onTransferEnd(this);
        }
    }

    private synchronized void start() {
        this.state = STATE_WRITING;
        this.listener.onTransferStart(this, contentLength());
    }

    private synchronized void reportBytes(long bytes) {
        // start runs only before the first counted byte; later calls only add to the count.
        if (bytesWritten == 0) {
            start();
        }

        bytesWritten += bytes;
        this.listener.onTransferProgress(this, (int) bytes);

        // When contentLength() is 0 or below, only a failed write reports the end.
        long length = contentLength();
        if (length <= 0) return;
        // Example: with a length of 300000 and 8192-byte writes, the count is 294912 after 36
        // writes and 303104 after the 37th, which triggers finish.
        if (bytesWritten >= length) {
            finish();
        }
    }

    final class CountingSink extends ForwardingSink {
        CountingSink(Sink delegate) {
            super(delegate);
        }

        @Override
        public void write(@NonNull Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            // super.write forwards the bytes first; empty writes are passed on but not reported.
            if (byteCount <= 0) return;
            reportBytes(byteCount);
        }
    }
}
