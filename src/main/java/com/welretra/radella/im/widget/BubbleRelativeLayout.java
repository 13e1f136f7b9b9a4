/*
 * Paints the layout's background as a rounded rectangle in the colour given to setBubbleColor.
 */
package com.welretra.radella.im.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** The bubble behind a chat message; its colour is set per message kind. */
public class BubbleRelativeLayout extends RelativeLayout {
    private static final float CORNER_DP = 10f;

    public BubbleRelativeLayout(Context context) {
        this(context, null);
    }

    public BubbleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBubbleColor(int color) {
        Drawable background = getBackground();
        // mutate() gives this view its own drawable state, so recolouring one bubble leaves other
        // views built from the same resource alone. Any background that is not a GradientDrawable
        // is replaced by a new one.
        GradientDrawable bubble = background instanceof GradientDrawable
                ? (GradientDrawable) background.mutate() : new GradientDrawable();
        // The 10 dp radius is scaled by density: at density 3 it is 30 px.
        bubble.setCornerRadius(CORNER_DP * getResources().getDisplayMetrics().density);
        bubble.setColor(color);
        setBackground(bubble);
    }
}
