/*
 * Shows a card video made of a thumbnail, an ExoPlayer PlayerView, a guide overlay, a
 * mobile-network prompt and a buffering bar with a bandwidth label. getPlayerWrapper creates a
 * PlaybackController lazily. The controller calls back into this view as host, for the source,
 * view and resume position, and as listener, for state, progress and the first frame. bind
 * attaches a VideoPlaybackTracker, which supplies sources and receives start, resume, pause and
 * stop transitions. Overlay actions arrive in onGuideAction and seeks in onSeekToPercent. For full
 * screen, the controller is parked in the tracker and attachSource takes it back.
 */
package com.welretra.radella.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.locale.ToastUtil;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.sytavik.welretra.protocol.model.UrlImgInfo;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.R;
import com.welretra.radella.util.ViewUtils;
import com.welretra.uikit.UrlImageView;

public class CardVideoView extends ConstraintLayout
        implements Pausable, View.OnClickListener, PlayerGuideView.GuideDelegate, PlaybackController.PlaybackHost, PlaybackController.PlaybackListener, VideoPlaybackTracker.ValidityCheck, VideoPlaybackTracker.BitrateListener {

    private PlayerView playerView;
    private UrlImageView thumbnail;
    private VideoPlaybackTracker mediaProvider;
    private View networkView;
    private CardPlayerGuideView guideView;
    private ViewGroup progressBar;
    public PlaybackController playerWrapper;

    private TextView bandwidthText;
    private VideoPlaybackTracker.PlaybackOwnership listener;
    public UrlImgInfo imgInfo;

    private OnClickListener fullScreenClickListener;
    private boolean landscapeVideo = false;

    /**
     * Also true when there is no connectivity manager or no active network.
     */
    public static boolean isNotMobileNetwork(Context context) {
        return !isMobileNetwork(context);
    }

    /**
     * Only an active network of TYPE_MOBILE counts; Wi-Fi, other types, no active network and a
     * missing manager all give false.
     */
    public static boolean isMobileNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) return false;
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only on a mobile network while the user settings say the mobile warning is due.
     */
    public static boolean isMobilePlayBlocked(Context context) {
        return isMobileNetwork(context) && UserSessionManager.getInstance(context).getUserSettings().isMobileWarningDue();
    }

    public CardVideoView(Context context) {
        super(context);
    }

    public CardVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The last controller state seen by onStateChanged, updated at its end, so the ended case
     * compares against the previous state.
     */
    private int lastState = 0;
    /**
     * Passed to the ownership listener whenever a state keeps the screen on.
     */
    public int playbackStatus = 0;

    private void setWindowKeepScreenOn(boolean newState) {
        // Does nothing when no activity or window is found for this view.
        Activity activity = ViewUtils.getActivity(this);

        if (activity != null) {
            Window window = activity.getWindow();
            if (window != null) {
                if (newState) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        }
    }

    /**
     * The player and the thumbnail are always shown opposite each other.
     */
    private void setPlayerVisible(boolean visible) {
        playerView.setVisibility(visible ? VISIBLE : GONE);
        thumbnail.setVisibility(visible ? GONE : VISIBLE);
    }

    /**
     * @return PlaybackController
     */
    private PlaybackController getPlayerWrapper() {
        // A new controller with repeat enabled is created on first use and again after release or
        // parking has cleared the field. Because of this, even isValid and isPrepared may create
        // one.
        if (playerWrapper == null) {

            //初始化player
            playerWrapper = new PlaybackController();
            playerWrapper.setRepeatEnabled(true);
            playerWrapper.setHost(this);
            playerWrapper.setListener(this);
        }
        return playerWrapper;
    }

    private void startPlayback() {
        if (landscapeVideo) {
            startPlay();
        } else {
            startPlay();
        }
    }

    private void releasePlayer() {

        if (playerWrapper != null) {
            playerWrapper.release();
            playerWrapper = null;
        }
    }

    private void showMobileNetworkToast() {
        if (isMobileNetwork(getContext())) {
            ToastUtil.showToastRes((Activity) getContext(), R.string.play_with_mobile_network);
        }
    }

    @Override
    public MediaSource getPlayerMediaSource() {
        // Each call asks the tracker for a new source; the result is null when no tracker is
        // bound.
        return (mediaProvider != null ? mediaProvider.createSource(getContext()) : null);
    }

    @Override
    public PlayerView getPlayerView() {
        return playerView;
    }

    @Override
    public Context getPlayerContext() {
        return getContext();
    }

    @Override
    public boolean isValid() {
        // Reports play-when-ready; the guide overlay ignores taps and drags while this is true.
        return getPlayerWrapper().isPlayWhenReady();
    }

    @Override
    public long getPlayerResumePosition() {
        return mediaProvider != null ? mediaProvider.getDisplayPosition() : 0;
    }

    public boolean isPrepared() {
        // True when the controller is actually playing, not merely set to play.
        return getPlayerWrapper().isPlaying();
    }

    public void setCropFill() {
        thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        playerView.setResizeMode(1);
    }

    public void setLandscapeMode(boolean landscapeMode) {
        guideView.setLandscapeMode(landscapeMode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Confirming on the network prompt starts playback and hides the prompt. With a
            // tracker bound, it also resumes the tracker and schedules its check with this view as
            // the ValidityCheck.
            case R.id.play_doplay:
                startPlayback();
                networkView.setVisibility(View.GONE);

                if (mediaProvider != null) {
                    mediaProvider.transition(getContext(), VideoPlaybackTracker.ACTION_RESUME).scheduleCheck(this);
                }
                break;

            case R.id.play_cancel:
                guideView.setPlayStateVisible(CardPlayerGuideView.STATE_STOP);
                networkView.setVisibility(View.GONE);
                break;

            default:
                // A tap on the card while not set to play shows the playing or paused overlay,
                // depending on whether the controller is playing.
                if (v == this && !isValid()) {
                    if (isPrepared()) {
                        guideView.setPlayStateVisible(CardPlayerGuideView.STATE_PLAYING);//正在播放
                    } else {
                        guideView.setPlayStateVisible(CardPlayerGuideView.STATE_PAUSE);//没有播放
                    }
                }
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releasing on detach means a reattached view starts with a new controller unless
        // attachSource takes back a parked one.
        releasePlayer();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        playerView = findViewById(R.id.player_view);
        thumbnail = findViewById(R.id.thumbnail);
        networkView = findViewById(R.id.play_network_view);
        guideView = findViewById(R.id.play_guide_view);
        progressBar = findViewById(R.id.progress_bar);
        bandwidthText = progressBar.findViewById(R.id.bandwidth);

        // The other methods assume these child fields are set. This view handles the card tap and
        // both prompt buttons, and becomes the guide overlay's delegate.
        setOnClickListener(this);
        findViewById(R.id.play_doplay).setOnClickListener(this);
        findViewById(R.id.play_cancel).setOnClickListener(this);
        guideView.setDelegate(this);
        ProgressBar innerBar = progressBar.findViewById(R.id.progress_bar_inner);
        // Tints the spinner drawable by multiplying it with a fixed color.
        innerBar.getIndeterminateDrawable().setColorFilter(0xfff4f4f4, PorterDuff.Mode.MULTIPLY);
    }

    public boolean startPlay() {
        // A failed start shows the replay tip with the invalid-player message. A successful start
        // on a mobile network with the warning due marks the warning shown before the toast.
        boolean success = getPlayerWrapper().startPlayback();
        if (!success) {
            guideView.showReplayTip(R.string.player_invalid);
        }

        if (success) {
            if (isMobilePlayBlocked(getContext())) {
                UserSessionManager.getInstance(getContext()).getUserSettings().markMobileWarningShown();
                showMobileNetworkToast();
            }
        }
        return success;
    }

    @Override
    public void pause() {
        getPlayerWrapper().pausePlayback();
    }

    public void release() {
        releasePlayer();
    }

    public void setFullScreenBtnClickListener(@NonNull OnClickListener onClickListener) {
        // The controller is parked in mediaProvider.parkedController before the callback, so attachSource can
        // take it back without a new player. This view then lazily creates another if needed. With
        // no tracker, the controller stays here.
        fullScreenClickListener = (view) -> {
            pause();
            if (mediaProvider != null) {
                mediaProvider.parkedController = playerWrapper;
                playerWrapper = null;
            }
            onClickListener.onClick(view);
            // The tracker gets ACTION_SEEK only after the outer listener has run, and only for a
            // callback that received a view.
            if (view != null) {
                if (mediaProvider != null) {
                    mediaProvider.transition(getContext(), VideoPlaybackTracker.ACTION_SEEK);
                }
            }
        };
    }

    public void setImageRes(UrlImageView.GlideConfig config) {
        thumbnail.glideConfig = config;
    }

    @Override
    public void onBitrate(long bitrate) {
        // Division by 8 happens in integers first, so 800000 bits per second gives 100000 bytes
        // and then about 97.66 KB. Zero or negative rates show the initial text instead.
        float KB = bitrate / 8 * 1.0f / 1024;
        if (bitrate <= 0) {
            // The text change is posted so it runs on the view's UI thread, whichever thread
            // reports the bitrate.
            bandwidthText.post(() -> {
                bandwidthText.setText(bandwidthText.getContext().getString(R.string.bandwidth_init_fmt));
            });
        } else {
            bandwidthText.post(() -> {
                bandwidthText.setText(bandwidthText.getContext().getString(R.string.bandwidth_kb_fmt, KB));
            });
        }
    }

    @Override
    public void onGuideAction(int playState) {
        // The codes come from the guide overlay's state code: 0 stopped, 1 playing, 2 paused or
        // unset, 3 replay.
        switch (playState) {
            case CardPlayerGuideView.STATE_STOP:
                startPlayback();
                mediaProvider.transition(getContext(), VideoPlaybackTracker.ACTION_RESUME).scheduleCheck(this);
                break;

            case CardPlayerGuideView.STATE_PAUSE:
                // For landscape video the controller is started directly, which skips startPlay's
                // failure tip and mobile-network warning.
                if (landscapeVideo) {
                    getPlayerWrapper().startPlayback();
                } else {
                    startPlayback();
                }
                mediaProvider.transition(getContext(), VideoPlaybackTracker.ACTION_RESUME).scheduleCheck(this);
                break;

            case CardPlayerGuideView.STATE_PLAYING:
                pause();
                mediaProvider.transition(getContext(), VideoPlaybackTracker.ACTION_PAUSE);
                break;
            // Replay restarts through resetPlayback in either orientation, then resumes the
            // tracker.
            case 3:
                if (landscapeVideo) {
                    getPlayerWrapper().resetPlayback(true);
                } else {
                    getPlayerWrapper().resetPlayback(true);
                }
                mediaProvider.transition(getContext(), VideoPlaybackTracker.ACTION_RESUME).scheduleCheck(this);
                break;
        }
    }

    @Override
    public void onSeekToPercent(int percent) {
        if (mediaProvider != null) {
            // The tracker turns the percent into a position and reports whether it accepted it;
            // only then does the controller seek to that position.
            if (mediaProvider.seekToPercent(percent, getContext())) {
                getPlayerWrapper().seekTo(mediaProvider.getPosition(), true);
            }
        }
    }

    public boolean tryPlay(boolean forceDisplay) {
        // If already playing, this returns success without touching the tracker.
        if (isPrepared()) {
            return true;
        }
        // Starts only when forced or when not on a mobile network, which includes having no active
        // network.
        if (forceDisplay || isNotMobileNetwork(getContext())) {
            getPlayerWrapper().restartOrSeek(true);
            if (isPrepared()) {
                if (mediaProvider != null) {
                    // ACTION_START is sent only when the restart actually left the controller
                    // playing.
                    mediaProvider.transition(getContext(), VideoPlaybackTracker.ACTION_START).scheduleCheck(this);
                }
            }
            // The playing check is read again after the transition, and the mobile warning is
            // handled as in startPlay.
            boolean retval = isPrepared();
            if (retval) {
                if (isMobilePlayBlocked(getContext())) {
                    UserSessionManager.getInstance(getContext()).getUserSettings().markMobileWarningShown();
                    showMobileNetworkToast();
                }
            }
            return retval;
        }
        return false;
    }

    @Override
    public void onPlayStateChanged(boolean wantPlay, boolean isPlaying) {
        // The buffering indicator shows only while wanting to play and playing, and the tracker's
        // active flag follows its visibility.
        progressBar.setVisibility(wantPlay && isPlaying ? VISIBLE : GONE);
        if (mediaProvider != null) {
            mediaProvider.setActive(progressBar.getVisibility() == VISIBLE);
        }
        // Still playing while no longer wanting to play releases the tracker.
        if (mediaProvider != null && ! wantPlay && isPlaying) {
            mediaProvider.transition(getContext(), VideoPlaybackTracker.ACTION_RELEASE);
        }
    }

    @Override
    public void onStateChanged(int playState) {
        // Only STATE_PLAYING and STATE_ENDED keep the screen on and assign ownership with
        // playbackStatus. All other states clear the flag and release ownership.
        boolean keepScreenOn = true;
        switch (playState) {
            default:
                // Any other state shows the stopped overlay and the thumbnail.
                guideView.updatePlayState(CardPlayerGuideView.STATE_STOP, false);
                setPlayerVisible(false);
                keepScreenOn = false;
                break;
            case PlaybackController.STATE_PLAYING:
                playerView.setVisibility(View.VISIBLE);
                guideView.setPlayState(CardPlayerGuideView.STATE_PLAYING, false);
                break;
            case PlaybackController.STATE_ENDED:
                // Ended playback shows the replay tip and refreshes the tracker. It sends
                // ACTION_STOP only when the previous state was playing, so repeated ended states
                // report it once.
                guideView.showReplayTip(R.string.player_replay);

                if (mediaProvider != null) {
                    mediaProvider.refresh(getContext());
                    if (PlaybackController.STATE_PLAYING == lastState) {
                        mediaProvider.transition(getContext(), VideoPlaybackTracker.ACTION_STOP);
                    }
                }
                // The controller rewinds to 0 and the overlay is set to playing without animation,
                // which replaces the replay icon and hides the overlay children at once.
                getPlayerWrapper().seekTo(0, true);
                guideView.setPlayState(CardPlayerGuideView.STATE_PLAYING, false);
                break;
            case PlaybackController.STATE_ERROR:
                guideView.showReplayTip(R.string.player_error);
                if (mediaProvider != null) {
                    ExoPlaybackException error = getPlayerWrapper().getPlaybackError();
                    // When creating a decoder for video/hevc fails, 0 is passed to
                    // MediaPlayerHelper.setHevcConfig. Any error, including a null one, then goes
                    // to the tracker, and its URLs are prefetched.
                    if (error != null
                            && error.type == ExoPlaybackException.TYPE_RENDERER
                            && error.getRendererException() instanceof MediaCodecRenderer.DecoderInitializationException
                            && "video/hevc".equals(((MediaCodecRenderer.DecoderInitializationException) error.getRendererException()).mimeType) ) {
                        MediaPlayerHelper.setHevcConfig(getContext(), 0L);
                    }
                    mediaProvider.onPlaybackError(getContext(), error);
                    mediaProvider.prefetchUrls(getContext());
                }
                keepScreenOn = false;
                break;
            case PlaybackController.STATE_PAUSED:
                guideView.setPlayStateVisible(CardPlayerGuideView.STATE_PAUSE);
                keepScreenOn = false;
                break;
        }
        setWindowKeepScreenOn(keepScreenOn);
        // Without an ownership listener only the window flag changes.
        if (listener != null)
            if (keepScreenOn) {
                listener.assignOwner(this, playbackStatus);
            } else {
                listener.releaseOwner(this);
            }
        lastState = playState;
    }

    @Override
    public void onRenderedFirstFrame() {
        // The thumbnail stays until the first video frame is drawn.
        setPlayerVisible(true);
    }

    @Override
    public void onProgress(long position, long duration, long bufferedPosition) {
        // The argument order differs: the guide takes played, then buffered, then duration.
        guideView.setProgressWithBuffer(position, bufferedPosition, duration);
        if (mediaProvider != null) {
            mediaProvider.updatePosition(position, duration, getContext());
        }
    }

    public void bind(UrlImgInfo urlImgInfo, VideoPlaybackTracker provider, VideoPlaybackTracker.PlaybackOwnership listener) {
        // Rebinding the same tracker returns early and leaves playback untouched.
        if (mediaProvider == provider) {
            return;
        }

        imgInfo = urlImgInfo;
        // Any current playback stops before the new content is set.
        getPlayerWrapper().stop();
        // Landscape means the image is wider than it is tall; null info counts as portrait and
        // clears the thumbnail URL.
        landscapeVideo = urlImgInfo != null && urlImgInfo.width > urlImgInfo.height;
        thumbnail.setStringUrl(urlImgInfo != null ? urlImgInfo.stringUrl : null);
        mediaProvider = provider;
        mediaProvider.setListener(this);
        this.listener = listener;

        // Resets to a stopped overlay with the thumbnail shown, the buffering bar hidden, the
        // tracker inactive and the network prompt hidden.
        guideView.setVisibility(View.VISIBLE);
        guideView.setPlayStateVisible(CardPlayerGuideView.STATE_STOP);
        setPlayerVisible(false);
        progressBar.setVisibility(View.GONE);
        if (mediaProvider != null) {
            mediaProvider.setActive(false);
        }
        networkView.setVisibility(View.GONE);
    }

    /** Whether this view plays the tracker: that one, or when not strict, one of the same url. */
    public boolean isBoundTo(VideoPlaybackTracker provider, boolean strict) {
        return mediaProvider != null && (strict ? mediaProvider == provider : mediaProvider.equals(provider));
    }

    public boolean attachSource(VideoPlaybackTracker provider, boolean urlExpiring) {
        // Only reattaches when the tracker matches and the view is attached. A controller parked
        // in parkedController by the full-screen listener is taken back and rebound to this view.
        if (mediaProvider != null && provider == mediaProvider) {
            if (this.isAttachedToWindow()) {
                if (mediaProvider.parkedController != null) {
                    playerWrapper = mediaProvider.parkedController;
                    mediaProvider.parkedController = null;
                    playerWrapper.setHost(this);
                    playerWrapper.setListener(this);
                } else {
                    mediaProvider.getPosition();
                }
                // Returns true for a reattach whether or not a controller was parked; a different
                // tracker or a detached view gives false.
                return true;
            }
        }
        return false;
    }
}
