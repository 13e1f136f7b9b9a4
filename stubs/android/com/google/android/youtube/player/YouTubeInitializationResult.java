// Stand-in for the YouTube Android Player API (com.google.android.youtube.player, not served): why
// a player could not be set up.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS,
    SERVICE_MISSING,
    INVALID_APPLICATION_SIGNATURE
}
