/*
 * A GridLayoutManager that measures itself to wrap its content. onMeasure measures every adapter
 * item and adds up one row (vertical) or one column (horizontal) per span group. Each item view is
 * fetched from the Recycler, measured with its margins into the shared measuredSize array, then
 * recycled again. A dimension the parent gives as EXACTLY replaces the computed sum.
 */
package com.welretra.radella.ui.post.publishpost.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class FullyGridLayoutManager extends GridLayoutManager {
    /**
     * Scratch array filled by measureChild: [0] is width and [1] is height, both including
     * margins.
     */
    private int[] measuredSize = new int[2];

    public FullyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public FullyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int width = 0;
        int height = 0;
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);

        // getItemCount counts adapter items, not attached children, so items that are off screen
        // are measured too.
        int childCount = getItemCount();
        int span = getSpanCount();
        for (int i = 0; i < childCount; i++) {
            measureChild(recycler, i,
                    View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), measuredSize);
            if (getOrientation() == HORIZONTAL) {
                // Only the first item of each span group adds to the total, so each group is sized
                // by its first item. With 7 items and span 3 in vertical mode, the heights of
                // items 0, 3 and 6 are summed.
                if (i % span == 0) {
                    width += measuredSize[0];
                }
                // The cross-axis size comes from item 0 alone.
                if (i == 0) {
                    height = measuredSize[1];
                }
            } else {
                if (i % span == 0) {
                    height += measuredSize[1];
                }
                if (i == 0) {
                    width = measuredSize[0];
                }
            }
        }
        // AT_MOST and UNSPECIFIED keep the summed size as computed, with no clamp to widthSize or
        // heightSize.
        if (widthMode == View.MeasureSpec.EXACTLY) {
            width = widthSize;
        }
        if (heightMode == View.MeasureSpec.EXACTLY) {
            height = heightSize;
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Only positions below getItemCount() are measured; a skipped or failed position leaves
     * measuredDimension holding the previous child's values, since the caller reuses one array.
     * Margins are included, and the view is recycled afterwards so layout can reuse it.
     */
    private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] measuredDimension) {
        if (position < getItemCount()) {
            try {
                View view = recycler.getViewForPosition(position);
                if (view != null) {
                    RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
                    int widthUsed = ViewGroup.getChildMeasureSpec(widthSpec,
                            getPaddingLeft() + getPaddingRight(), lp.width);
                    int heightUsed = ViewGroup.getChildMeasureSpec(heightSpec,
                            getPaddingBottom() + getPaddingTop(), lp.height);
                    view.measure(widthUsed, heightUsed);
                    measuredDimension[0] = view.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                    measuredDimension[1] = view.getMeasuredHeight() + lp.bottomMargin + lp.topMargin;
                    recycler.recycleView(view);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
