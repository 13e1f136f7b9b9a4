/*
 * Builds the home screen: a toolbar with a search box and a message menu, and a tab strip bound to
 * a ViewPager that holds three fixed pages plus one page per block. HomeTabLoader is created in
 * initView, started in onLazyLoad, and calls onBlocksUpdated, which builds the adapter, the tabs
 * and their custom labels. A polling loop runs alongside it: loadRtMsg fetches the message counts,
 * and updateRtMsg turns them into bits of notificationFlags and the follow-tab badge. Each answer
 * schedules the next fetch five minutes later, and the process lifecycle starts and stops this
 * cycle. refreshOptionsMenu rebuilds the menu so that onPrepareOptionsMenu can show a dot icon for
 * each bit that is set.
 */
package com.welretra.radella.ui.home;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import core.infra.app.AppComponent;
import app.event.HomeEvent;
import app.event.PostsChangedEvent;
import app.locale.ArabicCheck;
import app.network.api.ApiSchedulers;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.sytavik.welretra.analytics.AppAnalytics;
import com.sytavik.welretra.lib.event.EventBusRegistry;
import com.sytavik.welretra.lib.ui.BaseEventFragment;
import com.sytavik.welretra.lib.util.SystemBarUtil;
import com.sytavik.welretra.model.RoleResult;
import com.sytavik.welretra.protocol.model.AnalyticsApiKt;
import com.sytavik.welretra.protocol.model.NHomeBlock;
import com.sytavik.welretra.protocol.model.RTMsg;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.R;
import com.welretra.radella.common.LoginGuard;
import com.welretra.radella.player.AudioVM;
import com.welretra.radella.ui.base.DisableAutoCollapse;
import com.welretra.radella.ui.notice.NoticeActivity;
import com.welretra.radella.ui.notice.RewardsActivity;
import com.welretra.radella.ui.user.PeopleMessageActivity;
import com.welretra.radella.ui.user.WorldActivity;
import com.welretra.radella.util.DensityUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页FragmentTab
 */
@SuppressLint("RestrictedApi")
public class HomeTabFragment extends BaseEventFragment implements LifecycleEventObserver, HomeTabLoader.OnBlockListener {

    /**
     * Positions 0 to 2 are the fixed pages that HomePagerAdapter.getPageFragment builds by name;
     * selectPage accepts only these three.
     */
    private static final int TAB_FOLLOW = 0;

    public static final int TAB_RECOMMEND = 1;
    private static final int TAB_PICTURE = 2;
    //实际的布局Block从Tab 3开始
    public static final int BLOCK_TAB_OFFSET = 3;

    /**
     * Each flag is a separate bit of notificationFlags, so a menu icon can test its own bit. With
     * friend and reward set the value is 1 | 256 = 257, which is non-zero, so action_message also
     * gets its dot.
     */
    private static final int FLAG_FRIEND = 1;
    private static final int FLAG_NOTIFICATION = 1 << 4;
    private static final int FLAG_REWARD = 1 << 8;

    private ViewPager viewPager;
    private HomePagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private Toolbar toolbar;
    private ViewGroup toolbarContainer;
    private SearchView searchView;
    private AppBarLayout appBarLayout;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Created in initView, so notifyViewModelTab, initialTabPosition, onLazyLoad and onUserChanged
     * all need initView to have run first.
     */
    private HomeTabLoader viewModel;
    /**
     * Pending five-minute refresh timer. cancelRefresh always leaves it null, so null means no
     * refresh is waiting; onStateChanged relies on this when the process starts.
     */
    private Disposable disposable;
    /**
     * Bits are only added in updateRtMsg and are removed one at a time when the user opens the
     * matching screen.
     */
    private int notificationFlags = 0;

    /**
     * Kept in a field so onBlocksUpdated can remove this exact instance before it rebuilds the
     * pager, and add it back afterwards through addTabListener.
     */
    private TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Clears the follow badge first if the follow tab was picked, then stores the position
            // in the loader so it can be restored later, then reports the selection.
            handleFollowTabSelect(tab);
            notifyViewModelTab(tab.getPosition());
            trackTabSelect(tab.getPosition());
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            isRcmdVideoTab(tab);
            handleFollowTabSelect(tab);

