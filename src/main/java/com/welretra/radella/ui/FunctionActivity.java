/*
 * Runs the main screen after sign-in: a toolbar with heat and search actions, a side drawer
 * listing the user's identities, and four pager tabs (home, messages, contacts, mine). onCreate
 * wires the views, drawer, tabs and guide overlays, then loads settings, identities and the
 * search-tag flag, and registers on the EventBus. The @Subscribe handlers then keep tab badges,
 * dots, the toolbar badges and the drawer in step as events arrive; unregistration happens in
 * onDestroy. The shouldHandleIntent flag ties onRestoreInstanceState, onResume and handleIntent
 * together so a launch intent is routed once, either by switching identity and restarting this
 * activity or by forwarding to a class carried in the extras. Account, session and preference
 * state is shared through static helpers and static fields of other activities.
 */
package com.welretra.radella.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.ArcShape;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.DrawableRes;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.viewpager.widget.ViewPager;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.hyphenate.chat.EMClient;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.welretra.radella.R;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.im.ImHelper;
import com.welretra.radella.widget.ConfirmDialogFragment;
import com.welretra.radella.util.PlayStoreHelper;
import com.welretra.radella.model.bean.CooperatorBean;
import com.sytavik.welretra.lib.ui.LoginGuardActivity;
import com.welretra.radella.model.AccountManager;
import com.welretra.radella.model.ApiCallback;
import com.welretra.radella.model.api.ApiService2;
import com.welretra.radella.model.bean.AppUpdateBean;
import com.welretra.radella.model.bean.FriendTrendsUpdateBean;
import com.welretra.radella.model.bean.ImageBean;
import com.welretra.radella.model.bean.WelretraAccountsBean;
import com.welretra.radella.model.bean.SearchTagUpdatesBean;
import com.welretra.radella.model.bean.SettingBean;
import com.welretra.radella.model.bean.TheLevelBean;
import com.welretra.radella.model.bean.UserBean;
import com.welretra.radella.model.bean.UserInfoBean;
import com.welretra.radella.model.db.AppInitializer;
import com.welretra.radella.model.event.AddAccountEvent;
import app.event.LanguageChangedEvent;
import app.locale.ArabicCheck;
import app.locale.LocaleManager2;
import com.welretra.radella.model.event.HomeBackTopEvent;
import com.welretra.radella.model.event.ModifyUserInfo;
import com.welretra.radella.cache.BlockManager;
import com.welretra.radella.model.db.ContactStatusHelper;
import com.welretra.radella.model.db.NotificationRecordStore;
import com.welretra.radella.ui.authorize.HobbyActivity;
import com.welretra.radella.ui.authorize.RegisterCompleteActivity;
import com.welretra.radella.ui.common.Router;
import com.welretra.radella.ui.contacts.channel.ChannelActivity;
import com.welretra.radella.ui.home.ContactsFragment;
import com.welretra.radella.ui.home.ChatTabFragment;
import com.welretra.radella.ui.home.HomeTabFragment;
import com.welretra.radella.ui.home.MineFragment;
import com.welretra.radella.ui.home.search.discovery.SearchGuideNewActivity;
import com.welretra.radella.ui.mine.AddAccountActivity;
import com.welretra.radella.ui.mine.setting.SettingActivity;
import com.welretra.radella.ui.post.postdetail.PostDetailActivity;
import com.welretra.radella.ui.post.publishpost.PublishPostActivity;
import com.welretra.radella.ui.readpoint.ContactRelationEvent;
import com.welretra.radella.ui.readpoint.ContactUpdateEvent;
import com.welretra.radella.ui.readpoint.HotReadPoint;
import com.welretra.radella.ui.readpoint.NewChatMessageEvent;
import com.welretra.radella.ui.readpoint.NewFriendTracker;
import com.welretra.radella.ui.readpoint.ReadPointEvent;
import com.welretra.radella.ui.readpoint.ReadPointTags;
import com.welretra.radella.utils.AppUtils;
import com.welretra.radella.utils.ErrorReporter;
import com.welretra.radella.utils.OperateTypes;
import com.welretra.radella.utils.PrefUtils;
import com.welretra.radella.utils.ThemeUtils;
import com.welretra.radella.utils.log.LogUtils;
import com.welretra.radella.widget.WelretraAvatarImageView;
import com.welretra.radella.widget.TabView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The tab order set in setupTabs is 0 home, 1 message, 2 contacts, 3 mine; the badge setters, the
 * page listener and the read-point handlers all address tabs by these fixed indexes.
 */
public class FunctionActivity extends LoginGuardActivity {

    public static final String TAG = FunctionActivity.class.getSimpleName() + "-->>";
    private TabView tabView;//滑动Tab
    private TextView nameText;//主页显示用户名
    /**
     * Set from the server in fetchSearchTagUpdates and cleared when search is opened;
     * onPrepareOptionsMenu reads it to show or hide the dot on the search action.
     */
    private boolean searchTagUpdates;//是否有新的搜索
    private MineFragment mineFragment = null;//自定义我的页面fragment
    private ContactsFragment contactsFragment = null;//自定义联系人页面fragment
    /**
     * Stays null until setupTabs runs; onResume and the chat-message handler refresh the message
     * badge only once it exists.
     */
    private ChatTabFragment messageFragment = null;//自定义聊天列表页面

    private ImageView backgroundImage;//侧滑头像背景
    private WelretraAvatarImageView avatarImage;//侧滑用户头像
    /**
     * Alpha out of 255 for unselected tab icons, about 35% opacity; the selected icon gets 255 in
     * setTabSelectedAlpha.
     */
    private final int dimAlpha = 90;
    private DrawerLayout drawerLayout;
    private TabLayout tabLayout;
    private NavigationView navigationView;
    private FloatingActionButton fab;
    /**
     * Starts true so the first onResume routes the launch intent; handleIntent clears it so later
     * resumes don't route again, and onRestoreInstanceState clears it so a recreated activity does
     * not replay its saved intent.
     */
    private boolean shouldHandleIntent = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.debug(TAG, this);
        setContentView(R.layout.activity_main2);
        // Reads a one-shot target left in a static field by RegisterCompleteActivity and nulls it
        // straight away, so a later onCreate of this activity does not open the same target again.
        CooperatorBean cooperatorInfo = RegisterCompleteActivity.cooperator;
        if (cooperatorInfo != null) {
            RegisterCompleteActivity.cooperator = null;
            String operateType = cooperatorInfo.getOperateType();
            String operateId = cooperatorInfo.getOperateId();
            LogUtils.debug("cooperator-->>跳转");

            //跳转频道
            if (operateType.equals(OperateTypes.CHANNEL)) {
                ChannelActivity.start(this, operateId);
                LogUtils.debug("cooperator-->>跳转频道");
            }
            //跳转帖子详情
            else if (operateType.equals(OperateTypes.POST)) {
                // The operate id is parsed as a numeric post id here, while for channels it is
                // passed on as a string.
                PostDetailActivity.start(this, Long.parseLong(operateId), 0L);
                LogUtils.debug("cooperator-->>跳转帖子详情");
            }
        }

