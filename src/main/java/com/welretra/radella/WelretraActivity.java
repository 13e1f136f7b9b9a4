/*
 * Runs the main screen, where a five-slot bottom navigation bar drives a ViewPager whose own
 * paging is turned off, and the middle slot starts the camera to post instead of switching pages.
 * currentTab holds a logical tab index from 0 to 3. toTabPosition shifts indices of 2 and up past
 * the post slot, and for Arabic layouts the page index is mirrored as 3 minus the tab. onCreate
 * reads the start tab from the intent, builds the bar and the pager, creates the lifecycle
 * observers, registers with EventBus and starts a guest login whose answer recomputes the badges.
 * EventBus events, login callbacks and onNewIntent then switch tabs, update the contacts count
 * badge and the mine dot, or restart the activity on the current tab.
 */
package com.welretra.radella;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.event.LanguageChangedEvent;
import app.event.MoreChatRoomEvent;
import app.event.PostsChangedEvent;
import app.locale.ArabicCheck;
import app.locale.ToastUtil;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.ashokvarma.bottomnavigation.ShapeBadgeItem;
import com.ashokvarma.bottomnavigation.TextBadgeItem;
import com.sytavik.welretra.analytics.AnalyticsLogger;
import com.sytavik.welretra.lib.event.NetStateRegistry;
import com.sytavik.welretra.lib.event.StateCode;
import com.sytavik.welretra.lib.ui.ConfirmDialog;
import com.sytavik.welretra.lib.ui.LoginGuardActivity;
import com.sytavik.welretra.lib.util.ViewClipUtil;
import com.sytavik.welretra.model.RoleResult;
import com.sytavik.welretra.repository.PrivatePreferences;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.background.BackgroundTaskManager;
import com.welretra.radella.common.ActivityRestarter;
import com.welretra.radella.common.LoginGuard;
import com.welretra.radella.common.SimpleLifecycleObserver;
import com.welretra.radella.face.FaceCameraLifevycleObserver;
import com.welretra.radella.face.camera.CameraActivity;
import com.welretra.radella.im.ContactsManager;
import com.welretra.radella.im.livebroadcast.LiveFloatingWindow;
import com.welretra.radella.im.IMLifecycleObserve;
import com.welretra.radella.im.evententity.ContactsEvent;
import com.welretra.radella.im.evententity.Counter;
import com.welretra.radella.util.DensityUtils;
import com.welretra.radella.util.ExpiryChecker;
import com.welretra.radella.ui.base.TabArgs;
import com.welretra.radella.ui.home.HomePagerAdapter;
import com.welretra.radella.ui.home.HomeTabFragment;
import com.welretra.radella.ui.home.MineFragment;
import com.welretra.radella.ui.home.SignedGuideLogic;
import com.welretra.radella.ui.post.publishpost.FloatingPublish;
import com.welretra.radella.ui.setting.UserProfileActivity;
import com.welretra.radella.widget.PagingViewPager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/main/main")
public class WelretraActivity extends LoginGuardActivity {
    /**
     * Window in which a second back press exits; a press outside it only shows the exit toast.
     */
    private static final long BACK_PRESS_INTERVAL_MS = 2000;
    /**
     * Bar position of the post button in the five-slot bar; it is also the logical index from
     * which toTabPosition adds one, and onCreate and onNewIntent compare logical tabs against it.
     */
    private static final int TAB_POST_INDEX = 2;
    /**
     * A bar position rather than a logical index, compared against the raw position that
     * onTabSelected receives.
     */
    private static final int TAB_MINE_INDEX = 4;
    /**
     * Sentinel for no earlier back press; confirmExitPress checks it by equality before
     * subtracting, because elapsedRealtime() minus Long.MIN_VALUE overflows to a negative value
     * that would count as a quick second press.
     */
    private static final long NO_TIME = Long.MIN_VALUE;

