/*
 * A horizontal track view that draws a played section from the left edge to startPercent, a
 * lighter range from startPercent to endPercent, a background from startPercent to the right edge,
 * and a round thumb. layoutTrack sets the rectangles' height from the view size, updateBounds
 * splits them by the two percentages, and mirrorRects keeps flipped copies that onDraw uses in
 * right-to-left layouts. Dragging moves the thumb and reports each percent to a ProgressListener;
 * lifting the finger commits the touched percent as the new start.
 */
package com.welretra.radella.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import androidx.annotation.Nullable;

import androidx.core.view.ViewCompat;

public class PlayerProgressBar extends View {
    /**
     * Extra horizontal room, in dp, outside the view where a drag still counts as inside.
     */
    private static final float TOUCH_SLOP_DP = 10.0f;

    private int trackHeight;
    private int thumbSize;
    private Paint paint;
    private boolean rtl = false;

    private int secondaryColor = 0xFFFFFFFF;
    private int progressColor = 0x4FFFFFFF;
    private int backgroundColor = 0x7FFFFFFF;
    private int thumbColor = 0xFFFFFFFF;
    // Left, right
    private int startPercent = 30, endPercent = 60;
    /**
     * -1 means no drag in progress; the thumb then sits at the start percent.
     */
    private int touchPercent = -1;
    private RectF backgroundRect = new RectF(),
            progressRect = new RectF(), secondaryRect = new RectF();
    /**
     * Filled only while rtl is true; onDraw picks these instead of the left-to-right rects.
     */
    private RectF rtlBackgroundRect = new RectF(),
            rtlProgressRect = new RectF(), rtlSecondaryRect = new RectF();

    private void init() {
        trackHeight = (int) dpToPx(2);
        thumbSize = (int) dpToPx(13);
        paint = new Paint();
        paint.setAntiAlias(true);

    }

    private void clearTouch() {
        touchPercent = -1;
        invalidate();
    }

    private float dpToPx(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    private void updateBounds() {
        int width = getWidth();
        // Integer math truncates: width 200 with start 30 and end 60 gives secondary right 60,
        // progress from 60 to 120, and background from 60 to 200.
        secondaryRect.right = startPercent * width / 100;
        // max keeps the range from ending before it begins when end is below start.
        progressRect.right = Math.max(secondaryRect.right, endPercent * width / 100);
        backgroundRect.left = secondaryRect.right;
        progressRect.left = secondaryRect.right;
        // The mirrored copies must be refreshed after every change, or a right-to-left draw would
        // show stale bounds.
        mirrorRects(width);
    }

    /**
     * Checked on every draw because the layout direction can change without updateBounds being
     * called.
     */
    private void updateRtl() {
        boolean rtl = ViewCompat.getLayoutDirection(this)
                == ViewCompat.LAYOUT_DIRECTION_RTL;
        if (this.rtl != rtl) {
            this.rtl = rtl;
            mirrorRects(getWidth());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int radius = trackHeight / 2;
        updateRtl();

        paint.setColor(backgroundColor);
        canvas.drawRoundRect(rtl ? rtlBackgroundRect : backgroundRect, radius, radius, paint);

        paint.setColor(secondaryColor);
        canvas.drawRoundRect(rtl ? rtlSecondaryRect : secondaryRect, radius, radius, paint);

        paint.setColor(progressColor);
        canvas.drawRoundRect(rtl ? rtlProgressRect : progressRect, radius, radius, paint);

        paint.setColor(thumbColor);
        // While dragging, integer math places the thumb at width*touchPercent/100; otherwise it
        // sits at the start edge, mirrored for right-to-left.
        float x = touchPercent >= 0 ? getWidth() * touchPercent / 100 : secondaryRect.right;
        canvas.drawCircle(rtl ? getWidth() - x : x, getHeight() / 2, thumbSize / 2, paint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        layoutTrack();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        layoutTrack();
    }

    private boolean isTouchInside(float x, float y) {
        float offset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TOUCH_SLOP_DP,
                getResources().getDisplayMetrics());
        // Slop applies only horizontally; leaving the view's height ends the drag preview.
        return -offset <= x && x < getWidth() + offset && 0 <= y && y < getHeight();
    }

    /**
     * Stops a scrolling parent from taking over the gesture while the finger is on the bar.
     */
    private void requestDisallowIntercept(boolean disallowIntercept) {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    private int clampPercent(int value) {
        if (value < 0) {
            return 0;
        } else if (100 < value) {
            return 100;
        } else {
            return value;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                requestDisallowIntercept(true);
                updateTouch(x);
                break;
            case MotionEvent.ACTION_MOVE:
                if (isTouchInside(x, y)) {
                    updateTouch(x);
                } else {
                    // Moving outside hides the preview; moving back resumes it because the gesture
                    // still belongs to this view.
                    clearTouch();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                requestDisallowIntercept(false);
                clearTouch();
                break;
            case MotionEvent.ACTION_UP:
                requestDisallowIntercept(false);
                // A touched percent of 0 is not committed, so the start stays where it was.
                if (0 < touchPercent) {
                    setRange(touchPercent, endPercent);
                }
                clearTouch();
                break;
        }
        return true;
    }

    public void setProgressDelegate(ProgressListener delegate) {
      progressDelegate = delegate;
    }

    private void layoutTrack() {
        // Centres a track trackHeight pixels tall vertically and spans the full width.
        int paddingTop = (getHeight() - trackHeight) / 2;
        int paddingRight = getWidth();
        backgroundRect.set(0, paddingTop, paddingRight, paddingTop + trackHeight);
        progressRect.set(backgroundRect);
        secondaryRect.set(backgroundRect);
        updateBounds();
    }

    public PlayerProgressBar(Context context) {
        super(context);
        init();
    }

    public PlayerProgressBar(Context context, @Nullable  AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlayerProgressBar(Context context, @Nullable  AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public interface ProgressListener {
      void onProgressChanged(int percent);
    }

    /**
     * Both values are clamped to 0..100 before the bounds are recomputed and a redraw is
     * requested.
     */
    public void setRange(int start, int end) {
        this.startPercent = clampPercent(start);
        this.endPercent = clampPercent(end);
        updateBounds();
        invalidate();
    }

    private ProgressListener progressDelegate;

    private void mirrorRect(RectF src, RectF dst, float width) {
        dst.set(src);
        // Reflects horizontally within the given width: 0..60 of 200 becomes 140..200.
        dst.left = width - src.right;
        dst.right = width - src.left;
    }

    private void mirrorRects(int width) {
        if (rtl) {
            mirrorRect(backgroundRect, rtlBackgroundRect, width);
            mirrorRect(progressRect, rtlProgressRect, width);
            mirrorRect(secondaryRect, rtlSecondaryRect, width);
        }
    }

    private void updateTouch(float px) {
        // Converts the touch x to a percent of the width, measured from the right edge in
        // right-to-left layouts: px 50 of 200 gives 25.
        int percent = (int) ((rtl ? getWidth() - px : px) * 100f / getWidth());
        touchPercent = clampPercent(percent);
        invalidate();
        if (null != progressDelegate) {
            // The listener hears every move while dragging, not only the final value.
            progressDelegate.onProgressChanged(touchPercent);
        }
    }
}
