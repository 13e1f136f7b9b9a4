/*
 * A SwipeRefreshLayout that holds one RecyclerView, taken from its inflated XML children, set
 * directly or inflated from a layout id. getRecyclerView creates and adds a new one when none is
 * held, so it does not return null.
 */
package com.welretra.uikit.table;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class RecyclerViewWrapper extends SwipeRefreshLayout {

    private RecyclerView recyclerView;

    public RecyclerViewWrapper(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerView getRecyclerView() {
        // 使之永远不为nil
        if (recyclerView == null) {
            setRecyclerView(new RecyclerView(getContext()));
        }
        return recyclerView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // 取第一个recyclerView
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RecyclerView) {
                recyclerView = (RecyclerView) child;
                break;
            }
        }
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        // skip移除同一个RecyclerView
        if (this.recyclerView != null && this.recyclerView != recyclerView) {
            removeView(this.recyclerView);
            this.recyclerView = null;
        }
        this.recyclerView = recyclerView;
        // Added at match-parent size only when this layout is not already its parent, so a view
        // from XML is not added twice.
        if (this.recyclerView != null && this.recyclerView.getParent() != this) {
            addView(this.recyclerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Clears the held view, inflates the layout into this layout and takes the last child; if that
     * is not a RecyclerView the field stays null and the next getRecyclerView creates one.
     */
    public void setRecyclerView(int layoutId) {
        setRecyclerView(null);
        LayoutInflater.from(getContext()).inflate(layoutId, this);
        // 传入root时inflate返回的是this，取最后加入的子View
        View view = getChildAt(getChildCount() - 1);
        recyclerView = view instanceof RecyclerView ? (RecyclerView) view : null;
    }
}
