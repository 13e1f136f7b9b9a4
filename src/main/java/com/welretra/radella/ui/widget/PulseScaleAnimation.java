/*
 * Plays a three-step pulse on a View around its center: shrink from full size to half, grow to 1.6
 * times, then settle back to full size. startOrReset starts the chain with one ScaleStepListener
 * shared by all steps, and each step's end starts the next. The caller's callback runs when the
 * shrink step ends, not after the whole pulse. With isEnabled false, a running step is cancelled
 * and the callback is called at once.
 */
package com.welretra.radella.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

public class PulseScaleAnimation extends ScaleAnimation {

    public PulseScaleAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PulseScaleAnimation(float fromX, float toX, float fromY, float toY) {
        super(fromX, toX, fromY, toY);
    }

    public PulseScaleAnimation(float fromX, float toX, float fromY, float toY, float pivotX, float pivotY) {
        super(fromX, toX, fromY, toY, pivotX, pivotY);
    }

    public PulseScaleAnimation(float fromX, float toX, float fromY, float toY, int pivotXType, float pivotXValue, int pivotYType, float pivotYValue) {
        super(fromX, toX, fromY, toY, pivotXType, pivotXValue, pivotYType, pivotYValue);
    }
    private static final long DURATION_SHRINK = 160;
    private static final long DURATION_EXPAND = 360;
    private static final long DURATION_SETTLE = 260;

    private static final float SCALE_MIN = 0.5f;
    private static final float SCALE_MAX = 1.6f;

    private static final int STATE_SHRINK = 1;
    private static final int STATE_EXPAND = 2;
    private static final int STATE_SETTLE = 3;

    private static class ScaleStepListener implements Animation.AnimationListener {

        private View target;
        private OnAnimationFinishListener callback;

        public ScaleStepListener(View target, OnAnimationFinishListener callback) {
            this.target = target;
            this.callback = callback;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The cast holds because this listener is attached only through createStep, which
            // always yields PulseScaleAnimation instances.
            PulseScaleAnimation scaleAnimation = (PulseScaleAnimation) animation;
            // A cancelled step ends the chain: no further step starts and the callback is not
            // invoked from here.
            if (scaleAnimation.cancelled) {
                return;
            }
            switch (scaleAnimation.state) {
                case STATE_SHRINK:
                    if (callback != null) {
                        callback.onFinished();
                    }
                    // startAnimation replaces the finished step on the view with the next one, and
                    // passing this listener along keeps the chain going.
                    target.startAnimation(createStep(STATE_EXPAND, this));
                    break;
                case STATE_EXPAND:
                    target.startAnimation(createStep(STATE_SETTLE, this));
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    public interface OnAnimationFinishListener {
        void onFinished();
    }

    public static void startOrReset(View view, OnAnimationFinishListener callback, boolean isEnabled) {
        if (view == null) {
            return;
        }
        if (isEnabled) {
            view.startAnimation(createStep(STATE_SHRINK, new ScaleStepListener(view, callback)));
        } else {
            Animation animation = view.getAnimation();
            // Only an animation that is still running is cancelled and reset; the callback runs
            // whether or not one was running.
            if (animation != null && animation.hasStarted() && !animation.hasEnded()) {
                animation.cancel();
                animation.reset();
            }
            if (callback != null) {
                callback.onFinished();
            }
        }
    }

    /**
     * The steps last 160 + 360 + 260 = 780 ms in total; any state other than the three returns
     * null, and the shown callers never pass one.
     */
    private static PulseScaleAnimation createStep(int state, AnimationListener listener) {
        switch (state) {
            case STATE_SHRINK:
                return createAnimation(1, SCALE_MIN, DURATION_SHRINK, listener).setState(state);
            case STATE_EXPAND:
                return createAnimation(SCALE_MIN, SCALE_MAX, DURATION_EXPAND, listener).setState(state);
            case STATE_SETTLE:
                return createAnimation(SCALE_MAX, 1, DURATION_SETTLE, listener).setState(state);
        }
        return null;
    }

    private PulseScaleAnimation setState(int state) {
        this.state = state;
        return this;
    }

    /**
     * Stays 0 until setState tags the instance with its step, which lets the listener tell which
     * step just ended.
     */
    private int state = 0;
    private boolean cancelled = false;

    @Override
    public void cancel() {
        super.cancel();
        cancelled = true;
    }

    private static PulseScaleAnimation createAnimation(float scaleBegin, float scaleEnd, long duration, AnimationListener listener) {
        // RELATIVE_TO_SELF with 0.5 puts the pivot at the view's center, and x and y scale by the
        // same factors.
        PulseScaleAnimation animation = new PulseScaleAnimation(scaleBegin, scaleEnd, scaleBegin, scaleEnd, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(duration);
        animation.setAnimationListener(listener);
        return animation;
    }
}
