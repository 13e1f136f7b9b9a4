package com.welretra.radella.ui.authorize;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Its width comes from the height constraint it receives, not from its own width spec.
 */
public class FacebookHackView extends FrameLayout {

    public FacebookHackView(Context context) {
        super(context);
    }

    public FacebookHackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FacebookHackView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is used for both dimensions, so the view comes out square.
        super.onMeasure(heightMeasureSpec, heightMeasureSpec);
    }
}
