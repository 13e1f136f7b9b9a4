/*
 * Connects a TabLayout to a ViewPager with three pages in a fixed order: chat, contribution
 * ranking and online members. Each page factory builds its fragment on first use and returns that
 * same instance afterwards. The third tab's title shows the member count, updated either by
 * LiveMembersFragment through onMemberCountChanged or by onOnlineCountChanged, which also asks
 * that fragment to reload. setup must run once before any count update, because updateOnlineTab
 * needs tab 2 and its custom view, and onOnlineCountChanged needs pagerAdapter.
 */
package com.welretra.radella.im.livebroadcast;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sytavik.welretra.lib.ui.BaseEventFragment;
import com.sytavik.welretra.protocol.model.LiveRoomAnchorInfo;
import com.welretra.radella.im.R;

import java.util.ArrayList;
import java.util.List;

public class LiveRoomPagerController implements LiveMembersFragment.OnMemberCountListener {
    public interface PageFactory<T> {
        T create();
    }

    /**
     * Used as the offscreen page limit; with three pages, a limit of 2 keeps every page alive from
     * any position.
     */
    private final int pageCount = 2;
    private Context context;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FragmentPagerAdapter pagerAdapter;
    private List<String> tabTitles = new ArrayList<>();

    public LiveRoomPagerController(TabLayout tabLayout, ViewPager viewPager) {
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
        this.context = viewPager.getContext();
        // Linking before the adapter exists means the tabs are created when setup sets the
        // adapter.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void updateOnlineTab(int memberCount) {
        String title = context.getString(R.string.im_live_online_tab, String.valueOf(memberCount));
        // Index 2 is the online page; its custom view must be the TextView installed by
        // setTabTitle, so calling this before setup fails.
        TabLayout.Tab tab = this.tabLayout.getTabAt(2);
        TextView tabView = (TextView) tab.getCustomView();
        tabView.setText(title);
        tab.setCustomView(tabView);
    }

    public void setup(FragmentManager manager, LiveRoomAnchorInfo anchorInfo) {
        // tabTitles is filled only by buildPages, so a non-empty list means setup already ran.
        if (tabTitles.size() > 0) {
            return;  //只能初始化一次
        }
        List<PageFactory<BaseEventFragment>> pages = buildPages(anchorInfo.anchoruserid, anchorInfo.liveid, anchorInfo.membercount);
        pagerAdapter = new FragmentPagerAdapter(manager) {

            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public BaseEventFragment getItem(int position) {
                // Because each factory caches its fragment, the same instance is returned even if
                // FragmentPagerAdapter asks for a position again.
                return pages.get(position).create();
            }
        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(pageCount);
        for (int i = 0; i < pagerAdapter.getCount(); ++i) {
            // Titles are set after setAdapter, since the tabs exist only once the adapter is
            // attached.
            setTabTitle(i, this.tabTitles.get(i));
        }
    }

    public void onOnlineCountChanged(int onlineCnt) {
        updateOnlineTab(onlineCnt);
        // Each factory caches its fragment, so getItem(2) returns the same LiveMembersFragment the pager
        // holds, not a new one.
        LiveMembersFragment membersFragment = (LiveMembersFragment) pagerAdapter.getItem(2);
        // requestRefresh(true) reloads at once if the page is visible; otherwise the reload waits
        // until it is shown.
        membersFragment.requestRefresh(true);
    }

    private void setTabTitle(int position, String title) {
        TextView tabView = createTabView(context, title);
        TabLayout.Tab tab = this.tabLayout.getTabAt(position);
        tab.setCustomView(tabView);
    }

    private TextView createTabView(Context context, String title) {
        TextView tabView = new TextView(context);
        tabView.setText(title);
        tabView.setGravity(Gravity.CENTER);
        tabView.setTextColor(ContextCompat.getColor(context, R.color.im_tab_text_color));
        return tabView;
    }

    /**
     * The order of pages.add must match the order of tabTitles.add, and the members page must stay
     * at index 2, which updateOnlineTab and onOnlineCountChanged assume.
     */
    private List<PageFactory<BaseEventFragment>> buildPages(long anchorId, long roomId, int memberCount) {
        tabTitles.clear();
        List<PageFactory<BaseEventFragment>> pages = new ArrayList<>();
        pages.add(new PageFactory<BaseEventFragment>() {
            LiveRoomChatFragment fragment;

            @Override
            public BaseEventFragment create() {
                if (fragment == null) {
                    fragment = LiveRoomChatFragment.newInstance(roomId, anchorId);
                }
                return fragment;
            }
        });
        tabTitles.add(context.getString(R.string.im_live_chat_tab));

        pages.add(new PageFactory<BaseEventFragment>() {
            ContributorListFragment fragment;

            @Override
            public BaseEventFragment create() {
                if (fragment == null) {
                    fragment = ContributorListFragment.newInstance(roomId, anchorId);
                }
                return fragment;
            }
        });
        tabTitles.add(context.getString(R.string.im_live_contribution_tab));
        pages.add(new PageFactory<BaseEventFragment>() {
            LiveMembersFragment fragment;

            @Override
            public BaseEventFragment create() {
                if (fragment == null) {
                    fragment = LiveMembersFragment.newInstance(roomId, anchorId);
                    // Wiring the listener here means every successful member load updates the
                    // online tab title.
                    fragment.listener = LiveRoomPagerController.this;
                }
                return fragment;
            }
        });
        // The first title uses the count from anchorInfo until the members page reports its own
        // count.
        tabTitles.add(context.getString(R.string.im_live_online_tab, String.valueOf(memberCount)));
        return pages;
    }

    @Override
    public void onMemberCountChanged(int count) {
        updateOnlineTab(count);
    }
}
