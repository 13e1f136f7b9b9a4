// Stand-in for the YouTube Android Player API (com.google.android.youtube.player, not served). The
// app's code calls the shrunk names: a(videoId) loads a video, a() plays it.
package com.google.android.youtube.player;

public interface YouTubePlayer {

    enum PlayerStyle {
        DEFAULT,
        MINIMAL,
        CHROMELESS
    }

    /** What hands out players (the player fragment). */
    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    void setPlayerStyle(PlayerStyle style);

    /** Loads the video of that id. */
    void a(String videoId);

    /** Plays the loaded video. */
    void a();
}
