/* Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2, not served here): the members the app calls. */
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public final class LeastRecentlyUsedCacheEvictor implements CacheEvictor {
    private final long maxBytes;

    public LeastRecentlyUsedCacheEvictor(long maxBytes) {
        this.maxBytes = maxBytes;
    }

    @Override
    public void evict(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        // Orders by file write time, unlike ExoPlayer, whose eviction order follows each span's
        // last access.
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        for (int i = 0; total > maxBytes && i < files.length; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }
}
