/*
 * Draws a spinner of eight dots laid out on a circle, where one dot is largest and the dots after
 * it shrink, and that pattern steps around the circle. Layout callbacks compute each dot's
 * position and a table of sizes from the view width; a self-posted Runnable advances the current
 * dot every 160 ms and invalidates, and onDraw rotates the size table by that offset. Ticks are
 * scheduled only while running and attached, and stop() ends the loop at the next tick.
 */
package com.welretra.radella.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class BubbleLoadingView extends View implements Runnable {

    private static final int DOT_COUNT = 8;
    private boolean running = true;
    private int[] dotX = new int[DOT_COUNT];
    private int[] dotY = new int[DOT_COUNT];
    private Paint dotPaint;
    private float[] dotAlpha = new float[DOT_COUNT];
    private int currentDot = 0;
    /**
     * Guards against posting the runnable twice, so only one tick is pending at a time.
     */
    private boolean tickScheduled = false;

    private int unit;

    public BubbleLoadingView(Context context) {
        super(context);
        initPaint();
    }

    public BubbleLoadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public BubbleLoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        dotPaint = new Paint();
        dotPaint.setColor(0xffeeeeee);
        dotPaint.setAntiAlias(true);
    }

    private void scheduleTick() {
        // Needs a parent, so ticks begin from onAttachedToWindow or start() and are not posted
        // while detached.
        if (!tickScheduled && running && getParent() != null) {
            tickScheduled = true;
            postDelayed(this, 160);
        }
    }

    private void layoutDots() {
        // A tenth of the width is both the margin around the circle and the base dot radius. With
        // width 100: unit 10, diameter 80, leftExpand 11, expand 40, giving x values 40, 69, 80,
        // 69, 40, 11, 0, 11.
        unit = getWidth() / 10;
        int diameter = getCircleDiameter();
        int leftExpand = (int) (0.1464f * diameter);
        int expand = diameter / 2;
        dotX[0] = expand;
        dotX[1] = diameter - leftExpand;
        dotX[2] = diameter;
        dotX[3] = dotX[1];
        dotX[4] = dotX[0];
        dotX[5] = leftExpand;
        dotX[6] = 0;
        dotX[7] = dotX[5];

        for (int i = 0; i < DOT_COUNT; i++) {
            // Each y is the x of the dot two places earlier around the circle, so for width 100
            // the y values are 0, 11, 40, 69, 80, 69, 40, 11 and the eight dots run clockwise from
            // the top.
            int dot = (i + DOT_COUNT - 2) % DOT_COUNT;
            dotY[i] = dotX[dot];
            dotAlpha[i] = 0f;
        }

        // These values are used as circle radii in onDraw: entry 0 is the full unit, entries 1 to
        // 3 shrink to 0.8, 0.5 and 0.2 of it, entry 7 is half, and the rest stay 0 so those dots
        // are not drawn.
        dotAlpha[7] = unit * 0.5f;
        dotAlpha[0] = unit;
        dotAlpha[1] = unit * 0.8f;
        dotAlpha[2] = unit * 0.5f;
        dotAlpha[3] = unit * 0.2f;
    }

    private int getCircleDiameter() {
        return getWidth() - unit - unit;
    }

    public boolean isRunning() {
        return running;
    }

    public void start() {
        if (running) {
            return;
        }
        running = true;
        scheduleTick();
    }

    public void stop() {
        running = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleTick();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        for (int i = 0; i < DOT_COUNT; i++) {
            // Dot i takes radius entry (i - currentDot) mod 8, so with currentDot 2 dot 2 gets the
            // full radius, dots 3 to 5 the smaller ones and dot 1 half.
            int index = (i - currentDot + DOT_COUNT) % DOT_COUNT;
            float alpha = dotAlpha[index];

            if (alpha > 0) {
                // Positions are shifted by unit so the circle sits inside the one-unit margin.
                canvas.drawCircle(dotX[i] + unit, dotY[i] + unit, dotAlpha[index], dotPaint);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        layoutDots();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutDots();
    }

    @Override
    public void run() {
        currentDot++;
        currentDot %= DOT_COUNT;

        invalidate();

        // The flag is cleared before rescheduling; otherwise scheduleTick would see a pending tick
        // and the loop would stop.
        tickScheduled = false;
        scheduleTick();
    }

    public void setBubbleColor(int bubbleColor) {
        dotPaint.setColor(bubbleColor);
    }

}
