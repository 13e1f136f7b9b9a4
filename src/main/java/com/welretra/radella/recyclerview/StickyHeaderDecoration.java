package com.welretra.radella.recyclerview;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reserves top space above each item that starts a sticky region and draws a cached header view
 * there.
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {


    public interface StickyHeaderAdapter {
        /**
         * Checks if position in adapter is start of sticky region.
         *
         * @param adapterPosition Position in adapter.
         * @return Returns 'true' if position in adapter is start of sticky header.
         */
        boolean isStickyHeaderPosition(int adapterPosition);

        /**
         * Returns header position in adapter for given item position in adapter.
         *
         * @param itemAdapterPosition Item position in adapter.
         * @return Header position in adapter.
         */
        int getHeaderPositionForItem(int itemAdapterPosition);

        /**
         * On create view header view.
         * @param headerPosition
         *     The header position the view is cached under
         * @return The header view
         */
        View createHeaderView(int headerPosition);

        /**
         * Binds data to a header view before it is drawn
         *
         * @param headerView
         *     The view that has to bind data
         *
         * @param headerPosition
         *     The position in adapter for which the model data will be used to bind the view
         */
        void bindHeader(int headerPosition, View headerView);
    }


    private final StickyHeaderAdapter adapter;
    /**
     * Header views are cached by header position for the decoration's lifetime. Each one is
     * measured and laid out once, when it is first created.
     */
    private final SparseArray<View> headerViews;

    public StickyHeaderDecoration(StickyHeaderAdapter adapter) {
        this.adapter = adapter;
        this.headerViews = new SparseArray<>();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // 给每个header留出top边距
        int position = parent.getChildLayoutPosition(view);
        if (position != RecyclerView.NO_POSITION && adapter.isStickyHeaderPosition(position)) {
            int headerPosition = adapter.getHeaderPositionForItem(position);
            View headerView = headerViews.get(headerPosition);
            // The height reserved comes from this first layout.
            if (headerView == null) {
                headerView = adapter.createHeaderView(headerPosition);
                headerViews.put(headerPosition, headerView);
                layoutHeader(headerView, parent);
            }
            outRect.top = headerView.getHeight();
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Headers are read from the cache only, so getItemOffsets must already have created one
        // for each sticky position drawn here.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION && adapter.isStickyHeaderPosition(position)) {
                c.save();
                int headerPosition = adapter.getHeaderPositionForItem(position);
                View headerView = headerViews.get(headerPosition);
                // Binding runs on every draw pass, so the header shows the current data.
                adapter.bindHeader(position, headerView);
                // Adding translationY keeps the header moving with its item during item
                // animations.
                c.translate(0, parent.getLayoutManager().getDecoratedTop(child) + (int)child.getTranslationY());
                headerView.draw(c);
                c.restore();
            }
        }
    }

    /**
     * Measures against the screen size minus the RecyclerView's padding, not against the
     * RecyclerView's own size. A 1080 px screen with 16 px padding per side gives a MATCH_PARENT
     * header 1048 px wide. Missing layout params default to MATCH_PARENT by WRAP_CONTENT.
     */
    protected void layoutHeader(View headerView, ViewGroup recyclerView) {
        if (headerView.getLayoutParams() == null) {
            headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        DisplayMetrics metrics = recyclerView.getContext().getResources().getDisplayMetrics();
        int widthSpec = View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY);

        int childWidth = ViewGroup.getChildMeasureSpec(widthSpec,
                recyclerView.getPaddingLeft() + recyclerView.getPaddingRight(), headerView.getLayoutParams().width);
        int childHeight = ViewGroup.getChildMeasureSpec(heightSpec,
                recyclerView.getPaddingTop() + recyclerView.getPaddingBottom(), headerView.getLayoutParams().height);

        headerView.measure(childWidth, childHeight);
        // Laid out at the origin; drawing moves it into place by translating the canvas.
        headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
    }
}
