/*
 * Wraps a view pager and a tab strip so callers can register titled fragments and show them as
 * pages. The attributes choose whether the inflated layout includes a tab strip, and initViews
 * finds both widgets. Callers add pages with addTab, may swap in an outside tab strip with
 * setTabLayout, then call setupAdapter with a fragment manager; the inner adapter reads the titles
 * and fragments lists it shares with the outer view, so pages follow addTab order.
 */
package com.welretra.radella.widget;

import android.content.Context;
import android.content.res.TypedArray;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.material.tabs.TabLayout;
import com.sytavik.welretra.analytics.AnalyticsLogger;
import com.welretra.radella.R;

import java.util.ArrayList;

public class TabView extends FrameLayout {

    private TabLayout tabLayout;

    private ViewPager viewPager;
    private FragmentManager fragmentManager;

    private TabPagerAdapter pagerAdapter;

    /**
     * Kept in step by addTab: the adapter counts pages by titles but returns fragments by the same
     * index, so both lists must stay the same length.
     */
    private ArrayList<String> titles = new ArrayList<>();
    private ArrayList<Fragment> fragments = new ArrayList<>();

    public TabLayout getTabLayout() {
        return tabLayout;
    }

    public TabView(Context context) {
        super(context);
    }

    public TabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TabView, 0, 0);

        // The hasTab attribute picks the layout. When it is absent, the default
        // true inflates the layout that has a tab strip.
        if(typedArray.getBoolean(R.styleable.TabView_hasTab, true)) {
            inflate(context, R.layout.tab_layout, this);
        } else {
            inflate(context, R.layout.tab_layout_without_tab, this);
        }
        typedArray.recycle();

        initViews();
    }

    public TabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setLine(int height) {

       // The cast requires the pager's parent in the inflated layout to be a LinearLayout; the
       // value goes straight into topMargin, which layout params hold in pixels.
       LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewPager.getLayoutParams();

        lp.topMargin = height;
    }

    public void setTabBackgroundColor(int color) {
        tabLayout.setBackgroundColor(color);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }


    private void initViews() {
        viewPager = findViewById(R.id.viewpager);
        // Keeps up to four pages on each side of the current one attached, so moving among up to
        // nine pages does not recreate their views.
        viewPager.setOffscreenPageLimit(4);
        tabLayout = findViewById(R.id.sliding_tabs);
    }

    /**
     * The old strip is hidden, not removed; call this before setupAdapter, since that is where the
     * current strip gets linked to the pager.
     */
    public void setTabLayout(TabLayout tabLayout) {
        if(this.tabLayout!=null){
            this.tabLayout.setVisibility(GONE);
        }
        this.tabLayout = tabLayout;
    }

    public void addTab(String title, Fragment fragment) {
        titles.add(title);
        fragments.add(fragment);
    }

    public void setupAdapter(FragmentManager fm) {
        this.fragmentManager = fm;
        pagerAdapter= new TabPagerAdapter(fragmentManager);
        viewPager.setAdapter(pagerAdapter);
        // Once linked, tab labels come from getPageTitle and selecting a tab moves the pager.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setVisibility(VISIBLE);
        setTabMode(TabLayout.MODE_FIXED);
    }

    public void setTabMode(int tabMode) {
        tabLayout.setTabMode(tabMode);
    }

    public class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            // An exception while committing fragment changes is printed and logged with the first
            // fragment's class name instead of propagating; nothing is logged when no fragments
            // were added.
            try {
                super.finishUpdate(container);
            }catch (Exception e){
                e.printStackTrace();
                if(fragments != null && fragments.size()>0) {
                    AnalyticsLogger.logEvent(null, "TabView", "finishUpdate", fragments.get(0).getClass().getSimpleName(), 1L);
                }
            }
        }

        @Override
        public Fragment getItem(int position) {
            // With no fragments this returns null instead of throwing; any other out-of-range
            // position still throws from get.
            if (fragments.size() == 0)
                return null;
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // Page count comes from titles, so after two addTab calls the pager shows two pages.
            return titles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.size() == 0 ? null : titles.get(position);
        }
    }
}
