/*
 * Combines pull-to-refresh with an endlessly loading list. The view is a SwipeRefreshLayout that
 * inflates a layout containing a RecyclerView, wraps each adapter it is given in a
 * FooterWrapperAdapter, and keeps the footer, the scroll listener and the refresh gesture in step
 * through setState. When the scroll listener calls onLoadMore, the footer switches to
 * STATE_LOADING and footerLoadCallback runs; the caller later sets STATE_LOAD_MORE or
 * STATE_LOAD_COMPLETE. A pull runs refresh, and the scroll listener stays disabled while
 * refreshing is set.
 */
package com.welretra.radella.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welretra.radella.R;
import com.welretra.radella.recyclerview.FooterCreator.FooterState;

public class MNRecyclerView extends SwipeRefreshLayout {

    public interface FooterFactory<VH extends RecyclerView.ViewHolder> {
        VH createViewHolder(ViewGroup parent);
        void bindViewHolder(VH holder, FooterState status);
    }

    private static class NonFocusLayoutManager extends LinearLayoutManager {

        public NonFocusLayoutManager(Context context) {
            super(context);
        }

        public NonFocusLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        public NonFocusLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        // Report focus requests as handled so a focused child does not scroll the list
        @Override
        public boolean onRequestChildFocus(RecyclerView parent, View child, View focused) {
            return true ;
        }

        @Override
        public boolean onRequestChildFocus(RecyclerView parent, RecyclerView.State state, View child, View focused) {
            return true;
        }
    }

    private EndlessScrollListener scrollListener;
    private FooterState state;
    private RecyclerView internalRecyclerView;
    /**
     * Kept so it can be applied to every wrapper that setAdapter builds; while this is null, the
     * wrapper keeps its own default creator.
     */
    private FooterCreator footerCreator;
    private RecyclerView.Adapter adapter;
    private Runnable footerLoadCallback;
    /**
     * When false, setState no longer turns the refresh gesture on and off.
     */
    private boolean loadEnabled = true;

    private Runnable refreshHandler;

    private boolean internalRefreshing = false;

