/* Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2, not served here): the members the app calls. */
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;

/** Cached resources, one file per key. */
public interface Cache {
    File getFile(String key);

    void removeResource(String key);
}
