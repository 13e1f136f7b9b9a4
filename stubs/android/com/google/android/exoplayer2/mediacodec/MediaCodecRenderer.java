/* Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2, not served here): the members the app calls. */
package com.google.android.exoplayer2.mediacodec;

public abstract class MediaCodecRenderer {
    public static class DecoderInitializationException extends Exception {
        public final String mimeType;

        public DecoderInitializationException(String message, String mimeType) {
            super(message);
            this.mimeType = mimeType;
        }
    }
}
