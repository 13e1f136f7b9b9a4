/*
 * Wraps one lazily created ExoPlayer, binds it to the host's PlayerView, and turns player
 * callbacks into its own five-state model plus a play-intent flag, reported to a single listener.
 * The host supplies the context, the media source and the resume position; ensurePlayer creates
 * the player once a host is set and prepares the source, seeking to that position. While playing,
 * or paused with play intent set, a main-thread handler polls the position about once a second and
 * pushes progress. Commands set the controller state before touching the player, so
 * onPlayerStateChanged sees the new state.
 */
package com.welretra.radella.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.video.VideoListener;

/**
 * Provides an easy wrapper of ExoPlayer along with a view.
 */
class PlaybackController extends Player.DefaultEventListener implements VideoListener {

    /**
     * Controller states reported to the listener, kept separate from the player's own state
     * numbers handled in onPlayerStateChanged.
     */
    public static final int STATE_IDLE = 0;

    public static final int STATE_PLAYING = 1;

    public static final int STATE_PAUSED = 2;

    public static final int STATE_ENDED = 3;

    public static final int STATE_ERROR = 4;

    /**
     * Interface to fetch external requirements for playing.
     */
    public interface PlaybackHost {
        Context getPlayerContext();

        //<editor-fold desc="Exoplayer host">
        MediaSource getPlayerMediaSource();

        long getPlayerResumePosition();

        PlayerView getPlayerView();
        //</editor-fold>
    }

    /**
     * Receives the player events this controller forwards.
     */
    public interface PlaybackListener {
        void onProgress(long current, long duration, long buffered);

        void onPlayStateChanged(boolean wantPlay, boolean isPlaying);

        void onStateChanged(int state);

        void onRenderedFirstFrame();
    }

    // Whether the media source has been handed to the player.
    private boolean sourcePrepared = false;

    private boolean repeatEnabled = false;

    private ExoPlayer player;

    private PlaybackListener listener;

    private PlaybackHost host;

    /**
     * Bound to the main looper, so progress ticks and listener progress calls run on the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private Runnable progressUpdater = this::tickProgress;

    private int state = STATE_IDLE;

    /**
     * The controller's reported play intent, separate from the player's own flag; changes are
     * pushed to the listener.
     */
    private boolean playWhenReady = false;

    /**
     * Last pushed progress values, replayed to a newly set listener.
     */
    private long currentPosition;

    private long duration;

    private long bufferedPosition;

    /**
     * Kept after leaving the error state, but getPlaybackError only returns it while the state is
     * STATE_ERROR.
     */
    private ExoPlaybackException playbackError;

    /**
     * @param player the player to bind to the host's view, null to unbind.
     */
    private void bindPlayerView(Player player) {
        PlayerView view = host != null ? host.getPlayerView() : null;
        if (view != null) {
            view.setPlayer(player);
        }
    }

    /**
     * @return the player, created first if missing and a host is set; may be null.
     */
    private Player ensurePlayer() {
        // Returns null when there is no player and no host. For an existing player it still calls
        // attachMediaSource, which re-prepares the source after stop or an error.
        if (player == null && host != null) {
            player = MediaPlayerHelper.createPlayer(host.getPlayerContext());
            if (repeatEnabled) {
                // Repeat mode 1 is ExoPlayer's repeat-one mode; repeatEnabled is read only here,
                // so changing it later leaves an existing player unchanged.
                player.setRepeatMode(1);
            }
            player.setPlayWhenReady(false);
            player.addListener(this);
            player.getVideoComponent().addVideoListener(this);
            bindPlayerView(player);
            // A new player has no source yet, so this forces the following attachMediaSource to
            // prepare it.
            sourcePrepared = false;
        }
        attachMediaSource();
        return player;
    }

    private void tickProgress() {
        updateProgress(isProgressActive());
    }

    private void attachMediaSource() {
        if (sourcePrepared) {
            return;
        }
        MediaSource mediaSource = host != null ? host.getPlayerMediaSource() : null;
        // If the host has no source yet, the player stays unprepared and the next ensurePlayer
        // tries again.
        if (mediaSource != null) {
            player.prepare(mediaSource);
            player.seekTo(host.getPlayerResumePosition());
            sourcePrepared = true;
        }
    }

    private boolean isProgressActive() {
        // Covers buffering, where the state stays as it was but play intent is set, so polling
        // keeps running.
        return (STATE_PAUSED == state && playWhenReady) || (STATE_PLAYING == state);
    }

    public ExoPlaybackException getPlaybackError() {
        return STATE_ERROR == state ? playbackError : null;
    }

    /**
     * After the end, it restarts from 0 with autoplay only when recreate is true. Otherwise it
     * resumes from the current position, or starts a player if none exists.
     */
    public void restartOrSeek(boolean recreate) {
        if (STATE_ENDED == state) {
            if (recreate) {
                resetPlayback(false);
            }
        } else {
            if (player != null) {
                seekTo(Math.max(0, player.getCurrentPosition()), true);
            } else {
                startPlayback();
            }
        }
    }

    /**
     * With recreate, the player is reset and sourcePrepared cleared. The seekTo's ensurePlayer
     * then re-prepares the source at the host's resume position before seeking to 0.
     */
    public void resetPlayback(boolean recreate) {
        if (recreate) {
            ensurePlayer().stop(true);
            stop();
        }
        seekTo(0, true);
    }

    public void setRepeatEnabled(boolean repeatEnabled) {
        this.repeatEnabled = repeatEnabled;
    }

