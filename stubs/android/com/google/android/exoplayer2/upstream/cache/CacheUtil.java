/* Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2, not served here): the members the app calls. */
package com.google.android.exoplayer2.upstream.cache;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

public final class CacheUtil {
    public static class CachingCounters {
        public volatile long alreadyCachedBytes;
        public volatile long newlyCachedBytes;
        public volatile long contentLength = -1;
    }

    private CacheUtil() {
    }

    public static String generateKey(Uri uri) {
        return uri.toString();
    }

    public static void remove(Cache cache, String key) {
        cache.removeResource(key);
    }

    /** Copies the spec's bytes into the cache's file for its uri, unless already there. */
    public static void cache(DataSpec dataSpec, Cache cache, DataSource dataSource, CachingCounters counters,
            AtomicBoolean isCanceled) throws IOException, InterruptedException {
        String key = dataSpec.key != null ? dataSpec.key : generateKey(dataSpec.uri);
        File file = cache.getFile(key);
        // A file with any bytes counts as fully cached, so a copy cut short is never resumed,
        // unlike ExoPlayer, which fetches only the missing spans.
        if (file.length() > 0) {
            counters.alreadyCachedBytes = file.length();
            counters.contentLength = file.length();
            return;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            counters.contentLength = dataSource.open(dataSpec);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = dataSource.read(buffer, 0, buffer.length)) > 0) {
                if (isCanceled != null && isCanceled.get()) {
                    throw new InterruptedException();
                }
                out.write(buffer, 0, n);
                counters.newlyCachedBytes += n;
            }
        } finally {
            dataSource.close();
        }
    }
}
