/* Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2, not served here): the members the app calls. */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

public interface ExoPlayer extends Player {
    void prepare(MediaSource mediaSource);
}
