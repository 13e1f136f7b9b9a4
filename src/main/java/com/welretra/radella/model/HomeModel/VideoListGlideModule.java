/*
 * Configures Glide to fetch images through one shared OkHttp client and to report download
 * progress for URLs that callers have registered. A network interceptor wraps each response body
 * in ProgressResponseBody, whose source counts bytes as Glide reads them and reports every read to
 * the single ProgressDispatcher. The dispatcher looks up the callback registered under the request
 * URL, throttles updates by that callback's threshold, and posts them to the main thread. Callers
 * register a callback before the load starts and may unregister it; the dispatcher also drops it
 * once the final byte count arrives.
 */
package com.welretra.radella.model.HomeModel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class VideoListGlideModule implements GlideModule {

    /**
     * Built once per process and shared by every GlideUrl fetch, so the progress interceptor sees
     * all image downloads made through Glide.
     */
    private static OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .addNetworkInterceptor(createInterceptor(new ProgressDispatcher()))
            .build();

    private static OkHttpUrlLoader okHttpLoaderFactory = new OkHttpUrlLoader(okHttpClient);

    @Override
    public void applyOptions(final Context context, GlideBuilder builder) {
        // 250 * 1024 * 1024 = 262,144,000 bytes of disk cache.
        int diskCacheSizeBytes = 1024 * 1024 * 250;
        builder.setDiskCache(new DiskLruCacheFactory(new DiskLruCacheFactory.CacheDirectoryGetter() {
            @Override
            public File getCacheDirectory() {
                return context.getExternalCacheDir();
            }
        }, diskCacheSizeBytes));
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // Replaces Glide's default URL loader so GlideUrl requests go through okHttpClient and
        // therefore through the progress interceptor.
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(okHttpClient));
    }

    public static OkHttpUrlLoader getOkHttpLoaderFactory() {
        return okHttpLoaderFactory;
    }

    /**
     * The interceptor only swaps the response body; newBuilder copies status and headers
     * unchanged, and counting begins only when Glide reads the body.
     */
    private static Interceptor createInterceptor(final ProgressListener listener) {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                Response response = chain.proceed(request);
                return response.newBuilder()
                        .body(new ProgressResponseBody(request.url(), response.body(), listener))
                        .build();
            }
        };

    }

    private interface ProgressListener {
        void onProgress(HttpUrl url, long bytesRead, long totalBytes);
    }

    private static class ProgressResponseBody extends ResponseBody {

        private final HttpUrl url;
        private final ResponseBody body;
        private final ProgressListener listener;
        /**
         * Created on the first source() call and reused afterwards, so every read shares one
         * wrapped source and one running byte count.
         */
        private BufferedSource bufferedSource;

        ProgressResponseBody(HttpUrl url, ResponseBody body, ProgressListener listener) {
            this.url = url;
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(wrapSource(body.source()));
            }
            return bufferedSource;
        }

        private Source wrapSource(Source source) {
            return new ForwardingSource(source) {
                // Running total for this one response, living as long as the wrapped source.
                long totalBytesRead = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    long fullLength = body.contentLength();
                    // At end of stream (-1) the total is forced to the content length, so the last
                    // report has bytesRead equal to totalBytes, which the dispatcher treats as
                    // completion.
                    if (bytesRead == -1) {
                        totalBytesRead = fullLength;
                    } else {
                        totalBytesRead += bytesRead;
                    }
                    listener.onProgress(url, totalBytesRead, fullLength);
                    return bytesRead;
                }
            };
        }
    }

    private static class ProgressDispatcher implements ProgressListener {

        /**
         * Static and synchronized because reads on network threads query these maps while callers
         * register and unregister from other threads. A callback is found only if its key equals
         * HttpUrl.toString() of the request.
         */
        private static final Map<String, ProgressCallback> listeners = Collections.synchronizedMap(new HashMap<String, ProgressCallback>());
        private static final Map<String, Long> lastPercents = Collections.synchronizedMap(new HashMap<String, Long>());
        private final Handler mainHandler;

        ProgressDispatcher() {
            mainHandler = new Handler(Looper.getMainLooper());
        }

        static void removeListener(String url) {
            listeners.remove(url);
            lastPercents.remove(url);
        }

        static void addListener(String url, ProgressCallback listener) {
            listeners.put(url, listener);
        }

        @Override
        public void onProgress(HttpUrl httpUrl, final long bytesRead, final long totalBytes) {
            // As a network interceptor it sees the request actually sent, so after a redirect this
            // is the redirect target's URL.
            final String key = httpUrl.toString();
            final ProgressCallback callback = listeners.get(key);
            if (callback != null) {
                // The callback is already held in a local, so removing it here still lets this
                // final update be posted.
                if (totalBytes == bytesRead) {
                    removeListener(key);
                }
                if (shouldNotify(key, bytesRead, totalBytes, callback.getUpdateThreshold())) {
                    // Delivered on the main looper, so callbacks may touch views; they run after
                    // this read returns.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onUpdate(bytesRead, totalBytes);
                        }
                    });
                }
            }
        }

        // Only notifies when the progress reaches a new step of the callback's threshold.
        private boolean shouldNotify(String key, long bytesRead, long totalBytes, float updateThreshold) {
            // A zero threshold, zero bytes read, or completion always notifies. Example with
            // threshold 5 and 1000 bytes total: 300 read gives 100*300/1000/5 = 6 and notifies,
            // 320 gives 6.4 truncated to 6 and is skipped, 350 gives 7 and notifies.
            if (updateThreshold != 0 && bytesRead != 0 && totalBytes != bytesRead) {
                long currentProgress = (long) (100.0F * bytesRead / totalBytes / updateThreshold);
                Long lastProgress = lastPercents.get(key);
                if (lastProgress != null && currentProgress == lastProgress) {
                    return false;
                } else {
                    lastPercents.put(key, currentProgress);
                    return true;
                }
            }
            return true;
        }
    }

    /**
     * Also clears the stored step, so a later registration for the same URL starts fresh.
     */
    public static void unregisterProgressListener(String url) {
        ProgressDispatcher.removeListener(url);

    }

    /**
     * Register before the load begins; registering the same URL again replaces the earlier
     * callback.
     */
    public static void registerProgressListener(String url, ProgressCallback callback) {
        ProgressDispatcher.addListener(url, callback);
    }

    public interface ProgressCallback {
        void onUpdate(long bytesRead, long totalBytes);

        /**
         * Step size in percent used by shouldNotify; 0 turns throttling off.
         */
        float getUpdateThreshold();
    }
}
