/*
 * Draws the letters in equal-height cells down the view and turns a touch height into a cell index
 * with indexAt. onTouchEvent keeps the last reported index in selected, so a press and drag calls
 * the listener once per letter crossed. Lifting or cancelling clears it, and so does setLetters,
 * which also replaces the letters and redraws.
 */
package com.welretra.radella.ui.members;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical strip of section letters beside a list. Touching or dragging over it reports the
 * letter under the finger to the listener given with setLetters.
 */
public class UISidebar extends View {
    public interface OnLetterSelectedListener {
        void onLetterSelected(UISidebar sidebar, int index, String letter);
    }

    private final List<String> letters = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnLetterSelectedListener listener;
    private int selected = -1;

    public UISidebar(Context context) {
        this(context, null);
    }

    public UISidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
    }

    public void setLetters(List<String> letters, OnLetterSelectedListener listener) {
        this.letters.clear();
        // The letters are copied, so later changes to the caller's list don't reach the strip,
        // while getLetters hands back this inner list itself.
        this.letters.addAll(letters);
        this.listener = listener;
        selected = -1;
        invalidate();
    }

    public List<String> getLetters() {
        return letters;
    }

    /** The index of the letter at height y, clamped to the strip. */
    public int indexAt(float y) {
        if (letters.isEmpty() || getHeight() == 0) return -1;
        // Each letter gets getHeight()/size pixels. For example, with 26 letters on a 520 px
        // strip, y = 130 gives 130*26/520 = 6, the seventh letter. Multiplying before dividing
        // keeps float precision until the cast.
        int index = (int) (y * letters.size() / getHeight());
        // A finger dragged above the top or below the bottom still maps to the first or last
        // letter, never to an index out of range.
        return Math.max(0, Math.min(letters.size() - 1, index));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters.isEmpty()) return;
        float cell = (float) getHeight() / letters.size();
        for (int i = 0; i < letters.size(); i++) {
            // Subtracting half of ascent plus descent (ascent is negative) moves the baseline
            // down, so each glyph is centred in its cell instead of resting on the cell's middle
            // line.
            canvas.drawText(letters.get(i), getWidth() / 2f, cell * i + cell / 2f - (paint.ascent() + paint.descent()) / 2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                int index = indexAt(event.getY());
                // A drag reports each letter once, as the finger enters it.
                if (index >= 0 && index != selected) {
                    selected = index;
                    if (listener != null) {
                        listener.onLetterSelected(this, index, letters.get(index));
                    }
                }
                // Consuming ACTION_DOWN is what keeps the following MOVE and UP events coming to
                // this view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                selected = -1;
                return true;
        }
        return super.onTouchEvent(event);
    }
}