    public MNRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.mn_recycler_view, this);

        // Pulls are routed to refresh, so a gesture and a call from code take the same path.
        setOnRefreshListener(getOnRefreshListener());

        internalRecyclerView = findRecyclerView(this);
        // NonFocusLayoutManager is a LinearLayoutManager, which getRecycleViewVisableRange relies
        // on when it casts.
        internalRecyclerView.setLayoutManager(new NonFocusLayoutManager(context));

        scrollListener = getScrollListener();
        scrollListener.attach(internalRecyclerView);
        // Runs after scrollListener is created, because setState dereferences it. No wrapper
        // exists yet, so this only records the state and disables the scroll listener.
        setState(FooterState.STATE_NO_FOOTER);
    }

    public void scrollToPosition(int position) {
        internalRecyclerView.scrollToPosition(position);
    }

    private OnRefreshListener getOnRefreshListener() {
        return new OnRefreshListener() {
            @Override
            public void onRefresh() {
                MNRecyclerView.this.refresh();
            }
        };
    }

    public boolean isLoadEnabled() {
        return loadEnabled;
    }

    @NonNull
    private EndlessScrollListener getScrollListener() {
        return new EndlessScrollListener() {
            @Override
            public void onLoadMore(EndlessScrollListener scroller) {
                // Setting STATE_LOADING first disables the pull gesture when loadEnabled is set,
                // and resetLoading is not called again until the state leaves STATE_LOADING.
                MNRecyclerView.this.setState(FooterState.STATE_LOADING);
                if (footerLoadCallback != null) {
                    footerLoadCallback.run();
                }
            }
        };
    }

    public void addDivider() {
        int lineColor = ContextCompat.getColor(getContext(), R.color.line_divider_light_white);
        DividerDecoration divider = new DividerDecoration(getContext(), lineColor,0, null);
        internalRecyclerView.addItemDecoration(divider);
    }

    /**
     * Does not touch the footer. The caller ends the refresh with setRefreshing(false), which
     * re-enables the scroll listener unless the footer is hidden or complete.
     */
    public void refresh() {
        setRefreshing(true);
        if (refreshHandler != null) refreshHandler.run();
    }

    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    public FooterCreator getFooterCreator() {
        FooterWrapperAdapter wrapperAdapter = getFooterWrapperAdapter();
        if (wrapperAdapter != null) {
            return wrapperAdapter.getFooterCreator();
        }
        return null;
    }

    public FooterWrapperAdapter getFooterWrapperAdapter() {
        RecyclerView.Adapter wrapperAdapter = internalRecyclerView.getAdapter();
        if (wrapperAdapter != null && wrapperAdapter instanceof FooterWrapperAdapter) {
            return (FooterWrapperAdapter) wrapperAdapter;
        } else {
            return null;
        }
    }


    public RecyclerView getInternalRecyclerView() {
        return internalRecyclerView;
    }

    /**
     * While refreshing, the scroll listener is off. Afterwards it is enabled again only for
     * STATE_LOAD_MORE or STATE_LOADING.
     */
    private void setInternalRefreshing(boolean refreshing) {
        internalRefreshing = refreshing;
        if (!refreshing ) {
            if (state == FooterState.STATE_NO_FOOTER || state == FooterState.STATE_LOAD_COMPLETE) {
                scrollListener.setEnabled(false);
            } else {
                scrollListener.setEnabled(true);
            }
        } else {
            scrollListener.setEnabled(false);
        }
    }

    public FooterState getState() {
        return state;
    }

    /**
     * set a adapter to the recyclerview
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        // A new wrapper is built on every call and starts with its own footer shown as
        // STATE_LOAD_MORE. The setState below therefore removes that row even if state was already
        // STATE_NO_FOOTER, because the wrapper compares against its own state.
        FooterWrapperAdapter wrapperAdapter = createWrapperAdapter(adapter);
        if (this.footerCreator != null) {
            wrapperAdapter.setFooterCreator(this.footerCreator);
        }

        internalRecyclerView.setAdapter(wrapperAdapter);
        setState(FooterState.STATE_NO_FOOTER);
    }

    /**
     * This method is called by {@link #setAdapter(RecyclerView.Adapter)} with the
     * newly provided adapter to create a new recyclerview wrapper adapter
     *
     * @return the wrapper adapter
     */
    public FooterWrapperAdapter createWrapperAdapter(RecyclerView.Adapter inner) {
        return new FooterWrapperAdapter(inner);
    }

    /**
     * The creator is given to the current wrapper before setState, because the wrapper throws when
     * asked to show a footer without one. A non-null creator shows the footer as STATE_LOAD_MORE;
     * null hides it.
     */
    public void setFooterCreator(FooterCreator footerCreator) {
        this.footerCreator = footerCreator;
        FooterWrapperAdapter footerWrapperAdapter = getFooterWrapperAdapter();
        if (footerWrapperAdapter != null) {
            footerWrapperAdapter.setFooterCreator(footerCreator);
        }
        if (footerCreator != null) {
            setState(FooterState.STATE_LOAD_MORE);
        } else {
            setState(FooterState.STATE_NO_FOOTER);
        }
    }

    public void setFooterLoadCallback(Runnable footerLoadCallback) {
        this.footerLoadCallback = footerLoadCallback;
    }

    public void setRefreshHandler(Runnable refreshHandler) {
        this.refreshHandler = refreshHandler;
    }


    @Override
    public void setRefreshing(boolean refreshing) {
        // The superclass is only called on a real change, but the internal flag and the scroll
        // listener are updated on every call.
        if (isRefreshing() != refreshing){
            super.setRefreshing(refreshing);
        }
        setInternalRefreshing(refreshing);
    }

    /**
     * First updates the wrapper's footer row. Next the refresh gesture, which is off only while
     * loading and only when loadEnabled is set. Last the scroll listener: it is reset on any
     * non-loading state, disabled for STATE_LOAD_COMPLETE and STATE_NO_FOOTER, enabled for
     * STATE_LOAD_MORE and left as it is for STATE_LOADING.
     */
    public void setState(FooterState state) {
        this.state = state;
        FooterWrapperAdapter footerWrapperAdapter = getFooterWrapperAdapter();
        if (footerWrapperAdapter != null) {
            footerWrapperAdapter.setState(state);
        }
        if (loadEnabled) {
            this.setEnabled(state != FooterState.STATE_LOADING);
        }
        if (state != FooterState.STATE_LOADING) {
            scrollListener.resetLoading();
        }
        if (state == FooterState.STATE_LOAD_COMPLETE || state == FooterState.STATE_NO_FOOTER) {
            scrollListener.setEnabled(false);
        } else if (state == FooterState.STATE_LOAD_MORE) {
            scrollListener.setEnabled(true);
        }
    }

    /**
     * Searches direct children only and returns the first RecyclerView found, or null when there
     * is none.
     */
    private RecyclerView findRecyclerView(ViewGroup parent) {
        RecyclerView result = null;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof RecyclerView) {
                return (RecyclerView) child;
            }
        }
        return result;
    }

    /**
     * Returns the first visible adapter position and a count, not an end position. The child count
     * can include the footer, so the count is cut to the inner adapter's items: 10 items, first
     * visible 7 and 4 children gives 3. With no items the first position is
     * RecyclerView.NO_POSITION, so callers check it. setAdapter must have been called first.
     */
    public androidx.core.util.Pair<Integer, Integer> getRecycleViewVisableRange(){
        LinearLayoutManager recycleViewLayoutMananger = (LinearLayoutManager) (internalRecyclerView.getLayoutManager());
        int visibleRange = internalRecyclerView.getChildCount();
        int firstItemPosition = recycleViewLayoutMananger.findFirstVisibleItemPosition();
        if (visibleRange + firstItemPosition > adapter.getItemCount()) {
            visibleRange = adapter.getItemCount() - firstItemPosition;
        }

        return new androidx.core.util.Pair<>(firstItemPosition, visibleRange);
    }

    /**
     * Limits only the upper end, to the inner adapter's last index: with 5 items, 9 becomes 4.
     * Negative positions pass through, and an empty adapter gives -1.
     */
    public Integer clampPosition(int position) {
        if(position > adapter.getItemCount() -1){
            return adapter.getItemCount() -1;
        }
        return position;
    }

    public androidx.core.util.Pair<Integer, Integer> clampRange(int start, int end){
        return new androidx.core.util.Pair<>(clampPosition(start), clampPosition(end));
    }

    /**
     * Also sets enabled right away, which turns the pull gesture on or off regardless of the
     * current footer state.
     */
    public void setLoadEnabled(boolean loadEnabled) {
        this.loadEnabled = loadEnabled;
        this.setEnabled(loadEnabled);
    }
}
