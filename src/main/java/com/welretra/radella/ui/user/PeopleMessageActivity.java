/*
 * Builds a three-tab people screen: followers or follow requests, recommended, and nearby, each
 * tab title carrying a count bubble. createTabs returns lazy fragment providers and fills tabKeys
 * in the same order, so a tag's position in tabKeys is its page index, which getTabIndex relies
 * on. onCreate wires the ViewPager and TabLayout, shows the launch count on the first tab's
 * bubble, selects the tab named by tabName, and then calls loadFollowerCount. That call fetches
 * fresh counts, updates the bubble and refetches user info when the count changed. Leaving a tab
 * clears its bubble.
 */
package com.welretra.radella.ui.user;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sytavik.welretra.lib.ui.BaseEventFragment;
import com.sytavik.welretra.model.RoleResult;
import com.sytavik.welretra.protocol.model.RTMsg;
import com.sytavik.welretra.protocol.model.Role;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.R;
import com.welretra.radella.common.RxCompose;
import com.welretra.radella.common.SimpleObserver;
import com.welretra.radella.common.ValueProvider;
import com.welretra.radella.ui.base.ToolbarActivity;
import com.welretra.radella.widget.TextBubbleView;

import app.network.api.ApiClient;
import app.network.api.ApiSchedulers;

import java.util.ArrayList;
import java.util.List;

@com.alibaba.android.arouter.facade.annotation.Route(path = "/notice/friend")
public class PeopleMessageActivity extends ToolbarActivity {
    private static final String FANS_TAG = "fans";
    private static final String RECOMMEND_TAG = "recommend";
    private static final String NEARBY_TAG = "nearby";
    TabLayout tabLayout;
    ViewPager viewPager;
    FragmentPagerAdapter pagerAdapter;

    /**
     * Filled from the "followercount" extra by ARouter injection in onCreate. It is 0 when the
     * screen is launched without that extra.
     */
    @com.alibaba.android.arouter.facade.annotation.Autowired
    public int followerCount;

    /**
     * Filled from the "tabname" extra. Null leaves the first tab selected, and a value matching no
     * tag also selects the first tab.
     */
    @com.alibaba.android.arouter.facade.annotation.Autowired
    public String tabName;

    /**
     * Runs parallel to the list createTabs returns: entry i is the tag of page i.
     */
    private List<String> tabKeys = new ArrayList<>();

    private List<ValueProvider<BaseEventFragment>> createTabs() {
        // Cleared first so a second call does not leave stale keys ahead of the new ones and shift
        // every index.
        tabKeys.clear();

        List<ValueProvider<BaseEventFragment>> tabs = new ArrayList<>();

        tabs.add(new ValueProvider<BaseEventFragment>() {

            BaseEventFragment fragment;

            @Override
            public BaseEventFragment getValue() {
                // Built on the first request and then cached in this provider, so the title loop
                // in onCreate and the pager get the same instance.
                if (fragment == null) {
                    Role role = getCurrentRole();
                    // Roles flagged isprivate get the follow-request list instead of the fans
                    // list. With no session role, the fans list is used.
                    if (role != null && role.isprivate) {
                        fragment = new FollowRequestListFragment();
                    } else {
                        fragment = new FansListFragment();
                    }
                    fragment.setTitle(PeopleMessageActivity.this.getString(R.string.friend_follower));
                }

                return fragment;
            }
        });
        tabKeys.add(FANS_TAG);

        tabs.add(new ValueProvider<BaseEventFragment>() {

            RecommendUserFragment fragment;

            @Override
            public BaseEventFragment getValue() {
                if (fragment == null) {
                    fragment = new RecommendUserFragment();
                    fragment.setTitle(PeopleMessageActivity.this.getString(R.string.friend_recommend));
                }

                return fragment;
            }
        });
        tabKeys.add(RECOMMEND_TAG);

        tabs.add(new ValueProvider<BaseEventFragment>() {

            NearbyUserFragment fragment;

            @Override
            public BaseEventFragment getValue() {
                if (fragment == null) {
                    fragment = new NearbyUserFragment();
                    fragment.setTitle(PeopleMessageActivity.this.getString(R.string.friend_nearby));
                }

                return fragment;
            }
        });
        tabKeys.add(NEARBY_TAG);
        return tabs;
    }

    private Role getCurrentRole() {
        // Returns null when the session holds no current user, which callers treat as having no
        // role.
        RoleResult user = UserSessionManager.getInstance(this).getCurrentUser();
        return user == null ? null : user.role;
    }

