package com.welretra.radella.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.waynell.videolist.a.a.b_2;
import com.waynell.videolist.a.a.c;
import com.waynell.videolist.a.a.d;
import com.waynell.videolist.a.a.e;
import com.waynell.videolist.a.b.a_2;
import com.sytavik.welretra.lib.event.EventBusRegistry;
import com.welretra.radella.R;

import java.util.ArrayList;

/**
 * A toolbar screen holding a paged feed: pull to refresh over a RecyclerView of feed items whose
 * most visible row is the active one (its video plays). The screens name the same things under
 * several names: the item list is feedList = feedItems = items; the active-item calculator
 * videoListManager / videoListAdapter / visibilityCalculator (the first one set is used, one is
 * made when none is); the list's positions layoutManager = listView = positionGetter; the refresh
 * view swipeRefreshLayout = refreshLayout.
 * <p>
 * onCreate runs setupContentView() (the toolbar layout by default; a screen with its own layout
 * keeps a FrameLayout with id container), setupWindow(), inflateContent() / inflateContentLayout()
 * (the screen's views into contentContainer), then the list (found by the ids refresh_layout and
 * recyclerView in the screen's layout, else made in the container), initViews() (adapter of
 * createAdapter()) and initData() (the first page). A page is loaded by loadFeeds(page), by default
 * loadPage(page); the screen ends it with finishLoading(...).
 */
public abstract class BaseActivity3 extends BaseActivity2 {
    protected final ArrayList<a_2> feedList = new ArrayList<>();
    protected final ArrayList<a_2> feedItems = feedList;
    protected final ArrayList<a_2> items = feedList;
    protected d videoListManager;
    protected d videoListAdapter;
    protected d visibilityCalculator;
    protected c layoutManager;
    protected c listView;
    protected c positionGetter;
    protected LinearLayoutManager linearLayoutManager;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected SwipeRefreshLayout refreshLayout;
    protected RecyclerView recyclerView;
    protected RecyclerView.Adapter adapter;
    protected TextView emptyView;
    protected int page;
    protected int pageSize = 20;
    protected boolean isLoading;
    /** isLoading under the other name some screens clear (a load is running while either is set). */
    protected boolean isLoadingData;
    /** How many rows stand before the first post (headers). */
    protected int headerCount;
    protected boolean hasMore = true;
    protected boolean loadMoreEnabled = true;

    protected abstract RecyclerView.Adapter createAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the feed screens receive their @Subscribe events (network back, new posts, edits) while they live
        getLifecycle().addObserver(new EventBusRegistry<>(this));
    }

    @Override
    protected void setContentLayout() {
        setupContentView();
        setupWindow();
        if (container == null) {
            container = findViewById(R.id.container);
            contentContainer = container;
        }
        if (toolbar == null) {
            toolbar = findViewById(R.id.toolbar);
        }
    }

    /** Sets the screen's layout: the toolbar layout unless the screen has its own. */
    protected void setupContentView() {
        super.setContentLayout();
    }

    protected void setupWindow() {
    }

    @Override
    public void inflateBinding() {
        inflateContent();
        inflateContentLayout();
        findList();
    }

    public void inflateContent() {
    }

    public void inflateContentLayout() {
    }

    private void findList() {
        recyclerView = findViewById(R.id.recyclerView);
        swipeRefreshLayout = findViewById(R.id.refresh_layout);
        if (recyclerView == null) {
            recyclerView = new RecyclerView(this);
            swipeRefreshLayout = new SwipeRefreshLayout(this);
            swipeRefreshLayout.addView(recyclerView);
            emptyView = new TextView(this);
            emptyView.setVisibility(View.GONE);
            ViewGroup parent = container != null ? container : (ViewGroup) findViewById(android.R.id.content);
            parent.addView(swipeRefreshLayout);
            parent.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        }
        refreshLayout = swipeRefreshLayout;
    }

    @Override
    public void initViews() {
        initRecyclerView();
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView view, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    activateVisibleItem();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                if (loadMoreEnabled && !isLoading && !isLoadingData && hasMore && dy > 0 && !view.canScrollVertically(1)) {
                    onLoadMore();
                }
            }
        });
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    onRefreshData();
                }
            });
        }
    }

    /** Lays the list out (a vertical list by default). */
    protected void initRecyclerView() {
        setupDefaultLayoutManager();
    }

    protected void setupDefaultLayoutManager() {
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        layoutManager = new e(linearLayoutManager, recyclerView);
        listView = layoutManager;
        positionGetter = layoutManager;
    }

    /** Makes the most visible feed row the active one. */
    protected void activateVisibleItem() {
        if (layoutManager == null) {
            return;
        }
        d calculator = videoListManager != null ? videoListManager
                : videoListAdapter != null ? videoListAdapter : visibilityCalculator;
        if (calculator == null) {
            calculator = videoListManager = new d(new b_2(), feedList);
        }
        calculator.a(layoutManager, layoutManager.c());
    }

    @Override
    public void initData() {
        refresh();
    }

    public void onRefreshData() {
        refresh();
    }

    public void refresh() {
        page = 0;
        hasMore = true;
        isLoading = true;
        isLoadingData = true;
        loadFeeds(0);
    }

    /** Back to the top and the first page (a pull, or a connection that came back). */
    public void refreshList(RecyclerView list) {
        list.scrollToPosition(0);
        refresh();
    }

    public void refresh(RecyclerView list) {
        refreshList(list);
    }

    protected void onLoadMore() {
        isLoading = true;
        isLoadingData = true;
        loadFeeds(++page);
    }

    protected void loadFeeds(int page) {
        loadPage(page);
    }

    protected void loadPage(int page) {
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /** The list can (noMore false) or cannot load further pages. */
    public void updateState(boolean noMore) {
        hasMore = !noMore;
    }

    /** A page ended: success or not, and whether it was the last. */
    public void setLoadResult(boolean success, boolean noMore) {
        hasMore = !noMore;
        if (!success && feedList.isEmpty() && emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    public void finishLoading() {
        isLoading = false;
        isLoadingData = false;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (emptyView != null) {
            emptyView.setVisibility(feedList.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    public void onLoadComplete() {
        finishLoading();
    }

    public void updateLoadState(boolean success, boolean noMore) {
        setLoadResult(success, noMore);
    }

    public void showEmptyView(boolean show) {
        if (emptyView != null) {
            emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /** Ends a page; noMore[0]: it was the last one. */
    public void finishLoading(boolean[] noMore) {
        finishLoading(noMore.length > 0 && noMore[0]);
    }

    public void finishLoading(boolean noMore) {
        hasMore = !noMore;
        finishLoading();
    }

    /** The text the list shows while it is empty. */
    public void showEmptyMessage(int resId) {
        setEmptyText(resId);
    }

    public void setEmptyText(int resId) {
        if (emptyView != null) {
            emptyView.setText(resId);
            emptyView.setVisibility(feedList.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
