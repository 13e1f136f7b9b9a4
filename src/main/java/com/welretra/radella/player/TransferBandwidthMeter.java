package com.welretra.radella.player;

import android.os.Handler;

import com.google.android.exoplayer2.upstream.f_2;
import com.google.android.exoplayer2.upstream.h0;
import com.google.android.exoplayer2.upstream.m;
import com.google.android.exoplayer2.util.c0;
import com.google.android.exoplayer2.util.e_2;
import com.google.android.exoplayer2.util.g_2;

/**
 * Collects bytes over intervals while at least one transfer is open, feeds each interval as a
 * sample, and republishes the estimate to an optional listener on its handler.
 */
public class TransferBandwidthMeter implements f_2, h0 {
    public static final class TransferBandwidthMeterBuilder {
        @androidx.annotation.h0
        private Handler eventHandler;
        @androidx.annotation.h0
        private f_2.a_2 eventListener;
        private long initialBitrateEstimate = DEFAULT_INITIAL_BITRATE;
        private int maxWeight = DEFAULT_MAX_WEIGHT;
        private g_2 clock = g_2.a;

        public TransferBandwidthMeterBuilder() {

        }

        /**
         * Sets the listener to inform about bandwidth measurements.
         *
         * @param eventHandler Handler for forwarding events.
         * @param eventListener Listener which will be notified for each bandwidth sample.
         */
        public TransferBandwidthMeterBuilder setEventListener(Handler eventHandler,
                f_2.a_2 eventListener) {
            // Handler and listener are set as a pair, and the condition requires both to be
            // non-null.
            e_2.a(eventHandler != null && eventListener != null);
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

        public TransferBandwidthMeterBuilder setClock(g_2 clock) {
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
     * 128 * 1024 = 131,072 bytes.
     */
    private static final int BYTES_THRESHOLD = 128 * 1024;

    @androidx.annotation.h0
    private final Handler eventHandler;
    @androidx.annotation.h0
    private final f_2.a_2 eventListener;
    private final c0 slidingPercentile;
    private final g_2 clock;

    private int activeRequests;
    private long transferStartMs;
    private long bytesTransferred;

    private long sampleDurationMs;
    private long sampleBytes;
    private long bitrateEstimate;

    @Override
    public @androidx.annotation.h0 h0 a() {
        return this;
    }

    @Override
    public void a(Handler eventHandler, f_2.a_2 eventListener) {
    }

    @Override
    public void a(f_2.a_2 eventListener) {
    }

    /**
     * Synchronized so readers on other threads see the estimate written by transfer callbacks.
     */
    @Override
    public synchronized long b() {
        return bitrateEstimate;
    }

    public TransferBandwidthMeter() {
        this(null, null, DEFAULT_INITIAL_BITRATE, DEFAULT_MAX_WEIGHT, g_2.a);
    }

    @Override
    public synchronized void a(m source, com.google.android.exoplayer2.upstream.o box, boolean isNetwork,
            int bytes) {
        bytesTransferred += bytes;
        long nowMs = clock.b();
        // While data keeps flowing, an interval is closed at most every 200 ms, so long transfers
        // produce several samples.
        if (nowMs - transferStartMs >= 200L) {
            updateEstimate(nowMs, false);
        }
    }

    @Override
    public synchronized void b(m source, com.google.android.exoplayer2.upstream.o box, boolean isNetwork) {
        long nowMs = clock.b();
        // The interval clock starts only with the first open transfer. Later, overlapping
        // transfers share it.
        if (activeRequests == 0) {
            transferStartMs = nowMs;
        }
        activeRequests++;
        // On the first start, elapsed time is 0, so no sample is taken; only the listener is
        // notified.
        if (activeRequests == 1) {
            updateEstimate(nowMs, false);
        }
    }

    @Override
    public void c(m source, com.google.android.exoplayer2.upstream.o box, boolean isNetwork) {

    }

    /**
     * @param eventHandler A handler for events.
     * @param eventListener A listener of events.
     * */
    @Deprecated
    public TransferBandwidthMeter(
            Handler eventHandler, f_2.a_2 eventListener) {
        this(eventHandler, eventListener, DEFAULT_INITIAL_BITRATE, DEFAULT_MAX_WEIGHT, g_2.a);
    }

    /**
     * @param eventHandler A handler for events.
     * @param eventListener A listener of events.
     * @param maxWeight The maximum weight of the sliding window used for estimation.
     */
    @Deprecated
    public TransferBandwidthMeter(
            Handler eventHandler, f_2.a_2 eventListener, int maxWeight) {
        this(eventHandler, eventListener, DEFAULT_INITIAL_BITRATE, maxWeight, g_2.a);
    }

    private TransferBandwidthMeter(@androidx.annotation.h0 Handler eventHandler, @androidx.annotation.h0 f_2.a_2 eventListener, long initialBitrateEstimate, int maxWeight, g_2 clock) {
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
        this.slidingPercentile = new c0(maxWeight);
        this.clock = clock;
        this.bitrateEstimate = initialBitrateEstimate;
    }

    @Override
    public synchronized void a(m source, com.google.android.exoplayer2.upstream.o box, boolean isNetwork) {
        // An end is only valid while a transfer is open.
        e_2.b(activeRequests > 0);
        updateEstimate(clock.b(), true);
    }

    private void updateEstimate(long nowMs, boolean isRequestEnd) {
        // Elapsed time is cast to int.
        int sampleElapsedTimeMs = (int) (nowMs - transferStartMs);
        sampleDurationMs += sampleElapsedTimeMs;
        sampleBytes += bytesTransferred;
        if (sampleElapsedTimeMs > 0) {
            // 8000 * bytes / ms is bits per second, using long division before the float
            // conversion. For example, 250,000 bytes in 500 ms gives 4,000,000.
            float bitsPerSecond = 8000L * bytesTransferred / sampleElapsedTimeMs;
            // The sample weight is the square root of the byte count, so 250,000 bytes weighs 500.
            slidingPercentile.a((int) Math.sqrt(bytesTransferred), bitsPerSecond);
            // Until 1000 ms or 131,072 bytes have accumulated, the initial estimate stands. The
            // totals are never reset here, so after that every sample updates the estimate.
            if (sampleDurationMs >= MILLIS_PER_SECOND || sampleBytes >= BYTES_THRESHOLD) {
                bitrateEstimate = (long) slidingPercentile.a(0.5f);
            }
        }
        // Notified on every interval, including zero-length ones, with the current estimate.
        notifyListener(sampleElapsedTimeMs, bytesTransferred, bitrateEstimate);
        if (isRequestEnd) {
            activeRequests--;
        }
        // With transfers still open, the next interval starts now. Otherwise the next start resets
        // the clock.
        if (activeRequests > 0) {
            transferStartMs = nowMs;
        }
        bytesTransferred = 0;
    }

    private void notifyListener(
            final int sampleElapsedTimeMs, final long bytesTransferred, final long bitrateEstimate) {
        if (eventHandler != null && eventListener != null) {
            // Values are captured now and delivered on the handler's thread.
            eventHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            eventListener.a(sampleElapsedTimeMs, bytesTransferred, bitrateEstimate);
                        }
                    });
        }
    }
}
