/*
 * Extends the standard link movement so that a background highlight covers the current selection
 * while a link is pressed, and records when each text view last had a link tapped. onTouchEvent
 * lets the parent update the selection first. It then mirrors that selection into one shared
 * highlight span on a down event and clears both on up or cancel. canClick reports whether more
 * than 500 ms have passed since the recorded tap.
 */
package com.welretra.radella.ui.widget;

import android.os.SystemClock;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.WeakHashMap;

public class HighlightLinkMovement extends LinkMovementMethod {

    /**
     * Created lazily on first request. Its highlight span and selection range are shared by every
     * view that uses this instance.
     */
    private static HighlightLinkMovement instance;

    private final BackgroundColorSpan highlightSpan;
    /**
     * Weak keys let text views be garbage-collected without ever being removed from this map.
     */
    private WeakHashMap<TextView, Long> lastClickTimes = new WeakHashMap<>();

    /**
     * The range the highlight span currently covers; -1 means there is no highlight.
     */
    private int selectionStart = -1;
    private int selectionEnd = -1;

    public HighlightLinkMovement(int highlight)
    {
        highlightSpan = new BackgroundColorSpan(highlight);
    }

    public static HighlightLinkMovement getInstance()
    {
        if (instance == null) {
            instance = new HighlightLinkMovement(0xffc9c9c9);
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event)
    {
        // The parent runs first, so on a down event the selection already marks the pressed link
        // before it is read below.
        boolean handled = super.onTouchEvent(widget, buffer, event);
        if (handled) {
            int action = event.getAction();
        }


        // Only an up event that lands on a clickable span records a time, so presses released
        // elsewhere do not delay later clicks.
        if (hitsClickableSpan(widget, buffer, event)) {
            lastClickTimes.put(widget, SystemClock.elapsedRealtime());
        }


        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                int start = Selection.getSelectionStart(buffer);
                int end = Selection.getSelectionEnd(buffer);
                updateHighlight(start, end, buffer);
            } break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                updateHighlight(-1, -1, buffer);
                Selection.removeSelection(buffer);
            } break;
        }


        return handled;
    }

    public boolean canClick(TextView widget)
    {
        Long last = lastClickTimes.get(widget);
        long now = SystemClock.elapsedRealtime();
        // Times come from the elapsed-realtime clock in milliseconds. A view that was never
        // tapped, or was last tapped more than 500 ms ago, can be clicked.
        return last == null || Math.abs(now - last) > 500;
    }

    private boolean hitsClickableSpan(TextView widget, Spannable buffer, MotionEvent event)
    {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Touch coordinates are moved into layout space by subtracting padding and adding
            // scroll, and are then mapped to a line and a character offset.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
            return link.length != 0;
        }
        return false;
    }

    private void updateHighlight(int start, int end, Spannable buffer)
    {
        // An unchanged range returns early, so the span is not removed and re-added on every
        // event.
        if (start == selectionStart && end == selectionEnd) {

            return;
        }

        // The span is removed only if it was set, which needs a non-empty range starting at 0 or
        // later; the same test guards setting it below.
        if (selectionStart >= 0 && selectionStart < selectionEnd) {
            buffer.removeSpan(highlightSpan);
        }

        selectionStart = start;
        selectionEnd = end;

        if (selectionStart >= 0 && selectionStart < selectionEnd) {
            buffer.setSpan(highlightSpan, selectionStart, selectionEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }
}