    private void refreshUserInfo() {
        // Skips the refetch once the activity has dropped below STARTED, for example when the
        // count reply arrives after onStop.
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) return;
        // The emitted value and any error are ignored. The call only runs for what fetchUserInfo
        // does inside the session manager.
        UserSessionManager.getInstance(this)
                .fetchUserInfo(this, true, true)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), io.reactivex.internal.functions.Functions.emptyConsumer());
    }

    private void loadFollowerCount() {
        Role role = getCurrentRole();
        // Without a role there is no way to choose which of the two counts applies, so nothing is
        // fetched.
        if (role == null) return;

        ApiClient.getService()
                .fetchRtMessage(ApiSchedulers.EMPTY)
                .compose(RxCompose.unwrapResponse(true))
                .subscribe(new SimpleObserver<RTMsg>() {
                    @Override
                    public void onNext(RTMsg msg) {
                        // Private roles count follow requests and others count followers, matching
                        // the fragment that the first tab's provider created.
                        int count = role.isprivate ? msg.friendrequestcount : msg.followercount;
                        int index = getTabIndex(FANS_TAG);
                        TextBubbleView view = (TextBubbleView) tabLayout.getTabAt(index).getCustomView();
                        // A fetched count that differs from the launch count triggers a refetch of
                        // the current user's info.
                        if (followerCount != count) {
                            refreshUserInfo();
                        }
                        // If the launch count was 0, the bubble takes the fetched count, even 0.
                        // Otherwise a fetched 0 is ignored: launching with 5 and fetching 0 keeps
                        // 5, while fetching 3 shows 3.
                        if (followerCount == 0) {
                            view.setBubble(count);
                        } else if (count != 0) {
                            view.setBubble(count);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Maps a tag to its page index through tabKeys. Empty and unknown names both give 0, the first
     * tab.
     */
    private int getTabIndex(String name) {
        if (TextUtils.isEmpty(name)) {
            return 0;
        }

        for (int i = 0; i < tabKeys.size(); i++) {
            if (tabKeys.get(i).equals(name)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Opens this screen with a count to show on the first tab's bubble before the fetched count
     * arrives. No tabname extra is set, so the first tab opens.
     */
    public static void launchWithFollowerCount(int followerCount) {
        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/notice/friend")
                .withInt("followercount", followerCount)
                .navigation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the tabs are built, because the bubble loop and the tab selection below
        // read followerCount and tabName.
        com.alibaba.android.arouter.launcher.ARouter.getInstance().inject(this);

        setContentView(R.layout.activity_people_message);
        setTitle(R.string.menu_title_friend);
        setupToolbar(findViewById(R.id.toolbar));

        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tabs);
        // The ViewPager is linked before it has an adapter, so the TabLayout creates one tab per
        // page when setAdapter runs. The custom-view loop below needs those tabs to exist.
        tabLayout.setupWithViewPager(viewPager);

        List<ValueProvider<BaseEventFragment>> tabs = createTabs();
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return tabs.size();
            }

            @Override
            public BaseEventFragment getItem(int position) {
                return tabs.get(position).getValue();
            }
        };

        viewPager.setAdapter(pagerAdapter);
        // With three pages, a limit of 2 keeps every tab's fragment alive while any one of them is
        // shown.
        viewPager.setOffscreenPageLimit(2);
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(R.layout.text_bubble);
            TextBubbleView view = (TextBubbleView) tab.getCustomView();
            // Calling getItem directly makes the provider create and cache the fragment, so its
            // title is available here, before the pager shows it.
            BaseEventFragment fragment = (BaseEventFragment) pagerAdapter.getItem(i);
            view.setText(fragment.getTitle());

            if (tabKeys.get(i).equals(FANS_TAG)) {
                // Only the first tab starts with a count, taken from the launch extra. The others
                // start with their bubble off.
                view.setBubble(followerCount);
            } else {
                view.setBubble(false);
            }
        }

        // Runs before the listener is added, so switching away from the first tab here does not
        // clear its launch-count bubble.
        if (!TextUtils.isEmpty(tabName)) {
            int index = getTabIndex(tabName);
            tabLayout.getTabAt(index).select();
        }

        // Only onTabUnselected acts, and it clears the bubble of the tab passed to it.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                ((TextBubbleView) tab.getCustomView()).setBubble(false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Called last, after every tab has its custom view, because the reply looks up the first
        // tab's bubble view.
        loadFollowerCount();
    }
}
