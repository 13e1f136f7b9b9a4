/* Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2, not served here): the members the app calls. */
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;

/** A folder of files named by their key's hash, kept within the evictor's limit. */
public final class SimpleCache implements Cache {
    private final File folder;
    private final CacheEvictor evictor;

    public SimpleCache(File folder, CacheEvictor evictor) {
        this.folder = folder;
        this.evictor = evictor;
        folder.mkdirs();
    }

    @Override
    public synchronized File getFile(String key) {
        evictor.evict(folder);
        return new File(folder, Integer.toHexString(key.hashCode()) + ".exo");
    }

    @Override
    public synchronized void removeResource(String key) {
        new File(folder, Integer.toHexString(key.hashCode()) + ".exo").delete();
    }
}
