/*
 * Search landing screen with a search bar that opens the search activity without a transition
 * animation, above a tab pager. The pager holds two fixed picture tabs followed by one
 * search-result tab per label fetched from the server for the app's locale language. The adapter
 * is set up only in the request callback, after any label tabs are added, so the tabs appear once
 * the request ends, whether it succeeds or fails.
 */
package com.welretra.radella.ui.home.search.discovery;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Build;
import com.google.android.material.tabs.TabLayout;
import android.view.View;

import com.welretra.radella.R;
import com.welretra.radella.WelretraApplication;
import com.welretra.radella.base.BaseBindingActivity;
import com.welretra.radella.databinding.ActivityNewDiscoveryBinding;
import com.welretra.radella.model.ApiCallback;
import com.welretra.radella.model.api.ApiService2;
import com.welretra.radella.model.bean.SearchGuideBean;
import com.welretra.radella.ui.contacts.ContactsActivity;
import com.welretra.radella.ui.home.PictureFragment;
import com.welretra.radella.ui.home.search.SearchSearchActivity;
import com.welretra.radella.ui.user.SearchResultFragment;

public class SearchGuideNewActivity extends BaseBindingActivity {
    private ActivityNewDiscoveryBinding binding;
    public static final String contactsTag = ContactsActivity.class.getSimpleName();

    /**
     * Uses activity_tab_search as the outer layout; it has to contain tv_search, which initViews
     * looks up and uses directly.
     */
    @Override
    protected void setContentLayout() {
        DataBindingUtil.setContentView(this, R.layout.activity_tab_search);
    }

    @Override
    public void bindLayout() {
        // Reuses the discovery layout and its binding to get the tabPager.
        binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.activity_new_discovery, contentContainer, true);
    }

    @Override
    public void initViews() {
        super.initViews();

        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        }
         findViewById(R.id.tv_search).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSearch();
                }
            });

        binding.tabPager.setTabLayout(tabLayout);
        binding.tabPager.addTab(getString(R.string.videos), PictureFragment.newInstance(0, getString(R.string.videos)));
        binding.tabPager.addTab(getString(R.string.hot_posts), PictureFragment.newInstance(1, getString(R.string.hot_posts)));

        ApiService2.getInstance().getSearchGuide(((WelretraApplication) getApplication()).locale().getLanguage()).enqueue(new ApiCallback<SearchGuideBean>() {
            @Override
            public void onSuccess(SearchGuideBean searchGuideBean) {
                // A null response or an empty label list leaves only the two picture tabs; each
                // label's text is both the tab title and the query for its result fragment.
                if (searchGuideBean != null && searchGuideBean.getLabels() != null && searchGuideBean.getLabels().size() > 0) {
                    for (int i = 0; i < searchGuideBean.getLabels().size(); i++) {
                        binding.tabPager.addTab(searchGuideBean.getLabels().get(i).getText(), SearchResultFragment.newInstance(searchGuideBean.getLabels().get(i).getText()));
                    }
                }
                binding.tabPager.setupAdapter(getSupportFragmentManager());
                binding.tabPager.setTabMode(TabLayout.MODE_SCROLLABLE);
                // Only on API level 18 with the locale language equal to the arabic string
                // resource: 100 ms later the first child of the tab layout is moved to x = 0.
                if (Build.VERSION.SDK_INT == 18 && ((WelretraApplication) getApplication()).locale().getLanguage().equals(getString(R.string.arabic))) {
                    binding.tabPager.getTabLayout().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            binding.tabPager.getTabLayout().getChildAt(0).setX(0);
                        }
                    }, 100);
                }
            }

            @Override
            public void onFailure(String s) {
                // Setting up the adapter here too means the two picture tabs still show when the
                // label request fails.
                binding.tabPager.setupAdapter(getSupportFragmentManager());
                binding.tabPager.setTabMode(TabLayout.MODE_SCROLLABLE);
            }
        });
    }

    private void openSearch() {
        SearchSearchActivity.start(this);
        // Passing 0 for both animations shows the search screen without a transition.
        overridePendingTransition(0, 0);
    }

    public static void start(Context context) {
        Intent starter = new Intent();
        starter.setClass(context, SearchGuideNewActivity.class);
        context.startActivity(starter);
    }
}
