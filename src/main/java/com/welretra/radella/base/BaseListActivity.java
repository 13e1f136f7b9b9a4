package com.welretra.radella.base;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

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
    /** The refresh view under its other name. */
    protected SwipeRefreshLayout refreshLayout;
    /** The text shown over the list while it is empty (showEmptyView). */
    protected TextView emptyView;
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

    protected abstract RecyclerView.Adapter createAdapter();

    /** Loads one page of the list; the first page replaces it (a screen without pages loads nothing here). */
    protected void loadData(int page) {
    }

    /** Sets layoutManager (a vertical list unless the screen sets another). */
    protected void initLayoutManager() {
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
        emptyView = new TextView(this);
        emptyView.setVisibility(android.view.View.GONE);
        emptyView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                onEmptyClick(page);
            }
        });
        column.addView(emptyView);
        swipeRefreshLayout = new SwipeRefreshLayout(this);
        refreshLayout = swipeRefreshLayout;
        recyclerView = new RecyclerView(this);
        swipeRefreshLayout.addView(recyclerView);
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

    public void finishRefresh() {
        swipeRefreshLayout.setRefreshing(false);
    }

    public void hideLoading() {
        finishRefresh();
    }

    public void setEmptyText(int resId) {
        emptyView.setText(resId);
    }

    public void showEmptyView(boolean show) {
        emptyView.setVisibility(show ? android.view.View.VISIBLE : android.view.View.GONE);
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
        isLoading = false;
        swipeRefreshLayout.setRefreshing(false);
        adapter.notifyDataSetChanged();
    }
}
