/*
 * A bandwidth meter that ExoPlayer data sources report transfers to; it keeps a bitrate estimate
 * as the median of weighted throughput samples. Transfer callbacks count active requests and
 * bytes, and updateEstimate turns the bytes since the last sample point into a bits per second
 * value, adds it to a sliding percentile, and posts each sample to an optional listener on its
 * Handler. State changes happen under the object's lock, so sources on different threads can share
 * one meter. The builder collects the handler, listener, initial estimate, window weight and
 * clock.
 */
package com.welretra.radella.player;

import android.os.Handler;

import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.SlidingPercentile;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Clock;

public class TransferBandwidthMeter implements BandwidthMeter, TransferListener {
    /**
     * Each setter returns the builder, and build may be called again for more meters with the same
     * settings.
     */
    public static final class TransferBandwidthMeterBuilder {
        @androidx.annotation.Nullable
        private Handler eventHandler;
        @androidx.annotation.Nullable
        private BandwidthMeter.EventListener eventListener;
        private long initialBitrateEstimate = DEFAULT_INITIAL_BITRATE;
        private int maxWeight = DEFAULT_MAX_WEIGHT;
        private Clock clock = Clock.DEFAULT;

        public TransferBandwidthMeterBuilder() {

        }

        /**
         * Sets the listener to inform about bandwidth measurements.
         *
         * @param eventHandler Handler for forwarding events.
         * @param eventListener Listener which will be notified for each bandwidth sample.
         */
        public TransferBandwidthMeterBuilder setEventListener(Handler eventHandler,
                BandwidthMeter.EventListener eventListener) {
            // Throws IllegalArgumentException unless both are given, so a meter never has one
            // without the other.
            Assertions.checkArgument(eventHandler != null && eventListener != null);
            this.eventHandler = eventHandler;
            this.eventListener = eventListener;
            return this;
        }

        /**
         * Sets the maximum weight for the sliding window.
         *
         * @param maxWeight The maximum weight for the sliding window.
         */
        public TransferBandwidthMeterBuilder setMaxWeight(int maxWeight) {
            this.maxWeight = maxWeight;
            return this;
        }

        /**
         * Sets the initial bitrate estimate in bits per second that should be assumed when a bandwidth
         * estimate is unavailable.
         */
        public TransferBandwidthMeterBuilder setInitialBitrateEstimate(long initialBitrateEstimate) {
            this.initialBitrateEstimate = initialBitrateEstimate;
            return this;
        }

        public TransferBandwidthMeterBuilder setClock(Clock clock) {
            this.clock = clock;
            return this;
        }

        /**
         * @return A new {@link TransferBandwidthMeter}.
         */
        public TransferBandwidthMeter build() {
            return new TransferBandwidthMeter(eventHandler, eventListener, initialBitrateEstimate,
                    maxWeight, clock);
        }
    }

    /** The default maximum weight for the sliding window. */
    public static final int DEFAULT_MAX_WEIGHT = 2000;

    /**
     * The default initial bitrate estimate in bits per second that is assumed when a bandwidth
     * estimate is unavailable.
     */
    public static final long DEFAULT_INITIAL_BITRATE = 0L;

    private static final int MILLIS_PER_SECOND = 1000;
    /**
     * Second threshold: the estimate is published once 131,072 bytes have been sampled in total,
     * even within the first second.
     */
    private static final int BYTES_THRESHOLD = 128 * 1024;

    @androidx.annotation.Nullable
    private final Handler eventHandler;
    @androidx.annotation.Nullable
    private final BandwidthMeter.EventListener eventListener;
    private final SlidingPercentile slidingPercentile;
    private final Clock clock;

    /**
     * Counts overlapping transfers; time is measured from the first start while any is open.
     */
    private int activeRequests;
    private long transferStartMs;
    private long bytesTransferred;

    /**
     * Running totals that nothing resets, so once either threshold is passed every later sample
     * updates the estimate.
     */
    private long sampleDurationMs;
    private long sampleBytes;
    private long bitrateEstimate;

    /**
     * Data sources given this meter report straight to it.
     */
    @Override
    public @androidx.annotation.Nullable TransferListener getTransferListener() {
        return this;
    }

    @Override
    public void addEventListener(Handler eventHandler, BandwidthMeter.EventListener eventListener) {
    }

    @Override
    public void removeEventListener(BandwidthMeter.EventListener eventListener) {
    }

    @Override
    public synchronized long getBitrateEstimate() {
        return bitrateEstimate;
    }

    public TransferBandwidthMeter() {
        this(null, null, DEFAULT_INITIAL_BITRATE, DEFAULT_MAX_WEIGHT, Clock.DEFAULT);
    }

