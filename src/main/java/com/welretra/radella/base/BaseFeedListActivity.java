package com.welretra.radella.base;

/**
 * The feed list of BaseActivity3 for screens that set their own layout in setLayout() (with the
 * ids refresh_layout and recyclerView for the list) and join the list in setupRefreshList().
 */
public abstract class BaseFeedListActivity extends BaseActivity3 {
    @Override
    protected void setupContentView() {
        setLayout();
    }

    protected void setLayout() {
        super.setupContentView();
    }

    /** Joins the list (adapter, paging, pull to refresh) when the screen's initViews() does not. */
    public void setupRefreshList() {
        if (adapter == null) {
            super.initViews();
        }
    }

    @Override
    public void initData() {
        setupRefreshList();
        super.initData();
    }
}