    public void pausePlayback() {
        if (isPlaying()) {
            setState(STATE_PAUSED);
            ensurePlayer().setPlayWhenReady(false);
        }
    }

    /**
     * Returns false when the host supplied no media source, in which case nothing plays yet.
     */
    public boolean startPlayback() {
        setState(STATE_PLAYING);
        ensurePlayer().setPlayWhenReady(true);
        return sourcePrepared;
    }

    /**
     * The listener sees idle and zero progress before the player is released. Dropping the
     * reference makes the next ensurePlayer build a fresh player.
     */
    public void release() {
        if (player == null) {
            return;
        }
        setState(STATE_IDLE);
        notifyProgress(0, 0, 0);
        setPlayWhenReady(false);
        bindPlayerView(null);
        player.setPlayWhenReady(false);
        player.removeListener(this);
        player.getVideoComponent().removeVideoListener(this);
        player.release();
        player = null;
    }

    @Override
    public void onSeekProcessed() {
        if (player != null) {
            tickProgress();
        }
    }

    /**
     * Only resets the controller's bookkeeping and the listener; the player itself is not stopped
     * here.
     */
    public void stop() {
        if (sourcePrepared) {
            sourcePrepared = false;
            setState(STATE_IDLE);
            notifyProgress(0, 0, 0);
            setPlayWhenReady(false);
        }
    }

    /**
     * Unbinds the old host's view before switching, then binds the current player, possibly null,
     * to the new host's view.
     */
    public void setHost(PlaybackHost host) {
        if (host != this.host) {
            bindPlayerView(null);
            this.host = host;
            bindPlayerView(player);
        }
    }

    /**
     * Example: at 300 ms the next tick is scheduled in 700 ms, landing on the 1 s mark; after that
     * ticks come every 1000 ms. Removing pending callbacks first prevents duplicate ticks.
     */
    private void updateProgress(boolean active) {
        handler.removeCallbacks(progressUpdater);

        long next = 1000;
        if (player != null) {
            long buffered = player.getBufferedPosition();
            long current = player.getCurrentPosition();
            long dura = player.getDuration();
            if (current < 1000) {
                next = 1000 - current;
            }
            notifyProgress(current, dura, buffered);
        }
        if (active) {
            handler.postDelayed(progressUpdater, next);
        }
    }

    private void setPlayWhenReady(boolean ready) {
        if (ready != playWhenReady) {
            playWhenReady = ready;
            if (listener != null) {
                listener.onPlayStateChanged(playWhenReady, isPlaying());
            }
        }
    }

    public boolean isPlaying() {
        return STATE_PLAYING == state;
    }

    /**
     * If the state isn't idle, the old listener is told it is idle and not playing so it can
     * reset. The new listener immediately gets the current state, play intent and last progress.
     */
    public void setListener(PlaybackListener listener) {
        PlaybackListener original = this.listener;
        if (original != listener) {
            if (original != null && state != STATE_IDLE) {
                original.onStateChanged(STATE_IDLE);
                original.onPlayStateChanged(false, false);
            }
            this.listener = listener;
            if (this.listener != null) {
                this.listener.onStateChanged(state);
                this.listener.onPlayStateChanged(playWhenReady, isPlaying());
                this.listener.onProgress(currentPosition, duration, bufferedPosition);
            }
        }
    }

    public boolean isPlayWhenReady() {
        return playWhenReady;
    }

    private void setState(int state) {
        if (this.state != state) {
            this.state = state;
            if (listener != null) {
                listener.onStateChanged(this.state);
            }
        }
    }

    public void seekTo(long progress, boolean autoPlay) {
        // Cancels the pending tick; onSeekProcessed restarts polling once the seek lands.
        handler.removeCallbacks(progressUpdater);

        // The order of setting the state and the options are important,
        // because when onPlayerStateChanged is called, it will get the value directly
        setState(autoPlay ? STATE_PLAYING : STATE_PAUSED);
        ensurePlayer();
        player.setPlayWhenReady(autoPlay);
        player.seekTo(progress);
    }

    private void notifyProgress(long current, long duration, long buffered) {
        currentPosition = current;
        this.duration = duration;
        bufferedPosition = buffered;
        if (listener != null) {
            listener.onProgress(currentPosition, this.duration, bufferedPosition);
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int exoState) {
        // READY picks playing or paused from the player's flag, and ENDED maps to STATE_ENDED.
        // BUFFERING keeps the state but sets play intent, and IDLE keeps the state with intent
        // cleared. The parameter shadows the field, so the default branch reads the field.
        int targetState = state;
        boolean wantToPlay = false;
        switch (exoState) {
            case Player.STATE_READY:
                targetState = playWhenReady ? STATE_PLAYING : STATE_PAUSED;
                break;
            case Player.STATE_BUFFERING:
                wantToPlay = true;
                break;
            case Player.STATE_IDLE:
                break;
            case Player.STATE_ENDED:
                targetState = STATE_ENDED;
                break;
            default:
                wantToPlay = this.playWhenReady;
                break;
        }
        setState(targetState);
        setPlayWhenReady(wantToPlay);
        // Pushes fresh progress and reschedules polling if it is still active.
        tickProgress();
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        playbackError = error;

        // Clearing this makes the next ensurePlayer prepare the source again, so startPlayback or
        // seekTo retries playback.
        sourcePrepared = false;
        setState(STATE_ERROR);
    }

    @Override
    public void onRenderedFirstFrame() {
        if (listener != null) {
            listener.onRenderedFirstFrame();
        }
    }

    /**
     * Size changes are ignored; of the video callbacks, only first-frame events are forwarded.
     */
    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    }
}