    @Override
    public synchronized void onBytesTransferred(DataSource source, DataSpec dataSpec, boolean isNetwork,
            int bytes) {
        // Samples are taken about every 200 ms at most, since updateEstimate moves transferStartMs
        // to the current time while requests are open.
        bytesTransferred += bytes;
        long nowMs = clock.elapsedRealtime();
        if (nowMs - transferStartMs >= 200L) {
            updateEstimate(nowMs, false);
        }
    }

    @Override
    public synchronized void onTransferStart(DataSource source, DataSpec dataSpec, boolean isNetwork) {
        long nowMs = clock.elapsedRealtime();
        // Only the first of several overlapping transfers sets the start time, so parallel
        // downloads share one time span.
        if (activeRequests == 0) {
            transferStartMs = nowMs;
        }
        activeRequests++;
        if (activeRequests == 1) {
            // Elapsed time is 0 here, so no sample is added, but the listener is still posted a
            // zero-length sample with the current estimate.
            updateEstimate(nowMs, false);
        }
    }

    @Override
    public void onTransferInitializing(DataSource source, DataSpec dataSpec, boolean isNetwork) {

    }

    /**
     * @param eventHandler A handler for events.
     * @param eventListener A listener of events.
     * */
    @Deprecated
    public TransferBandwidthMeter(
            Handler eventHandler, BandwidthMeter.EventListener eventListener) {
        this(eventHandler, eventListener, DEFAULT_INITIAL_BITRATE, DEFAULT_MAX_WEIGHT, Clock.DEFAULT);
    }

    /**
     * @param eventHandler A handler for events.
     * @param eventListener A listener of events.
     * @param maxWeight The maximum weight of the sliding window used for estimation.
     */
    @Deprecated
    public TransferBandwidthMeter(
            Handler eventHandler, BandwidthMeter.EventListener eventListener, int maxWeight) {
        this(eventHandler, eventListener, DEFAULT_INITIAL_BITRATE, maxWeight, Clock.DEFAULT);
    }

    /**
     * Every public constructor ends here; the percentile window is sized by maxWeight and the
     * estimate starts at the initial value.
     */
    private TransferBandwidthMeter(@androidx.annotation.Nullable Handler eventHandler, @androidx.annotation.Nullable BandwidthMeter.EventListener eventListener, long initialBitrateEstimate, int maxWeight, Clock clock) {
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
        this.slidingPercentile = new SlidingPercentile(maxWeight);
        this.clock = clock;
        this.bitrateEstimate = initialBitrateEstimate;
    }

    @Override
    public synchronized void onTransferEnd(DataSource source, DataSpec dataSpec, boolean isNetwork) {
        // Throws IllegalStateException if an end arrives without a matching start.
        Assertions.checkState(activeRequests > 0);
        updateEstimate(clock.elapsedRealtime(), true);
    }

    private void updateEstimate(long nowMs, boolean isRequestEnd) {
        int sampleElapsedTimeMs = (int) (nowMs - transferStartMs);
        sampleDurationMs += sampleElapsedTimeMs;
        sampleBytes += bytesTransferred;
        if (sampleElapsedTimeMs > 0) {
            // Long arithmetic truncates before the float conversion: 64,000 bytes in 500 ms gives
            // 8000*64000/500 = 1,024,000 bits per second.
            float bitsPerSecond = 8000L * bytesTransferred / sampleElapsedTimeMs;
            // Weight is the square root of the byte count, so that sample weighs 252 and large
            // transfers count more without dominating.
            slidingPercentile.addSample((int) Math.sqrt(bytesTransferred), bitsPerSecond);
            if (sampleDurationMs >= MILLIS_PER_SECOND || sampleBytes >= BYTES_THRESHOLD) {
                // The 0.5 percentile is the weighted median of the samples still in the window.
                bitrateEstimate = (long) slidingPercentile.getPercentile(0.5f);
            }
        }
        // Sent even when no sample was added, as for a zero-length interval.
        notifyListener(sampleElapsedTimeMs, bytesTransferred, bitrateEstimate);
        if (isRequestEnd) {
            // The decrement comes after sampling, so the last transfer's final bytes still count.
            activeRequests--;
        }
        if (activeRequests > 0) {
            // While other transfers remain open, the next interval starts here; when none do,
            // onTransferStart sets a fresh start.
            transferStartMs = nowMs;
        }
        // Bytes are counted per interval, so the next one starts from zero.
        bytesTransferred = 0;
    }

    private void notifyListener(
            final int sampleElapsedTimeMs, final long bytesTransferred, final long bitrateEstimate) {
        if (eventHandler != null && eventListener != null) {
            // Delivered on the handler's thread, not the thread that moved the data; the values
            // are captured as final parameters, so later updates don't alter the posted sample.
            eventHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            eventListener.onBandwidthSample(sampleElapsedTimeMs, bytesTransferred, bitrateEstimate);
                        }
                    });
        }
    }
}