    /**
     * Logical tab indices leave out the post slot; getStartTabIndex falls back to TAB_FIRST_INDEX
     * for -1 or for anything above TAB_FOLLOW_INDEX.
     */
    public static final int TAB_FIRST_INDEX = 0;
    public static final int TAB_WORLD_INDEX = 0;
    public static final int TAB_CONTACTS_INDEX = 1;
    public static final int TAB_FOLLOW_RAW_INDEX = 2;
    public static final int TAB_FOLLOW_INDEX = 3;
    /**
     * Used as the highest page index in mirroring: Arabic layouts show logical tab t on page 3 -
     * t, so tab 0 shows page 3 and tab 3 shows page 0.
     */
    public static final int TAB_COUNT = 3;

    /**
     * Logical index of the shown tab; onTabSelected keeps it current, and the restart bundles pass
     * it on so the new activity opens on the same tab.
     */
    private int currentTab = TAB_FIRST_INDEX;
    private BottomNavigationBar bottomNavigationBar;
    /**
     * Alternate bar used when ExpiryChecker.isActive(); only one of the two bars is filled and
     * made visible.
     */
    private BottomNavigationBar bottomNavigationBarMonth;
    private PagingViewPager viewPager;
    private View bottomLine;
    private FloatingPublish floatingPublish;
    private HomePagerAdapter pagerAdapter;
    /**
     * Whichever bar setupBottomTabs filled; every later tab selection and icon resize goes through
     * it.
     */
    private BottomNavigationBar currentNavigationBar;
    private TextBadgeItem contactsBadge;
    private ShapeBadgeItem mineBadge;

    private boolean guideShown = false;

    /**
     * Opens the profile guide at most once per activity instance. It opens only for a current user
     * who is not a guest and whose role has iseditnickname set, and never when the "skip_nick_name"
     * preference is true.
     */
    private void openProfileGuideIfNeeded() {
        RoleResult user = UserSessionManager.getInstance(this).getCurrentUser();
        if (user == null) {
            return;
        }
        if (UserSessionManager.getInstance(this).isGuest(user.role.id))
            return;
        if (!user.role.iseditnickname)
            return;
        if (guideShown) {
            return;
        }
        // A missing preference counts as false.
        if (PrivatePreferences.getPrivateBoolean(this.getApplicationContext(), "skip_nick_name",false)){
            return;
        }

        // Set before the activity starts, so later onLogin or onChangeKind calls in this instance
        // return early.
        guideShown = true;
        Intent intent = new Intent();
        intent.putExtra("guide", true);
        intent.setClass(this, UserProfileActivity.class);
        this.startActivity(intent);
    }

    /**
     * Keeps references to the observers built in onCreate for as long as the activity lives.
     */
    private final List<androidx.lifecycle.LifecycleObserver> lifecycleObservers = new ArrayList<>();
    /**
     * Held separately so onNewIntent can run its start-up dispatch again.
     */
    private AppStartup appStartup;


    /**
     * While a floating publish is on screen, the press is consumed by asking whether to leave, and
     * true tells onBackPressed to stop.
     */
    private boolean handleBackWhilePublishing() {
        if (floatingPublish.isShown()) {
            showFloatingPublishDialog();
            return true;
        }
        return false;
    }

    /**
     * Returns true only for a second press within 2000 ms of the recorded one: a press at 10000 ms
     * records the time and toasts, one at 11500 ms (difference 1500) exits, but one at 12500 ms
     * (difference 2500) records a new time and toasts again.
     */
    private boolean confirmExitPress() {
        if (lastBackPressTime == NO_TIME
                || SystemClock.elapsedRealtime() - lastBackPressTime > BACK_PRESS_INTERVAL_MS) {
            lastBackPressTime = SystemClock.elapsedRealtime();
            ToastUtil.showToastRes(this, R.string.exit_confirm);
            return false;
        }
        return true;
    }

    private long lastBackPressTime = NO_TIME;

