/* Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2, not served here): the members the app calls. */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.video.VideoListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Decodes nothing (no device): a prepared source becomes ready at once, and the position runs on
 * the clock while playing. Listeners hear each state change on the main thread.
 */
public class SimpleExoPlayer implements ExoPlayer, Player.VideoComponent {
    private static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new ArrayList<>();
    private final List<VideoListener> videoListeners = new ArrayList<>();
    private MediaSource source;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private long positionMs;
    private long playingSinceMs = -1;

    @Override
    public VideoComponent getVideoComponent() {
        return this;
    }

    @Override
    public void addVideoListener(VideoListener listener) {
        videoListeners.add(listener);
    }

    @Override
    public void removeVideoListener(VideoListener listener) {
        videoListeners.remove(listener);
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void prepare(MediaSource mediaSource) {
        source = mediaSource;
        setState(STATE_BUFFERING);
        handler.post(() -> {
            if (source != mediaSource) {
                return;
            }
            setState(STATE_READY);
            for (VideoListener l : new ArrayList<>(videoListeners)) {
                l.onRenderedFirstFrame();
            }
        });
    }

    /**
     * This stub notifies listeners on every call, even when playWhenReady is unchanged; ExoPlayer
     * notifies only on a change.
     */
    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        positionMs = getCurrentPosition();
        this.playWhenReady = playWhenReady;
        playingSinceMs = playWhenReady ? SystemClock.elapsedRealtime() : -1;
        notifyState();
    }

    /**
     * The repeat mode is ignored in this stub, unlike ExoPlayer, which stores it and loops; here
     * playback never repeats.
     */
    @Override
    public void setRepeatMode(int repeatMode) {
    }

    @Override
    public void seekTo(long positionMs) {
        this.positionMs = Math.max(0, positionMs);
        if (playingSinceMs >= 0) {
            playingSinceMs = SystemClock.elapsedRealtime();
        }
        handler.post(() -> {
            for (EventListener l : new ArrayList<>(listeners)) {
                l.onSeekProcessed();
            }
        });
    }

    @Override
    public void stop(boolean reset) {
        source = null;
        if (reset) {
            positionMs = 0;
        }
        setState(STATE_IDLE);
    }

    @Override
    public void release() {
        source = null;
        listeners.clear();
        videoListeners.clear();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public long getCurrentPosition() {
        boolean running = state == STATE_READY && playingSinceMs >= 0;
        return positionMs + (running ? SystemClock.elapsedRealtime() - playingSinceMs : 0);
    }

    /**
     * This stub always returns the unset marker and never reaches STATE_ENDED; ExoPlayer gives the
     * media's duration once it is known.
     */
    @Override
    public long getDuration() {
        return TIME_UNSET;
    }

    @Override
    public long getBufferedPosition() {
        return getCurrentPosition();
    }

    private void setState(int state) {
        this.state = state;
        notifyState();
    }

    private void notifyState() {
        for (EventListener l : new ArrayList<>(listeners)) {
            l.onPlayerStateChanged(playWhenReady, state);
        }
    }
}
