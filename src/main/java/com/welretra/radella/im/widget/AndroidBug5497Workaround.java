package com.welretra.radella.im.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Keeps the content of a screen above the soft keyboard where the window does not resize for it:
 * on each layout pass the content view's height is set to the part of the window left visible.
 */
public class AndroidBug5497Workaround implements ViewTreeObserver.OnGlobalLayoutListener {

    private final View content;
    private final FrameLayout.LayoutParams params;
    private int usableHeightPrevious;

    public static void assistActivity(Activity activity) {
        FrameLayout frame = activity.findViewById(android.R.id.content);
        if (frame != null && frame.getChildCount() > 0) {
            new AndroidBug5497Workaround(frame.getChildAt(0));
        }
    }

    private AndroidBug5497Workaround(View content) {
        this.content = content;
        this.params = (FrameLayout.LayoutParams) content.getLayoutParams();
        content.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        content.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom;
        if (usableHeightNow <= 0 || usableHeightNow == usableHeightPrevious) {
            return;
        }
        int full = content.getRootView().getHeight();
        // A keyboard takes more than a quarter of the screen: shrink to the visible part, else fill.
        params.height = full - usableHeightNow > full / 4 ? usableHeightNow : FrameLayout.LayoutParams.MATCH_PARENT;
        content.requestLayout();
        usableHeightPrevious = usableHeightNow;
    }
}
