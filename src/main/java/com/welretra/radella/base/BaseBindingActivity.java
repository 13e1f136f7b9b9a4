package com.welretra.radella.base;

import com.google.android.material.tabs.TabLayout;
import com.welretra.radella.R;

/**
 * A toolbar screen whose content is a data-bound layout inflated into the container, with a tab row
 * under the toolbar (tabLayout, shown once a pager is joined to it). The screen inflates its
 * binding in inflateBinding(), bindLayout() or inflateContentView() (the same hook under three
 * names; they run in that order).
 */
public class BaseBindingActivity extends BaseActivity2 {
    protected TabLayout tabLayout;

    @Override
    protected void setContentLayout() {
        super.setContentLayout();
        tabLayout = findViewById(R.id.tab_layout);
    }

    @Override
    public void inflateBinding() {
        if (tabLayout == null) {
            tabLayout = findViewById(R.id.tab_layout);
        }
        bindLayout();
    }

    public void bindLayout() {
        inflateContentView();
    }

    public void inflateContentView() {
    }

    @Override
    public void initViews() {
        if (tabLayout != null && tabLayout.getTabCount() > 0) {
            tabLayout.setVisibility(android.view.View.VISIBLE);
        }
    }
}
