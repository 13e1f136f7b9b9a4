/*
 * Shows one post's video in a CardVideoView whose shape follows the post's first thumbnail.
 * bindVideo needs both the post from setPost and the view from onCreateView. It runs from setPost
 * and from onActivityCreated, so whichever of the two comes later does the binding. When the host
 * activity is a PostBrowserState, it supplies the playback ownership given to the view. The video
 * is preloaded on a non-mobile network and paused in onPause, and tryPlay and setVideoVisible let
 * the host start playback.
 */
package com.welretra.radella.ui.post;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.locale.FragmentScopedValue;

import com.luck.picture.lib.n.h;
import com.sytavik.welretra.protocol.model.Post;
import com.sytavik.welretra.protocol.model.UrlImgInfo;
import com.welretra.radella.R;
import com.welretra.radella.player.CardVideoView;
import com.welretra.radella.player.MediaPlayerHelper;
import com.welretra.radella.player.VideoPlaybackTracker;
import com.welretra.radella.ui.widget.PostContentHelper;
import com.welretra.uikit.UrlImageView;

import io.reactivex.internal.functions.Functions;

import java.util.concurrent.atomic.AtomicBoolean;

public class PostVideoFragment extends Fragment {


    /**
     * Created in onCreateView. getValue may return null, so every use checks it first.
     */
    private FragmentScopedValue<CardVideoView> videoHolder;
    private Post post;
    /**
     * Passed to preloadVideo; each onActivityCreated creates a fresh flag that starts as false.
     */
    private AtomicBoolean destroyed;

    private void bindVideo() {
        if (post == null) {
            return;
        }
        if (videoHolder != null && videoHolder.getValue() != null) {

            adjustAspectRatio();
            videoHolder.getValue().setImageRes(UrlImageView.GlideConfig.forFragment(this));

            // Stays null when the host is not a PostBrowserState.
            VideoPlaybackTracker.PlaybackOwnership ownership = null;
            if (getHostCallback() != null) {
                ownership = getHostCallback().getPlaybackOwnership();
            }
            videoHolder.getValue().bind(getFirstThumb(), buildPlayParams(), ownership);

            String url = buildPlayParams().getPlaybackUrl(getContext(), true);
            if (CardVideoView.isNotMobileNetwork(getContext())) {
                // Preloading happens only when isNotMobileNetwork is true, and its result is
                // ignored. The destroyed flag passed here is set to true in onDestroy.
                MediaPlayerHelper.preloadVideo(getContext(), url, destroyed).subscribe(result -> {
                }, Functions.emptyConsumer());
            }

        }
    }

    private PostBrowserState getHostCallback() {
        // Returns the activity only when it implements PostBrowserState, and null otherwise.
        return getActivity() instanceof PostBrowserState ? (PostBrowserState) getActivity() : null;
    }

    // True when the video is at least 1.5 times taller than wide and its ratio is slightly above the screen's.
    private boolean isNearScreenRatio(int width, int height) {
        float ratio = height * 1f / width;
        if (ratio < 1.5f) {
            return false;
        }
        // The larger of h.b and h.a divided by the smaller. Example: 1920 and 1080 give about
        // 1.778, so a 1080×2160 video (ratio 2.0) differs by about 0.222 and counts as near.
        float s_ratio = Math.max(h.b(getContext()), h.a(getContext())) * 1.0f / Math.min(h.b(getContext()), h.a(getContext()));
        float diff = ratio - s_ratio;
        return diff >= 0 && diff < 0.3f;
    }

    private VideoPlaybackTracker buildPlayParams() {
        return PostContentHelper.getVideoInfo(post);
    }

    private UrlImgInfo getFirstThumb() {
        // Uses the first thumbnail, or null when the post or its list is missing or empty.
        return post != null && post.thumbimgurllist != null && post.thumbimgurllist.size() > 0 ? post.thumbimgurllist.get(0) : null;
    }

    private void adjustAspectRatio() {
        UrlImgInfo urlImgInfo = getFirstThumb();
        if (urlImgInfo == null) return;
        int width = urlImgInfo.width;
        int height = urlImgInfo.height;
        // A zero or negative size leaves the layout unchanged.
        if (width <= 0 || height <= 0) {
            return;
        }
        // A near-screen video fills by cropping. Otherwise the view takes the thumbnail's ratio;
        // for example, 1080×1080 sets "1080:1080".
        if (isNearScreenRatio(width, height)) {
            videoHolder.getValue().setCropFill();
        } else {
            ((ConstraintLayout.LayoutParams) videoHolder.getValue().getLayoutParams()).dimensionRatio = width + ":" + height;
        }

    }

    private void notifyPlayback() {
        VideoPlaybackTracker.PlaybackOwnership ownership = null;
        if (getHostCallback() != null) {
            ownership = getHostCallback().getPlaybackOwnership();
        }
        if (ownership != null) {
            // Asks the host's ownership object to request playback at its own priority. Nothing
            // happens when there is no host ownership.
            ownership.requestPlayback(getContext(), ownership.ownerPriority);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (destroyed != null) {
            destroyed.set(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a prepared video is paused.
        if (videoHolder != null && videoHolder.getValue() != null && videoHolder.getValue().isPrepared()) {
            videoHolder.getValue().pause();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Picks the layout according to whether the container is hardware-accelerated.
        View video_view = inflater.inflate(container.isHardwareAccelerated() ? R.layout.acclerate_video_view : R.layout.video_view, container, false);
        CardVideoView cardVideoView = video_view.findViewById(R.id.video_view);
        videoHolder = new FragmentScopedValue<>(this, cardVideoView);
        return video_view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        destroyed = new AtomicBoolean(false);
        bindVideo();
    }

    public void setVideoVisible(boolean visible) {
        if (videoHolder == null || videoHolder.getValue() == null) {
            return;
        }
        CardVideoView videoView = videoHolder.getValue();
        // Once the video is prepared, visibility changes no longer call tryPlay.
        if (videoView.isPrepared()) {
            return;
        }
        videoView.tryPlay(visible);
    }

    public boolean tryPlay(VideoPlaybackTracker playbackTracker, boolean auto) {
        if (videoHolder == null || videoHolder.getValue() == null) {
            return false;
        }

        // Returns the result of attachSource, or false when there is no view.
        return videoHolder.getValue().attachSource(playbackTracker, auto);
    }

    public void setPost(Post post) {
        this.post = post;
        bindVideo();
    }
}