    /**
     * Handles the middle post slot: it goes on only if LoginGuard reports a login, then logs an
     * analytics event and opens the camera.
     */
    private void onPostButtonClick() {
        if (!LoginGuard.runIfLoggedIn(currentNavigationBar, true, null)) {
            return;
        }
        AnalyticsLogger.logEvent(this, "发帖", "点击", "", 1L);
        openCamera();
    }

    private void openCamera() {
        CameraActivity.start(this);
    }

    /**
     * Shows the mine dot when MineFragment reports a new recharge activity and returns true so
     * refreshBadgeState stops there; otherwise the badge is left alone.
     */
    private boolean showRechargeBadgeIfNew() {
        if (MineFragment.hasNewRechargeActivity(getBaseContext())) {
            updateMineBadge(true, true);
            return true;
        }
        return false;
    }

    private void updateMineBadge(boolean visible, boolean animate) {
        // A guest session wins and forces the dot on, whatever visible asks for.
        if (showMineBadgeIfSessionValid()) {
            return;
        }
        // Nothing is done when the badge already matches: visible=true with isHidden()=false gives
        // false != true and returns, while visible=true with isHidden()=true goes on to show it
        // with a 200 ms animation.
        if (getMineBadge().isHidden() != visible) {
            return;
        }
        getMineBadge().setAnimationDuration(200);
        if (visible) {
            getMineBadge().show(animate);
        } else {
            getMineBadge().hide(animate);
        }
    }

    /**
     * Returns true whenever a guest is signed in, so callers skip any further mine badge change.
     */
    private boolean showMineBadgeIfSessionValid() {
        // Without a guest session the badge is left to the caller's own rules.
        if (!UserSessionManager.getInstance(this).hasGuestSession()) {
            return false;
        }
        // Only a hidden dot is shown, so an already shown one is left as it is.
        if (getMineBadge().isHidden()) {
            getMineBadge().setAnimationDuration(200);
            getMineBadge().show(true);
        }
        return true;
    }

    /**
     * The guest login result is observed on the main thread and disposed when the activity is
     * destroyed, and each result recomputes the badges.
     */
    private void loginAsGuest() {
        UserSessionManager.getInstance(this)
                .loginAsGuest(this)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .as(autoDisposeUntilDestroy())
                .subscribe(r -> {
                    refreshBadgeState();
                });
    }

    /**
     * Empty marker event; onGuestSupplementEvent answers it on the main thread by recomputing the
     * badges.
     */
    public static class GuestSupplementEvent {
    }

