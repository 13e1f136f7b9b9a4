package com.welretra.radella.base;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welretra.radella.R;

/**
 * A toolbar screen holding one list: a tip line, pull to refresh over a RecyclerView, and an action
 * button under it. The screens name the same hooks under several names:
 * <ul>
 * <li>set-up hooks, run in this order by onCreate: inflateContent(), loadData(), init(),
 * initBinding(), initView(), initViews(), initData(); the list (createAdapter(), the layout
 * manager of initLayoutManager()) is built by the first of them that reaches this class, so a
 * screen may read its extras before calling super;</li>
 * <li>the page loader: loadData(int), by default loadPage(int), loadFriends(int),
 * loadComments(int);</li>
 * <li>pull to refresh: onRefresh(), by default refreshData(), by default refresh() (page 0);
 * a screen ends it with finishRefresh()/completeRefresh()/loadComplete();</li>
 * <li>the end of a page: onLoadFinished(noMore) (also onLoadFinished() and
 * onLoadFinished(boolean[]) with noMore first, finishLoading(), onLoadFailed(noMore)).</li>
 * </ul>
 * Scrolling to the last row loads the next page (onLoadMore(), by default loadMore()/loadNextPage())
 * until a page says no more.
 */
public abstract class BaseActivity4 extends BaseActivity2 {
    protected LinearLayout contentLayout;
    protected TextView tipText;
    protected SwipeRefreshLayout refreshLayout;
    protected RecyclerView recyclerView;
    protected RecyclerView.Adapter adapter;
    protected RecyclerView.LayoutManager layoutManager;
    protected TextView actionButton;
    /** The toolbar's action item (hidden unless the screen shows it). */
    protected MenuItem menuItem;
    /** 0: a list; 1: a grid (setGridLayout). */
    protected int listMode;
    protected int startPage = 0;
    protected int page;
    protected int pageNum;
    protected int pageSize = 20;
    protected int totalCount = 20;
    protected boolean isLoading;
    protected boolean noMore;
    /** Whether the connection is there (the screens set it from the connection events). */
    protected boolean isNetworkConnected = true;
    protected boolean hasNetwork = true;
    /** An item whose removal waits for the connection. */
    protected com.waynell.videolist.a.b.a_2 cachedItem;
    /** Rows kept while the connection is gone, shown again when it is back. */
    @SuppressWarnings("rawtypes")
    protected java.util.ArrayList cachedFriends;
    private boolean listReady;

