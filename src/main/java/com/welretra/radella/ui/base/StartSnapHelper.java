/*
 * Snaps a linear RecyclerView so that the item nearest the start edge lines up with the padded
 * start, or with the padded end in RTL. findSnapView picks the target through findStartView, and
 * calculateDistanceToFinalSnap turns that target into an x/y scroll offset. Both use one
 * OrientationHelper per axis. Each helper is created on first use and then reused, so it stays
 * bound to the first layout manager it was built for. Layout managers that are not a
 * LinearLayoutManager fall back to LinearSnapHelper's own choice.
 */
package com.welretra.radella.ui.base;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.OrientationHelper;

import androidx.core.view.ViewCompat;

public class StartSnapHelper extends LinearSnapHelper {
    private OrientationHelper horizontalHelper;
    private OrientationHelper verticalHelper;

    /**
     * Creates the horizontal helper on the first call and returns the cached one afterwards; the
     * vertical getter below works the same way.
     */
    private OrientationHelper getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
        if (horizontalHelper == null) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return horizontalHelper;
    }
    private OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
        if (verticalHelper == null) {
            verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return verticalHelper;
    }

    @Override
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) {
        super.attachToRecyclerView(recyclerView);
    }

    /**
     * Horizontal scrolling takes precedence; any LinearLayoutManager that cannot scroll
     * horizontally is treated as vertical.
     */
    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof LinearLayoutManager) {
            if (layoutManager.canScrollHorizontally()) {
                return findStartView(layoutManager, getHorizontalHelper(layoutManager));
            }
            return findStartView(layoutManager, getVerticalHelper(layoutManager));
        }
        return super.findSnapView(layoutManager);
    }

    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        // out[0] is the x offset and out[1] the y offset; an axis that cannot scroll gets 0, so
        // the snap never moves along it.
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            out[0] = distanceToStart(targetView, getHorizontalHelper(layoutManager));
        } else {
            out[0] = 0;
        }
        if (layoutManager.canScrollVertically()) {
            out[1] = distanceToStart(targetView, getVerticalHelper(layoutManager));
        } else {
            out[1] = 0;
        }

        return out;
    }

    /* View 的布局方向是否为 RTL */
    private boolean isRtl(View view) {
        int rtl = ViewCompat.getLayoutDirection(view);
        return rtl == ViewCompat.LAYOUT_DIRECTION_RTL;
    }

    /* 计算滚动到起始位置的距离 */
    private int distanceToStart(View targetView, OrientationHelper helper) {
        final int distance;
        if (!isRtl(targetView)) {
            distance = helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
        } else {
            distance = helper.getDecoratedEnd(targetView) - helper.getEndAfterPadding();
        }
        return distance;
    }

    /**
     * 剩余可见部分不少于View宽度一半时展示当前View，否则展示下一个View。
     *
     * 已经到最后一个item时不吸附。
     */
    private View findStartView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            // The first visible item may be only partly shown, while the last position counts only
            // if it is completely visible.
            int pos = linearLayoutManager.findFirstVisibleItemPosition();
            int lastVisiblePos = linearLayoutManager.findLastCompletelyVisibleItemPosition();
            // With 10 items, getItemCount() - 1 is 9. Once lastVisiblePos reaches 9, or pos is -1, no target
            // is returned.
            boolean unsuport = (lastVisiblePos == layoutManager.getItemCount() - 1);
            if (pos == -1 || unsuport) {
                return null;
            }

            View child = layoutManager.findViewByPosition(pos);

            // 剩余可见部分不少于View宽度一半时展示当前View
            if (isRtl(child)) {
                // In RTL the first item sits on the right, so its visible part runs from its
                // decorated start to the helper's end: end 1080, start 900, width 300 gives 180 >=
                // 150, so this item is kept.
                int childWidth = helper.getEnd() - helper.getDecoratedStart(child);
                // Integer division truncates: for getDecoratedMeasurement(child) = 101 the threshold is 50. The second
                // test rejects a value of 0.
                if (childWidth >= helper.getDecoratedMeasurement(child) / 2 && helper.getDecoratedStart(child) > 0) {
                    return child;
                }
            } else{
                // In LTR the decorated end equals the visible width of the first item: end 120
                // with width 300 gives 120 < 150, so the code falls through to the next item.
                if (helper.getDecoratedEnd(child) >= helper.getDecoratedMeasurement(child) / 2 && helper.getDecoratedEnd(child) > 0) {
                    return child;
                }
            }

            // 已经到最后一个item时不再吸附
            if (linearLayoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                return null;
            }
            // The next position is returned whenever the first item is less than half visible;
            // findViewByPosition yields null if that item is not laid out.
            return layoutManager.findViewByPosition(pos + 1);
        }
        return super.findSnapView(layoutManager);
    }
}