            // A second tap on the current tab is passed to that page's onReselected.
            // getPageFragment returns the cached instance, or creates and caches it.
            if (viewPager != null && pagerAdapter != null) {
                Fragment detail = pagerAdapter.getPageFragment(viewPager.getCurrentItem());
                if (detail instanceof BaseEventFragment) {
                    ((BaseEventFragment) detail).onReselected();
                }
            }
        }
    };

    /**
     * Starts as an empty RTMsg rather than null, so the open* methods and the onResume check can
     * read counts before the first fetch replaces it in updateRtMsg.
     */
    private RTMsg rtMsg = new RTMsg();

    /**
     * Bitwise set and clear. For example, clearing FLAG_NOTIFICATION (0x10) from 0x111 leaves
     * 0x101, and the friend and reward bits stay set.
     */
    private void setFlag(int flag) {
        notificationFlags |= flag;
    }

    private void clearFlag(int flag) {
        notificationFlags &= ~flag;
    }

    public static HomeTabFragment newInstance(int num, String title) {
        HomeTabFragment fragment = new HomeTabFragment();
        fragment.getLifecycle().addObserver(new EventBusRegistry(fragment));
        return fragment;
    }

    /**
     * Disposes the timer if it is still live and always nulls the field. It is called on destroy,
     * on process stop, on onChangeKind type 2, and before each new schedule.
     */
    private void cancelRefresh() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        disposable = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        cancelRefresh();
        // Pairs with the addObserver call in onActivityCreated; without it, process start and stop
        // would keep scheduling refreshes on a destroyed fragment.
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes only when getUserVisibleHint() holds and a message object is present.
        if (getUserVisibleHint() && rtMsg != null) {
            setupActionBar();
            refreshHomeData();
        }
    }

    /**
     * The non-forced path, so it does nothing unless getUserVisibleHint() holds. onResume,
     * onHiddenChanged, onChangeKind and onUserChanged all go through this gate.
     */
    private boolean refreshHomeData() {
        return refreshRtMsg(false);
    }

    /**
     * Returns true only when a context exists, the user is logged in and a load was started.
     * Without force, nothing happens unless getUserVisibleHint() holds.
     */
    private boolean refreshRtMsg(boolean force) {
        if (!force && !getUserVisibleHint()) {
            return false;
        }

        Context context = getContext();
        // The menu is rebuilt even when no fetch follows. A logged-out user therefore gets
        // menu_message_login from onCreateOptionsMenu.
        if (getUserVisibleHint()) {
            refreshOptionsMenu();
        }

        // When logged out, no fetch runs, so no new timer is scheduled either. Polling then stops
        // until another caller or process start triggers it again.
        if (context != null && UserSessionManager.getInstance(context).isLoggedIn()) {
            loadRtMsg();
            return true;
        }
        return false;
    }

    private void trackTabSelect(int pos) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        AnalyticsApiKt.homeTabSelect(AppAnalytics.getInstance(context), pos);
    }

    /**
     * When logged out, it posts refreshHomeData onto the dbContext().mainThread() executor and
     * reports false. getContext() must not be null here, because it is dereferenced without a
     * check.
     */
    private boolean ensureLoggedIn() {
        boolean loggedIn = UserSessionManager.getInstance(getContext()).isLoggedIn();
        if (!loggedIn) {
            AppComponent app = (AppComponent) getContext()
                    .getApplicationContext();
            app.dbContext().mainThread().execute(() -> {
                refreshHomeData();
            });
            return false;
        }
        return true;
    }

    private void notifyViewModelTab(int pos) {
        // Stores the position in the loader; initialTabPosition and onUserChanged read it back
        // through latestTabPos.
        viewModel.updateLatestTabPos(pos);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Observes the whole process rather than this fragment, so the refresh timer follows app
        // foreground and background; onDestroy removes the observer.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    /**
     * The fetch runs on the io scheduler, delivers on the main thread and is auto-disposed at
     * destroy. Success and error both call scheduleRefresh first, so a failed call or a non-zero
     * result code still keeps the five-minute cycle going; only code 0 updates rtMsg.
     */
    private void loadRtMsg() {
        Context context = getContext();
        if (context == null) {
            return;
        }

        ((AppComponent) context.getApplicationContext()).apiService().fetchRtMessage(ApiSchedulers.EMPTY).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).as(autoDisposeUntilDestroy()).subscribe(result -> {
            scheduleRefresh();
            if (result.getCode() != 0) {
                return;
            }

            updateRtMsg(result.getData());
        }, t -> {
            scheduleRefresh();
        });
    }

    /**
     * Casts the activity to AppCompatActivity, makes this toolbar the support action bar with no
     * title and no up arrow, then rebuilds the menu. It is called from onResume,
     * setUserVisibleHint, onHiddenChanged and HomeEvent type 1, so the toolbar takes the action
     * bar back each time this page is shown.
     */
    private void setupActionBar() {
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        refreshOptionsMenu();
    }

    private int initialTabPosition() {
        return viewModel.latestTabPos();
    }

    private void setupSearchView() {
        // The search box is expanded at full width but has its focus cleared, so the keyboard does
        // not appear. Clicks and long clicks both call openSearch instead of starting a text
        // entry, and the long-click handler returns true to consume the event.
        searchView = toolbar.findViewById(R.id.action_search);
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setIconifiedByDefault(false);
        searchView.setIconified(false);
        searchView.clearFocus();

        MainWorldFragment.setClickListenersRecursively(searchView,
                v -> {
                    openSearch();
                },
                v -> {
                    openSearch();
                    return true;
                });

        // Restyles the internal frame, plate and text views of the appcompat SearchView by their
        // ids; these views must exist in the toolbar layout's search view.
        searchView.findViewById(R.id.search_edit_frame).setBackgroundResource(R.drawable.search_background);
        searchView.findViewById(R.id.search_plate).setBackgroundColor(Color.TRANSPARENT);
        searchView.findViewById(R.id.search_src_text).setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);

        // The height comes from a dimension resource; requestLayout makes the changed layout
        // params take effect.
        searchView.getLayoutParams().height = DensityUtils.getDimensionPixelSize(getContext(), R.dimen.search_view_height);
        searchView.requestLayout();
    }

    private void openSearch() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        WorldActivity.start(activity);
    }

    private boolean isRcmdVideoTab(TabLayout.Tab tab) {
        // Compares Tab objects by identity, so it holds only for the exact instance that currently
        // sits at TAB_RECOMMEND.
        return tab == tabLayout.getTabAt(TAB_RECOMMEND);
    }

    private void addBlockTab(int position, NHomeBlock block) {
        // The tab at the given position must already exist, so this runs only after
        // setupWithViewPager has created one tab per adapter page.
        TextView tabText = new TextView(getContext());
        tabText.setText(block.getBlock());
        tabText.setGravity(Gravity.CENTER);
        tabText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.getDimensionPixelSize(getContext(), R.dimen.home_tablayout_text_size));
        tabText.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.tab_text_color));
        tabLayout.getTabAt(position).setCustomView(tabText);
    }

    private void addRcmdVideoTab() {
        // Gives the recommend tab a custom label styled the same way as the block tabs, with the
        // same text size and colour state list.
        TextView tabText = new TextView(getContext());
        tabText.setText(R.string.title_rcmd_video);
        tabText.setGravity(Gravity.CENTER);
        tabText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.getDimensionPixelSize(getContext(), R.dimen.home_tablayout_text_size));
        tabText.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.tab_text_color));
        tabLayout.getTabAt(TAB_RECOMMEND).setCustomView(tabText);
    }

    private void addTabListener() {
        tabLayout.addOnTabSelectedListener(tabListener);
    }

    private void refreshOptionsMenu() {
        // setHasOptionsMenu invalidates the host menu only when its value changes. Switching to
        // false and then back to true forces onCreateOptionsMenu and onPrepareOptionsMenu to run
        // again.
        setHasOptionsMenu(false);
        setHasOptionsMenu(true);
    }

    /**
     * Cancels any pending refresh first, so at most one is outstanding. After the five-minute
     * interval it calls refreshRtMsg(true). The force flag skips the getUserVisibleHint() gate, so the
     * refresh cycle keeps running without it.
     */
    private void scheduleRefresh() {
        // Cancelling first keeps at most one timer pending. delay runs on RxJava's computation
        // scheduler and the tick is moved to the main thread; errors are dropped by the empty
        // consumer.
        cancelRefresh();
        disposable = Observable.just(ApiSchedulers.EMPTY)
                .delay(5, TimeUnit.MINUTES)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .as(autoDisposeUntilDestroy())
                .subscribe(t -> {
                    refreshRtMsg(true);
                }, io.reactivex.internal.functions.Functions.emptyConsumer());
    }

    private void onLoginClick() {
        // refreshHomeData is the action handed to LoginGuard.runIfLoggedIn, anchored on the
        // toolbar.
        LoginGuard.runIfLoggedIn(toolbar,
                false,
                this::refreshHomeData);
    }

    private void openFriendList() {
        // Only the bit is cleared here; the icon changes at the next menu rebuild. The count
        // depends on the account: a private account passes friendrequestcount, a public one passes
        // followercount, and with no current user followercount is used.
        clearFlag(FLAG_FRIEND);

        int followerCount = rtMsg.followercount;
        RoleResult result = UserSessionManager.getInstance(getContext()).getCurrentUser();
        if (result != null) {
            followerCount = result.role.isprivate ? rtMsg.friendrequestcount : rtMsg.followercount;
        }
        PeopleMessageActivity.launchWithFollowerCount(followerCount);
    }

    private void openRewards() {
        // Clears the reward bit before opening the rewards screen. As with the other open methods,
        // the icon updates only at the next menu rebuild.
        clearFlag(FLAG_REWARD);

        long coinCount = rtMsg.rewardcoincount;
        RewardsActivity.start(getContext());
    }

    private void openNotice() {
        // The bit is cleared before the guard runs, so it stays cleared even when LoginGuard
        // returns false and NoticeActivity is not started.
        clearFlag(FLAG_NOTIFICATION);

        if (LoginGuard.runIfLoggedIn(getView(), true, null)) {
            NoticeActivity.start(getContext(), rtMsg.likecount, rtMsg.commentcount, rtMsg.atcount, null);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Only showing the page takes back the action bar. refreshHomeData runs in both
        // directions, but it returns early whenever the visible hint is false.
        if (!hidden) {
            setupActionBar();
        }
        refreshHomeData();
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);

        // The main screen's tab switch shows this page without a resume: take the action bar as
        // onResume does.
        if (visible && isResumed() && rtMsg != null) {
            setupActionBar();
            refreshHomeData();
        }

        // The hint is passed down only to the page currently shown; the other pages keep whatever
        // hint they already had.
        if (pagerAdapter != null && viewPager != null) {
            Fragment fragment = pagerAdapter.getPageFragment(viewPager.getCurrentItem());
            if (fragment != null) {
                fragment.setUserVisibleHint(visible);
            }
        }
    }

    /**
     * The friend state is derived the same way as in openFriendList: with a current user it
     * becomes friendrequestcount != 0 for a private account or followercount != 0 otherwise,
     * replacing hasnewfriend. Bits are only added here, never removed.
     */
    private void updateRtMsg(RTMsg msg) {
        rtMsg = msg;

        boolean hasNewFriend = msg.hasnewfriend;

        RoleResult result = UserSessionManager.getInstance(getContext()).getCurrentUser();
        if (result != null) {
            hasNewFriend = result.role.isprivate ? msg.friendrequestcount != 0 : msg.followercount != 0;
        }

        boolean hasRmtMsg = hasNewFriend || msg.hasnotice || msg.rewardcoincount > 0;

        // The sound plays only when the set of bits changes. For example, flags at 0x001 plus a
        // message with hasnotice give 0x011, so the sound plays; the next identical poll leaves
        // 0x011 unchanged and stays silent.
        int oldFlags = notificationFlags;

        if (hasNewFriend) {
            setFlag(FLAG_FRIEND);
        }

        if (msg.hasnotice) {
            setFlag(FLAG_NOTIFICATION);
        }

        if (msg.rewardcoincount > 0) {
            setFlag(FLAG_REWARD);
        }

        if (notificationFlags != 0 && oldFlags != notificationFlags) {
            ViewModelProviders.of(this).get(AudioVM.class).play("home_notification.mp3");
        }

        // The badge is turned on only when hasfollowpost holds and the adapter exists;
        // updateFollowTab also requires the visible hint and an existing follow tab.
        if (!msg.hasfollowpost || pagerAdapter == null) {
            updateFollowTab(false);
        } else {
            updateFollowTab(true);
        }

        // The menu is rebuilt only when there is something to flag and this page is visible;
        // otherwise the dots appear at the next rebuild.
        if (hasRmtMsg && getUserVisibleHint()) {
            refreshOptionsMenu();
        }
    }

    /**
     * Pages 0 to 2 are the fixed fragments, and page 3 onwards maps to blocks[position - 3]. With
     * two blocks, getCount is 5, and positions 3 and 4 map to blocks 0 and 1. Every page is
     * created once and cached in a field or in blockFragments.
     */
    private class HomePagerAdapter extends FragmentPagerAdapter {

        private PictureFragment recommendFragment;
        private PictureFragment pictureFragment;
        private HomeRecommendFragment followPostsFragment;
        private SparseArray<HomeBlockPostFragment> blockFragments = new SparseArray<>();
        private FragmentManager fragmentManager;
        private List<NHomeBlock> blocks;

        public HomePagerAdapter(FragmentManager fm, List<NHomeBlock> blocks) {
            super(fm);
            fragmentManager = fm;
            // Runs before blocks is assigned; it only touches the fragment manager, not the block
            // list.
            detachOldFragments();
            this.blocks = blocks;
        }

        /**
         * Detaches every BaseEventFragment held by the given manager, each in its own transaction
         * committed with state loss allowed. It is called on construction and again before the
         * adapter is dropped in onBlocksUpdated.
         */
        public void detachOldFragments() {
            List<Fragment> fragments = fragmentManager.getFragments();
            for (int i = 0; i < fragments.size(); i++) {
                Fragment fragment = fragments.get(i);
                if (fragment instanceof BaseEventFragment) {
                    fragmentManager.beginTransaction().detach(fragment).commitAllowingStateLoss();
                }
            }
        }

        private Fragment getPageFragment(int position) {
            // The "Page # n" title is passed only to the newInstance factories. The picture page
            // is a second PictureFragment instance with enableFollowMode switched on.
            String title = "Page # " + (position + 1);
            switch (position) {
                case TAB_FOLLOW:
                    if (followPostsFragment == null) {
                        followPostsFragment = HomeRecommendFragment.newInstance(position, title);
                    }
                    return followPostsFragment;
                case TAB_RECOMMEND:
                    if (recommendFragment == null) {
                        recommendFragment = PictureFragment.newInstance(position, title);
                    }
                    return recommendFragment;
                case TAB_PICTURE:
                    if (pictureFragment == null) {
                        pictureFragment = PictureFragment.newInstance(position, title);
                        pictureFragment.enableFollowMode();
                    }
                    return pictureFragment;
                default:
            }

            // Block pages are created lazily and cached per position. position - BLOCK_TAB_OFFSET
            // indexes blocks, so a position at or past getCount() fails on the list lookup.
            HomeBlockPostFragment blockFrag = blockFragments.get(position, null);
            if (blockFrag == null) {
                blockFrag = HomeBlockPostFragment.newInstance(blocks.get(position - BLOCK_TAB_OFFSET).getBlockid());
                blockFragments.put(position, blockFrag);
            }
            return blockFrag;

        }

        @Override
        public Fragment getItem(int position) {
            return getPageFragment(position);
        }

        @Override
        public int getCount() {
            return blocks.size() + BLOCK_TAB_OFFSET;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching; the base class attaches the returned view.
        return inflater.inflate(R.layout.home_tab_container, container, false);
    }

    @Override
    protected void initView(View parentView, @Nullable Bundle savedInstanceState) {
        super.initView(parentView, savedInstanceState);

        viewModel = new HomeTabLoader((Application) getContext().getApplicationContext(), this);
        viewPager = parentView.findViewById(R.id.viewpager);
        // FragmentPagerAdapter tags its fragments with the container id. A freshly generated id
        // therefore keeps fragments that were restored under an earlier pager id from being
        // matched to this pager.
        viewPager.setId(View.generateViewId());

        // The pager's parent is kept because onBlocksUpdated removes the pager from it and adds a
        // replacement.
        coordinatorLayout = (CoordinatorLayout) viewPager.getParent();
        tabLayout = parentView.findViewById(R.id.tabs);
        toolbar = parentView.findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setSubtitle("");
        toolbar.setOnClickListener(v -> {
            openSearch();
        });
        toolbarContainer = parentView.findViewById(R.id.toolbar_container);
        // Pads the toolbar container by the status bar height, so the toolbar sits below the
        // system bar.
        SystemBarUtil.setStatusBarPadding(getActivity(), toolbarContainer);
        setupSearchView();
        appBarLayout = parentView.findViewById(R.id.appbarlayout);
    }

    public void selectPage(int pos) {
        // Requires the visible hint and at least the CREATED state, and accepts only the three
        // fixed positions; the page change is animated.
        if (!getUserVisibleHint() || !getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
            return;
        }

        if (pos != TAB_FOLLOW && pos != TAB_RECOMMEND && pos != TAB_PICTURE) {
            return;
        }

        if (pagerAdapter != null && viewPager != null) {
            viewPager.setCurrentItem(pos, true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @androidx.annotation.NonNull String[] permissions, @androidx.annotation.NonNull int[] grantResults) {
        // Uses the page that getPageFragment returns for the current item, so a permission asked
        // by any other page is dropped here.
        Fragment fragment = null;
        if (pagerAdapter != null && viewPager != null) {
            fragment = pagerAdapter.getPageFragment(viewPager.getCurrentItem());
        }

        // Permission results go only to the current page, and only when isAdded() holds for it.
        if (fragment == null || !fragment.isAdded()) {
            return;
        }

        fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onChangeKind(int type) {
        // Types 1 and 3 both go through the gated refresh, type 2 only cancels the pending timer,
        // and any other value is ignored.
        if (type == 1) {
            refreshHomeData();
        } else if (type == 2) {
            cancelRefresh();
        } else if (type == 3) {
            refreshHomeData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HomeEvent event) {
        // Ignored while hidden; only type 1 acts, by taking the action bar back.
        if (!getUserVisibleHint()) {
            return;
        }

        if (event.type == 1) {
            setupActionBar();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPostEvent(PostsChangedEvent event) {
        // A post added or removed (bits 0x01, 0x10) reloads the page shown, as a pull does.
        if ((event.getFlags() & 0x11) != 0) {
            refreshPage();
        }
    }

    private void updateFollowTab(boolean hasFollowPost) {
        // Both this method's guards are needed: without a visible hint or a follow tab,
        // showFollowBadge would not run, and it dereferences the tab directly.
        if (!getUserVisibleHint()) {
            return;
        }

        if (tabLayout == null ||
                tabLayout.getTabAt(TAB_FOLLOW) == null) {
            return;
        }

        showFollowBadge(hasFollowPost);
    }

    private void showFollowBadge(boolean hasFollowPost) {
        // The follow tab's custom view is cast to RedDotTextView and created only once. Its end
        // padding equals the dot's width, which keeps the text clear of the dot that onDraw paints
        // at the top end.
        RedDotTextView followTabLabel = (RedDotTextView) tabLayout.getTabAt(TAB_FOLLOW).getCustomView();

        if (followTabLabel == null) {
            followTabLabel = new RedDotTextView(getContext());
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.red_circle);
            followTabLabel.setBadgeDrawable(drawable);

            followTabLabel.setText(R.string.title_main_follow);
            followTabLabel.setPaddingRelative(0, 0, drawable.getIntrinsicWidth(), 0);
            followTabLabel.setGravity(Gravity.CENTER);
            followTabLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.getDimensionPixelSize(getContext(), R.dimen.home_tablayout_text_size));
            followTabLabel.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.tab_text_color));
            tabLayout.getTabAt(TAB_FOLLOW).setCustomView(followTabLabel);

        }

        // The badge is drawn by RedDotTextView.onDraw; setting it only invalidates when the value
        // actually changes.
        followTabLabel.setBadgeVisible(hasFollowPost);
    }

    private boolean handleFollowTabSelect(TabLayout.Tab tab) {
        // Acts only for the follow tab while the page is visible: it hides the badge and consumes
        // rtMsg.hasfollowpost. It returns true only when the flag was set, and the next poll may
        // set it again.
        if (!this.getUserVisibleHint() || tabLayout == null) {
            return false;
        }

        if (tabLayout.getTabAt(TAB_FOLLOW) != tab) {
            return false;
        }

        updateFollowTab(false);

        if (rtMsg == null) {
            return false;
        }

        if (rtMsg.hasfollowpost) {
            rtMsg.hasfollowpost = false;
            return true;
        }

        return false;
    }

    @Override
    public void refreshPage() {
        // Reloads the page shown if it is an added BaseEventFragment. For the follow page it also
        // clears the badge, just as selecting that tab does.
        Fragment fragment = null;
        if (pagerAdapter != null && viewPager != null) {
            fragment = pagerAdapter.getPageFragment(viewPager.getCurrentItem());
        }

        if (fragment != null && fragment.isAdded() && fragment instanceof BaseEventFragment) {
            ((BaseEventFragment) fragment).refreshPage();
            if (fragment instanceof HomeRecommendFragment) {
                if (tabLayout != null && tabLayout.getTabAt(TAB_FOLLOW) != null) {
                    handleFollowTabSelect(tabLayout.getTabAt(TAB_FOLLOW));
                }
            }
        }
    }

    @Override
    protected void onLazyLoad() {
        // Starts the HomeTabLoader created in initView; this fragment was passed to it as the
        // block listener.
        super.onLazyLoad();
        viewModel.load();
    }

    public void onPagePause() {

        if (viewPager == null ||
                pagerAdapter == null) {
            return;
        }

        // Calls onPause directly on the current page only; the other kept pages are left as they
        // are.
        Fragment fragment = pagerAdapter.getPageFragment(viewPager.getCurrentItem());
        if (fragment != null) {
            fragment.onPause();
        }
    }

    @Override
    public void onUserChanged() {
        refreshHomeData();

        // After a user change, it jumps back to the position stored in the loader. viewPager is
        // set in initView, so this must not run before it.
        int pos = viewModel.latestTabPos();
        if (viewPager.getCurrentItem() != pos) {
            viewPager.setCurrentItem(pos);
        }
    }

    @Override
    public void onBlocksUpdated(@androidx.annotation.NonNull List<NHomeBlock> blocks, boolean forceMerge) {
        if (forceMerge) {
            tabLayout.removeOnTabSelectedListener(tabListener);
        }

        if (forceMerge && pagerAdapter != null) {
            pagerAdapter.detachOldFragments();
            pagerAdapter = null;
        }

        // The old pager is removed and replaced by a new one. It gets a freshly generated id, as
        // the inflated pager did in initView, the same full-size layout and
        // DisableAutoCollapse.
        if (forceMerge) {
            viewPager.removeAllViews();
            viewPager.setAdapter(null);
            coordinatorLayout.removeView(viewPager);
            viewPager = new ViewPager(getContext());
            viewPager.setId(View.generateViewId());
            CoordinatorLayout.LayoutParams p = new CoordinatorLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            p.setBehavior(new DisableAutoCollapse(getContext(), null));
            coordinatorLayout.addView(viewPager, p);
        }

        // The block list is handed to the adapter as it is; tab count and page lookups depend on
        // it.
        pagerAdapter = new HomePagerAdapter(getChildFragmentManager(), blocks);


        viewPager.setAdapter(pagerAdapter);
        // An offscreen limit equal to the page count keeps every page alive, so the cached
        // fragments stay attached while the user moves between tabs.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        viewPager.setCurrentItem(initialTabPosition());

        // Unbinds any earlier pager before binding the current one. Binding recreates the tabs
        // from the empty titles, so the badge label, the picture text and the custom views must be
        // applied afterwards.
        tabLayout.setupWithViewPager(null);
        tabLayout.setupWithViewPager(viewPager);
        if (rtMsg != null && rtMsg.hasfollowpost) {
            showFollowBadge(true);
        } else {
            showFollowBadge(false);
        }

        tabLayout.getTabAt(TAB_PICTURE).setText(R.string.title_rcmd_picture);
        addRcmdVideoTab();
        for (int i = 0; i < blocks.size(); i++) {
            addBlockTab(i + BLOCK_TAB_OFFSET, blocks.get(i));
        }
        // Added last, so the tab selection made during setup does not trigger the loader update or
        // the analytics.
        addTabListener();
    }

    @Override
    public void onStateChanged(@androidx.annotation.NonNull LifecycleOwner source, @androidx.annotation.NonNull Lifecycle.Event event) {
        // Starts the refresh cycle on start unless one is already pending, and cancels it on stop.
        // This observer is added to ProcessLifecycleOwner.get()'s lifecycle in onActivityCreated(Bundle) and removed in onDestroy().
        if (event.equals(Lifecycle.Event.ON_START)) {
            if (disposable == null) {
                scheduleRefresh();
            }
        } else if (event.equals(Lifecycle.Event.ON_STOP)) {
            cancelRefresh();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Each item gets its dot icon when its bit is set, and action_message gets one when any
        // bit is set. A missing item returns early and skips the items after it, so the order of
        // the four lookups matters.
        super.onPrepareOptionsMenu(menu);

        MenuItem menuItem = menu.findItem(R.id.action_friend);
        if (menuItem == null) {
            return;
        }
        if ((notificationFlags & FLAG_FRIEND) != 0) {
            menuItem.setIcon(R.drawable.message_friend_dot_p);
        } else {
            menuItem.setIcon(R.drawable.message_friend_p);
        }

        menuItem = menu.findItem(R.id.action_notification);
        if (menuItem == null) {
            return;
        }
        if ((notificationFlags & FLAG_NOTIFICATION) != 0) {
            menuItem.setIcon(R.drawable.message_message_dot_p);
        } else {
            menuItem.setIcon(R.drawable.message_message_p);
        }

        menuItem = menu.findItem(R.id.action_reward_coin);
        if (menuItem == null) {
            return;
        }
        if ((notificationFlags & FLAG_REWARD) != 0) {
            menuItem.setIcon(R.drawable.message_zuansi_dot_p);
        } else {
            menuItem.setIcon(R.drawable.message_zuansi_p);
        }

        menuItem = menu.findItem(R.id.action_message);
        if (menuItem == null) {
            return;
        }
        if (notificationFlags != 0) {
            menuItem.setIcon(R.mipmap.new_message_dot);
        } else {
            menuItem.setIcon(R.mipmap.new_message);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu resource is chosen by login state at the time the menu is built;
        // refreshOptionsMenu builds it again.
        if (UserSessionManager.getInstance(getContext()).isLoggedIn()) {
            inflater.inflate(R.menu.menu_message, menu);
        } else {
            inflater.inflate(R.menu.menu_message_login, menu);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_login:
                onLoginClick();
                return true;
            case R.id.action_friend:
                openFriendList();
                return true;
            case R.id.action_notification:
                openNotice();
                return true;
            case R.id.action_reward_coin:
                openRewards();
                return true;
            case R.id.action_message:
                // When logged in this case falls through to default on purpose, so the item
                // reaches super.onOptionsItemSelected(item). When not logged in the click is consumed.
                if (!ensureLoggedIn()) {
                    return true;
                }
            default:
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * A text view that can paint a badge drawable at its top end, at the drawable's own size.
     */
    private static class RedDotTextView extends AppCompatTextView {

        private boolean badgeVisible;
        private Drawable badgeDrawable;

        public RedDotTextView(Context context) {
            super(context);
        }

        public RedDotTextView(Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);

        }

        public RedDotTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);

        }

        /**
         * Sets bounds at the drawable's intrinsic size at the origin; onDraw moves the canvas
         * instead of the bounds. It must be called before setBadgeVisible(true), because onDraw
         * uses the drawable.
         */
        public void setBadgeDrawable(Drawable badgeDrawable) {
            this.badgeDrawable = badgeDrawable;
            this.badgeDrawable.setBounds(0,
                    0,
                    this.badgeDrawable.getIntrinsicWidth(),
                    this.badgeDrawable.getIntrinsicHeight());
        }

        public void setBadgeVisible(boolean badgeVisible) {
            // Redraws only when the value changes, so repeated calls after each poll cost nothing.
            if (this.badgeVisible != badgeVisible) {
                this.badgeVisible = badgeVisible;
                invalidate();
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            try {
                if (!badgeVisible) {
                    return;
                }

                canvas.save();
                // In an Arabic context the badge stays at the left edge; otherwise the canvas is
                // shifted so the badge's right edge meets the view's right edge.
                if (!ArabicCheck.isArabic(getContext())) {
                    canvas.translate(canvas.getWidth() - badgeDrawable.getIntrinsicWidth(), 0);
                }

                badgeDrawable.draw(canvas);
                canvas.restore();
            } catch (Exception e) {
                // the badge is only decoration, drawing errors are ignored
            }
        }
    }
}
