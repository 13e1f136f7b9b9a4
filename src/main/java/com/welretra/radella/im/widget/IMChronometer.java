/*
 * A Chronometer that always passes VISIBLE to the base class whatever the window's real
 * visibility. Chronometer uses window visibility to decide whether to keep ticking, so the
 * displayed count keeps updating while the window is hidden.
 */
package com.welretra.radella.im.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Chronometer;

public class IMChronometer extends Chronometer{
    public IMChronometer(Context context) {
        super(context);
    }

    public IMChronometer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMChronometer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {//必须调用并设为View.VISIBLE
        super.onWindowVisibilityChanged(View.VISIBLE);
    }
}
