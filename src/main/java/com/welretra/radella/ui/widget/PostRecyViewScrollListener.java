/*
 * Decides which visible post cell, if any, is accepted when the list stops scrolling, and reports
 * the range of visible cells to an optional callback. It acts only while its host is resumed and,
 * with the fragment constructor, visible. Pausing or hiding the host calls onAttachContext(null).
 * scheduleSettle replays an idle event after 20 ms; a counted call also makes direct idle events
 * wait for that replay.
 */
package com.welretra.radella.ui.widget;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sytavik.welretra.lib.ui.BaseFragment;
import com.welretra.radella.player.CardVideoView;

public class PostRecyViewScrollListener extends RecyclerView.OnScrollListener implements LifecycleObserver, BaseFragment.VisibilityListener {
    private boolean resumed = false;
    /**
     * Stays true with the Lifecycle constructor, which registers no visibility listener.
     */
    private boolean active = true;
    private VisibleRangeCallback visibleRangeCallback;
    private PostCell.DataBindStrategy playbackHost;

    public interface VisibleRangeCallback {
        void onVisibleRangeChanged(int firstVisibleIdx, int lastVisibleIdx);
    }

    public PostRecyViewScrollListener(PostCell.DataBindStrategy listener,
                                      @NonNull Lifecycle lifecycle) {
        this.playbackHost = listener;
        lifecycle.addObserver(this);
    }

    public PostRecyViewScrollListener setVisibleRangeCallback(VisibleRangeCallback callback) {
        this.visibleRangeCallback = callback;
        return this;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onHostResume() {
        this.resumed = true;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onHostPause() {
        this.resumed = false;
        playbackHost.onAttachContext(null);
    }

    @Override
    public void onChanged(boolean visible) {
        active = visible;
        if (!active) {
            playbackHost.onAttachContext(null);
        }
    }

    public PostRecyViewScrollListener(PostCell.DataBindStrategy listener,
                                      @NonNull BaseFragment fragment) {
        this.playbackHost = listener;
        fragment.getLifecycle().addObserver(this);
        fragment.addVisibilityListener(this);
    }

    /**
     * Example: with both counters at 0, a counted call raises pendingCount to 1. An idle event
     * within the next 20 ms compares 0 with 1 and is skipped; then the posted run sets
     * settledCount to 1 and runs the check. An uncounted call simply replays idle.
     */
    public void scheduleSettle( RecyclerView view, boolean countedOnceFromEventSource) {
        pendingCount += (countedOnceFromEventSource ? 1 : 0);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                settledCount = pendingCount;
                onScrollStateChanged(view, RecyclerView.SCROLL_STATE_IDLE);
            }
        }, 20);
    }

    private int pendingCount;
    private int settledCount;

    @Override
    public void onScrollStateChanged( RecyclerView view, int newState) {
        if (this.resumed && this.active &&
                newState == RecyclerView.SCROLL_STATE_IDLE &&
                settledCount == pendingCount) {
            RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                updateVideoPlayback(view, (LinearLayoutManager) layoutManager);
            }
        }
    }

    /**
     * When no visible cell accepts, the host receives the list's context through onAttachContext.
     * The callback then gets the positions of the first and last PostCell.
     */
    private void updateVideoPlayback( RecyclerView recyclerView, LinearLayoutManager layoutManager) {
        int firstVisibleIdx = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleIdx = layoutManager.findLastVisibleItemPosition();
        int candidateIdx = -1;

        int lastCellIdx = candidateIdx;
        int anyVisibleIdx = candidateIdx;

        boolean cellular = CardVideoView.isMobileNetwork(recyclerView.getContext());

        // Cells mostly scrolled out of view are disabled; the scan stops at the first cell that accepts
        int i = firstVisibleIdx;
        for (; i <= lastVisibleIdx; ++i) {
            View view = layoutManager.findViewByPosition(i);
            if (view == null || !(view instanceof PostCell)) {
                continue;
            }

            if (anyVisibleIdx < 0) {
                anyVisibleIdx = i;
            }
            lastCellIdx = i;

            PostCell postCell = (PostCell) view;
            boolean enabledByScreenPos = true;

            if (firstVisibleIdx == i) {
                int top = view.getTop();
                // For example, a 300 px cell with its top at -120 has more than a third above the
                // list and is disabled; with its top at -90, it passes.
                enabledByScreenPos = top >= - view.getHeight() / 3;
            } else if (lastVisibleIdx == i) {
                int bottom = view.getBottom() - recyclerView.getHeight();
                enabledByScreenPos = bottom <= view.getHeight() / 3;
            }

            if (!enabledByScreenPos) {
                postCell.setLikeEnabled(false);
                continue;
            }

            boolean mayEnabled = postCell.canToggle(cellular);
            if (mayEnabled) {
                break;
            }
        }

        // No cell accepted
        if (i > lastVisibleIdx) {
            if (playbackHost != null) {
                playbackHost.onAttachContext(recyclerView.getContext());
            }
        }

        // Searches back from the bottom for the last PostCell after the accepted one; if none
        // accepted, i is already past the range and this loop does nothing.
        for (int j = lastVisibleIdx; j > i; --j) {
            if (layoutManager.findViewByPosition(j) instanceof PostCell) {
                lastCellIdx = j;
                break;
            }
        }

        // Both indexes are -1 when no visible row is a PostCell.
        if (visibleRangeCallback != null) {
            visibleRangeCallback.onVisibleRangeChanged(anyVisibleIdx, lastCellIdx);
        }
    }

}
