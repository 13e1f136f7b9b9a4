package com.welretra.radella.widget.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Chronometer;

/**
 * Chronometer that always reports its window as visible, so it keeps running
 * when the window visibility changes.
 */
public class MyChronometer extends Chronometer {

    public MyChronometer(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyChronometer(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public MyChronometer(final Context context) {
        super(context);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // Passing VISIBLE whatever the real value is keeps the base class treating the window as
        // shown, so ticking does not pause when it is hidden.
        super.onWindowVisibilityChanged(VISIBLE);
    }
}