    /**
     * Checks run in priority order: the session check in showMineBadgeIfSessionValid wins, then a new
     * recharge activity, and only then the sign-guide result.
     */
    private void refreshBadgeState() {
        // The badge changes inside onResult, whenever SignedGuideLogic calls it, not directly in
        // this method.
        SignedGuideLogic.displaySignGuideBadge(getBaseContext(), this, new SignedGuideLogic.OnDisplayCallback() {
            @Override
            public void onResult(boolean display) {
                if (showMineBadgeIfSessionValid()) {
                    return;
                }
                if (showRechargeBadgeIfNew()) {
                    return;
                }
                // With neither earlier rule applying, display decides: true shows the dot and
                // false hides it, each only if it is not already in that state.
                if (display) {
                    updateMineBadge(true, true);
                } else {
                    updateMineBadge(false, true);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_container);
        // A logical index from the intent extras, with -1 or values above 3 replaced by 0.
        int startTab = getStartTabIndex();
        currentTab = startTab;
        bottomLine = findViewById(R.id.bottom_line);
        bottomNavigationBar = findViewById(R.id.bottom_navigation_bar);
        bottomNavigationBarMonth = findViewById(R.id.bottom_navigation_bar_month);
        // The bar takes a bar position, so logical 3 becomes position 4; it needs bottomLine and
        // both bars looked up above.
        setupBottomTabs(toTabPosition(currentTab));

        // The pager takes a page index, mirrored for Arabic: start tab 1 becomes page 3 - 1 = 2.
        int platformTab = ArabicCheck.isArabic(this) ? TAB_COUNT - startTab : startTab;
        setupViewPager(platformTab);

        // Logical tab 2 (bar position 3) also gets sub-page handling; it runs here, after both the
        // bar and the pager exist, since applyStartTab reads both.
        if (currentTab == TAB_POST_INDEX) {
            applyStartTab();
        }

        // Only this observer is added to the lifecycle directly here; the others are built with
        // the activity and kept in lifecycleObservers.
        getLifecycle().addObserver(new NetStateRegistry(this, this));
        lifecycleObservers.add(appStartup = new AppStartup(this, this));
        lifecycleObservers.add(new SimpleLifecycleObserver(this) {
            @Override
            public void run() {
                BackgroundTaskManager.getInstance().start();
            }
        });
        lifecycleObservers.add(new UpgradeCheck(this, this));
        lifecycleObservers.add(new UserSync(this, this));
        lifecycleObservers.add(new IMLifecycleObserve(this, this));
        lifecycleObservers.add(new FaceCameraLifevycleObserver(this, this));

        // Started here as well as from the SimpleLifecycleObserver above.
        BackgroundTaskManager.getInstance().start();

        // onLogin, onChangeKind and the back handling all use this instance.
        floatingPublish = new FloatingPublish(this, findViewById(R.id.float_button));

        // Badge state is computed now and again each time the guest login answers.
        refreshBadgeState();
        loginAsGuest();
        // Registered last, so no event reaches the handlers before the bar, pager and floating
        // publish exist.
        EventBus.getDefault().register(this);
    }

    /**
     * Switches to logical tab 2 (bar position 3) unless it is already current; then, if the intent
     * carries a sub tab, the shown page is looked up 300 ms later and, if it is a HomeTabFragment,
     * told to select that sub tab.
     */
    private void applyStartTab() {
        if (currentTab != TAB_POST_INDEX) {
            // selectTab with true fires onTabSelected, which moves the pager and updates
            // currentTab.
            currentNavigationBar.selectTab(toTabPosition(TAB_POST_INDEX), true);
        }
        final int subTab = TabArgs.fromBundle(getIntent().getExtras()).consumeSubTab();
        // -1 means no sub tab was passed.
        if (subTab == -1) return;
        new Handler().postDelayed(() -> {
            Fragment fragment = pagerAdapter != null && viewPager != null
                    ? pagerAdapter.getItem(viewPager.getCurrentItem()) : null;
            if (fragment instanceof HomeTabFragment) {
                ((HomeTabFragment) fragment).selectPage(subTab);
            }
        }, 300L);
    }

    private int getStartTabIndex() {
        // Examples: tab 5 or -1 gives 0, and tab 3 gives 3.
        int tab = TabArgs.fromBundle(getIntent().getExtras()).getTab();
        if (tab == -1 || tab > TAB_FOLLOW_INDEX) {
            return TAB_FIRST_INDEX;
        }
        return tab;
    }

    /**
     * Receives a page index that the caller has already mirrored for Arabic, and the adapter gets
     * the same Arabic flag. An offscreen limit of 3 keeps up to three pages on each side of the
     * shown one, and paging is turned off so only the bar changes pages.
     */
    private void setupViewPager(int startTab) {
        viewPager = findViewById(R.id.viewpager);
        pagerAdapter = new HomePagerAdapter(getSupportFragmentManager(), ArabicCheck.isArabic(this));
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(startTab);
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPagingEnabled(false);
    }

    /**
     * Maps a logical tab to its bar position by skipping the post slot: 0→0, 1→1, 2→3, 3→4.
     */
    private int toTabPosition(int index) {
        // 底部栏中间多了一个发帖按钮
        if (index >= TAB_POST_INDEX) {
            return index + 1;
        }
        return index;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first so getStartTabIndex and applyStartTab read the new extras instead
        // of the launching ones.
        setIntent(intent);
        // A link that reaches the open main screen (a single task) is dispatched as at its start.
        appStartup.onActivityCreate();
        // Logical tab 2 takes the sub-page path; tabs 1 and 3 are selected only when they are not
        // current, and tab 0, also the fallback for missing or bad values, never moves the bar.
        int newTab = getStartTabIndex();
        if (newTab == TAB_POST_INDEX) {
            applyStartTab();
        } else if (newTab > TAB_FIRST_INDEX && newTab <= TAB_FOLLOW_INDEX && currentTab != newTab) {
            currentNavigationBar.selectTab(toTabPosition(newTab), true);
        }
    }

    private void updateUnreadCount() {
        // Runs on an EventBus background thread; a user id of Long.MAX_VALUE makes it skip, and
        // otherwise the count from ContactsManager is passed to updateFollowingCount.
        if (UserSessionManager.getInstance(this).getUserId() == Long.MAX_VALUE) {
            return;
        }
        int unreadMessageCount = ContactsManager.getInstance().getContactCount();
        UserSessionManager.getInstance(this).updateFollowingCount(unreadMessageCount);
    }

    /**
     * Used for the alternate bar: slot 2, the post button, gets 54×30 dp, and every other icon
     * gets the square dp_40 size, after clipping is turned off across the item container.
     */
    private void adjustTabIconSize(int tabIndex) {
        // 关闭剪切
        ViewGroup layout = currentNavigationBar.findViewById(R.id.bottom_navigation_bar_item_container);
        ViewClipUtil.disableClipRecursively(layout);
        if (tabIndex == 2) {
            ViewGroup child = (ViewGroup) layout.getChildAt(tabIndex);
            ImageView image = child.findViewById(R.id.fixed_bottom_navigation_icon);
            // 修改Image大小
            ViewGroup.LayoutParams params = image.getLayoutParams();
            params.width = DensityUtils.dpToPx(this, 54.0f);
            params.height = DensityUtils.dpToPx(this, 30);
            image.invalidate();
        } else {
            ViewGroup child = (ViewGroup) layout.getChildAt(tabIndex);
            ImageView image = child.findViewById(R.id.fixed_bottom_navigation_icon);
            // 修改Image大小
            ViewGroup.LayoutParams params = image.getLayoutParams();
            params.width = getResources().getDimensionPixelOffset(R.dimen.dp_40);
            params.height = getResources().getDimensionPixelOffset(R.dimen.dp_40);
            image.setLayoutParams(params);
            image.invalidate();
        }
    }

    /**
     * Receives a bar position. Both branches add the same five items in the same order, world,
     * contacts, post, follow, mine, which toTabPosition, TAB_POST_INDEX and TAB_MINE_INDEX rely
     * on.
     */
    private void setupBottomTabs(int startTab) {
        // The alternate bar gets a background image and hides bottomLine; the standard bar shows
        // bottomLine.
        if (ExpiryChecker.isActive()) {
            bottomLine.setVisibility(View.GONE);
            bottomNavigationBarMonth.setVisibility(View.VISIBLE);
            currentNavigationBar = bottomNavigationBarMonth;
            currentNavigationBar = findViewById(R.id.bottom_navigation_bar_month);
            currentNavigationBar.findViewById(R.id.bottom_navigation_bar_item_container)
                    .setBackgroundResource(R.mipmap.main_tab_bg);
            currentNavigationBar.setBarBackgroundColor(R.color.color_00000000);
            BottomNavigationItem worldTab = new BottomNavigationItem(R.mipmap.tab_room_pre, R.string.title_world);
            worldTab.setInactiveIconResource(R.mipmap.tab_room_nor);
            currentNavigationBar.addItem(worldTab);
            BottomNavigationItem chatTab = new BottomNavigationItem(R.mipmap.tab_msg_pre, R.string.title_contacts);
            chatTab.setInactiveIconResource(R.mipmap.tab_msg_nor);
            // Badge animation is 0 ms during setup; updateContactsBadgeCount and updateMineBadge
            // set 200 ms before later changes.
            getContactsBadge().setAnimationDuration(0);
            chatTab.setBadgeItem(getContactsBadge());
            currentNavigationBar.addItem(chatTab);
            BottomNavigationItem postTab = new BottomNavigationItem(R.mipmap.tab_add, R.string.title_post);
            postTab.setInactiveIconResource(R.mipmap.tab_add);
            currentNavigationBar.addItem(postTab);
            BottomNavigationItem followTab = new BottomNavigationItem(R.mipmap.tab_video_pre, R.string.title_follow);
            followTab.setInactiveIconResource(R.mipmap.tab_video_nor);
            currentNavigationBar.addItem(followTab);
            BottomNavigationItem mineTab = new BottomNavigationItem(R.mipmap.tab_me_pre, R.string.title_mine);
            mineTab.setInactiveIconResource(R.mipmap.tab_me_nor);
            getMineBadge().setAnimationDuration(0);
            // The mine dot starts hidden; refreshBadgeState decides later whether it shows.
            mineTab.setBadgeItem(getMineBadge().hide(false));
            currentNavigationBar.addItem(mineTab);
        } else {
            bottomLine.setVisibility(View.VISIBLE);
            bottomNavigationBar.setVisibility(View.VISIBLE);
            currentNavigationBar = bottomNavigationBar;
            BottomNavigationItem worldTab = new BottomNavigationItem(R.drawable.ic_chat_room_sel, R.string.title_world);
            worldTab.setInactiveIconResource(R.drawable.ic_chat_room);
            currentNavigationBar.addItem(worldTab);

            BottomNavigationItem chatTab = new BottomNavigationItem(R.mipmap.bt_nav_im_sel, R.string.title_contacts);
            chatTab.setInactiveIconResource(R.mipmap.bt_nav_im);
            getContactsBadge().setAnimationDuration(0);
            chatTab.setBadgeItem(getContactsBadge());
            currentNavigationBar.addItem(chatTab);

            BottomNavigationItem postTab = new BottomNavigationItem(R.mipmap.bt_nav_post, R.string.title_post);
            postTab.setInactiveIconResource(R.mipmap.bt_nav_post);
            currentNavigationBar.addItem(postTab);

            BottomNavigationItem followTab = new BottomNavigationItem(R.mipmap.bt_nav_home_sel, R.string.title_follow);
            followTab.setInactiveIconResource(R.mipmap.bt_nav_home);
            currentNavigationBar.addItem(followTab);

            BottomNavigationItem mineTab = new BottomNavigationItem(R.mipmap.bt_nav_mine_sel, R.string.title_mine);
            mineTab.setInactiveIconResource(R.mipmap.bt_nav_mine);
            getMineBadge().setAnimationDuration(0);
            mineTab.setBadgeItem(getMineBadge().hide(false));
            currentNavigationBar.addItem(mineTab);
        }
        currentNavigationBar.setTabSelectedListener(new BottomNavigationBar.SimpleOnTabSelectedListener() {
            @Override
            public void onTabSelected(int i) {
                Log.e("Tabselect", "00000000000000");
                // i is a bar position. The post slot never stays selected: the previous tab is
                // reselected without calling the listener, then the post flow runs.
                if (i == TAB_POST_INDEX) {
                    currentNavigationBar.selectTab(toTabPosition(currentTab), false);
                    onPostButtonClick();
                    return;
                }
                if (i == TAB_MINE_INDEX) {
                    // Opening mine records today's click for SignedGuideLogic before the badge is
                    // recomputed.
                    SignedGuideLogic.setClickedToday(getBaseContext());
                    refreshBadgeState();
                }
                // Bar positions 3 and 4 become logical 2 and 3; Arabic then mirrors them, so
                // position 4 gives page 3 - 3 = 0.
                if (i >= TAB_POST_INDEX) {
                    i--;
                }
                if (ArabicCheck.isArabic(WelretraActivity.this)) {
                    viewPager.setCurrentItem(TAB_COUNT - i);
                } else {
                    viewPager.setCurrentItem(i);
                }
                // currentTab stays logical, the form that toTabPosition and the restart bundles
                // expect.
                currentTab = i;
            }

            @Override
            public void onTabReselected(int i) {
                Log.e("Tabselect", "11111111111");
                // Reselecting maps the position to a page the same way as selecting, then asks the
                // adapter to scroll that page to its top.
                int item = i >= TAB_POST_INDEX ? i - 1 : i;
                if (ArabicCheck.isArabic(WelretraActivity.this)) {
                    item = TAB_COUNT - item;
                }
                pagerAdapter.scrollPageToTop(item);
            }
        });
        //设置默认选中的Tab位置
        currentNavigationBar.setFirstSelectedPosition(startTab);
        //提交布局
        currentNavigationBar.initialise();

        // Icon sizing runs after initialise(), which builds the item views that getChildAt reads:
        // all five slots for the alternate bar, only the post icon for the standard one.
        if (ExpiryChecker.isActive()) {
            for (int i = 0; i < 5; i++) {
                adjustTabIconSize(i);
            }
        } else {
            resizePostIcon();
        }
    }

    /**
     * Gives the standard bar's post icon 54×30 dp, the same size adjustTabIconSize gives slot 2 of
     * the alternate bar.
     */
    private void resizePostIcon() {
        ViewGroup layout = currentNavigationBar.findViewById(R.id.bottom_navigation_bar_item_container);
        ViewClipUtil.disableClipRecursively(layout);
        ViewGroup child = (ViewGroup) layout.getChildAt(TAB_POST_INDEX);
        ImageView image = child.findViewById(R.id.fixed_bottom_navigation_icon);
        ViewGroup.LayoutParams params = image.getLayoutParams();
        params.width = DensityUtils.dpToPx(this, 54.0f);
        params.height = DensityUtils.dpToPx(this, 30);
        image.invalidate();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy(), pairing the register at the end of onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // A pending publish takes the press first; only after that does the two-press exit check
        // apply.
        if (handleBackWhilePublishing()) return;
        if (!confirmExitPress()) return;
        // Users who are not logged in, or who are still in a live room, are moved to the
        // background instead of finishing.
        if (!UserSessionManager.getInstance(this).isLoggedIn()) {
            moveTaskToBack(true);
        } else if (LiveFloatingWindow.liveRoomId > 0) {
            moveTaskToBack(true);
        } else {
            super.onBackPressed();
        }
    }

    private void showFloatingPublishDialog() {
        ConfirmDialog dialog = FloatingPublish.ExitPublishDialog.newInstance(this);
        // Only an explicit true starts the uploads and runs the default back handling, skipping
        // the exit toast and the move-to-back rules; null or false keep the screen open.
        dialog.getResultLiveData().observe(this, result -> {
            if (result != null && result) {
                floatingPublish.startUploads();
                super.onBackPressed();
            }
        });
        dialog.showUnlessStateSaved(getSupportFragmentManager(), FloatingPublish.ExitPublishDialog.class.getSimpleName());
    }

    private TextBadgeItem getContactsBadge() {
        // Created lazily and hidden, with a red background and border width 1; it stays visible
        // when its tab is selected.
        if (contactsBadge == null) {
            contactsBadge = new TextBadgeItem()
                    .setBorderWidth(1)
                    .setBackgroundColorResource(R.color.color_ff3e3e)
                    .setHideOnSelect(false)
                    .hide(false);
        }
        return contactsBadge;
    }

    private ShapeBadgeItem getMineBadge() {
        // Lazily created as a 6×6 dp red oval at the top end corner, 8 dp in from the edge, kept
        // visible when its tab is selected; setupBottomTabs hides it at first.
        if (mineBadge == null) {
            mineBadge = new ShapeBadgeItem()
                    .setShape(ShapeBadgeItem.SHAPE_OVAL)
                    .setShapeColorResource(R.color.color_ff3e3e)
                    .setSizeInDp(this, 6, 6)
                    .setEdgeMarginInDp(this, 8)
                    .setGravity(Gravity.END | Gravity.TOP)
                    .setHideOnSelect(false);
        }
        return mineBadge;
    }

    private void updateContactsBadgeCount(int count) {
        getContactsBadge().setAnimationDuration(200);
        // A count of 0 hides a shown badge. Any other count sets the text and animates only when
        // the badge was hidden: count 5 on a hidden badge sets "5" and calls show(true), while a
        // following count of 6 calls show(false).
        if (count == 0) {
            if (!getContactsBadge().isHidden()) {
                getContactsBadge().hide();
            }
            return;
        }
        getContactsBadge().setText((CharSequence) String.valueOf(count));
        getContactsBadge().show(getContactsBadge().isHidden());
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onContactEvent(ContactsEvent event) {
        // BACKGROUND mode moves this work off the main thread when the event is posted from it.
        updateUnreadCount();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGuestSupplementEvent(GuestSupplementEvent event) {
        refreshBadgeState();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLanguageChanged(LanguageChangedEvent event) {
        // Only language event type 0 restarts the activity, on the current logical tab; other
        // types are ignored.
        if (event.type == 0) {
            ActivityRestarter.restart(this, WelretraActivity.class, TabArgs.create()
                    .setTab(currentTab).getBundle(), true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMineBadgeEvent(StateCode event) {
        // Any StateCode event recomputes the mine badge.
        refreshBadgeState();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoreChatRoom(MoreChatRoomEvent event) {
        // Goes through the listener, which moves the pager and updates currentTab.
        currentNavigationBar.selectTab(toTabPosition(TAB_WORLD_INDEX), true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewMessage(Counter event) {
        // The count is cast to int before it updates the contacts badge.
        updateContactsBadgeCount((int) event.getCount());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPostEvent(PostsChangedEvent event) {
        // Only events with bit 0x100 set raise the failure toast, so flags 0x101 do and 0x001 do
        // not; the reason text is appended in brackets.
        if ((event.getFlags() & 0x100) != 0) {
            ToastUtil.showToast(this, getResources().getString(R.string.post_param_publish_fail)+"["+event.reason.toString()+"]");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Also forwarded directly to the page currently shown.
        Fragment currentFragment = pagerAdapter != null && viewPager != null
                ? pagerAdapter.getItem(viewPager.getCurrentItem()) : null;
        if (currentFragment != null && currentFragment.isAdded()) {
            currentFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onLogout() {
        // Badges are recomputed, then the activity restarts on the current tab with the same
        // bundle a language change uses.
        refreshBadgeState();
        ActivityRestarter.restart(this, WelretraActivity.class, TabArgs.create()
                .setTab(currentTab).getBundle(), true);
    }

    @Override
    public void onLogin() {
        super.onLogin();
        // After super.onLogin(), the badges are recomputed, the profile guide may open once, and
        // the floating publish button updates its state.
        this.refreshBadgeState();
        this.openProfileGuideIfNeeded();
        floatingPublish.updateState();
    }

    @Override
    public void onChangeKind(int kind) {
        // Kinds 1 and 3 may open the profile guide and update the floating publish state; kind 2
        // moves the user from the contacts tab to the world tab and leaves other tabs as they are.
        if (kind == 1 || kind == 3) {
            this.openProfileGuideIfNeeded();
        }
        if (kind == 1 || kind == 3) {
            floatingPublish.updateState();
        }
        if (kind == 2 && currentTab == TAB_CONTACTS_INDEX) {
            currentNavigationBar.selectTab(toTabPosition(TAB_WORLD_INDEX), true);
        }
    }

    @Override
    public void onUserChanged() {
        // Restarts on the current logical tab, like onLogout but without recomputing the badges
        // first.
        ActivityRestarter.restart(this, WelretraActivity.class, TabArgs.create()
                .setTab(currentTab).getBundle(), true);
    }
}