    protected abstract RecyclerView.Adapter createAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void inflateBinding() {
        contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        tipText = new TextView(this);
        tipText.setVisibility(View.GONE);
        contentLayout.addView(tipText);
        refreshLayout = new SwipeRefreshLayout(this);
        recyclerView = new RecyclerView(this);
        refreshLayout.addView(recyclerView);
        contentLayout.addView(refreshLayout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        actionButton = new TextView(this);
        actionButton.setText(R.string.complete);
        actionButton.setVisibility(View.GONE);
        contentLayout.addView(actionButton);
        container.addView(contentLayout);
        menuItem = toolbar.getMenu().add(R.string.complete);
        menuItem.setVisible(false);
        inflateContent();
    }

    /** Puts the screen's own views into contentContainer, above the list. */
    public void inflateContent() {
    }

    @Override
    public void initViews() {
        loadData();
        init();
        initBinding();
        initView();
        setupList();
    }

    /** Builds the list the first time; later (a retry) reloads it from its first page. */
    public void loadData() {
        if (listReady) {
            refresh();
        } else {
            setupList();
        }
    }

    public void init() {
        setupList();
    }

    public void initBinding() {
        setupList();
    }

    public void initView() {
        setupList();
    }

    @Override
    public void initData() {
        setupList();
    }

    private void setupList() {
        if (listReady) {
            return;
        }
        listReady = true;
        initLayoutManager();
        if (layoutManager == null) {
            setLinearLayout();
        }
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);
        setupSpanLookup();
        recyclerView.addOnScrollListener(createScrollListener());
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                BaseActivity4.this.onRefresh();
            }
        });
    }

    /** Chooses the layout manager (setLinearLayout(), setGridLayout(span)); a list by default. */
    protected void initLayoutManager() {
    }

    public void setLinearLayout() {
        listMode = 0;
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setGridLayout(int spanCount) {
        listMode = 1;
        layoutManager = new GridLayoutManager(this, spanCount);
        recyclerView.setLayoutManager(layoutManager);
    }

    public void useGridLayout(int spanCount) {
        setGridLayout(spanCount);
    }

    /** Sets the span sizes of a grid (layoutManager is a GridLayoutManager then). */
    protected void setupSpanLookup() {
    }

    protected RecyclerView.OnScrollListener createScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                if (dy > 0) {
                    onListScrolled(view);
                }
            }
        };
    }

    /** The list moved down: at its end the next page loads (unless one is loading or none is left). */
    protected void onListScrolled(RecyclerView view) {
        if (!isLoading && !noMore && !view.canScrollVertically(1)) {
            onLoadMore();
        }
    }

    protected void onRefresh() {
        refreshData();
    }

    protected void refreshData() {
        refresh();
    }

    protected void refresh() {
        page = startPage;
        pageNum = startPage;
        noMore = false;
        isLoading = true;
        loadData(startPage);
    }

    protected void onLoadMore() {
        loadMore();
    }

    public void loadMore() {
        loadNextPage();
    }

    public void loadNextPage() {
        isLoading = true;
        page++;
        pageNum = page;
        loadData(page);
    }

    /** Reloads the list from its first page. */
    public void loadList() {
        refresh();
    }

    protected void loadData(int page) {
        loadPage(page);
    }

    protected void loadPage(int page) {
        loadFriends(page);
    }

    protected void loadFriends(int page) {
        loadComments(page);
    }

    protected void loadComments(int page) {
    }

    public void onLoadFinished(boolean noMore) {
        this.noMore = noMore;
        isLoading = false;
        finishRefresh();
    }

    public void onLoadFinished() {
        onLoadFinished(noMore);
    }

    public void onLoadFinished(boolean[] noMore) {
        onLoadFinished(noMore.length > 0 && noMore[0]);
    }

    public void onLoadFailed(boolean noMore) {
        if (page > startPage) {
            page--;
            pageNum = page;
        }
        onLoadFinished(noMore);
    }

    /** A load ended: the list shows what the screen put in it. */
    public void finishLoading() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        onLoadFinished(noMore);
    }

    public void finishRefresh() {
        refreshLayout.setRefreshing(false);
    }

    public void completeRefresh() {
        finishRefresh();
    }

    public void loadComplete() {
        finishRefresh();
    }

    public void setTipText(int resId) {
        tipText.setText(resId);
        tipText.setVisibility(View.VISIBLE);
    }

    /** Shows the list's empty state (the tip line) or hides it. */
    public void showEmptyView(boolean show) {
        tipText.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Shows (error[0] true) or hides the connection error line over the list. */
    public void showErrorView(boolean[] error) {
        if (error.length > 0 && error[0]) {
            tipText.setText(R.string.your_internet_connection_is_unstable);
            tipText.setVisibility(View.VISIBLE);
        } else {
            tipText.setVisibility(View.GONE);
        }
    }

    /** A load has ended (its rows are in the adapter's list, or it failed): the list shows them, the spinner stops. */
    public void showLoading() {
        adapter.notifyDataSetChanged();
        showLoading(false);
    }

    /** Shows the refresh spinner while a load runs (or the connection is gone). */
    public void showLoading(boolean show) {
        refreshLayout.setRefreshing(show);
    }

    /** The retry of a failed load. */
    protected void onRetry() {
        refresh();
    }

    protected void onSelectedCountChanged(int count) {
    }

    protected void onPositionChanged(int position) {
    }

    protected void onItemClick(int position) {
    }

    public void setCompleteEnabled(boolean enabled) {
        actionButton.setEnabled(enabled);
    }
}
