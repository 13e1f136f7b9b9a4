/*
 * Finds the clickable span under a finger lift by mapping the touch point to a character offset of
 * the laid-out text, and runs that span's onClick itself.
 */
package com.welretra.radella.im.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A message text whose clickable spans (links) take the tap, while a tap elsewhere or a long
 * press goes to the row as usual.
 */
public class ControlClickSpanTextView extends AppCompatTextView {
    public ControlClickSpanTextView(Context context) {
        this(context, null);
    }

    public ControlClickSpanTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        CharSequence text = getText();
        if (event.getAction() == MotionEvent.ACTION_UP && text instanceof Spannable && getLayout() != null) {
            // Touch coordinates are relative to the view. Taking off the padding and adding the
            // scroll gives coordinates in the text layout's space, which getLineForVertical and
            // getOffsetForHorizontal expect.
            int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
            int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
            int line = getLayout().getLineForVertical(y);
            int offset = getLayout().getOffsetForHorizontal(line, x);
            // Only the first of several spans covering the offset is run.
            ClickableSpan[] spans = ((Spannable) text).getSpans(offset, offset, ClickableSpan.class);
            if (spans.length > 0) {
                spans[0].onClick(this);
                // Returning true keeps the lift from the superclass, so a span tap does not also
                // count as a click of the view.
                return true;
            }
        }
        // Down and move events, and lifts away from a span, go the normal way; long presses and
        // plain clicks come from there.
        return super.onTouchEvent(event);
    }
}