        // Must run before applyLayoutDirection and the drawer toggle below, since both use
        // drawerLayout, which is null until bound.
        bindViews();

        //设置布局方向
        applyLayoutDirection();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Marks the tour as completed on the shared static user, so a later launchWithSetup sends
        // this user here instead of to HobbyActivity.
        UserBean currentUser = RegisterCompleteActivity.currentUser;
        if (currentUser != null && !currentUser.getTourCompleted()) {
            currentUser.setTourCompleted(true);
            if (!shouldHandleIntent) {
                RegisterCompleteActivity.currentUser = currentUser;
                shouldHandleIntent = true;
            }
        }

        fab = findViewById(R.id.fab);
        if (fab != null) {
            // The fab_id tag holds the selected tab position, starting at 0 for home;
            // onTabSelected updates it on every tab change.
            fab.setTag(R.id.fab_id, 0);
        }
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PublishPostActivity.start(FunctionActivity.this, null);
            }
        });

        if (identityId(this) != null) {
            // Tags crash reports with the session user id.
            Crashlytics.setUserIdentifier(identityId(this));
        }


        // Create an ActionBarDrawerToggle
        //侧滑图标效果
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close) {
            // The toggle ties the toolbar's drawer icon to the drawer; only onDrawerClosed adds
            // behaviour.
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                LogUtils.debug("DrawerLayout-->>onDrawerClosed");
                // After the drawer closes, only the first guide whose flag is still set is shown,
                // in the order fab, heat, search; each guide's button then chains to the next.
                if (PrefUtils.getGuideFlag("guide_function_fab")) {
                    showGuideFab();
                } else if (PrefUtils.getGuideFlag("guide_function_heat")) {
                    showGuideHeat();
                } else if (PrefUtils.getGuideFlag("guide_function_search")) {
                    showGuideSearch();
                }
            }
        };
        drawerLayout.addDrawerListener(toggle);
        // Aligns the toolbar icon with the drawer's current open or closed state.
        toggle.syncState();

        // Tabs are set up before loadAccounts, because the identity and friend-count paths can end
        // in setTabDotVisible, which needs the tab custom views to exist.
        setupTabs();
        fetchSettings();
        loadAccounts();

        fetchSearchTagUpdates();
        AppInitializer.init(identityId(this));

        // Paired with unregister in onDestroy. Handlers use the default posting thread mode, so
        // they run on the poster's thread; that is why the badge setters wrap their view work in
        // runOnUiThread.
        EventBus.getDefault().register(this);
        tabView.getViewPager().addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Selecting any page except messages hides that tab's plain dot; the message tab
                // shows a count rather than a dot, so it is left alone.
                if (position != 1) {
                    setTabDotVisible(position, false);
                }
                // Each selection of messages, contacts or mine is reported to NewFriendTracker;
                // the home page has no tracker call.
                if (position == 1) {
                    NewFriendTracker.onMessageTabSelected();
                } else if (position == 3) {
                    NewFriendTracker.onMineTabSelected();
                } else if (position == 2) {
                    NewFriendTracker.onContactsTabSelected();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Loads the block list for the current identity and has the Hyphenate chat client load its
        // conversations before the tabs query them.
        BlockManager.load(identityId(this));
        EMClient.getInstance().chatManager().loadAllConversations();

        // Runs last, so an update prompt appears over a fully built screen.
        checkAppUpdate();
    }

    /**
     * Asks the server whether search tags changed for the current identity. A null body keeps the
     * previous flag; either way the menu is invalidated so onPrepareOptionsMenu redraws the search
     * dot. Failures are ignored and the flag keeps its old value.
     */
    public void fetchSearchTagUpdates() {
        ApiService2 api = ApiService2.getInstance();
        api.getSearchTagUpdates(identityId(this)).enqueue(new ApiCallback<SearchTagUpdatesBean>() {
            @Override
            public void onSuccess(SearchTagUpdatesBean tagUpdates) {
                if (tagUpdates != null) {
                    searchTagUpdates = tagUpdates.isSearchTagUpdates();
                }
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onFailure(String errorMessage) {

            }

        });
    }

    //侧滑fab布局部分
    private void showGuideFab() {
        // Each guide re-checks its own persisted flag, so calling it after the user dismissed it
        // is a no-op; tapping the iv_know image hides the overlay, clears the flag for good and
        // moves on to the heat guide.
        LogUtils.debug("DrawerLayout-->>showGuideFab");
        if (PrefUtils.getGuideFlag("guide_function_fab")) {
            final View guideView = findViewById(R.id.rl_guide_fab);
            guideView.setVisibility(View.VISIBLE);
            ImageView image = guideView.findViewById(R.id.iv_know);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    guideView.setVisibility(View.GONE);
                    PrefUtils.setGuideFlag("guide_function_fab", false);
                    showGuideHeat();
                }
            });
        }
    }

    //侧滑header布局部分
    private void showGuideHeat() {
        // Same pattern as the fab guide: shown only while its flag is set, and dismissing it
        // clears the flag and chains to the search guide.
        if (PrefUtils.getGuideFlag("guide_function_heat")) {
            final View guideView = findViewById(R.id.rl_guide_heat);
            guideView.setVisibility(View.VISIBLE);
            ImageView image = guideView.findViewById(R.id.iv_know);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    guideView.setVisibility(View.GONE);
                    PrefUtils.setGuideFlag("guide_function_heat", false);
                    showGuideSearch();
                }
            });
        }
    }


    //主页搜索的引导页面
    private void showGuideSearch() {
        // Last guide in the chain: dismissing it clears its flag and shows nothing further.
        if (PrefUtils.getGuideFlag("guide_function_search")) {
            final View guideView = findViewById(R.id.rl_guide_search);
            guideView.setVisibility(View.VISIBLE);
            ImageView image = guideView.findViewById(R.id.iv_know);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    guideView.setVisibility(View.GONE);
                    PrefUtils.setGuideFlag("guide_function_search", false);
                }
            });
        }
    }

    //检测更新service

    private void checkAppUpdate() {
        // Shows the update dialog at most once per stored update record, because the shown state
        // is saved right after showing. Example: isUpdate true and isUpdateDialogShow false shows
        // the dialog, sets shown to true and saves; the next call finds shown true and skips it. A
        // missing record or isUpdate false shows nothing.
        AppUpdateBean app = PrefUtils.getAppUpdate();
        if (app != null) {
            if (app.isUpdate()) {
                if (!app.isUpdateDialogShow()) {
                    showUpdateDialog(app.isForeUpdate());
                    app.setUpdateDialogShow(true);
                    PrefUtils.saveAppUpdate(app);
                }
            }

        }
    }

    //获取设置网络请求
    public void fetchSettings() {
        // Requests settings only when none are cached; a success caches them through PrefUtils,
        // and a failure leaves the cache empty so the next call tries again.
        SettingBean settingBean = PrefUtils.getSettings();
        if (settingBean == null) {
            ApiService2 api = ApiService2.getInstance();
            api.getSettings(identityId(this)).enqueue(new ApiCallback<SettingBean>() {
                @Override
                public void onSuccess(SettingBean settingBean) {
                    PrefUtils.saveSetting(settingBean);
                }

                @Override
                public void onFailure(String errorMessage) {

                }
            });
        }
    }

    //恢复成实例状态
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        LogUtils.d("FunctionActivity", "onRestoreInstanceState");
        // Android calls this after onStart and before onResume on a recreated activity, so
        // clearing the flag here stops onResume from routing the intent a second time.
        shouldHandleIntent = false;
    }

    //保存成实例状态
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogUtils.d("FunctionActivity", "onSaveInstanceState");
    }

    /**
     * Uses the cached identity list when it has at least one entry; otherwise it fetches the list
     * from the server. A null bean, null embedded part, null list or empty list all count as
     * empty.
     */
    public void loadAccounts() {
        WelretraAccountsBean accounts = AccountManager.getInstance().getAccounts();
        if (accounts == null || accounts.getEmbedded() == null || accounts.getEmbedded()
                .getIdentities() == null || accounts.getEmbedded().getIdentities().size() == 0) {
            //本地数据为空需要网络加载
            if (UserSessionManager.getInstance(this).getCurrentUser() == null) {
                //当前账户为空
                UserSessionManager.getInstance(this).logout(this).subscribe();
                return;
            }

            ApiService2 api = ApiService2.getInstance();
            //获取当前用户的所有角色
            api.getAccounts(identityId(this)).enqueue(new ApiCallback<WelretraAccountsBean>() {
                @Override
                public void onSuccess(WelretraAccountsBean welretraAccountsBean) {
                    // The fetched list is stored before the drawer refresh and
                    // postFriendUnreadEvents, since both read it back through
                    // getAccountIdentities.
                    AccountManager.getInstance().setAccounts(welretraAccountsBean);
                    refreshDrawerAccounts();
                    supportInvalidateOptionsMenu();
                    postFriendUnreadEvents();
                }

                @Override
                public void onFailure(String errorMessage) {
                    // A failed request leaves the drawer as it was and shows the server message as
                    // a snackbar.
                    showFabMessage(errorMessage);
                }
            });
        } else {
            //本地数据不为空
            postFriendUnreadEvents();
            refreshDrawerAccounts();
            supportInvalidateOptionsMenu();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtils.d("FunctionActivity", "onStart");
        LogUtils.debug("DrawerLayout-->>onStart");
        // On the very first start the drawer opens after a 300 ms delay; the guides then begin
        // when it is closed. Later starts show the first guide directly if it is still pending.
        if (!PrefUtils.getBoolean("draw_layout_has_show")) {
            //跳转到此界面先显示侧滑布局
            drawerLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    drawerLayout.openDrawer(Gravity.START);
                    LogUtils.debug("DrawerLayout-->>openDrawer");
                }
            }, 300);
        } else {
            //显示第一个引导页面
            if (PrefUtils.getGuideFlag("guide_function_fab")) {
                showGuideFab();
            }
        }
        // Written on every start, so the automatic drawer opening happens only once per install of
        // the preference.
        PrefUtils.putBoolean("draw_layout_has_show", true);
    }


    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.debug("DrawerLayout-->>onResume");
        // Refreshes the heat and search badges, which can change while another activity is in
        // front.
        supportInvalidateOptionsMenu();

        // Routing needs stored user info; any exception it throws is only logged, so a bad intent
        // cannot stop the screen from resuming.
        if (shouldHandleIntent && PrefUtils.getUserInfo() != null) {
            try {
                handleIntent(getIntent());
            } catch (Exception e) {
                LogUtils.error(e);
            }
        }

        if (messageFragment != null && messageFragment.isAdded()) {
        }

        if (messageFragment != null) {
            // Reads the unread count from the chat helper, so the message badge is correct after
            // returning from a chat.
            setMessageBadgeCount(ImHelper.getUnreadCount());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.debug(TAG, "onNewIntent");

        // A new intent is always routed here, whatever the value of shouldHandleIntent.
        handleIntent(intent);
    }

    /**
     * Has two paths. When the intent names a targetId that differs from the current identity and
     * also carries key_intent_class, it switches to that identity and restarts this activity with
     * the same intent. Otherwise it forwards the intent to key_intent_class if present. After a
     * switch, the restarted activity gets the same extras, and once its identity equals targetId
     * it takes the forwarding path.
     */
    private void handleIntent(final Intent intent) {
        shouldHandleIntent = false;
        LogUtils.debug("FunctionActivity_Intent", intent);

        String targetId = intent.getStringExtra("targetId");
        String currentIdentityId = identityId(this);

        if ((!TextUtils.isEmpty(targetId)) && (!TextUtils.isEmpty
                (currentIdentityId)) && (!currentIdentityId.equals(targetId))) {
            // Without a class to open after switching, no switch is made.
            if (intent == null || intent.getSerializableExtra("key_intent_class") == null) {
                return;
            }
            List<UserInfoBean> userInfoBean = getAccountIdentities();
            UserInfoBean target = null;
            // Linear search of the cached identities by id; the first match wins, and no match
            // means nothing happens.
            for (int i = 0; i < userInfoBean.size(); i++) {
                if (userInfoBean.get(i).getId().equals(targetId)) {
                    target = userInfoBean.get(i);
                    break;
                }
            }

            if (target != null) {
                //切换role
                showProgress();
                final UserInfoBean switchTarget = target;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();

                        switchIdentity(FunctionActivity.this, switchTarget);

                        // NEW_TASK plus CLEAR_TASK replaces the whole task, so the old main screen
                        // and anything above it are gone after the restart.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.setClass(FunctionActivity.this, FunctionActivity.class);
                        startActivity(intent);

                        //设置跳转界面
                        if (getResources().getConfiguration()
                                .getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
                            overridePendingTransition(R.anim.slide_in_from_right,
                                    R.anim.slide_out_to_left);
                        } else {
                            overridePendingTransition(R.anim.slide_in_from_left,
                                    R.anim.slide_out_to_right);

                        }
                    }
                }, 400);
            }
        } else {
            if (intent == null) {
                return;
            }
            Class gotoClass = (Class) intent.getSerializableExtra("key_intent_class");
            if (gotoClass != null) {
                // The routing extras are removed before forwarding; since this intent may be the
                // activity's own, removing them also keeps a later call from forwarding it again.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.removeExtra("targetId");
                intent.removeExtra("key_intent_class");
                intent.setClass(this, gotoClass);
                startActivity(intent);
            }
        }
    }


    //默认设置activity
    private void bindViews() {
        tabLayout = findViewById(R.id.sliding_tabs_toolbar);
        tabView = findViewById(R.id.tab_view);
        navigationView = findViewById(R.id.nav_view);
        drawerLayout = findViewById(R.id.drawer_layout);
        // The name, avatar and background views live in the NavigationView's first header, not in
        // the activity layout.
        nameText = navigationView.getHeaderView(0).findViewById(R.id.tv_name);
        avatarImage = navigationView.getHeaderView(0).findViewById(R.id.imageView);
        backgroundImage = navigationView.getHeaderView(0).findViewById(R.id.iv_navi_bg);
    }

    //设置布局方向
    private void applyLayoutDirection() {
        // RTL is chosen only when the app's language is Arabic; any other language gives LTR.
        if (ArabicCheck.isArabic(this)) {
            drawerLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            drawerLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }

    /**
     * Returns an empty list when no identities are cached. Otherwise it returns the cached
     * identities list itself.
     */
    private static List<UserInfoBean> getAccountIdentities() {
        List<UserInfoBean> accounts;
        WelretraAccountsBean bean = AccountManager.getInstance().getAccounts();
        if (bean != null && bean.getEmbedded() != null && bean.getEmbedded().getIdentities() != null) {
            accounts = bean.getEmbedded().getIdentities();
        } else {
            accounts = new ArrayList<>();
        }
        return accounts;
    }

    //获取所有的玩家数据
    private void refreshDrawerAccounts() {
        // Clearing the tint keeps each identity's coloured circle icon in its own colour.
        navigationView.setItemIconTintList(null);
        // The menu is cleared first so repeated refreshes don't duplicate items.
        getDrawerMenu().clear();

        List<UserInfoBean> list = getAccountIdentities();
        if (list != null) {
            for (int j = 0; j < list.size(); j++) {
                UserInfoBean current = list.get(j);
                // Entries with no id are skipped; they can neither be matched to the session nor
                // switched to.
                if (current == null || TextUtils.isEmpty(current.getId())) {
                    continue;
                }

                if (current.getId().equals(identityId(this))) {
                    if (nameText == null) {
                        nameText = findViewById(R.id.tv_name);
                    }

                    //设置显示名字
                    try {
                        // The header's text size in pixels, truncated to int, is passed with the
                        // activity; any exception leaves the previous name text.
                        nameText.setText(current.getUserNameWithLevel(this, (int) nameText.getTextSize()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    WelretraAvatarImageView.showUserAvatar(avatarImage, list.get(j));//加载头像
                    ImageBean background = current.getBackgroundImage();
                    // Glide refuses to start a load for a destroyed activity, so the background
                    // loads only while this one is alive; a missing url falls back to the default
                    // image.
                    if (background != null && !TextUtils.isEmpty(background.getUrl()) && !isDestroyed()) {
                        try {
                            //设置背景图片
                            Glide.with(this)
                                    .load(background.getUrl())
                                    .placeholder(R.drawable.bg_default)
                                    .centerCrop()
                                    .into(backgroundImage);
                        } catch (OutOfMemoryError e) {
                            LogUtils.error(e);
                        }
                    } else {
                        backgroundImage.setImageResource(R.drawable.bg_default);
                    }

                    setTitle(current.getUsername());//设置activity名字
                } else {
                    addAccountMenuItem(current);
                }
            }
        }

        // The size check keeps the create-role entry hidden while no identities are known.
        if (list.size() > 0 && getDrawerMenu().size() == 0) {
            //只有当前角色时显示创建角色入口
            addCreateRoleItem();
        }
    }

    //按返回键时要关闭侧滑布局
    @Override
    public void onBackPressed() {
        // The first back press closes an open drawer; only with the drawer closed does back reach
        // the default handling.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }


    private void setupTabs() {
        // The order of addTab fixes the indexes used across this class; setupAdapter must run
        // before addTabIcon, which returns early for any index not below the tab count.
        String currentUserId = identityId(this);
        //初始化联动的tablayout
        tabView.setTabLayout(tabLayout);
        mineFragment = MineFragment.newInstance(3, getString(R.string.mine));
        contactsFragment = ContactsFragment.newInstance(currentUserId);
        messageFragment = ChatTabFragment.newInstance(1, getString(R.string.message));
        tabView.addTab(getString(R.string.home), HomeTabFragment.newInstance(0, getString(R.string.home)));
        tabView.addTab(getString(R.string.message), messageFragment);
        tabView.addTab(getString(R.string.contacts), contactsFragment);
        tabView.addTab(getString(R.string.mine), mineFragment);
        tabView.setupAdapter(getSupportFragmentManager());
        addTabIcon(0, R.drawable.ic_home_white_24dp);
        addTabIcon(1, R.drawable.ic_message_white_24dp);
        addTabIcon(2, R.drawable.ic_group_white_24dp);
        addTabIcon(3, R.drawable.ic_account_circle_white_24dp);
        //第一个tab默认为选中状态
        setTabSelectedAlpha(tabLayout.getTabAt(0), true);
        //添加google analytics事件
        Tracker tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.tracker_config);
        HitBuilders.EventBuilder sOutBuilder = new HitBuilders.EventBuilder("主页", "主页TAB");
        tracker.send(sOutBuilder.setLabel("功能：0").build());
        LogUtils.debug("tablayout-->>onTabSelected-->>" + 0);

        // ViewPagerOnTabSelectedListener moves the pager to the chosen tab in its super calls; the
        // overrides add analytics, icon opacity and fab visibility.
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(tabView.getViewPager()) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                Tracker tracker = GoogleAnalytics.getInstance(FunctionActivity.this).newTracker(R.xml.tracker_config);
                HitBuilders.EventBuilder sOutBuilder = new HitBuilders.EventBuilder("主页", "主页TAB");
                tracker.send(sOutBuilder.setLabel("功能：" + tab.getPosition()).build());
                LogUtils.debug("tablayout-->>onTabSelected-->>" + tab.getPosition());
                setTabSelectedAlpha(tab, true);
                // The publish button shows only on the home tab.
                if (tab.getPosition() == 0) {
                    fab.setVisibility(View.VISIBLE);
                } else {
                    fab.setVisibility(View.GONE);
                }
                //设置选择的tab
                fab.setTag(R.id.fab_id, tab.getPosition());
                // Invalidating the menu after each tab change lets onPrepareOptionsMenu redraw the
                // toolbar badges.
                getWindow().invalidatePanelMenu(0);
                invalidateOptionsMenu();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);
                LogUtils.debug("tablayout-->>onTabUnselected-->>" + tab.getPosition());
                setTabSelectedAlpha(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                super.onTabReselected(tab);
                LogUtils.debug("tablayout-->>onTabReselected-->>" + tab.getPosition());
                //重复点击首页TAB时回到顶部
                if (tab.getPosition() == 0) {
                    EventBus.getDefault().post(new HomeBackTopEvent());
                }
            }
        });
    }

    /**
     * Builds a fresh rounded background in the theme colour with a 12 dp corner radius for count
     * badges; a new drawable per call keeps badge views from sharing one drawable's state.
     */
    private GradientDrawable createDotDrawable() {
        int color = com.welretra.radella.utils.ThemeUtils.getThemeColor(this);
        int radius = AppUtils.dpToPx(12.0F);
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(radius);
        return background;
    }

    /**
     * Inflates a custom tab view holding an icon, a plain dot and a count badge. The icon starts
     * dimmed, and mutate keeps that alpha off other users of the same resource drawable.
     * Out-of-range indexes and missing tabs are skipped.
     */
    private void addTabIcon(int index, @DrawableRes int drawable) {
        if (index < 0 || index >= tabLayout.getTabCount()) {
            return;
        }
        TabLayout.Tab tab = tabLayout.getTabAt(index);
        if (tab != null) {
            View view = LayoutInflater.from(this).inflate(R.layout.layout_tab_item, tabLayout, false);
            ImageView icon = view.findViewById(R.id.iv_icon);
            icon.setImageResource(drawable);
            icon.getDrawable().mutate().setAlpha(dimAlpha);

            ImageView dot = view.findViewById(R.id.iv_tab_dot);
            dot.setBackground(com.welretra.radella.utils.ThemeUtils.getDotDrawable(this));
            TextView dotCount = view.findViewById(R.id.tv_tab_dot);
            dotCount.setBackground(createDotDrawable());

            UserInfoBean currentUser = PrefUtils.getUserInfo();
            // The mine tab's dot shows when there is a mine read point or when stored user info
            // exists but has no avatar.
            if ((index == 3 && NewFriendTracker.hasMineReadPoint()) || (index == 3 && currentUser != null && currentUser.getAvatar() == null)) {
                dot.setVisibility(View.VISIBLE);
            } else {
                dot.setVisibility(View.GONE);
            }

            // The contacts tab never shows the plain dot; its count is unread contacts plus unread
            // notifications. Example: 3 + 4 shows "7", and 60 + 45 = 105 shows "99+".
            if (index == 2) {
                dot.setVisibility(View.GONE);
                long importantContactCount = ContactStatusHelper.getUnreadCount(identityId(this)) +
                        NotificationRecordStore.getUnreadCount();

                if (importantContactCount > 0) {
                    dotCount.setVisibility(View.VISIBLE);
                    if (importantContactCount < 100) {
                        dotCount.setText(String.valueOf(importantContactCount));
                    } else {
                        dotCount.setText("99+");
                    }
                } else {
                    dotCount.setVisibility(View.GONE);
                }
            }

            tab.setCustomView(view);
        }
    }

    /**
     * Toggles only the plain dot, not the count badge. It does not switch threads, so event
     * callers wrap it in runOnUiThread; any failure, such as a null tab from an out-of-range
     * index, is reported without crashing.
     */
    public void setTabDotVisible(final int tabIndex, final boolean visible) {

        try {
            TabLayout.Tab tab = tabLayout.getTabAt(tabIndex);
            View customView = tab.getCustomView();
            if (customView != null) {

                ImageView dot = customView.findViewById(R.id.iv_tab_dot);
                if (visible) {
                    dot.setVisibility(View.VISIBLE);
                    Log.d(TAG, "initFriends: VISIBLE" + tabIndex);
                } else {
                    dot.setVisibility(View.GONE);
                    Log.d(TAG, "initFriends: GONE" + tabIndex);
                }
            }
        } catch (Exception e) {
            ErrorReporter.report(e, false);
        }
    }

    /**
     * Posted to the UI thread because the caller is an EventBus handler. A positive count hides
     * the plain dot and shows the number, capped as "99+" above 99; zero or less hides only the
     * count and leaves the dot as it was.
     */
    public void setHomeBadgeCount(final int count) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    TabLayout.Tab tab = tabLayout.getTabAt(0);
                    View customView = tab.getCustomView();
                    if (customView != null) {

                        ImageView dot = customView.findViewById(R.id.iv_tab_dot);
                        TextView dotCount = customView.findViewById(R.id.tv_tab_dot);
                        if (count > 0) {
                            dot.setVisibility(View.GONE);
                            dotCount.setVisibility(View.VISIBLE);
                            if (count > 99) {
                                dotCount.setText("99+");
                            } else {
                                dotCount.setText("" + count);
                            }
                        } else {
                            dotCount.setVisibility(View.GONE);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorReporter.report(e, false);
                }

            }
        });
    }

    /**
     * Same badge rule as the home tab, applied to the contacts tab at index 2 with a long count.
     */
    public void setContactsBadgeCount(final long count) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    TabLayout.Tab tab = tabLayout.getTabAt(2);
                    View customView = tab.getCustomView();
                    if (customView != null) {

                        ImageView dot = customView.findViewById(R.id.iv_tab_dot);
                        TextView dotCount = customView.findViewById(R.id.tv_tab_dot);
                        if (count > 0) {
                            dot.setVisibility(View.GONE);
                            dotCount.setVisibility(View.VISIBLE);
                            if (count > 99) {
                                dotCount.setText("99+");
                            } else {
                                dotCount.setText("" + count);
                            }
                        } else {
                            dotCount.setVisibility(View.GONE);
                        }

                    }
                } catch (Exception e) {
                    ErrorReporter.report(e, false);
                }

            }
        });
    }

    /**
     * Same badge rule for the message tab at index 1; onResume and the chat-message handler feed
     * it the chat helper's unread count.
     */
    public void setMessageBadgeCount(final long count) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    TabLayout.Tab tab = tabLayout.getTabAt(1);
                    View customView = tab.getCustomView();
                    if (customView != null) {

                        ImageView dot = customView.findViewById(R.id.iv_tab_dot);
                        TextView dotCount = customView.findViewById(R.id.tv_tab_dot);
                        if (count > 0) {
                            dot.setVisibility(View.GONE);
                            dotCount.setVisibility(View.VISIBLE);
                            if (count > 99) {
                                dotCount.setText("99+");
                            } else {
                                dotCount.setText("" + count);
                            }
                        } else {
                            dotCount.setVisibility(View.GONE);
                        }

                    }
                } catch (Exception e) {
                    ErrorReporter.report(e, false);
                }

            }
        });
    }


    //修改通透度信息
    public void setTabSelectedAlpha(TabLayout.Tab tab, boolean selected) {
        // Tabs without a custom view are left as they are; mutate keeps the alpha change on this
        // icon only.
        View customView = tab.getCustomView();
        if (customView != null) {
            ImageView icon = customView.findViewById(R.id.iv_icon);
            if (!selected) {

                icon.getDrawable().mutate().setAlpha(dimAlpha);
            } else {
                icon.getDrawable().mutate().setAlpha(255);
            }
        }
    }

    //刷新图标
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        try {
            MenuItem hot = menu.findItem(R.id.menu_hot);
            View hotDot = hot.getActionView();
            TextView dotCount = hotDot.findViewById(R.id.tv_tab_dot);
            int count = HotReadPoint.getCount();
            if (HotReadPoint.isEnabled() && count > 0) {
                if (count > 99) {
                    dotCount.setText("99+");
                } else {
                    dotCount.setText(String.valueOf(HotReadPoint.getCount()));
                }
                dotCount.setVisibility(View.VISIBLE);
            } else {
                dotCount.setVisibility(View.GONE);
            }

            MenuItem search = menu.findItem(R.id.menu_search);
            View searchDot = search.getActionView();
            TextView searchDotCount = searchDot.findViewById(R.id.tv_tab_dot);
            if (searchTagUpdates) {
                searchDotCount.setVisibility(View.VISIBLE);
            } else {
                searchDotCount.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            ErrorReporter.report(e, false);
            menu.clear();
            addHeatAndSearchMenuItems(menu);
        }

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        addHeatAndSearchMenuItems(menu);
        // The custom action views must exist before onPrepareOptionsMenu looks up their badge
        // views.
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Inflates the home menu and gives the heat and search items custom action views, each with an
     * icon and a hidden badge. A custom action view takes its own taps, so the click handling for
     * these two items is set here; it mirrors the matching branches in onOptionsItemSelected.
     */
    private void addHeatAndSearchMenuItems(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);

        final MenuItem hot = menu.findItem(R.id.menu_hot);
        View hotDot = LayoutInflater.from(this).inflate(R.layout.layout_menu_message_count_icon, null, false);
        MenuItemCompat.setActionView(hot, hotDot);

        TextView dotCount = hot.getActionView().findViewById(R.id.tv_tab_dot);
        dotCount.setBackground(createDotDrawable());
        dotCount.setVisibility(View.GONE);

        ImageView hotImage = hotDot.findViewById(R.id.iv_menu_icon);
        hotImage.setImageResource(R.drawable.menu_whatshot_white_24dp);


        final MenuItem search = menu.findItem(R.id.menu_search);
        View searchActionView = LayoutInflater.from(this).inflate(R.layout
                .layout_menu_message_search_new, null, false);
        MenuItemCompat.setActionView(search, searchActionView);

        TextView searchDotCount = search.getActionView().findViewById(R.id.tv_tab_dot);
        searchDotCount.setBackground(createDotDrawable());
        searchDotCount.setVisibility(View.GONE);

        ImageView searchTab = searchActionView.findViewById(R.id.iv_menu_icon);
        searchTab.setImageResource(R.drawable.ic_search_white_24dp);
        View heatView = hot.getActionView();
        heatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.startHeatActivity(FunctionActivity.this);
            }
        });

        //主页搜索导航
        search.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is cleared before invalidating, so the search dot is gone by the time
                // the search screen opens.
                searchTagUpdates = false;
                supportInvalidateOptionsMenu();
                SearchGuideNewActivity.start(FunctionActivity.this);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int id = item.getItemId();

        if (id == R.id.menu_search) {
            //导航toolbar的Item时重新设置为false
            searchTagUpdates = false;
            supportInvalidateOptionsMenu();
            SearchGuideNewActivity.start(this);

        } else if (id == R.id.menu_hot) {
            Router.startHeatActivity(this);
        } else {
            if (id == R.id.menu_setting) {
                SettingActivity.start(this);
            }
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    public void clickMine(View view) {
        // Hands the click to the mine fragment created in setupTabs.
        mineFragment.onClick(view);
    }

    public void clickContacts(View view) {
        // Asks the contacts fragment to reload when it exists; with no fragment the click is
        // ignored.
        if (contactsFragment != null) {
            contactsFragment.refresh(this);
        }
    }

    public void showFabMessage(String message) {
        // The snackbar is anchored on the publish button; empty or null messages show nothing.
        FloatingActionButton fab = findViewById(R.id.fab);
        if (!TextUtils.isEmpty(message)) {
            AppUtils.showSnackbar(fab, message);
        }
    }

    private void switchToMineTab() {
        // Shows the mine tab's dot unless the pager is already on the mine tab; it does not change
        // the selected page.
        if (tabView.getViewPager().getCurrentItem() != 3) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setTabDotVisible(3, true);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from the EventBus, then replaces the stored update record with a new
        // AppUpdateBean.
        EventBus.getDefault().unregister(this);
        PrefUtils.saveAppUpdate(new AppUpdateBean());
    }

    private Menu getDrawerMenu() {
        return navigationView.getMenu();
    }

    //侧滑添加按钮
    private void addCreateRoleItem() {
        // The create-role entry opens AddAccountActivity with an empty list and closes the drawer;
        // returning true consumes the click.
        MenuItem item = getDrawerMenu().add(R.string.creating_a_role);
        item.setIcon(R.drawable.new_head);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                AddAccountActivity.start(FunctionActivity.this, new ArrayList<String>());
                drawerLayout.closeDrawer(GravityCompat.START);
                return true;
            }
        });
    }

    /**
     * Adds one drawer item per other identity, titled with its username and using a full-circle
     * icon in the identity's theme colour, or colorPrimary when it has none. Entries with no id
     * are skipped.
     */
    private void addAccountMenuItem(final UserInfoBean account) {
        if (account == null || TextUtils.isEmpty(account.getId())) {
            return;
        }

        LogUtils.debug(TAG + "user-->>" + account);

        MenuItem item = getDrawerMenu().add(account.getUsername());
        // An arc from 0 to 360 degrees draws a filled circle.
        ArcShape shape = new ArcShape(0f, 360f);
        ShapeDrawable shapeDrawable = new ShapeDrawable(shape);
        if (!TextUtils.isEmpty(account.getThemeColor())) {
            shapeDrawable.getPaint().setColor(Color.parseColor(account.getThemeColor()));
        } else {
            shapeDrawable.getPaint().setColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
        shapeDrawable.setBounds(0, 0, shapeDrawable.getIntrinsicWidth(), shapeDrawable
                .getIntrinsicHeight());
        item.setIcon(shapeDrawable);

        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // A disabled identity only shows a message. Otherwise the switch waits 250 ms, so
                // the drawer close below runs first; the task then restarts on a fresh main screen
                // for the new identity.
                if (!account.isDisabled()) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            switchIdentity(FunctionActivity.this, account);
                            startActivity(Intent.makeRestartActivityTask(
                                    new ComponentName(FunctionActivity.this, FunctionActivity.class)));
                            overridePendingTransition(R.anim.slide_in_from_right,
                                    R.anim.slide_out_to_left);
                        }
                    }, 250);
                } else {
                    showFabMessage(getString(R.string.role_disabled));
                }

                drawerLayout.closeDrawer(GravityCompat.START);

                return true;
            }
        });
    }

    /** The signed-in identity: the session's user id. */
    private static String identityId(Context context) {
        return String.valueOf(UserSessionManager.getInstance(context).getUserId());
    }

    /** Makes the identity the session's user, under its theme colour. */
    private static void switchIdentity(Context context, UserInfoBean identity) {
        // The switch is asynchronous: subscribe starts it and returns at once, and failures are
        // only logged. Callers restart the activity without waiting for it to finish.
        UserSessionManager.getInstance(context).switchUser(context, Long.parseLong(identity.getId()))
                .subscribe(result -> { }, LogUtils::error);
        context.getApplicationContext().setTheme(ThemeUtils.getThemeResId(identity.getThemeColor(), context));
    }

    /** The app's update prompt: the store listing opens on confirm. */
    private void showUpdateDialog(boolean forceUpdate) {
        ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance(getString(R.string.upgrade_tip), forceUpdate, false);
        // Observed with this activity as lifecycle owner; a null or false result counts as
        // declined and opens nothing.
        dialog.getResultLiveData().observe(this, confirmed -> {
            if (confirmed != null && confirmed) {
                PlayStoreHelper.openStoreListing(this);
            }
        });
        dialog.showUnlessStateSaved(getSupportFragmentManager(), ConfirmDialogFragment.class.getSimpleName());
    }

    //总启动页面
    public static void start(Context context) {
        Intent intent = new Intent();
        // NEW_TASK plus CLEAR_TASK leaves the main screen as the only activity in its task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setClass(context, FunctionActivity.class);
        context.startActivity(intent);
    }

    //登陆处理完成
    public static void launchWithSetup(final Context context) {
        try {
            Intent intent = new Intent();
            //检验是不是第一次登陆该应用
            if (RegisterCompleteActivity.currentUser.getTourCompleted()) {
                //不是初次登陆
                intent.setClass(context, FunctionActivity.class);
                if (!TextUtils.isEmpty(HobbyActivity.pendingChannelId) ||
                        !TextUtils.isEmpty(HobbyActivity.pendingPostId)) {
                    final WelretraAccountsBean account = AccountManager.getInstance().getAccounts();
                    // With no cached identities, they are fetched first and the pending target
                    // opens from the callback; if the request fails, nothing opens.
                    if (account == null || account.getEmbedded() == null || account
                            .getEmbedded().getIdentities() == null || account
                            .getEmbedded().getIdentities().size() == 0) {
                        ApiService2 api = ApiService2.getInstance();
                        api.getAccounts(identityId(context)).enqueue(new ApiCallback<WelretraAccountsBean>() {
                            @Override
                            public void onSuccess(WelretraAccountsBean welretraAccountsBean) {
                                AccountManager.getInstance().setAccounts(welretraAccountsBean);

                                List<UserInfoBean> userInfoBeanList = getAccountIdentities();
                                if (userInfoBeanList != null) {
                                    for (int j = 0; j < userInfoBeanList.size(); j++) {
                                        UserInfoBean current = userInfoBeanList.get(j);
                                        if (current == null || TextUtils.isEmpty
                                                (current.getId())) {
                                            continue;
                                        }

                                    }
                                    // Same priority as below: a pending channel id wins over a
                                    // pending post id.
                                    if (!TextUtils.isEmpty(HobbyActivity.pendingChannelId)) {
                                        ChannelActivity.start(context, HobbyActivity.pendingChannelId);
                                    } else if (!TextUtils.isEmpty(HobbyActivity.pendingPostId)) {
                                        PostDetailActivity.start(context, Long.parseLong(HobbyActivity.pendingPostId), 0L);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(String errorMessage) {
                            }
                        });
                        return;
                    }
                    if (!TextUtils.isEmpty(HobbyActivity.pendingChannelId)) {
                        ChannelActivity.start(context, HobbyActivity.pendingChannelId);
                    } else if (!TextUtils.isEmpty(HobbyActivity.pendingPostId)) {
                        PostDetailActivity.start(context, Long.parseLong(HobbyActivity.pendingPostId), 0L);
                    }
                    // Returning here means the main screen itself is not started in the
                    // pending-target path.
                    return;
                }
            } else {
                intent.setClass(context, HobbyActivity.class);
            }
            context.startActivity(intent);
        } catch (Throwable e) {
            LogUtils.error(e);
        }
    }

    //有新的朋友加入进来，刷新数据
    private void postFriendUnreadEvents() {
        List<UserInfoBean> list;
        list = getAccountIdentities();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (!list.get(i).getId().equals(
                        identityId(this))) {
                    if (PrefUtils.getNewFriendCount(list.get(i).getId()) > 0) {
                        switchToMineTab();
                        Log.d(TAG, "initFriends: " + list.get(i).getUsername());
                        EventBus.getDefault().post(new ContactUpdateEvent(list.get(i).getId()));
                    }
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the chosen app locale on the application context after a configuration change.
        LocaleManager2.getInstance().applyLocale(getApplicationContext());
    }

    @Subscribe
    public void onEvent(FriendTrendsUpdateBean event) {
        // Only server-originated updates change the home badge; a non-numeric number parses to 0,
        // which hides the count.
        if (event.isFromServer()) {
            int count = 0;
            try {
                count = Integer.parseInt(event.getNum());
            } catch (Exception e) {
                e.printStackTrace();
            }
            setHomeBadgeCount(count);
        }
    }

    //检测App更新
    @Subscribe
    public void onEvent(AppUpdateBean event) {
        // A posted update record is checked again, so the dialog can appear while this screen is
        // open.
        checkAppUpdate();
    }

    //语言修改事件
    @Subscribe
    public void onEvent(LanguageChangedEvent event) {
        // Restarts the same intent without animation so the new language's resources load; finish
        // runs before the restart.
        Intent intent = getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        startActivity(intent);
    }

    //通过事件bus系统来让切换账户read point
    @Subscribe
    public void onEvent(ContactUpdateEvent event) {
        // For the current identity, the contacts badge is recomputed as unread contacts plus
        // unread notifications. For another identity, its read point is marked, the mine read
        // point is set unless the mine tab is showing, and the mine dot is shown.
        if (identityId(this).equals(event.identityId)) {
            long importantContactCount = ContactStatusHelper.getUnreadCount(event.identityId) + NotificationRecordStore.getUnreadCount();
            setContactsBadgeCount(importantContactCount);
        } else {
            NewFriendTracker.markIdentityReadPoint(event.identityId);
            if (tabView.getViewPager().getCurrentItem() != 3) {
                NewFriendTracker.markMineReadPoint();
            }
            switchToMineTab();
        }
    }

    @Subscribe
    public void onEvent(ContactRelationEvent event) {
        // Compares against the stored user info id rather than the session id; the identity's read
        // point is marked before either branch.
        NewFriendTracker.markIdentityReadPoint(event.identityId);
        if (event.identityId.equals(PrefUtils.getUserInfo().getId())) {
            long importantContactCount = ContactStatusHelper.getUnreadCount(event.identityId) + NotificationRecordStore.getUnreadCount();
            setContactsBadgeCount(importantContactCount);
        } else {
            NewFriendTracker.markIdentityReadPoint(event.identityId);
            if (tabView.getViewPager().getCurrentItem() != 3) {
                NewFriendTracker.markMineReadPoint();
            }
            switchToMineTab();
        }
    }

    //添加账户的事件
    @Subscribe
    public void onEvent(AddAccountEvent event) {
        // Adds the new identity to the cache, then rebuilds the drawer so it appears as a menu
        // item.
        AccountManager.getInstance().addAccount(event.getUserInfoBean());
        refreshDrawerAccounts();
    }

    @Subscribe
    public void onEvent(ModifyUserInfo modifyUserInfo) {
        // Updates the title and the cached identity, then rebuilds the drawer so the header and
        // items show the changed details.
        setTitle(modifyUserInfo.getEvent().getUsername());
        UserInfoBean event = modifyUserInfo.getEvent();
        AccountManager.getInstance().updateAccount(event);
        Menu menu = getDrawerMenu();
        if (menu != null) {
            menu.clear();
            refreshDrawerAccounts();
        }
    }

    @Subscribe
    public void onEvent(NewChatMessageEvent event) {
        LogUtils.debug(ReadPointTags.TAG, "FunctionActivity new chat message event: "
                + event.identityId);
        // A message for the current identity refreshes the message badge from the chat helper; a
        // message for another identity sets the mine read point and dot unless the mine tab is
        // showing.
        if (identityId(this).equals(event.identityId)) {
            LogUtils.debug(ReadPointTags.TAG, "show new message read point: " + event.identityId);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (messageFragment != null) {
                        setMessageBadgeCount(ImHelper.getUnreadCount());
                    }
                }
            });
        } else {
            if (tabView.getViewPager().getCurrentItem() != 3
                    && !identityId(this).equals(event.identityId)) {
                NewFriendTracker.markMineReadPoint();
                LogUtils.debug(ReadPointTags.TAG, "show mine read point: " + event.identityId);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setTabDotVisible(3, true);
                    }
                });
            }
        }
    }

    @Subscribe
    public void onEvent(ReadPointEvent event) {
        LogUtils.debug(TAG, "got ReadPointHotEvent: " + event.type + ", " + event.type);
        // Stores the heat count per identity. For the current identity, only the menu is
        // invalidated so onPrepareOptionsMenu reads the new count; for another identity, the mine
        // read point and dot are set unless the mine tab is showing.
        HotReadPoint.update(event.identityId, event.count);
        if (identityId(this).equals(event.identityId)) {
            supportInvalidateOptionsMenu();
        } else {
            if (tabView.getViewPager().getCurrentItem() != 3) {
                NewFriendTracker.markMineReadPoint();
                switchToMineTab();
            }
        }
    }

    public FloatingActionButton getFab() {
        // Looks the button up again on each call instead of returning the field.
        return findViewById(R.id.fab);
    }

    @Subscribe
    public void onEvent(TheLevelBean theLevelBean) {
        // A level change reloads the identities so the header name, which includes the level, is
        // redrawn.
        loadAccounts();
    }
}
