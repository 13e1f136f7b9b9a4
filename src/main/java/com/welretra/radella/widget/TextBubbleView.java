/*
 * Layout that pairs a content text view with a small bubble text view. Both are looked up by id on
 * each call rather than cached. The bubble shows either a single-space hint with no number or a
 * count capped at maxBubbleCount, and is hidden otherwise. Pressed and selected states are
 * forwarded to the content text so it can reflect them.
 */
package com.welretra.radella.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.welretra.radella.R;

public class TextBubbleView extends ConstraintLayout {
    /**
     * Upper limit for displayed counts; any larger count is shown as this value.
     */
    public int maxBubbleCount = 99;

    public TextBubbleView(Context context) {
        super(context);
    }

    /**
     * The layout's root must be a TextBubbleView or the cast fails; the view is not attached, and
     * parent only supplies layout params.
     */
    public static TextBubbleView inflate(LayoutInflater inflater, ViewGroup parent) {
        return (TextBubbleView) inflater.inflate(R.layout.text_bubble, parent, false);
    }

    private TextView bubbleTextView() {
        return findViewById(R.id.bubble_txtview);
    }

    private TextView contentTextView() {
        return findViewById(R.id.content_txtview);
    }

    /**
     * A single space lets the bubble appear without any number.
     */
    public void setBubble(boolean showHint) {
        TextView bubble = bubbleTextView();
        if (null == bubble) return;
        bubble.setText(" ");
        bubble.setVisibility(showHint ? VISIBLE : GONE);
    }

    /**
     * Example: 150 shows 99. A zero or negative count hides the bubble, though its text is still
     * updated.
     */
    public void setBubble(int count) {
        count = Math.min(count, maxBubbleCount);
        TextView bubble = bubbleTextView();
        if (null == bubble) return;
        bubble.setText(String.valueOf(count));
        bubble.setVisibility(count > 0 ? VISIBLE : GONE);
    }

    /**
     * Unlike the bubble setters, this method and the ones below have no null check, so the layout
     * must contain the content view.
     */
    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        contentTextView().setPressed(pressed);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        contentTextView().setSelected(selected);
    }

    public void setText(int resId) {
        contentTextView().setText(resId);
    }

    public void setText(CharSequence text) {
        contentTextView().setText(text);
    }

    public TextBubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextBubbleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
