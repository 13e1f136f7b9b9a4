package com.welretra.radella.ui.base;

import android.view.View;

import androidx.annotation.g0;
import androidx.annotation.h0;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.w;

import b.i.m.f0;

/**
 * Picks the child at pos or the one after it as the snap target, and gives no target once the last
 * item is visible.
 */
public class StartSnapHelper extends androidx.recyclerview.widget.r {
    private w verticalHelper;
    private w horizontalHelper;

    /**
     * Each helper is built on first request and reused after that. A later layout manager is not
     * compared with the one the helper was built from.
     */
    private w getVerticalHelper(RecyclerView.o layoutManager) {
        if (verticalHelper == null) {
            verticalHelper = w.a(layoutManager);
        }
        return verticalHelper;
    }
    private w getHorizontalHelper(RecyclerView.o layoutManager) {
        if (horizontalHelper == null) {
            horizontalHelper = w.b(layoutManager);
        }
        return horizontalHelper;
    }

    @Override
    public void a(@h0 RecyclerView recyclerView) {
        super.a(recyclerView);
    }

    @Override
    public View c(RecyclerView.o layoutManager) {
        if (layoutManager instanceof LinearLayoutManager) {
            if (layoutManager.a()) {
                return findStartView(layoutManager, getVerticalHelper(layoutManager));
            }
            return findStartView(layoutManager, getHorizontalHelper(layoutManager));
        }
        // Layout managers other than LinearLayoutManager get the parent class's choice unchanged.
        return super.c(layoutManager);
    }

    @Override
    public int[] a(@g0 RecyclerView.o layoutManager, @g0 View targetView) {
        // An axis whose check fails stays at 0, so the returned distance never moves the view
        // along that axis.
        int[] out = new int[2];
        if (layoutManager.a()) {
            out[0] = distanceToStart(targetView, getVerticalHelper(layoutManager));
        } else {
            out[0] = 0;
        }
        if (layoutManager.b()) {
            out[1] = distanceToStart(targetView, getHorizontalHelper(layoutManager));
        } else {
            out[1] = 0;
        }

        return out;
    }

    /* View 的布局方向是否为 RTL */
    private boolean isRtl(View view) {
        int rtl = f0.y(view);
        // Only a result of exactly 1 makes this true; every other value takes the left-to-right
        // branch.
        return rtl == 1;
    }

    /* 计算滚动到起始位置的距离 */
    private int distanceToStart(View targetView, w helper) {
        final int distance;
        if (!isRtl(targetView)) {
            // The difference is signed and is returned without clamping, so a negative value
            // passes through as is.
            distance = helper.d(targetView) - helper.g();
        } else {
            distance = helper.a(targetView) - helper.b();
        }
        return distance;
    }

    /**
     * 剩余可见部分不少于View宽度一半时展示当前View，否则展示下一个View。
     *
     * 已经到最后一个item时不吸附。
     */
    private View findStartView(RecyclerView.o layoutManager, w helper) {
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            int pos = linearLayoutManager.N();
            int lastVisiblePos = linearLayoutManager.O();
            // With 10 items, j() - 1 is 9. Once lastVisiblePos reaches 9, or pos is -1, no target
            // is returned.
            boolean unsuport = (lastVisiblePos == layoutManager.j() - 1);
            if (pos == -1 || unsuport) {
                return null;
            }

            View child = layoutManager.c(pos);

            // 剩余可见部分不少于View宽度一半时展示当前View
            if (isRtl(child)) {
                int childWidth = helper.h() - helper.d(child);
                // Integer division truncates: for b(child) = 101 the threshold is 50. The second
                // test rejects a value of 0.
                if (childWidth >= helper.b(child) / 2 && helper.d(child) > 0) {
                    return child;
                }
            } else{
                if (helper.a(child) >= helper.b(child) / 2 && helper.a(child) > 0) {
                    return child;
                }
            }

            // 已经到最后一个item时不再吸附
            if (linearLayoutManager.O() == layoutManager.j() - 1) {
                return null;
            }
            return layoutManager.c(pos + 1);
        }
        return super.c(layoutManager);
    }
}
