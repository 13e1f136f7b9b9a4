/*
 * Per-URL playback state for one video: position, duration, whether it has started, which URL to
 * play and the current bitrate. createSource builds the media source through MediaPlayerHelper
 * with a TransferBandwidthMeter whose samples return through onBandwidthSample and reach a weakly
 * held BitrateListener while the tracker is active. updatePosition feeds updatePreload, which
 * reports progress through PlayEventReporter. startTimeMs is set and cleared by transition,
 * postCheck and onPlaybackError. PlaybackOwnership lets one Pausable hold playback at a time,
 * pausing the previous holder.
 */
package com.welretra.radella.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.sytavik.welretra.analytics.AnalyticsLogger;

import java.lang.ref.WeakReference;

public class VideoPlaybackTracker implements BandwidthMeter.EventListener {
    /**
     * Codes accepted by transition; an unknown code is treated like a stop.
     */
    public static final int ACTION_START = 1,
            ACTION_RESUME = 2,
            ACTION_PAUSE = 3,
            ACTION_SEEK = 4,
            ACTION_STOP = 5,
            ACTION_RELEASE = 6;

    public static class PlaybackOwnership {
        public int ownerPriority = 0;
        /**
         * Weak, so an owner that has been garbage collected counts as no owner.
         */
        WeakReference<? extends Pausable> ownerRef;

        /**
         * The same owner only updates the priority; a different owner always replaces the current
         * one after pausing it; a null owner replaces it only at equal priority. Example: A holds
         * priority 2; assignOwner(null, 2) pauses A and leaves no owner at 2, while
         * assignOwner(null, 3) changes nothing.
         */
        void assignOwner(Pausable owner, int priority) {
            Pausable currentOwner = null != ownerRef ? ownerRef.get() : null;
            if (null != currentOwner) {
                if (currentOwner == owner) {
                    ownerPriority = priority;
                } else if (null != owner || priority == ownerPriority) {
                    currentOwner.pause();
                    ownerRef = null;
                    ownerPriority = 0;
                    currentOwner = null;
                }
            }
            if (null == currentOwner) {
                // With a null owner only the priority is recorded; as there is then no current
                // owner, the next call of any kind takes over.
                ownerRef = null != owner ? new WeakReference<Pausable>(owner) : null;
                ownerPriority = priority;
            }
        }

        /**
         * Only the current owner can release; a call from anyone else leaves ownership unchanged.
         */
        void releaseOwner(Pausable releaseClient) {
            Pausable currentOwner = null != ownerRef ? ownerRef.get() : null;
            if (currentOwner == releaseClient) {
                ownerRef = null;
                ownerPriority = 0;
            }
        }

        /**
         * Claims playback without an owner object; ctx is not used.
         */
        public void requestPlayback(Context ctx, int priority) {
            assignOwner(null, priority);
        }

    }

    public interface ValidityCheck {
        boolean isValid();
    }

    private static final long SESSION_TIMEOUT_MS = 2 * 60 * 1000;
    private static final String CATEGORY_LABEL = "视频";

    public interface BitrateListener {
        void onBitrate(long bps);
    }

    private long position;
    private long duration;
    private boolean hasStarted = false;
    private boolean active = false;
    private WeakReference<BitrateListener> listenerRef;
    /**
     * -1 means no sample yet; notifyBitrate stays silent until a real estimate arrives.
     */
    private long bitrate = -1;
    private String hevcUrl;
    private boolean isShortVideo = false;
    private long lastDuration;
    private long completionThreshold;
    /**
     * -1 while no timed playing stretch is open.
     */
    private long startTimeMs = -1;
    public PlaybackController parkedController;

    /**
     * Bound to the looper of the thread that constructs the tracker, which must have one; checks
     * and bitrate updates run there.
     */
    private Handler mainHandler = new Handler();
    private Runnable pendingCheck = null;

    public VideoPlaybackTracker(String url, boolean hevcEnabled,
            long targetPostId, long targetUserId) {
        // A null URL is stored as "", so url is never null and equals and hashCode can rely on it.
        this.url = null == url ? "" : url;
        this.hevcEnabled = hevcEnabled;
        this.targetPostId = targetPostId;
        this.targetUserId = targetUserId;
        eventReporter = new PlayEventReporter(this.url, targetPostId, targetUserId);
    }

