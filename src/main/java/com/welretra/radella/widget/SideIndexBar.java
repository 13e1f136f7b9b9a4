/*
 * Draws each character of letters in its own equal-height row. It maps touch height to a row, and
 * reports a row only when the touch moves onto a different one.
 */
package com.welretra.radella.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A column of index letters beside a list: touching or sliding over a letter reports it with its
 * index in the column.
 */
public class SideIndexBar extends View {

    public interface OnLetterChangedListener {
        void onLetterChanged(String letter, int position);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String letters = "";
    private OnLetterChangedListener listener;
    /**
     * Row last reported; -1 means none, so the first touch always reports.
     */
    private int current = -1;

    public SideIndexBar(Context context) {
        this(context, null);
    }

    public SideIndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setLetters(String letters) {
        // Null becomes empty, which disables both drawing and touch handling.
        this.letters = letters == null ? "" : letters;
        current = -1;
        invalidate();
    }

    public void setOnLetterChangedListener(OnLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters.isEmpty()) {
            return;
        }
        // Example: height 260 with 26 letters gives 10 px rows; row 0's baseline sits at 7.5.
        float cell = (float) getHeight() / letters.length();
        for (int i = 0; i < letters.length(); i++) {
            canvas.drawText(letters.substring(i, i + 1), getWidth() / 2f, cell * (i + 1) - cell / 4, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (letters.isEmpty() || getHeight() == 0) {
            return false;
        }
        // Example: y = 135 of 260 with 26 letters gives 13.5, truncated to row 13.
        int index = (int) (event.getY() / getHeight() * letters.length());
        // A slide above or below the view is clamped to the first or last letter.
        index = Math.max(0, Math.min(letters.length() - 1, index));
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Resetting on release means touching the same letter again reports it again.
            current = -1;
            return true;
        }
        if (index != current) {
            current = index;
            if (listener != null) {
                listener.onLetterChanged(letters.substring(index, index + 1), index);
            }
        }
        return true;
    }
}
