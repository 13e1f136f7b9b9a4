/*
 * A ViewPager whose touch interception catches any Throwable thrown by the superclass. It logs the
 * error through LogUtils and returns false, so the event is passed on to child views rather than
 * crashing the pager.
 */
package com.welretra.radella.ui.common;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.welretra.radella.utils.log.LogUtils;

public class NoExceptionViewPager extends ViewPager {
    public NoExceptionViewPager(Context context) {
        super(context);
    }

    public NoExceptionViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = false;
        try {
            result = super.onInterceptTouchEvent(ev);
        } catch (Throwable throwable) {
            // Anything thrown while intercepting is logged and the event is not intercepted
            LogUtils.logException(throwable);
        }
        return result;
    }
}
