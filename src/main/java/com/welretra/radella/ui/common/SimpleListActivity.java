/*
 * Base screen for a refreshable, endlessly paged list: onCreate inflates a fixed layout, installs
 * the subclass adapter and routes both load-more and pull-to-refresh into getPage, with page 0
 * meaning a fresh start. Subclasses fetch the page and report back through appendData or
 * onGetDataError, which hand the result to the adapter and then settle the spinner and the empty
 * view.
 */
package com.welretra.radella.ui.common;

import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.welretra.radella.R;
import com.welretra.radella.utils.ThemeUtils;
import com.welretra.radella.widget.EmptyView;
import com.welretra.radella.widget.NpaLineLayoutManager;

import java.util.List;

public abstract class SimpleListActivity<T, VH extends SimpleFakePagerEndlessAdapter.BaseBindingViewHolder> extends BaseToolbarActivity {

    protected SimpleFakePagerEndlessAdapter<T, VH> mAdapter;
    protected SwipeRefreshLayout mRefreshLayout;
    protected RecyclerView mRecyclerView;
    private EmptyView mEmptyView;

    protected int ITEMS_PER_PAGE = 10;
    protected boolean isLoadCache = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_heat2);
        mEmptyView = findViewById(R.id.empty_view);
        mRecyclerView = findViewById(R.id.recycler_view);
        mRefreshLayout = findViewById(R.id.refresh_layout);
        mRefreshLayout.setColorSchemeColors(ThemeUtils.getThemeColor(this));

        // getAdapter is called once here, before the layout manager and listeners are attached.
        mAdapter = getAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new NpaLineLayoutManager(this));

        mAdapter.setOnPageLoadMoreListener(new PagerEndlessAdapter.onPageLoadMoreListener() {
            @Override
            public void onLoadMore(int page) {
                getPage(page);
            }
        });

        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getPage(0);
            }
        });

        // start refresh
        refreshInternal();
    }

    public abstract SimpleFakePagerEndlessAdapter<T, VH> getAdapter();

    protected abstract void getPage(int page);

    protected void refreshInternal() {
        // Posted 100 ms later on the refresh layout's queue, so the first load starts after
        // onCreate returns, with the spinner switched on just before it.
        mRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(true);
                getPage(0);
            }
        }, 100);
    }

    public void appendData(List<T> postList, int indexPage) {
        mAdapter.appendData(postList, indexPage);
        updateEmptyView();
    }

    protected void onGetDataError() {
        mAdapter.onError();
        updateEmptyView();
    }

    private String mDefaultEmptyText;

    public void setDefaultEmptyText(String defaultEmptyText) {
        mDefaultEmptyText = defaultEmptyText;
    }

    protected void showEmptyView(int stringId) {
        showEmptyView(getString(stringId));
    }

    protected void showEmptyView(String emptyText) {
        mRefreshLayout.setRefreshing(false);
        mEmptyView.setVisibility(View.VISIBLE);
        mEmptyView.setEmptyText(emptyText);
    }

    /**
     * Resets the text to the default, which is null until setDefaultEmptyText is called, so text
     * set by showEmptyView lasts only until the next page or error arrives.
     */
    protected void updateEmptyView() {
        mEmptyView.setEmptyText(mDefaultEmptyText);

        mRefreshLayout.setRefreshing(false);
        // The empty view is shown only when the adapter holds no items, for example after a first
        // page of zero items.
        if (mAdapter.getDataSize() == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }

}
