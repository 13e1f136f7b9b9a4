/* Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2, not served here): the members the app calls. */
package com.google.android.exoplayer2.upstream;

import android.os.Handler;

/** Counts the bytes of its transfers; the estimate is bits per second over the last transfer. */
public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener {
    private long startMs;
    private long bytes;
    private long bitrateEstimate;

    @Override
    public synchronized long getBitrateEstimate() {
        return bitrateEstimate;
    }

    @Override
    public TransferListener getTransferListener() {
        return this;
    }

    /**
     * Listeners are dropped and never get onBandwidthSample, unlike ExoPlayer, which reports each
     * bandwidth sample to them.
     */
    @Override
    public void addEventListener(Handler eventHandler, EventListener eventListener) {
    }

    @Override
    public void removeEventListener(EventListener eventListener) {
    }

    @Override
    public void onTransferInitializing(DataSource source, DataSpec dataSpec, boolean isNetwork) {
    }

    @Override
    public synchronized void onTransferStart(DataSource source, DataSpec dataSpec, boolean isNetwork) {
        startMs = android.os.SystemClock.elapsedRealtime();
        bytes = 0;
    }

    @Override
    public synchronized void onBytesTransferred(DataSource source, DataSpec dataSpec, boolean isNetwork, int bytesTransferred) {
        bytes += bytesTransferred;
    }

    @Override
    public synchronized void onTransferEnd(DataSource source, DataSpec dataSpec, boolean isNetwork) {
        long ms = android.os.SystemClock.elapsedRealtime() - startMs;
        if (ms > 0) {
            bitrateEstimate = bytes * 8000 / ms;
        }
    }
}
