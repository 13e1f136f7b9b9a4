package com.welretra.radella.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.welretra.radella.R;

/**
 * The empty state of a list: a line of text and a retry button. A click on the button acts as a
 * click on the view, so the screen's click listener does the retry.
 */
public class EmptyView extends LinearLayout {
    private final TextView text;
    private final Button button;

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        addView(text);
        button = new Button(context);
        button.setText(R.string.retry);
        button.setOnClickListener(v -> performClick());
        addView(button);
    }

    public void setEmptyText(CharSequence emptyText) {
        text.setText(emptyText);
    }

    public void setEmptyText(@StringRes int emptyText) {
        text.setText(emptyText);
    }

    public void setButtonVisibility(int visibility) {
        button.setVisibility(visibility);
    }
}
