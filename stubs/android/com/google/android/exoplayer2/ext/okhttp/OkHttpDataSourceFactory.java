/* Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2, not served here): the members the app calls. */
package com.google.android.exoplayer2.ext.okhttp;

import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/** HTTP data sources over OkHttp: a ranged GET per open. */
public final class OkHttpDataSourceFactory implements HttpDataSource.Factory {
    private final Call.Factory callFactory;
    private final String userAgent;
    private final TransferListener listener;

    public OkHttpDataSourceFactory(Call.Factory callFactory, String userAgent, TransferListener listener) {
        this.callFactory = callFactory;
        this.userAgent = userAgent;
        this.listener = listener;
    }

    @Override
    public HttpDataSource createDataSource() {
        return new HttpDataSource() {
            private Response response;
            private InputStream body;
            private DataSpec spec;

            @Override
            public long open(DataSpec dataSpec) throws IOException {
                spec = dataSpec;
                String range = "bytes=" + dataSpec.absoluteStreamPosition + "-"
                        + (dataSpec.length > 0 ? String.valueOf(dataSpec.absoluteStreamPosition + dataSpec.length - 1) : "");
                Request request = new Request.Builder().url(dataSpec.uri.toString())
                        .header("User-Agent", userAgent).header("Range", range).build();
                if (listener != null) {
                    listener.onTransferInitializing(this, dataSpec, true);
                }
                response = callFactory.newCall(request).execute();
                // A failing status surfaces here as a plain IOException, unlike ExoPlayer, which
                // throws HttpDataSource.InvalidResponseCodeException carrying the code and
                // headers.
                if (!response.isSuccessful()) {
                    int code = response.code();
                    close();
                    throw new IOException("HTTP " + code);
                }
                // A 200 reply that ignores the Range header is read from byte 0 here, whereas
                // ExoPlayer's OkHttp source skips ahead to the requested position.
                body = response.body().byteStream();
                if (listener != null) {
                    listener.onTransferStart(this, dataSpec, true);
                }
                return response.body().contentLength();
            }

            @Override
            public int read(byte[] buffer, int offset, int readLength) throws IOException {
                int n = body.read(buffer, offset, readLength);
                if (n > 0 && listener != null) {
                    listener.onBytesTransferred(this, spec, true, n);
                }
                return n;
            }

            @Override
            public void close() {
                if (response != null) {
                    response.close();
                    response = null;
                    if (body != null && listener != null) {
                        listener.onTransferEnd(this, spec, true);
                    }
                    body = null;
                }
            }
        };
    }
}
