package app.net.converter;

import androidx.annotation.g0;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * Reports the wrapped body's upload to a TransferListener: start on the first counted write, then
 * progress for each write, then end at most once.
 */
public class ProgressRequestBody extends RequestBody {
    private static final int STATE_IDLE = 0;
    private static final int STATE_WRITING = 1;
    private static final int STATE_DONE = 2;

    private final RequestBody delegate;

    private TransferListener<ProgressRequestBody> listener;

    private int state = STATE_IDLE;

    private long bytesWritten = 0;

    public ProgressRequestBody(RequestBody body, TransferListener<ProgressRequestBody> listener) {
        this.delegate = body;
        this.listener = listener;
    }

    @Override
    public MediaType b() {
        return delegate.b();
    }

    @Override
    public long a() {
        try {
            return delegate.a();
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public void writeTo(@g0 BufferedSink sink) throws IOException {
        try {
            // Flush pushes the remaining buffered bytes through CountingSink before returning.
            // Without it, the tail would be neither counted nor written.
            BufferedSink bufferedSink = Okio.buffer(new CountingSink(sink));
            this.delegate.writeTo(bufferedSink);
            bufferedSink.flush();
        } catch (IOException e) {
            // A failed write still ends the transfer for the listener, and then the error
            // propagates.
            finish();
            throw e;
        }
    }

    private synchronized void finish() {
        // End fires only after start, and only once.
        if (state >= STATE_WRITING && state < STATE_DONE) {
            state = STATE_DONE;
            this.listener.onTransferEnd(this);
        }
    }

    private synchronized void start() {
        this.state = STATE_WRITING;
        this.listener.onTransferStart(this, a());
    }

    private synchronized void reportBytes(long bytes) {
        if (bytesWritten == 0) {
            start();
        }

        bytesWritten += bytes;
        this.listener.onTransferProgress(this, (int) bytes);

        // When a() is 0 or below, only a failed write reports the end.
        long length = a();
        if (length <= 0) return;
        if (bytesWritten >= length) {
            finish();
        }
    }

    final class CountingSink extends ForwardingSink {
        CountingSink(Sink delegate) {
            super(delegate);
        }

        @Override
        public void write(@g0 Buffer source, long byteCount) {
            super.write(source, byteCount);
            if (byteCount <= 0) return;
            reportBytes(byteCount);
        }
    }
}
