/*
 * Estimates transfer bitrate from the byte counts reported through the TransferListener callbacks,
 * and passes progress to a ProgressListener. onTransferStart adds to the expected byte total and
 * reports progress, and onTransferProgress adds up bytes. When the last overlapping transfer ends,
 * updateSample turns the bytes since the previous sample into bits per second. It feeds that value
 * to a SlidingPercentile weighted by byte count and reports the median as the bitrate. The three
 * callbacks are synchronized, so all counters are shared under the instance lock.
 */
package app.net.converter;

import android.os.SystemClock;

/**
 * 用于测量多次传输的监听器和带宽计量器
 */
public class BandwidthMeter<S> implements TransferListener<S> {
    public interface ProgressListener {
        void onProgress(long bitrate, long sampleBytes, long totalBytes);
    }

    private static final int MIN_SAMPLE_DURATION_MS = 1000;
    /**
     * The bitrate stays 0 until either 1000 ms of sampled time or 128 KiB of sampled bytes is
     * reached; both totals are cumulative and never reset.
     */
    private static final int MIN_SAMPLE_BYTES = 128 * 1024;
    //最大加权百分数
    private static final int MAX_BYTES_PERCENTILE = (int) (1024 * 1024 * 4F);

    private int activeTransfers = 0;

    private ProgressListener listener;
    private boolean cancelled;

    private long lastSampleTime;
    private long bytesInInterval;
    private long sampleElapsedMs;
    private long sampleBytes;
    private long totalBytes;
    /**
     * 预估带宽，值是每秒传输多少比特（bits/second）
     */
    private long bitrate;

    private final boolean bypass = false;
    private final int percentileWindowBytes = MAX_BYTES_PERCENTILE;
    private SlidingPercentile slidingPercentile;

    public BandwidthMeter(ProgressListener listener) {
        this.cancelled = false;
        this.listener = listener;
        lastSampleTime = SystemClock.elapsedRealtime();
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public synchronized void onTransferStart(S source, long bytes) {
        long now = SystemClock.elapsedRealtime();
        activeTransfers++;
        if (bytes > 0)
            this.totalBytes += bytes;
        // With transferEnded false, updateSample only reports the new total and takes no sample.
        updateSample(now, false);
    }

    @Override
    public synchronized void onTransferProgress(S source, int bytes) {
        this.bytesInInterval += bytes;
    }

    @Override
    public synchronized void onTransferEnd(S source) {
        // Extra end calls are ignored, so the count never goes negative.
        if (activeTransfers <= 0) return;
        activeTransfers--;
        if (activeTransfers == 0)
            updateSample(SystemClock.elapsedRealtime(), true);
    }

    private void notifyListener(long bitrate, long bytes, long byteTotal) {
        // After cancel() nothing is reported; exceptions from the listener are printed and
        // swallowed, so a failing listener does not break the transfer callbacks.
        if (cancelled) return;
        if (listener != null) {
            try {
                listener.onProgress(bitrate, bytes, byteTotal);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean updateSample(long now, boolean transferEnded) {
        // The interval runs from the previous sample or from construction, not from
        // onTransferStart, so idle time before a transfer is counted.
        int samplesWeight = (int) (now - lastSampleTime);
        boolean isSample = false;

        // If no time has elapsed, bytesInInterval is kept and counted in the next sample.
        if (transferEnded && samplesWeight > 0) {
            sampleElapsedMs += samplesWeight;
            if (bytesInInterval > 0) {
                isSample = true;
            }
            sampleBytes += bytesInInterval;

            // Example: 262144 bytes in 2000 ms gives 262144*8000/2000 = 1048576 bits/s; the
            // division is on longs, so any fraction is dropped before the float conversion.
            float v = bytesInInterval * 8000 / samplesWeight;
            if (slidingPercentile == null)
                slidingPercentile = new SlidingPercentile(percentileWindowBytes);
            slidingPercentile.addSample((int) bytesInInterval, v);

            if (sampleElapsedMs >= MIN_SAMPLE_DURATION_MS || sampleBytes >= MIN_SAMPLE_BYTES) {
                // This is the weighted median, so a short interval carrying few bytes moves the
                // estimate little.
                bitrate = (long) slidingPercentile.getPercentile(0.5f);
            }

            notifyListener(bitrate, sampleBytes, totalBytes);

            lastSampleTime = now;
            bytesInInterval = 0;

            return isSample;
        }

        notifyListener(bitrate, sampleBytes, totalBytes);

        return false;
    }
}
