package com.welretra.radella.base;

/**
 * The list screen of BaseActivity4 for pickers: the screen lays its list out in initRecyclerView()
 * (by default setupGrid(), a list unless it calls setSpanCount/useGridLayout), and hears a picked
 * row in onItemSelected(position); the action button under the list confirms.
 */
public abstract class BaseRecyclerActivity extends BaseActivity4 {
    @Override
    protected void initLayoutManager() {
        initRecyclerView();
    }

    protected void initRecyclerView() {
        setupGrid();
    }

    protected void setupGrid() {
    }

    public void setSpanCount(int spanCount) {
        setGridLayout(spanCount);
    }

    @Override
    protected void onItemClick(int position) {
        onItemSelected(position);
    }

    protected void onItemSelected(int position) {
    }
}
