/*
 * Mirrors the publish queue on a floating button as hidden, a looping upload animation or a fail
 * icon. On the owner's create event it watches the queue's count and state LiveData; each emission
 * re-checks login and, when logged in, recomputes the state on an IO thread and hands it to
 * setState on the main thread. setState calls applyState only on a real change, and applyState
 * drives a Handler frame loop that pause stops and resume restarts while uploading; a tap opens
 * the queue screen.
 */
package com.welretra.radella.ui.post.publishpost;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sytavik.welretra.lib.ui.BaseActivity;
import com.sytavik.welretra.lib.ui.ConfirmDialogFragment;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.R;
import com.welretra.radella.background.PostOperation;
import com.welretra.radella.background.PostPublishManager;
import com.welretra.radella.util.DensityUtils;

import io.reactivex.Observable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Shows the upload state of the queued posts on a floating action button.
 */
public class FloatingPublish implements LifecycleObserver {

    static final int STATE_HIDDEN = 0;
    static final int STATE_UPLOADING = 1;
    static final int STATE_FAILED = 2;

    private static final int[] uploadingFrames = {R.drawable.publish_uploading_0, R.drawable.publish_uploading_1,
            R.drawable.publish_uploading_2, R.drawable.publish_uploading_3, R.drawable.publish_uploading_4,
            R.drawable.publish_uploading_5, R.drawable.publish_uploading_6
    };
    private int state = STATE_HIDDEN;

    @Retention(RetentionPolicy.SOURCE)
    @interface PublishState {
    }

    private int frameIndex = 0;
    private Handler handler = new Handler();
    private Runnable frameRunnable = () -> animateUploadFrame();
    private FloatingActionButton fab;
    private AppCompatActivity owner;

    /**
     * The owner must be a BaseActivity because refreshStateAsync casts it back. The lifecycle
     * registry replays events up to the owner's current state, so onCreate still runs when this
     * object is built after the activity was created.
     */
    public FloatingPublish(BaseActivity owner, FloatingActionButton fab) {
        this.owner = owner;
        this.fab = fab;
        this.fab.setCustomSize(DensityUtils.getDimenPx(fab.getContext(), R.dimen.fab_size));
        this.fab.setOnClickListener(view -> {
            onFabClick();
        });
        owner.getLifecycle().addObserver(this);
    }

    public void startUploads() {
        PostPublishManager.getInstance().resume();
    }

    /**
     * Reads the queue off the main thread on the IO scheduler and applies the result on the main
     * thread, with the subscription passed through the owner's autoDisposeUntilDestroy
     * transformer.
     */
    private void refreshStateAsync() {
        Observable.fromCallable((Callable<Integer>) () -> computeState()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .as(((BaseActivity) owner).<Integer>autoDisposeUntilDestroy()).subscribe((Integer state) -> setState(state));
    }

    /**
     * A null or empty queue gives hidden. Otherwise states [2, 2] give failed while [2, 1] give
     * uploading, since one operation outside state 2 clears the flag.
     */
    private int computeState() {
        List<PostOperation> latestOperations = PostPublishManager.getInstance().getOperations();
        if (latestOperations != null && latestOperations.size() > 0) {
            // failed only when every queued operation is in process state 2
            boolean hasFailedOperation = true;
            for (int i = 0; i < latestOperations.size(); i++) {
                if (latestOperations.get(i).getProcessState() != 2) {
                    hasFailedOperation = false;
                }
            }
            if (hasFailedOperation) {
                return STATE_FAILED;
            } else {
                return STATE_UPLOADING;
            }
        }
        return STATE_HIDDEN;
    }

    public void updateState() {
        if (!UserSessionManager.getInstance(owner).isLoggedIn()) {
            setState(STATE_HIDDEN);
            return;
        }
        refreshStateAsync();
    }

    /**
     * Both streams only trigger a full recompute and their values are ignored; bound to the owner,
     * they deliver only while it is started.
     */
    private void observeQueue() {
        PostPublishManager.getInstance().getCountLiveData().observe(owner, count -> {
            updateState();
        });
        PostPublishManager.getInstance().getStateLiveData().observe(owner, operation -> {
            updateState();
        });
    }

    /**
     * Shows one frame and reschedules itself in 150 ms, so the seven frames loop every 1050 ms;
     * the loop ends when state leaves uploading or the pending callback is removed. With
     * frameIndex 9 it shows frame 9 % 7 = 2.
     */
    private void animateUploadFrame() {
        if (state != STATE_UPLOADING) {
            return;
        }
        int index = frameIndex % uploadingFrames.length;
        fab.setImageResource(uploadingFrames[index]);
        frameIndex++;
        handler.postDelayed(frameRunnable, 150);
    }

    private void applyState() {
        // Clearing any pending frame first keeps a single loop alive; otherwise re-entering
        // uploading would stack a second loop and double the frame rate.
        handler.removeCallbacks(frameRunnable);
        if (state == STATE_UPLOADING) {
            frameIndex = 0;
            animateUploadFrame();
            fab.setVisibility(View.VISIBLE);
        } else if (state == STATE_FAILED) {
            fab.setImageResource(R.drawable.publish_fail);
            fab.setVisibility(View.VISIBLE);
        } else if (state == STATE_HIDDEN) {
            fab.setVisibility(View.INVISIBLE);
        }
    }

    private void onFabClick() {
        PostQueueActivity.open();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        observeQueue();
        updateState();
    }

    /**
     * With false, setPaused skips applyState and only removes the pending frame, so the animation
     * halts while paused.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        setPaused(false);
    }

    /**
     * Clears any pending frame, then restarts the loop if still uploading; frameIndex is not
     * reset, so the animation continues where it stopped.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        setPaused(false);
        animateUploadFrame();
    }

    /**
     * The equality check keeps repeated uploading emissions from restarting the animation at frame
     * 0.
     */
    private void setState(int newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        applyState();
    }

    private void setPaused(boolean paused) {
        if (state != STATE_UPLOADING && paused) {
            applyState();
        }
        handler.removeCallbacks(frameRunnable);
    }

    public boolean isShown() {
        return fab.getVisibility() == View.VISIBLE;
    }

    /**
     * Confirmation dialog whose description and a false cancel_outside flag travel in the
     * arguments Bundle; the positive button uses exit_ok.
     */
    public static class ExitPublishDialog extends ConfirmDialogFragment {
        public static ExitPublishDialog newInstance(Context context) {
            ExitPublishDialog dialog = new ExitPublishDialog();
            Bundle args = new Bundle();
            args.putString("desc", context.getString(R.string.exit_publish_desc));
            args.putBoolean("cancel_outside", false);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        protected int getPositiveTextResId() {
            return R.string.exit_ok;
        }
    }
}