    private boolean checkHevcEnabled(Context context) {
        if (!hevcEnabled) {
            return false;
        }
        // A stored value of 0 turns H.265 off for this tracker for good; hevcEnabled is never set
        // back to true.
        if (MediaPlayerHelper.getHevcConfig(context) == 0) {
            hevcEnabled = false;
        }
        return hevcEnabled;
    }

    /**
     * Sends only a non-negative bitrate, and only to a listener still reachable through its weak
     * reference.
     */
    private void notifyBitrate() {
        if (0 > bitrate) {
            return;
        }
        if (null != listenerRef) {
            BitrateListener listener = listenerRef.get();
            if (null != listener) {
                listener.onBitrate(bitrate);
            }
        }
    }

    private final String url;

    /**
     * One thread, started when the class loads, receives every tracker's bandwidth samples.
     */
    private static HandlerThread bandwidthThread = new HandlerThread("exo:BandwidthMeter");

    private static Handler bandwidthHandler;

    static {
        bandwidthThread.start();
        bandwidthHandler = new Handler(bandwidthThread.getLooper());
    }

    private TransferBandwidthMeter bandwidthMeter;

    private TransferBandwidthMeter getBandwidthMeter() {
        // Created once and kept, so every source this tracker builds reports to the same meter and
        // its estimate carries over.
        if (null == bandwidthMeter) {
            TransferBandwidthMeter.TransferBandwidthMeterBuilder builder =
                    new TransferBandwidthMeter.TransferBandwidthMeterBuilder();
            // Callbacks to onBandwidthSample arrive on the bandwidth thread, not on the main thread.
            builder.setEventListener(bandwidthHandler, this);
            bandwidthMeter = builder.build();
        }
        return bandwidthMeter;
    }

    /**
     * The H.265 URL is derived once and cached in hevcUrl; once the stored setting reads 0, the
     * plain URL is used from then on.
     */
    public String getPlaybackUrl(Context context, boolean preferH265) {
        if (preferH265 && checkHevcEnabled(context)) {
            if (null == hevcUrl) {
                hevcUrl = MediaPlayerHelper.toH265Url(url);
            }
            return hevcUrl;
        } else {
            return url;
        }
    }

    public boolean isSameUrl(String anotherUrl) {
        // The reference check covers two nulls first; url itself is never null.
        return url == anotherUrl || null != url && null != anotherUrl && url.equals(anotherUrl);
    }

    private boolean hevcEnabled;

    public void refresh(Context context) {
        // Moves the position to the end of the known duration and re-runs progress reporting; does
        // nothing while duration is 0.
        updatePosition(duration, duration, context);
    }

    public boolean isStarted() {
        return hasStarted;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality and hashing use only the URL, so two trackers for the same video are equal in
        // sets and maps.
        return obj instanceof VideoPlaybackTracker
                && isSameUrl(((VideoPlaybackTracker) obj).url);
    }

    @Override
    public int hashCode() {
        return url.hashCode();
    }

    private PlayEventReporter eventReporter;

    private long targetPostId, targetUserId;

    private void updatePreload(Context context) {
        if (0 < duration && !TextUtils.isEmpty(url)) {
            // Derived values are recomputed only when the duration changes.
            if (lastDuration != duration) {
                lastDuration = duration;
                // Short means 8,000 to 60,000 inclusive; completion is 90%, so a duration of
                // 30,000 gives a threshold of 27,000.
                isShortVideo = 1000 * 8 <= lastDuration && lastDuration <= 1000 * 60;
                completionThreshold = Math.round(duration * 0.9);
            }

            // Reported on every accepted position update.
            eventReporter.report(context, 1);

            // The call is made on each update past the threshold, not only on the first crossing.
            if (isShortVideo && position >= completionThreshold) {
                eventReporter.report(context, 8);
            }
        }
    }

    public long getPosition() {
        return position;
    }

    public long getDisplayPosition() {
        // Near the end the shown position resets to 0.
        return isNearEnd() ? 0 : position;
    }

