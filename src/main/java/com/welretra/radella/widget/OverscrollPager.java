package com.welretra.radella.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager inside {@link OverScrollViewPager}: a ViewPager whose edges keep the overscroll glow.
 */
public class OverscrollPager extends ViewPager {
    public OverscrollPager(Context context) {
        this(context, null);
    }

    public OverscrollPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(OVER_SCROLL_ALWAYS);
    }
}
