package com.welretra.radella.base;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A toolbar screen holding a paged list: pull to refresh loads page 0, scrolling to the last row
 * loads the next page, and the screen calls onLoadFinished when a page has come in (or failed).
 */
public abstract class BaseListActivity extends BaseActivity2 {
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected RecyclerView recyclerView;
    protected RecyclerView.Adapter adapter;
    protected int page;
    protected int pageSize = 20;
    protected boolean isLoading;
    protected boolean noMore;

    protected abstract RecyclerView.Adapter createAdapter();

    /** Loads one page of the list; page 0 replaces it. */
    protected abstract void loadData(int page);

    protected RecyclerView.LayoutManager initLayoutManager() {
        return new LinearLayoutManager(this);
    }

    @Override
    public void inflateBinding() {
        swipeRefreshLayout = new SwipeRefreshLayout(this);
        recyclerView = new RecyclerView(this);
        swipeRefreshLayout.addView(recyclerView);
        container.addView(swipeRefreshLayout);
    }

    @Override
    public void initViews() {
        recyclerView.setLayoutManager(initLayoutManager());
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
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

    public void refresh() {
        page = 0;
        noMore = false;
        isLoading = true;
        loadData(0);
    }

    protected void onLoadMore() {
        isLoading = true;
        loadData(++page);
    }

    /** A page has come in (noMore: it was the last one, or it failed). */
    public void onLoadFinished(boolean noMore) {
        this.noMore = noMore;
        isLoading = false;
        swipeRefreshLayout.setRefreshing(false);
    }
}