    /**
     * Both the plain and the H.265 URL are passed; an H.265 URL not yet computed is derived here
     * without being stored.
     */
    public void prefetchUrls(Context context) {
        // Preload via cache writer
        MediaPlayerHelper.precacheUrl(context.getApplicationContext(), url);

        // Preload via cache writer
        MediaPlayerHelper.precacheUrl(context.getApplicationContext(),
                null == hevcUrl ? MediaPlayerHelper.toH265Url(url) : hevcUrl);
    }

    public void scheduleCheck(@NonNull ValidityCheck check) {
        postCheck(check, false);
    }

    public boolean isNearEnd() {
        // Within 5 units of the duration counts as the end; false while the duration is unknown.
        return 0 < duration && position + 5 >= duration;
    }

    public boolean isDifferentUrl(String anotherUrl) {
        return !isSameUrl(anotherUrl);
    }

    public void setActive(boolean active) {
        this.active = active;
        // Becoming active pushes the last known bitrate at once instead of waiting for the next
        // sample.
        if (active) {
            notifyBitrate();
        }
    }

    public void setListener(BitrateListener l) {
        listenerRef = new WeakReference<BitrateListener>(l);
        // Reset so a new listener is not sent a value measured before it was attached.
        bitrate = -1;
    }

    @Override
    public void onBandwidthSample(int sampleElapsedTimeMs, long bytesTransferred, long bitrateEstimate) {
        // Moves the write onto the tracker's thread, so bitrate is only touched there.
        mainHandler.post(() -> {
            bitrate = bitrateEstimate;
            if (active) {
                notifyBitrate();
            }
        });
    }

    MediaSource createSource(Context context) {
        // Returns null for an empty URL, which callers must handle.
        return TextUtils.isEmpty(url) ? null
                : MediaPlayerHelper.createMediaSource(context,
                        Uri.parse(getPlaybackUrl(context, true)),
                        getBandwidthMeter(), null, null, null);
    }

    public boolean updatePosition(long pos, long dur, Context context) {
        // Non-positive durations are rejected without touching any state.
        if (0 >= dur) {
            return false;
        }
        // Latches: once a positive position is seen it stays true.
        hasStarted = hasStarted || pos > 0;
        // Negative positions clamp to 0.
        position = 0 >= pos ? 0 : pos;
        duration = dur;
        updatePreload(context);
        return true;
    }

    public long getDuration() {
        return duration;
    }

    public boolean seekToPercent(int percent, Context context) {
        if (0 < duration && 0 <= percent && percent <= 100) {
            // Rounds to nearest: duration 12,345 at 33% gives (407,385 + 50) / 100 = 4,074.
            long positionMs = (duration * percent + 50) / 100;
            return updatePosition(positionMs, duration, context);
        } else {
            return false;
        }
    }

    public void postCheck(@NonNull ValidityCheck check, boolean start) {
        // Only one check is pending at a time; a new one cancels the previous.
        if (null != pendingCheck) {
            mainHandler.removeCallbacks(pendingCheck);
        }
        // After 600 ms the check runs on the tracker's thread; a failed check clears startTimeMs,
        // a passing one leaves it.
        pendingCheck = () -> {
            pendingCheck = null;
            if (!check.isValid()) {
                startTimeMs = -1;
            }
        };
        if (start) {
            // Stamped now, before the delayed check can clear it.
            startTimeMs = System.currentTimeMillis();
        }
        mainHandler.postDelayed(pendingCheck, 600L);
    }

    public VideoPlaybackTracker transition(Context context, int what) {
        // A null context makes this a no-op that still returns the tracker for chaining.
        if (null == context) {
            return this;
        }
        switch (what) {
        // Start and resume open a timed stretch, seek leaves it running, and every other code
        // closes it.
        case ACTION_START:
        case ACTION_RESUME:
            startTimeMs = System.currentTimeMillis();
            break;
        case ACTION_PAUSE:
            startTimeMs = -1;
            break;
        case ACTION_SEEK:
            break;
        case ACTION_STOP:
            startTimeMs = -1;
            break;
        case ACTION_RELEASE:
            startTimeMs = -1;
            break;
        default:
            startTimeMs = -1;
            break;
        }
        return this;
    }

    public void onPlaybackError(Context context, ExoPlaybackException error) {
        // An error closes any open stretch before the failure is logged.
        startTimeMs = -1;
        AnalyticsLogger.logEvent(context, CATEGORY_LABEL, "播放失败", "", 1L);
    }
}
