package com.welretra.radella.base;

import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A toolbar screen holding a paged list: pull to refresh loads the first page (startPage, 0 by default), scrolling to the last row
 * loads the next page, and the screen calls onLoadFinished when a page has come in (or failed).
 */
public abstract class BaseListActivity extends BaseActivity2 {
    protected SwipeRefreshLayout swipeRefreshLayout;
    /** The same refresh view under the other name the screens use. */
    protected SwipeRefreshLayout refreshLayout;
    /** The text the list shows while it is empty (showEmptyView). */
    protected android.widget.TextView emptyView;
    protected RecyclerView recyclerView;
    protected RecyclerView.Adapter adapter;
    protected RecyclerView.LayoutManager layoutManager;
    /** A button under the list (hidden unless the screen uses it). */
    protected Button nextButton;
    /** The first page's number (0 unless the screen's API counts from 1). */
    protected int startPage;
    /** The last position the screen handled (-1: none). */
    protected int lastPosition = -1;
    protected int page;
    protected int pageSize = 20;
    protected boolean isLoading;
    protected boolean noMore;
    /** !noMore, for the screens that read it under this name. */
    protected boolean hasMore = true;
    /** The first page's number for the screens that load it themselves (loadData(firstPage)). */
    protected int firstPage;
    /** How the screen lays its rows out (its own numbering). */
    protected int listMode;
    /** An error to show once the page that is loading has ended. */
    protected String pendingError;

    protected abstract RecyclerView.Adapter createAdapter();

    /** Loads one page of the list; the first page replaces it (a screen without pages loads nothing here). */
    protected void loadData(int page) {
    }

    /** Sets layoutManager (a vertical list unless the screen sets another). */
    protected void initLayoutManager() {
        reload();
    }

    /** The rows laid out again as a plain vertical list. */
    public void reload() {
        layoutManager = new LinearLayoutManager(this);
    }

    @Override
    protected void setContentLayout() {
        setupWindow();
        super.setContentLayout();
    }

    /** Window flags and orientation, before the layout is set. */
    protected void setupWindow() {
    }

    /** The screen's own views into contentContainer, above the list. */
    public void initLayout() {
    }

    @Override
    public void inflateBinding() {
        initLayout();
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        swipeRefreshLayout = new SwipeRefreshLayout(this);
        recyclerView = new RecyclerView(this);
        swipeRefreshLayout.addView(recyclerView);
        refreshLayout = swipeRefreshLayout;
        emptyView = new android.widget.TextView(this);
        emptyView.setGravity(android.view.Gravity.CENTER);
        emptyView.setVisibility(android.view.View.GONE);
        emptyView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                onEmptyClick(page);
            }
        });
        column.addView(emptyView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        column.addView(swipeRefreshLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        nextButton = new Button(this);
        nextButton.setText(com.welretra.radella.R.string.next);
        nextButton.setVisibility(android.view.View.GONE);
        column.addView(nextButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        container.addView(column);
    }

    @Override
    public void initViews() {
        initLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                BaseListActivity.this.onRefresh();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                if (!isLoading && !noMore && dy > 0 && !view.canScrollVertically(1)) {
                    onLoadMore();
                }
            }
        });
    }

    @Override
    public void initData() {
        refresh();
    }

    /** Paging back at startPage, nothing loading. */
    public void initPaging() {
        page = startPage;
        noMore = false;
        isLoading = false;
    }

    public void refresh() {
        initPaging();
        isLoading = true;
        loadData(startPage);
    }

    /** A pull to refresh: the first page again. */
    protected void onRefresh() {
        refresh();
    }

    /** The empty text was tapped (page: the page shown). */
    protected void onEmptyClick(int page) {
    }

    protected void onLoadMore() {
        isLoading = true;
        loadData(++page);
    }

    /** A page has come in (noMore: it was the last one, or it failed): the list shows it. */
    public void onLoadFinished(boolean noMore) {
        this.noMore = noMore;
        hasMore = !noMore;
        isLoading = false;
        swipeRefreshLayout.setRefreshing(false);
        adapter.notifyDataSetChanged();
    }

    public void onLoadComplete(boolean noMore) {
        onLoadFinished(noMore);
    }

    public void setLoadFinished(boolean noMore) {
        onLoadFinished(noMore);
    }

    /** A page has come in and more may follow. */
    public void setLoadFinished() {
        onLoadFinished(false);
    }

    public void finishRefresh() {
        swipeRefreshLayout.setRefreshing(false);
    }

    public void hideLoading() {
        isLoading = false;
        finishRefresh();
    }

    public void setEmptyText(int resId) {
        emptyView.setText(resId);
    }

    public void showEmptyView(boolean show) {
        emptyView.setVisibility(show ? android.view.View.VISIBLE : android.view.View.GONE);
    }
}
