/*
 * Image view with pinch zoom, one-finger panning kept within the image edges, and tap, long-press
 * and double-tap gestures. Each touch event goes first to a tap detector, which posts delayed
 * runnables for a click, a long click or a double-tap zoom snap. The event then updates a list of
 * tracked pointers, whose deltas drive scaling and translation of the image matrix. fitToView
 * derives the fitted, middle and maximum scales whenever the size or drawable changes. The scale
 * type is forced to MATRIX so these matrix edits take effect.
 */
package com.welretra.radella.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.Nullable;

import com.welretra.uikit.UrlImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ScaleableImageView extends UrlImageView {
    /**
     * Static, so the 20dp pan dead zone is converted to pixels once, with the display metrics of
     * whichever instance asks first, and is then shared by every instance.
     */
    private static float touchMovingThreshold;

    /**
     * First double-tap zoom step, lying between the fitted and the filling scale; see fitToView.
     */
    protected float midScale;

    /**
     * Allowed range for the matrix X and Y translation at the current scale, computed lazily by
     * updateBounds.
     */
    protected float minTransX;
    protected float maxTransX;
    protected float minTransY;
    protected float maxTransY;
    /**
     * Scale at which the whole image fits inside the view; it is also the lower zoom limit and the
     * scale a double tap returns to.
     */
    protected float initScale;
    /**
     * Intrinsic drawable size in pixels, or -1 when there is no drawable.
     */
    protected float imageWidth;
    protected float imageHeight;
    protected float maxScale; // max scale
    protected float minScale; // min scale

    /**
     * Listeners are held weakly here, and strongly in the view's own listener slots, so one with
     * no other strong reference (e.g. a lambda) stays alive while set.
     */
    WeakReference<OnClickListener> clickListener;
    WeakReference<OnLongClickListener> longClickListener;

    TapDetector gestureDetector = new TapDetector();

    /**
     * Tracks in the order their pointers went down; only the first two take part in a pinch.
     */
    private ArrayList<PointerTrack> pointers = new ArrayList<>(2);

    /**
     * Scratch copy of the 3x3 image matrix, refilled by getValues before reads; updateBounds reads
     * its scale entry without refilling, so its callers fill it first.
     */
    protected float[] matrixValues = new float[9];
    /**
     * Cleared by resetBounds when a gesture starts or the scale changes, so the next updateBounds
     * recomputes the translation limits.
     */
    protected boolean boundsValid = false;

    /**
     * State machine over whole-gesture actions: DOWN, UP, DOWN, UP each move it one state forward,
     * and a state may have one delayed runnable posted. Example double tap: DOWN at 0 ms posts a
     * long press for 600 ms; UP at 80 ms cancels it and posts a click for 200 ms; DOWN at 150 ms,
     * 70 ms after the UP, cancels the click; UP at 220 ms posts the snap. A slow step, a drift
     * past touch slop or any other action resets the machine to idle.
     */
    private class TapDetector {
        private static final int STATE_IDLE = 0;
        private static final int STATE_FIRST_DOWN = 1;
        private static final int STATE_FIRST_UP = 2;
        private static final int STATE_SECOND_DOWN = 3;
        private static final int STATE_SECOND_UP = 4;

        /**
         * These flags equal the states they belong to: FIRST_DOWN waits on a long press, FIRST_UP
         * on a click and SECOND_UP on a snap, while SECOND_DOWN has nothing pending.
         */
        private static final int STATE_LONG_PRESS_PENDING = 1;
        private static final int STATE_TAP_PENDING = 2;
        private static final int STATE_SNAP_PENDING = 4;
        private static final long DOUBLE_TAP_TIMEOUT_MS = 200L;
        private int state = STATE_IDLE;
        private long lastEventTime;
        private float downX;
        private float downY;
        private int doubleTapSlopSquared;
        private int touchSlopSquared;

        /**
         * A down starts a gesture from idle, or becomes the second tap when it comes at most 200
         * ms after the first up.
         */
        private boolean isTapCandidate(long timeSinceLastEvent) {
            return STATE_IDLE == state || (STATE_FIRST_UP == state && timeSinceLastEvent <= DOUBLE_TAP_TIMEOUT_MS);
        }

        /**
         * An up counts only if its down came less than 200 ms earlier, so a longer press is never
         * a tap.
         */
        private boolean isQuickTap(long timeSinceLastEvent) {
            return (STATE_FIRST_DOWN == state || STATE_SECOND_DOWN == state) && timeSinceLastEvent < DOUBLE_TAP_TIMEOUT_MS;
        }

        /**
         * Removes only the runnable belonging to the current state; it must run before the state
         * changes, or the old runnable could still fire.
         */
        private void cancelPendingCallbacks() {
            switch(state) {
                case STATE_LONG_PRESS_PENDING:
                    removeCallbacks(longPressRunnable);
                    break;
                case STATE_TAP_PENDING:
                    removeCallbacks(clickRunnable);
                    break;
                case STATE_SNAP_PENDING:
                    removeCallbacks(snapRunnable);
                    break;
            }
        }

        private int getDoubleTapSlopSquared() {
            if (0 == doubleTapSlopSquared) {
                doubleTapSlopSquared = ViewConfiguration.get(getContext()).getScaledDoubleTapSlop();
                doubleTapSlopSquared *= doubleTapSlopSquared;
            }
            return doubleTapSlopSquared;
        }

        /**
         * Squared once and cached; 0 marks a value not yet computed.
         */
        private int getTouchSlopSquared() {
            if (0 == touchSlopSquared) {
                touchSlopSquared = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                touchSlopSquared *= touchSlopSquared;
            }
            return touchSlopSquared;
        }

        /**
         * Relies on the states being consecutive integers. It cancels the current state's
         * runnable, then steps forward and posts the runnable of the new state, if that state has
         * one.
         */
        private void advanceState() {
            cancelPendingCallbacks();
            ++state;
            switch (state) {
                case STATE_LONG_PRESS_PENDING:
                    postDelayed(longPressRunnable, 600L);
                    break;
                case STATE_TAP_PENDING:
                    postDelayed(clickRunnable, DOUBLE_TAP_TIMEOUT_MS);
                    break;
                case STATE_SNAP_PENDING:
                    postDelayed(snapRunnable, 10);
                    break;
            }
        }

        private void resetState() {
            cancelPendingCallbacks();
            state = STATE_IDLE;
        }

        /**
         * Stores the new event time as a side effect, so it is called once per event. On the very
         * first event the result is the whole event time, which the idle check ignores.
         */
        private long timeSinceLastEvent(MotionEvent event) {
            long last = lastEventTime;
            lastEventTime = event.getEventTime();
            return lastEventTime - last;
        }

        /**
         * Each runnable returns the detector to idle before acting, so the next down starts a
         * fresh gesture.
         */
        Runnable longPressRunnable = () -> {
            state = STATE_IDLE;
            dispatchLongClick();
        };

        Runnable clickRunnable = () -> {
            state = STATE_IDLE;
            dispatchClick();
        };

        Runnable snapRunnable = () -> {
            state = STATE_IDLE;
            snapToNearestScale();
        };

        void handleEvent(MotionEvent ev) {
            final long timeSinceLastEvent;
            switch(ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    timeSinceLastEvent = timeSinceLastEvent(ev);
                    if (isTapCandidate(timeSinceLastEvent)) advanceState();
                    else resetState();
                    break;
                // Compares squared distances to avoid a square root; a drift past touch slop from
                // the down point cancels any pending click or long press.
                case MotionEvent.ACTION_MOVE:
                    float x = ev.getX();
                    float y = ev.getY();
                    float dx = downX - x;
                    float dy = downY - y;
                    float displacement = dx * dx + dy * dy;
                    if (displacement > getTouchSlopSquared()) resetState();
                    break;
                case MotionEvent.ACTION_UP:
                    timeSinceLastEvent = timeSinceLastEvent(ev);
                    if (isQuickTap(timeSinceLastEvent)) advanceState();
                    else resetState();
                    break;
                // Pointer down, pointer up, cancel and any other action abandon the gesture, so
                // multi-touch never produces a tap.
                default:
                    resetState();
            }
        }
    }

    /**
     * Follows one pointer by id across events, holding its latest position, the delta of the last
     * event, and a running total since creation or the last commit. A committed track pans on
     * every move; an uncommitted one waits until its total drift passes the threshold.
     */
    private static class PointerTrack {
        float lastX;
        float lastY;
        int pointerId = -1;
        boolean committed = false;
        float deltaX;
        float deltaY;
        float totalDeltaX;
        float totalDeltaY;

        /**
         * updateFromEvent measures a delta from the zero start position, so all deltas are zeroed
         * afterwards.
         */
        PointerTrack(MotionEvent ev) {
            pointerId = pointerIdAt(ev);
            updateFromEvent(ev);
            deltaX = 0; deltaY = 0; totalDeltaX = 0; totalDeltaY = 0;
        }

        void updateFromEvent(MotionEvent ev) {
            // Looks the pointer up by id because its index can change when other pointers go down
            // or up.
            int idx = ev.findPointerIndex(pointerId);
            float newX = ev.getX(idx), newY = ev.getY(idx);
            deltaX = newX - lastX; deltaY = newY - lastY;
            totalDeltaX += deltaX; totalDeltaY += deltaY;
            lastX = newX; lastY = newY;
        }

        void commit() { committed = true; totalDeltaX = 0; totalDeltaY = 0; }

        /**
         * Distance between the current positions, whereas currentDistanceTo uses the previous
         * ones.
         */
        float distanceTo(PointerTrack other) {
            float dx = other.lastX - lastX;
            float dy = other.lastY - lastY;
            return (float) Math.sqrt(dx*dx + dy*dy);
        }

        /**
         * Position before the last event: the current position minus the last delta.
         */
        float getPrevX() { return lastX - deltaX; }
        float getPrevY() { return lastY - deltaY; }

        /**
         * True when the last event moved this pointer by more than 0.1 on either axis.
         */
        boolean hasMoved() {
            return isSignificantShift(deltaX) || isSignificantShift(deltaY);
        }

        boolean exceedsSlop(float threshold) {
            return Math.abs(totalDeltaX) > threshold || Math.abs(totalDeltaY) > threshold;
        }

        /**
         * The pinch focal point is the midpoint of the previous positions, matching the previous
         * distance the scale factor is measured from.
         */
        float midpointX(PointerTrack other) { return (getPrevX() + other.getPrevX()) / 2f; }
        float midpointY(PointerTrack other) { return (getPrevY() + other.getPrevY()) / 2f; }

        float currentDistanceTo(PointerTrack other) {
            float dx = other.getPrevX() - getPrevX();
            float dy = other.getPrevY() - getPrevY();
            return (float) Math.sqrt(dx * dx + dy * dy);
        }

        boolean matchesPointer(int id) { return pointerId == id; }
    }

    private void clearPointers() { pointers.clear(); }

    /**
     * Id of the pointer that the current down or up action refers to.
     */
    protected static int pointerIdAt(MotionEvent ev) { return ev.getPointerId(ev.getActionIndex()); }

    private void addPointer(MotionEvent ev, boolean committed) {
        PointerTrack p = new PointerTrack(ev);
        if (committed) p.committed = true;
        pointers.add(p);
    }

    /**
     * Removes only the first track with that id; nothing happens when no track matches.
     */
    private void removePointer(MotionEvent ev) {
        int pid = pointerIdAt(ev);
        for(int i = 0; i < pointers.size(); i++) {
            if (pointers.get(i).matchesPointer(pid)) {
                pointers.remove(i);
                break;
            }
        }
    }

    private void updatePointers(MotionEvent ev) {
        for(PointerTrack p: pointers) p.updateFromEvent(ev);
    }

    private float getTouchMovingThreshold() {
        if (touchMovingThreshold <= 0f) {
            touchMovingThreshold = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    20,
                    getResources().getDisplayMetrics());
        }
        return touchMovingThreshold;
    }

    /**
     * Picks the next zoom step for a double tap and centres the image at it. With minScale equal
     * to initScale, minSnap equals initScale, so the steps cycle from initial to middle to maximum
     * and back to initial. Example: init 0.5, mid 2 and max 4 give thresholds 0.5, 1.25 and 3;
     * scale 0.5 goes to 2, scale 2 goes to 4, and scale 4 goes back to 0.5.
     */
    private void snapToNearestScale() {
        float minSnap = minScale / 4 + 3 * initScale / 4;
        float midSnap = (initScale + midScale) / 2;
        float maxSnap = (midScale + maxScale) / 2;
        Matrix m = getImageMatrix();
        m.getValues(matrixValues);
        float scale = matrixValues[Matrix.MSCALE_X];
        float newScale;
        if(scale < minSnap) newScale = initScale;
        else if(scale < midSnap) newScale = midScale;
        else if(scale < maxSnap) newScale = maxScale;
        else newScale = initScale;
        // Offsets that centre the scaled image in the padded area, rounded to whole pixels; a new
        // matrix replaces the old one, so any earlier pan is dropped.
        final float tx = Math.round((getViewWidth() - imageWidth * newScale) * 0.5f);
        final float ty = Math.round((getViewHeight() - imageHeight * newScale) * 0.5f);
        m = new Matrix();
        m.setScale(newScale, newScale);
        m.postTranslate(tx, ty);
        setImageMatrix(m);
        invalidate();
    }

    /**
     * True only when the value is strictly more than 0.1 away from zero, which filters out tiny
     * jitter and zero-length steps.
     */
    protected static boolean isSignificantShift(float f) { return -0.1 > f || 0.1 < f; }

    /**
     * Two or more pointers pinch-zoom using only the first two; a single pointer pans. The scale
     * factor is the ratio of the current to the previous distance, applied around the previous
     * midpoint, and the translation is then clamped to the new bounds.
     */
    private void handlePointerMove() {
        PointerTrack primary = pointers.size() > 0 ? pointers.get(0) : null;
        PointerTrack secondary = pointers.size() > 1 ? pointers.get(1) : null;
        if (null != secondary) {
            // Committing the first pointer means that after the second finger lifts, panning
            // continues at once without the dead zone.
            primary.commit();
            if (!primary.hasMoved() && !secondary.hasMoved()) return;
            float oldDistance = primary.currentDistanceTo(secondary);
            // Guards the division below against a near-zero previous distance.
            if (!isSignificantShift(oldDistance)) return;
            float focalX = primary.midpointX(secondary);
            float focalY = primary.midpointY(secondary);
            float newDistance = primary.distanceTo(secondary);
            float scaleFactor = newDistance / oldDistance;
            Matrix m = getImageMatrix();
            scaleFactor = computeScale(scaleFactor, m);
            m.postScale(scaleFactor, scaleFactor, focalX, focalY);
            // Bounds depend on the scale, so they are invalidated, and translateImage(0, 0) pulls
            // the image back inside the new limits.
            resetBounds();
            translateImage(0, 0);
            invalidate();
        } else if (null != primary && primary.hasMoved()) {
            // An uncommitted pointer must first drift past the dead-zone threshold. It then jumps
            // by the full accumulated drift and commits. Example: three moves of 8 px with a 20 px
            // threshold pan by 24 px on the third move.
            if (primary.committed) translateImage(primary.deltaX, primary.deltaY);
            else if (primary.exceedsSlop(getTouchMovingThreshold())) {
                translateImage(primary.totalDeltaX, primary.totalDeltaY);
                primary.commit();
            }
        }
    }

    /**
     * Clamps the factor so the resulting scale stays within minScale and maxScale. Example: scale
     * 2, factor 1.5 and maxScale 2.4 would give 3, so the factor becomes 1.2.
     */
    protected float computeScale(float delta, Matrix m) {
        m.getValues(matrixValues);
        float newScale = matrixValues[Matrix.MSCALE_X] * delta;
        if (newScale > maxScale) delta = maxScale / matrixValues[Matrix.MSCALE_X];
        else if (newScale < minScale) delta = minScale / matrixValues[Matrix.MSCALE_X];
        return delta;
    }

    /**
     * Only this constructor sets MATRIX directly; inflated views get it in onFinishInflate.
     */
    public ScaleableImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public ScaleableImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleableImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The reference may be unset or already cleared, and in either case nothing is called.
     */
    protected void dispatchLongClick() {
        OnLongClickListener listener = null == longClickListener ? null : longClickListener.get();
        if (null != listener) listener.onLongClick(this);
    }

    protected void dispatchClick() {
        OnClickListener listener = null == clickListener ? null : clickListener.get();
        if (null != listener) listener.onClick(this);
    }

    /**
     * Near the fitted scale nothing scrolls, so a parent can take the swipe. Otherwise scrolling
     * in the negative direction stops once the left edge shows, with the translation at its
     * maximum, and scrolling in the positive direction stops once the right edge shows, each with
     * a 0.01 tolerance.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        getImageMatrix().getValues(matrixValues);
        if(matrixValues[Matrix.MSCALE_X] < initScale + 0.01) return false;
        updateBounds();
        float tx = matrixValues[Matrix.MTRANS_X];
        if(direction < 0 && tx >= maxTransX - 0.01) return false;
        if(direction > 0 && tx <= minTransX + 0.01) return false;
        return true;
    }

    /**
     * Same rule as canScrollHorizontally, applied to the vertical axis.
     */
    @Override
    public boolean canScrollVertically(int direction) {
        getImageMatrix().getValues(matrixValues);
        if(matrixValues[Matrix.MSCALE_Y] < initScale + 0.01) return false;
        updateBounds();
        float ty = matrixValues[Matrix.MTRANS_Y];
        if(direction < 0 && ty >= maxTransY - 0.01) return false;
        if(direction > 0 && ty <= minTransY + 0.01) return false;
        return true;
    }

    /**
     * Sets initScale to the smaller of the width and height ratios, so the whole image fits.
     * midScale is the larger ratio, clamped to between 2 and 20 times initScale. Example: a
     * 1000x2000 view and a 2000x1000 image give fit 0.5 and fill 2, so midScale is 2, maxScale is
     * 4 and the offsets are 0 and 750.
     */
    protected void fitToView() {
        float imageWidth, imageHeight;
        initScale = 1;
        midScale = 1;
        Drawable d = getDrawable();
        imageWidth = d != null ? d.getIntrinsicWidth() : -1;
        imageHeight = d != null ? d.getIntrinsicHeight() : -1;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        // Without a drawable, or before the view has a size, the scales stay at 1, the scale
        // limits are not recomputed and the matrix is left as it was.
        if(imageWidth < 1 || imageHeight < 1) return;
        float viewWidth = getViewWidth();
        float viewHeight = getViewHeight();
        if (viewWidth < 1 || viewHeight < 1) return;
        float fit = viewWidth / imageWidth;
        float fill = viewHeight / imageHeight;
        if (fit > fill) {
            fit = fill;
            fill = viewWidth / imageWidth;
        }
        initScale = fit;
        // For a square image in a square view, fit and fill are both 1, so midScale becomes 2.
        midScale = Math.max(Math.min(fill, fit * 20), fit * 2);
        updateScaleLimits();
        final float tx = Math.round((viewWidth - this.imageWidth * fit) * 0.5f);
        final float ty = Math.round((viewHeight - this.imageHeight * fit) * 0.5f);
        final Matrix m = new Matrix();
        m.setScale(fit, fit);
        m.postTranslate(tx, ty);
        setImageMatrix(m);
    }

    protected int getViewHeight() { return getHeight() - getPaddingTop() - getPaddingBottom(); }

    protected int getViewWidth() { return getWidth() - getPaddingLeft() - getPaddingRight(); }

    protected void resetBounds() { boundsValid = false; }

    /**
     * Reads the scale from matrixValues, so the caller must have just filled it. An image larger
     * than the view can move between showing its right or bottom edge and its left or top edge; a
     * smaller one is pinned centred. Example: a 500 px wide image at scale 1 in a 1000 px view
     * gives both limits as 250.
     */
    protected void updateBounds() {
        if (boundsValid) return;
        boundsValid = true;
        float scale = matrixValues[Matrix.MSCALE_X];
        float vImageWidth =  imageWidth * scale, vImageHeight =  imageHeight * scale;
        float xOffset = vImageWidth - getViewWidth();
        float yOffset = vImageHeight - getViewHeight();
        if (xOffset > 0) {
            minTransX = -xOffset;
            maxTransX = 0;
        } else {
            minTransX = -xOffset / 2;
            maxTransX = minTransX;
        }
        if (yOffset > 0) {
            minTransY = -yOffset;
            maxTransY = 0;
        } else {
            minTransY = -yOffset / 2;
            maxTransY = minTransY;
        }
    }

    /**
     * Zoom runs from the fitted scale up to twice the middle scale.
     */
    protected void updateScaleLimits() {
        maxScale = midScale * 2;
        minScale = initScale;
    }

    /**
     * Shortens the step so the translation stays within the bounds, and applies it only if more
     * than 0.1 remains on one of the axes.
     */
    protected void translateImage(float dx, float dy) {
        Matrix m = getImageMatrix();
        m.getValues(matrixValues);
        updateBounds();
        if(matrixValues[Matrix.MTRANS_X] + dx > maxTransX) dx = maxTransX - matrixValues[Matrix.MTRANS_X];
        else if(matrixValues[Matrix.MTRANS_X] + dx < minTransX) dx = minTransX - matrixValues[Matrix.MTRANS_X];
        if(matrixValues[Matrix.MTRANS_Y] + dy > maxTransY) dy = maxTransY - matrixValues[Matrix.MTRANS_Y];
        else if(matrixValues[Matrix.MTRANS_Y] + dy < minTransY) dy = minTransY - matrixValues[Matrix.MTRANS_Y];
        if(isSignificantShift(dx) || isSignificantShift(dy)) {
            m.postTranslate(dx, dy);
            invalidate();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The scales depend on the view size, so they are recomputed and the image is re-fitted,
        // which discards any zoom and pan.
        fitToView();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The tap detector sees every event before pointer tracking does. super.onTouchEvent is
        // never called and every event is consumed, so clicks and long clicks come only from the
        // detector.
        gestureDetector.handleEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Drops tracks left from an earlier gesture and forces the translation limits to
                // be recomputed.
                clearPointers();
                resetBounds();
                // fall through: only secondary pointers start out committed
            case MotionEvent.ACTION_POINTER_DOWN:
                addPointer(ev, MotionEvent.ACTION_POINTER_DOWN == ev.getActionMasked());
                break;
            case MotionEvent.ACTION_MOVE:
                updatePointers(ev);
                handlePointerMove();
                break;
            // The track is looked up by the id of the lifting pointer, so the remaining pointers
            // keep their tracks.
            case MotionEvent.ACTION_POINTER_UP:
                removePointer(ev);
                break;
            case MotionEvent.ACTION_UP:
                removePointer(ev);
                break;
            case MotionEvent.ACTION_CANCEL:
                clearPointers();
                break;
        }
        return true;
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new drawable changes the intrinsic size, so the image is re-fitted.
        fitToView();
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        super.setOnClickListener(l);
        clickListener = null == l ? null : new WeakReference<>(l);
    }

    @Override
    public void setOnLongClickListener(@Nullable OnLongClickListener l) {
        super.setOnLongClickListener(l);
        longClickListener = null == l ? null : new WeakReference<>(l);
    }

    /**
     * Any requested type is replaced with MATRIX, which the manual matrix handling depends on.
     */
    @Override
    public void setScaleType(ScaleType scaleType) { super.setScaleType(ScaleType.MATRIX); }
}
