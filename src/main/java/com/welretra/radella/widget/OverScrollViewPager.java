package com.welretra.radella.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The layout view of the post browser: a frame that fills itself with an {@link OverscrollPager},
 * which getOverscrollView hands out. The pager gets an id of its own (a FragmentPagerAdapter
 * needs one to host its pages).
 */
public class OverScrollViewPager extends FrameLayout {
    private final OverscrollPager pager;

    public OverScrollViewPager(Context context) {
        this(context, null);
    }

    public OverScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new OverscrollPager(context);
        pager.setId(generateViewId());
        addView(pager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public OverscrollPager getOverscrollView() {
        return pager;
    }
}
