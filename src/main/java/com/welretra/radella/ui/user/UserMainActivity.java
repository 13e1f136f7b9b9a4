/*
 * Shows one user's profile page, opened by route with a "uid" extra, and keeps it in sync with a
 * FollowViewModel. onCreate injects the id, builds the views, and registers observers on the view
 * model's LiveData before handing it the id. A successful user load goes through bindUser, which
 * fills the header, the recommended-users strip and both post tabs, then asks for relation flags
 * that rebuild the follow button. Scrolling the app bar switches the toolbar between a light mode
 * while expanded and a dark mode when fully collapsed, where the loaded portrait and the nickname
 * appear. The nested bottom dialog for block and report calls back into this activity to confirm a
 * block or to fetch report reasons.
 */
package com.welretra.radella.ui.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import core.infra.app.AppComponent;
import app.userinfo.UserInfoCache;
import app.locale.ToastUtil;
import app.locale.UrlHelper;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.sytavik.welretra.lib.GlideHelper;
import com.sytavik.welretra.lib.ui.ConfirmDialog;
import com.sytavik.welretra.lib.ui.LoginGuardActivity;
import com.sytavik.welretra.lib.util.SystemBarUtil;
import com.sytavik.welretra.model.Status;
import com.sytavik.welretra.protocol.model.FollowResult;
import com.sytavik.welretra.protocol.model.RecommendUser;
import com.sytavik.welretra.protocol.model.ReportType;
import com.sytavik.welretra.protocol.model.User;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.R;
import com.welretra.radella.common.LoginGuard;
import com.welretra.radella.ui.BaseViewModel;
import com.welretra.radella.ui.base.FragmentTab;
import com.welretra.radella.ui.base.ListCallback;
import com.welretra.radella.util.DensityUtils;
import com.welretra.radella.drawable.DrawableFactory;
import com.welretra.radella.im.ContactsManager;
import com.welretra.radella.im.IMManager;
import com.welretra.radella.util.CountFormatterKt;
import com.welretra.radella.util.ViewUtils;
import com.welretra.radella.ui.home.ChatRoomKt;
import com.welretra.radella.ui.widget.ImagesActivity;
import com.welretra.radella.widget.TabLayoutUtils;
import com.welretra.uikit.UrlImageView;
import com.welretra.uikit.UserPortraitView;

import java.util.ArrayList;
import java.util.List;

/**
 * User main
 */
@com.alibaba.android.arouter.facade.annotation.Route(path = "/user/main")
public class UserMainActivity extends LoginGuardActivity {
    /**
     * toolbarMode is only compared for equality against these values, so they just need to differ.
     * The field starts at 0, which matches neither, until setupToolbar sets MODE_LIGHT.
     */
    private static final int MODE_LIGHT = 1, MODE_DARK = 1 << 4;
    /**
     * Distinct single bits that toolbarFlags() ORs together. For example, a loaded portrait plus a
     * non-empty nickname gives 1 | 16 = 17, and a default portrait alone gives 256.
     */
    private static final int FLAG_PORTRAIT = 1, FLAG_NICKNAME = 1 << 4, FLAG_DEFAULT_PORTRAIT = 1 << 8;

    /**
     * Non-null only while the enter transition is postponed, which happens below API 26. Whichever
     * runs first, the 500 ms timeout or bindUser, starts the transition and sets this back to
     * null, so the transition is started once.
     */
    private Runnable postponedTransitionTask = null;
    /**
     * Filled by the ARouter inject call in onCreate from the "uid" extra that launch and
     * launchWithTransition put, and 0 until then. It is read directly for the ID label, the
     * portrait placeholder, the pager fragments, chat and the clipboard copy.
     */
    @com.alibaba.android.arouter.facade.annotation.Autowired(name = "uid")
    public long userId;
    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbar;
    private AppBarLayout appBarLayout;
    private UserPortraitView portraitView;
    private TextView nameView;
    private LiveVoiceView chatRoomView;

    private TextView userIdView, ageView;

    /**
     * Null until the first successful load, and replaced on every later load. Many handlers return
     * early or skip work while it is null.
     */
    private User user;

    private ImageView backgroundView;
    /**
     * One Glide config shared by the header portrait and every recommended-user portrait.
     */
    private UrlImageView.GlideConfig portraitLoadOptions;
    private TextView followCountView;
    private TextView fanCountView;
    private TextView descView;
    private TextView postCountView;
    private TextView areaView;

    private Button followButton;
    private Button messageButton;

    private ViewGroup operateLayout;

    private FollowViewModel viewModel;

    /**
     * Fetched lazily on the first copy, either a nickname long press or an ID label click, then
     * reused.
     */
    private ClipboardManager clipboardManager;

    //header right buttons
    private int toolbarMode = 0;
    /**
     * Records what the collapsed toolbar currently shows, as toolbarFlags() bits. applyDarkToolbar
     * redraws the logo and title only when this differs from a fresh toolbarFlags() result.
     */
    private int toolbarFlags = 0;
    private ViewGroup followAllLayout;
    private ConstraintLayout recommendUsersLayout;
    private TextView followAllTitleView;
    private TextView followAllButton;

    TabLayout tabLayout;

    ViewPager viewPager;
    FragmentPagerAdapter pagerAdapter;

    private ViewGroup fansGroupLayout;
    /**
     * Set asynchronously by the Glide targets in loadToolbarIcons and loadToolbarPortrait, and
     * null until those loads finish.
     */
    private Drawable portraitDrawable, defaultPortraitDrawable;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before anything reads userId, because bindViews and viewModel.setUserId below
        // both use it.
        com.alibaba.android.arouter.launcher.ARouter.getInstance().inject(this);
        setContentView(R.layout.activity_user_main);
        getLifecycle().addObserver(new com.sytavik.welretra.lib.event.EventBusRegistry<>(this));
        // setupToolbar runs before setupAppBar because the offset listener calls
        // getSupportActionBar, and bindViews runs before the observers, which write into those
        // views.
        setupToolbar();
        setupAppBar();
        bindViews();

        findPagerViews();

        operateLayout = findViewById(R.id.operate);
        followButton = findViewById(R.id.follow);
        messageButton = findViewById(R.id.message);
        // Chat is opened only for a logged-in viewer. runIfLoggedIn returning false stops the
        // click here.
        messageButton.setOnClickListener(v -> {
            if (!LoginGuard.runIfLoggedIn(v, true, null)) {
                return;
            }
            startChat(userId);
        });
        fansGroupLayout = findViewById(R.id.fansLayout);

        // Stays hidden until refreshFollowState decides whether the page belongs to the viewer.
        operateLayout.setVisibility(View.GONE);

        viewModel = ViewModelProviders.of(this).get(FollowViewModel.class);
        // LOADING shows progress and returns. ERROR toasts the message and finishes the activity,
        // so a failed profile load closes the page, while SUCCESS binds the data.
        viewModel.getUser().observe(this, result -> {
            if (result.status == Status.LOADING) {
                showProgress();
                return;
            }
            hideProgress();
            if (result.status == Status.SUCCESS) {
                bindUser(result.data);
            } else if (result.status == Status.ERROR) {
                ToastUtil.showToast(this, result.message);
                finish();
            }
        });

        // followUser and blockUser leave the button showing pending text with no listener. Success
        // reloads the relation flags to rebuild it, and error rebuilds it through
        // refreshFollowState.
        viewModel.getFollowUserResult().observe(this, result -> {
            if (result.status == Status.SUCCESS) {
                setFollowResult(result.data);
            } else if (result.status == Status.ERROR) {
                ToastUtil.showToast(this, result.message);
                refreshFollowState();
            }
        });

        // Result of following all recommended users. Any non-error, non-loading status shows the
        // batch success toast.
        viewModel.getRecommendList().observe(this, result -> {
            if (result.status == Status.LOADING) {
                showProgress();
                return;
            }
            hideProgress();
            if (result.status == Status.ERROR) {
                ToastUtil.showToast(this, result.message);
                return;
            }
            ToastUtil.showToastRes(this, R.string.batch_follow_success);
        });
        // All observers above are registered before the id is handed to the view model.
        viewModel.setUserId(userId);
        // Every finished report shows result.message as a toast, whether it succeeded or failed.
        viewModel.getReportResult().observe(this, result -> {
            if (result.status == Status.LOADING) {
                showProgress();
                return;
            }
            hideProgress();
            ToastUtil.showToast(this, result.message);
        });
        // LOADING is ignored, so the button keeps its current text while flags load. ERROR
        // rebuilds the button with the fixed value -18L, the same value refreshFollowState uses
        // when no flags can be asked for.
        viewModel.getRelationFlagsResult().observe(this, result -> {
            if (result.status == Status.LOADING) {
                return;
            }
            if (result.status == Status.ERROR) {
                updateFollowButton(-18L);
                return;
            }
            applyRelationFlags(result.data.longValue());
        });
        // After any finished follow or block call, the button is rebuilt from fresh state. Only
        // errors show a toast.
        viewModel.getFollowStatus().observe(this, result -> {
            if (result.status == Status.LOADING) {
                showProgress();
                return;
            }
            hideProgress();
            refreshFollowState();
            if (result.status == Status.ERROR) {
                ToastUtil.showToast(this, result.message);
            }
        });
        // Enables or disables the message button from the permission check started in
        // loadRelation. When the viewer is logged out, loadRelation enables the button directly
        // instead.
        viewModel.getPermitted().observe(this, enable -> {
            if (enable) {
                messageButton.setEnabled(true);
            } else {
                messageButton.setEnabled(false);
            }
        });
        // Below API 26 (O), the shared-portrait enter transition waits for the portrait. bindUser
        // cancels the 500 ms timeout and starts the transition as soon as data arrives.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            supportPostponeEnterTransition();
            //allow only 500 ms to wait for portrait image load finish
            postponedTransitionTask = () -> {
                supportStartPostponedEnterTransition();
                //make sure not run it again
                postponedTransitionTask = null;
            };
            portraitView.postDelayed(postponedTransitionTask, 500);
        }
        // The header starts expanded, so the status bar starts non-light, matching the light
        // toolbar mode.
        setLightStatusBar(false);

        setupPager();
    }

    private void findPagerViews() {
        viewPager = findViewById(R.id.viewpager);
        tabLayout =  findViewById(R.id.tabs);
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        // Pushes the toolbar below the status bar so it can sit over the header background.
        SystemBarUtil.setStatusBarMargin(this, toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        // The title stays empty while expanded. Only applyDarkToolbar puts the nickname here once
        // the bar is fully collapsed.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //nav back icon
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.toolbar_white_nav_back);
        // Matches the white back icon set just above. The dark mode swaps both back in
        // applyDarkToolbar.
        toolbarMode = MODE_LIGHT;
        getSupportActionBar().setLogo((Drawable) null);
        collapsingToolbar = findViewById(R.id.toolbar_layout);
        collapsingToolbar.setTitleEnabled(false);
    }

    private void setupAppBar() {
        appBarLayout = findViewById(R.id.app_bar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The sum is zero only when fully collapsed. For example, a scroll range of 400
                // and an offset of -400 gives dark, while -399 or any partial scroll gives light.
                // The listener fires on every offset change, and both apply methods skip work that
                // is already done.
                if (appBarLayout.getTotalScrollRange() + verticalOffset == 0) {
                    applyDarkToolbar();
                } else {
                    applyLightToolbar();
                }
            }
        });
    }

    private void updateFansGroup() {
        // Shown only when the user has at least one fans group.
        fansGroupLayout.setVisibility(user.fansgroupcount > 0
                ? View.VISIBLE : View.GONE);
        if (user.fansgroupcount > 0) {
            // Only the first Button child gets the click listener, because the loop breaks after
            // it. The listener is set again on each bind.
            for (int i = 0; i < fansGroupLayout.getChildCount(); ++i) {
                View child = fansGroupLayout.getChildAt(i);
                if (child instanceof Button) {
                    child.setOnClickListener(view -> {
                        if (!LoginGuard.runIfLoggedIn(fansGroupLayout, null)) {
                            return;
                        }
                        openFansGroupList();
                    });
                    break;
                }
            }
        }
    }

    /**
     * Builds the bits for what the collapsed toolbar should show now. A loaded portrait wins over
     * the default one: with both drawables loaded and a nickname, the result is 1 | 16 = 17, not
     * 273.
     */
    private int toolbarFlags() {
        int flags = 0;
        if (portraitDrawable != null) {
            flags |= FLAG_PORTRAIT;
        } else if (defaultPortraitDrawable != null) {
            //if user portrait is using default portrait
            flags |= FLAG_DEFAULT_PORTRAIT;
        };
        if (user != null && !TextUtils.isEmpty(user.nickname)) {
            flags |= FLAG_NICKNAME;
        }
        return flags;
    }

    private void setupPager() {
        pagerAdapter = new UserMainPagerAdapter(getSupportFragmentManager());
        // The adapter holds two tabs, so a limit of 1 keeps both fragments alive.
        viewPager.setAdapter(pagerAdapter);
        //keep both of loaded, for quick switching
        viewPager.setOffscreenPageLimit(1);

        TabLayoutUtils.applyStyle(tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Tapping the current tab again reloads that page.
                refreshPage(tab.getPosition());
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * instantiateItem returns the fragment already attached for that position, or creates one
     * through getItem. The result is cast to ListCallback and told to load with true. A failed
     * cast or any other exception is printed and ignored.
     */
    private void refreshPage(int page) {
        try {
            ((ListCallback)(viewPager.getAdapter().instantiateItem(viewPager, page)))
                    .onLoad(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tab order is fixed by the add order below: position 0 first, position 1 second.
     * refreshPagers refreshes both by these indices.
     */
    private class UserMainPagerAdapter extends FragmentPagerAdapter {
        /**
         * Each FragmentTab builds its fragment on demand from the outer userId, read when getItem
         * is called.
         */
        private List<FragmentTab> pageItems = new ArrayList<>(2);

        UserMainPagerAdapter(FragmentManager fm) {
            super(fm);
            pageItems.add(new FragmentTab() {
                @Override
                public Fragment getFragment() {
                    return UserMainPostFragment.newNoAutoLoadFragment(userId);
                }

                @Override
                public int getTitleResId() {
                    return R.string.title_search_result_post;
                }
            });
            pageItems.add(new FragmentTab() {
                @Override
                public Fragment getFragment() {
                    return UserMainPostFragment.newTopicFragment(userId);
                }

                @Override
                public int getTitleResId() {
                    return R.string.notice_seg_praise;
                }
            });
        }

        @Override
        @NonNull
        public CharSequence getPageTitle(int position) {
            // Titles come from each tab's string resource, so the labels follow pageItems order.
            return getString(pageItems.get(position).getTitleResId());
        }

        @Override
        public Fragment getItem(int position) {
            return pageItems.get(position).getFragment();
        }

        @Override
        public int getCount() {
            return pageItems.size();
        }
    }

    private void bindViews() {
        // Created once with this activity, then given to the header portrait and the recommended
        // portraits.
        portraitLoadOptions = UrlImageView.GlideConfig.forActivity(this);
        backgroundView = findViewById(R.id.user_background);
        portraitView = findViewById(R.id.user_portrait);
        portraitView.glideConfig = portraitLoadOptions;
        portraitView.setBorder(Color.WHITE, 2.0f);
        portraitView.setEnableBorder(true);
        // Binds the id with no image before data arrives. bindUser binds again with the real
        // portrait URL.
        portraitView.bindUser(userId, null);
        portraitView.setOnClickListener(this::doClickPortraitView);
        nameView = findViewById(R.id.user_nick_name);
        nameView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Long press copies the visible nickname. Empty text copies nothing and shows no
                // toast, and returning false leaves the long click unconsumed.
                if (clipboardManager == null) {
                    clipboardManager = (ClipboardManager) getBaseContext().getSystemService(CLIPBOARD_SERVICE);
                }
                String text = nameView.getText().toString();
                if (!TextUtils.isEmpty(text)) {
                    clipboardManager.setPrimaryClip(ClipData.newPlainText(null, text));
                    Toast.makeText(getBaseContext(),R.string.copy_success,Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        });

        descView = findViewById(R.id.user_desc);

        postCountView = findViewById(R.id.post_number);
        followCountView = findViewById(R.id.follow_number);
        fanCountView = findViewById(R.id.fan_number);
        userIdView = findViewById(R.id.user_id_label);
        // Available before the profile loads, because userId comes from the launch extras.
        userIdView.setText("ID:" + userId);

        ageView = findViewById(R.id.user_age_label);
        areaView = findViewById(R.id.user_area);
        // Rounded backgrounds with radius 2 in each label's color. The area label stays hidden
        // until bindUser finds a country name.
        areaView.setBackground(tintedDrawable(2, R.color.bg_red_FF342A));
        areaView.setVisibility(View.GONE);
        userIdView.setBackground(tintedDrawable(2, R.color.bg_yellow_FFB700));

        followAllLayout = findViewById(R.id.follow_all_group);
        followAllTitleView = findViewById(R.id.follow_all_title);
        // Set here and again in bindRecommendUsers, and both open the followee list.
        followAllTitleView.setOnClickListener(view -> openFolloweeList());

        followAllButton = findViewById(R.id.follow_all);
        followAllButton.setVisibility(View.GONE);
        recommendUsersLayout = findViewById(R.id.follow_all_user);
        chatRoomView = findViewById(R.id.enter_chatroom);
        // Ignored until a user is bound. After that it opens the live room for user.liveid.
        chatRoomView.setOnClickListener(view -> {
            if (user != null) {
                ChatRoomKt.openLiveRoom(view.getContext(), this, user.liveid);
            }
        });
    }

    private void bindUser(User user) {
        // On a reload, for example after login or a kind change, a user is already bound, so the
        // app bar is expanded with animation before the new data is shown.
        if (this.user != null) {
            collapseAppBar();
        }
        this.user = user;
        // Pushes the fresh profile into the shared cache. onResume removes this user's entry from
        // it.
        UserInfoCache.getInstance().updateFromUser(user);
        // The background is loaded only when an image is set. Otherwise the view keeps whatever it
        // showed before.
        if (!TextUtils.isEmpty(user.backgroundimage)) {
            GlideHelper.with(this)
                .load(UrlHelper.resolveUrl(user.backgroundimage))
                .placeholder(R.drawable.user_main_default_background)
                .into(backgroundView);
        }
        // The header prefers the thumbnail and falls back to the full icon. showPortrait does the
        // opposite for the full-size viewer.
        String portraitUrl = !TextUtils.isEmpty(user.thumbIcon) ? user.thumbIcon : user.icon;
        portraitView.bindUser(user.userid, portraitUrl);
        //dismiss update task
        if (postponedTransitionTask != null) {
            portraitView.removeCallbacks(postponedTransitionTask);
            postponedTransitionTask = null;
            supportStartPostponedEnterTransition();
        }
        nameView.setText(user.nickname);

        int age = user.getAge();
        int alignment;
        int genderRes = 0;
        // Gender 2 and 1 get an icon and start-aligned text. Any other value gets no icon and
        // centered text.
        if (user.gender == 2) {
            genderRes = R.mipmap.gender_female;
            alignment = View.TEXT_ALIGNMENT_VIEW_START;
        } else if (user.gender == 1) {
            genderRes = R.mipmap.gender_male;
            alignment = View.TEXT_ALIGNMENT_VIEW_START;
        } else {
            alignment = View.TEXT_ALIGNMENT_CENTER;
        }
        // Visible when there is an age or a gender icon. Gender 0 with age 0 hides it, and gender
        // 1 with age 0 shows only the icon, with empty text.
        ageView.setVisibility((age > 0 || genderRes > 0)? View.VISIBLE : View.GONE);
        ageView.setBackground(tintedDrawable(2, R.color.bg_purple_7b489d));
        ageView.setTextAlignment(alignment);
        ageView.setText(age > 0?  "" + age : "");
        ageView.setCompoundDrawablesRelativeWithIntrinsicBounds(genderRes, 0, 0, 0);
        String countryName =  user.countryname;

       // An empty country name hides the area label entirely.
       areaView.setText(countryName);
       areaView.setVisibility(TextUtils.isEmpty(countryName)?View.GONE:View.VISIBLE);

        // Follow and fan counts go through formatCount, while the post count is shown as the raw
        // number.
        followCountView.setText(CountFormatterKt.formatCount(followCountView.getContext(), user.followingcount));
        fanCountView.setText(CountFormatterKt.formatCount(fanCountView.getContext(), user.fanscount));
        postCountView.setText(user.postcount + "");

        descView.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(user.synopsis)) {
            descView.setText(user.synopsis);
        } else {
            descView.setText(R.string.empty_user_description);
        }
        // Any non-zero liveid shows the live-room entry, and it is marked as living only when
        // livestatus is 2.
        if (user.liveid != 0) {
            chatRoomView.setVisibility(View.VISIBLE);
            chatRoomView.setLiving(user.livestatus == 2);
        } else {
            chatRoomView.setVisibility(View.GONE);
        }
        bindRecommendUsers(user.relationuserlist);

        // Order matters here. The follow state asks for relation flags, the pagers reload, the
        // toolbar icons reset and reload, and the menu is rebuilt because onCreateOptionsMenu
        // depends on the bound user.
        refreshFollowState();
        refreshPagers();
        loadToolbarIcons();
        //refresh options menu
        refreshOptionsMenu();
        updateFansGroup();
        loadRelation(user.userid);
    }

    private void refreshFollowState() {
        // The viewer's own page hides the follow and message buttons.
        if (viewModel.isSelf()) {
            operateLayout.setVisibility(View.GONE);
        } else {
            operateLayout.setVisibility(View.VISIBLE);
            // Relation flags are requested only for a logged-in viewer with a bound user, and
            // their observer rebuilds the button. Otherwise the button is built at once from the
            // fixed value.
            if (LoginGuard.isLoggedIn(operateLayout.getContext())) {
                if (user != null) {
                    viewModel.loadRelationFlags(user.userid);
                    return;
                }
            }
            updateFollowButton(-18L);
        }
    }

    private void refreshPagers() {
        refreshPage(0);
        refreshPage(1);
    }

    private void refreshOptionsMenu() {
        supportInvalidateOptionsMenu();
    }

    private void collapseAppBar() {
        if (appBarLayout != null) {
            // Expands the app bar with animation, which turns the toolbar back to light through
            // the offset listener.
            appBarLayout.setExpanded(true, true);
        }
    }

    private void showPortrait() {
        // Does nothing without a user or when both icon fields are empty. The viewer opens from
        // portraitView so the image can animate from it.
        if (user != null && (!TextUtils.isEmpty(user.icon) || !TextUtils.isEmpty(user.thumbIcon))) {
            ImagesActivity.launchWithImage(this, portraitView, TextUtils.isEmpty(user.icon) ? user.thumbIcon : user.icon);
        }
    }

    private void loadToolbarIcons() {
        // The default portrait is loaded as a 30 dp circle for the collapsed toolbar. The callback
        // clears FLAG_DEFAULT_PORTRAIT from toolbarFlags so the next dark toolbar pass sees a
        // difference and draws the new drawable.
        GlideHelper.with(this)
                .load(Integer.valueOf(R.drawable.welretra_user_default_portrait))
                .override(DensityUtils.dp2px(this, 30.0F))
                .apply(RequestOptions.circleCropTransform())
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource,
                                  @Nullable Transition<? super Drawable> transition) {
                        //force the collapsed toolbar to apply the new icon
                        toolbarFlags = toolbarFlags & ~FLAG_DEFAULT_PORTRAIT;
                        defaultPortraitDrawable = resource;
                    }
                });
        // clearToolbarTitle then sets toolbarFlags to 0 right away, so any later collapse redraws
        // whatever drawables are loaded by then.
        loadToolbarPortrait();
        clearToolbarTitle();
    }

    private void loadToolbarPortrait() {
        // Reads user.icon, so this requires a bound user. bindUser is its only caller through
        // loadToolbarIcons. The result is a 30 dp circle, stored for the collapsed toolbar.
        GlideHelper.with(this)
                .load(UrlHelper.resolveUrl(user.icon))
                .override(DensityUtils.dp2px(this, 30.0F))
                .apply(RequestOptions.circleCropTransform())
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource,
                                  @Nullable Transition<? super Drawable> transition) {
                        //force the collapsed toolbar to apply the new icon
                        toolbarFlags = toolbarFlags & ~FLAG_PORTRAIT;
                        portraitDrawable = resource;
                    }
                });
    }

    /**
     * A follow saves the relation through the contacts refresh (ContactsManager.saveFollow), which
     * posts this event once the new contact is known: the button is rebuilt from it.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onContactsChange(com.welretra.radella.im.evententity.ContactsEvent event) {
        // Contact changes before the profile loads are ignored.
        if (user != null) {
            refreshFollowState();
        }
    }

    private void setFollowResult(FollowResult result) {
        // A null result or an unbound user leaves the button as it is.
        if (result != null && user != null) {
            viewModel.loadRelationFlags(user.userid);
        }
    }

    private void openFolloweeList() {
        // Unboxes the view model's userId value, which must already be set. onCreate sets it
        // before any click can arrive.
        UserFolloweeActivity.start(viewModel.getUserId().getValue().longValue());
    }

    private void openFansList() {
        UserFansListActivity.launch(viewModel.getUserId().getValue().longValue());
    }

    private void openFansGroupList() {
        // Uses the bound user's id, so this requires a loaded user. The fans-group button gets its
        // listener only in updateFansGroup, after a bind.
        FansGroupListActivity.start(user.userid);
    }

    public void doClickFansView(View view) {
        openFansList();
    }

    public void doClickFollwingView(View view) {
        openFolloweeList();
    }

    private void applyRelationFlags(long flags) {
        if (user == null) {
            return;
        }
        // Stores the relation on the user object. isBlock is later passed to the block/report
        // dialog, and isFollow is read by the follow click.
        user.isFollow = (flags & BaseViewModel.FOLLOWED_FLAG) != 0;
        user.isBlock = (flags & BaseViewModel.BLOCKED_FLAG) != 0;
        updateFollowButton(flags);
    }

    private void loadRelation(long userId) {
        // Logged-out viewers get an enabled message button. Tapping it still goes through the
        // login check.
        if (!UserSessionManager.getInstance(this).isLoggedIn()) {
            messageButton.setEnabled(true);
        } else {
            viewModel.loadPermission(userId);
        }
    }

    @Override
    public void onBackPressed() {
        // Plays the shared-element return transition, if any, before finishing.
        supportFinishAfterTransition();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No extra menu before the profile loads or on the viewer's own page.
        if (user == null) {
            return super.onCreateOptionsMenu(menu);
        }
        if (user.userid == UserSessionManager.getInstance(this).getCurrentUserId()) {
            return super.onCreateOptionsMenu(menu);
        }

        // Each toolbar mode has its own menu resource. The apply methods invalidate the menu when
        // the mode changes.
        if (toolbarMode == MODE_LIGHT) {
            getMenuInflater().inflate(R.menu.menu_user_main, menu);
            return true;
        } else if (toolbarMode == MODE_DARK) {
            getMenuInflater().inflate(R.menu.menu_user_main_inverse, menu);
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_report) {
            if (user != null) {
                // Below RESUMED, the dialog is not shown but the item still counts as handled.
                if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    return true;
                }
                BlockReportDialog dialog = BlockReportDialog.newInstance(user.userid, user.isBlock);
                dialog.show(getSupportFragmentManager(), BlockReportDialog.class.getSimpleName());
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Plain route navigation with no shared element. The target activity reads the id from "uid".
     */
    public static void launch(long userId) {
        com.alibaba.android.arouter.launcher.ARouter.getInstance()
                .build("/user/main")
                .withLong("uid", userId)
                .navigation();
    }

    private void updateFollowButton(long flags) {
        // Before the profile loads, the button shows follow text and does nothing.
        if (user == null) {
            followButton.setText(R.string.search_user_follow);
            followButton.setOnClickListener(null);
            return;
        }
        // Each rebuild also refreshes the message permission.
        loadRelation(user.userid);
        // A user who is already a contact shows the unfollow-style text with no click action,
        // ahead of the blocked and followed checks.
        if (ContactsManager.getInstance().isMyContact(user.userid)) {
            followButton.setText(R.string.search_user_no_follow);
            followButton.setOnClickListener(null);
        } else  if ((flags & BaseViewModel.BLOCKED_FLAG) != 0) { // is block
            followButton.setText(R.string.unblock_btn);
            followButton.setOnClickListener(v -> {
                if (!LoginGuard.runIfLoggedIn(v, true, null)) {
                    return;
                }
                confirmBlock(false);
            });
        } else {
            if ((flags & BaseViewModel.FOLLOWED_FLAG) != 0) { //is follow
                followButton.setText(R.string.search_user_no_follow);
            } else { // not
                followButton.setText(R.string.search_user_follow);
            }
            // The lambda captures this call's flags. With the followed bit set, the click asks to
            // confirm an unfollow. Without it, the click follows with !user.isFollow, the value
            // applyRelationFlags last stored.
            followButton.setOnClickListener(v -> {
                if (!LoginGuard.runIfLoggedIn(v, true, null)) {
                    return;
                }
                if ((flags & BaseViewModel.FOLLOWED_FLAG) != 0) { // is follow
                    confirmUnfollow();
                } else {
                    followUser(!user.isFollow);
                }
            });
        }
    }

    /**
     * Builds a rounded rectangle of the given radius, filled with the resolved color resource.
     */
    private Drawable tintedDrawable(int cornerRadius, int colorRes) {
        return DrawableFactory.createRoundRectDrawable(this, cornerRadius,
                getResources().getColor(colorRes));
    }

    /**
     * Opens the user page, sharing the portrait view in the transition when an activity is found.
     */
    public static void launchWithTransition(View fromView, final View portraitView,
                                            final long userId) {
        com.alibaba.android.arouter.facade.Postcard postcard = com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/user/main")
                .withLong("uid", userId);

        // Without an activity for fromView there is nothing to animate from, so it falls back to
        // plain route navigation.
        Activity activity = ViewUtils.findActivity(fromView);
        if (activity == null) {
            postcard.navigation();
        } else {
            ActivityOptionsCompat options = ActivityOptionsCompat
                    .makeSceneTransitionAnimation(activity, portraitView, "transition_portrait");
            // Postcard.withOptionsCompat takes the support library's options class, so the route's
            // extras go into an explicit intent started with the options bundle.
            Intent intent = new Intent(activity, UserMainActivity.class).putExtras(postcard.getExtras());
            androidx.core.app.ActivityCompat.startActivity(activity, intent, options.toBundle());
        }
    }



    private void confirmUnfollow() {
        // Skipped entirely once state is saved, so no dialog appears and nothing changes.
        if (getSupportFragmentManager().isStateSaved()) {
            return;
        }
        ConfirmDialog dialog = ConfirmDialog.newInstance(getString(R.string.unfollow_confirm_desc));
        // The observer lives on this activity's lifecycle. Only a true result unfollows, and
        // cancelling leaves the relation unchanged.
        dialog.getResultLiveData().observe(this, result -> {
            if (!result) {
                return;
            }
            followUser(false);
        });
        dialog.showUnlessStateSaved(getSupportFragmentManager(), ConfirmDialog.class.getSimpleName());
    }

    private void confirmBlock(boolean doBlock) {
        // doBlock picks the confirm text. The dialog's block entry passes the toggled state, and
        // the unblock button always passes false.
        ConfirmDialog dialog = ConfirmDialog.newInstance(
                getString(doBlock ? R.string.block_desc : R.string.unblock_desc));
        dialog.getResultLiveData().observe(this, result -> {
            if (!result) {
                return;
            }
            blockUser(doBlock);
        });
        dialog.showUnlessStateSaved(getSupportFragmentManager(), ConfirmDialog.class.getSimpleName());
    }

    private void blockUser(boolean block) {
        // Sends the block or unblock through the view model, then shows pending text with no
        // listener until the followStatus observer rebuilds the button.
        if (user == null) {
            return;
        }
        viewModel.followUserById(user.userid, block);
        followButton.setText(R.string.search_user_follow_pending);
        followButton.setOnClickListener(null);
    }

    private void followUser(boolean follow) {
        // Requires a bound user. Its callers only run from buttons built after one is bound. The
        // pending state lasts until the followUserResult observer reloads or resets the button.
        viewModel.followUser(user, follow);
        followButton.setText(R.string.search_user_follow_pending);
        followButton.setOnClickListener(null);
    }

    private void followAllRecommended(List<RecommendUser> recommendUsers) {
        // A null or empty list sends no request.
        if (recommendUsers != null && recommendUsers.size() > 0) {
            viewModel.loadRecommendList(recommendUsers);
        }
    }

    protected  void startChat(final long uid) {
        // Loads the viewer's info off the main thread and shows progress on subscribe. A non-zero
        // result code toasts the server message instead of opening chat, and any error just hides
        // progress. autoDisposeUntilDestroy drops the result if the activity is destroyed first.
        UserSessionManager sessionManager = UserSessionManager.getInstance(this);
        sessionManager.loadUserInfo(this, false)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSubscribe((io.reactivex.functions.Consumer<io.reactivex.disposables.Disposable>) disposable -> showProgress())
                .as(autoDisposeUntilDestroy())
                .subscribe(result -> {
                    hideProgress();
                    if (result.getCode() != 0) {
                        ToastUtil.showToast(this, result.getMessage());
                        return;
                    }
                    IMManager.getInstance().openSingleChat(this, uid);
                }, throwable -> hideProgress());
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow behaves like back, including the return transition.
        onBackPressed();
        return true;
    }

    @Override
    public void onLogin() {
        super.onLogin();
        // After login, the profile reloads so relation and permission state reflect the new
        // session.
        viewModel.reload();
    }

    @Override
    public void onChangeKind(int kind) {
        super.onChangeKind(kind);
        // Only kinds 1 and 3 trigger a reload. Other kinds only reach the superclass.
        if (kind == 1 || kind == 3) {
            viewModel.reload();
        }
    }

    private void bindRecommendUsers(List<RecommendUser> users) {
        // The strip is hidden for a null or empty list and on the viewer's own page. This method
        // reads user.gender, so it runs only from bindUser after user is set.
        if (users == null || users.size() <= 0 || viewModel.isSelf()) {
            followAllLayout.setVisibility(View.GONE);
            return;
        }
        followAllLayout.setVisibility(View.VISIBLE);
        followAllTitleView.setOnClickListener(view -> openFolloweeList());
        if (user.gender == 1) {
            followAllTitleView.setText(R.string.follow_all_male_title);
        } else if (user.gender == 2) {
            followAllTitleView.setText(R.string.follow_all_female_title);
        } else {
            followAllTitleView.setText(R.string.follow_all_title);
        }
        followAllButton.setOnClickListener(view -> {
            // Following all requires login. The list captured here is the one from this bind.
            if (!LoginGuard.runIfLoggedIn(view, true, null)) {
                return;
            }
            followAllRecommended(users);
        });
        bindRecommendPortraits(users);
    }

    private void bindRecommendPortraits(List<RecommendUser> users) {
        // Each child of recommendUsersLayout must be a UserPortraitView. Slots beyond the list
        // become INVISIBLE rather than GONE, so the layout keeps its spacing. For example, 5 slots
        // with 3 users hide slots 3 and 4.
        for (int i = 0; i < recommendUsersLayout.getChildCount(); ++i) {
            UserPortraitView portraitView = (UserPortraitView) recommendUsersLayout.getChildAt(i);
            if (i >= users.size()) {
                portraitView.setVisibility(View.INVISIBLE);
            } else {
                portraitView.setVisibility(View.VISIBLE);
                portraitView.glideConfig = portraitLoadOptions;
                portraitView.setBorder(Color.WHITE, 2.0f);
                portraitView.setEnableBorder(true);
                portraitView.setBackgroundColor(0);
                final RecommendUser recommendUser = users.get(i);
                portraitView.bindUser(recommendUser.userid, recommendUser.headicon);
                // Opens that recommended user's page with this portrait as the shared element.
                portraitView.setOnClickListener(view ->
                        launchWithTransition(portraitView, portraitView, recommendUser.userid));
            }
        }
    }
    public void doClickUidLabel(View v) {
        // Copies the id from the launch extras as plain decimal text, even before the profile
        // loads.
        if (clipboardManager == null) {
            clipboardManager = (ClipboardManager) getBaseContext().getSystemService(CLIPBOARD_SERVICE);
        }
        clipboardManager.setPrimaryClip(ClipData.newPlainText(null, userId + ""));
        Toast.makeText(getBaseContext(),R.string.copy_success,Toast.LENGTH_SHORT).show();
    }

    public void doClickPortraitView(View view) {
        // Portrait clicks before the profile loads do nothing.
        if (user == null) {
            return;
        }
        // A live user, with a positive liveid and livestatus 2, opens the live room. A logged-out
        // viewer is sent to login first, with r run as the continuation. Anyone else gets the
        // full-size portrait viewer.
        if (user.liveid > 0 && user.livestatus == 2) {
            Runnable r = () -> {
                ChatRoomKt.openLiveRoom(this, this, user.liveid);
            };
            if (LoginGuard.isLoggedIn(this)) {
                r.run();
            } else {
                LoginGuard.requireLogin(this, true, r);
            }
        } else {
            showPortrait();
        }
    }

    private void applyDarkToolbar() {
        // The back icon and menu switch once per mode change, not on every offset callback.
        if (toolbarMode != MODE_DARK) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.toolbar_nav_back);
            toolbarMode = MODE_DARK;
            refreshOptionsMenu();
        }
        int flags = toolbarFlags();
        // Redraws only when the wanted content changed. For example, collapsing before the
        // portrait loads gives 16 and shows just the nickname. Once the portrait target clears its
        // bit, the next offset callback computes 17 and sets the logo.
        if (toolbarFlags != flags){
            toolbarFlags = flags;
            if ((toolbarFlags & FLAG_PORTRAIT) != 0) {
                getSupportActionBar().setLogo(portraitDrawable);
            } else if ((toolbarFlags & FLAG_DEFAULT_PORTRAIT) != 0) {
                getSupportActionBar().setLogo(defaultPortraitDrawable);
            } else {
                getSupportActionBar().setLogo((Drawable) null);
            }
            if ((toolbarFlags & FLAG_NICKNAME) != 0) {
                getSupportActionBar().setTitle(user.nickname);
            } else {
                getSupportActionBar().setTitle("");
            }
        }
        // A light status bar is applied on every collapsed callback to suit the dark toolbar
        // content.
        setLightStatusBar(true);
    }


    private void applyLightToolbar() {
        if (toolbarMode != MODE_LIGHT) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.toolbar_white_nav_back);
            toolbarMode = MODE_LIGHT;
            refreshOptionsMenu();
        }
        // Any logo or title drawn while collapsed is removed when the header expands again, and
        // toolbarFlags goes back to 0.
        if (toolbarFlags != 0) {
            clearToolbarTitle();
        }
        setLightStatusBar(false);
    }

    private void clearToolbarTitle() {
        // Zero means nothing is shown, so any later non-zero toolbarFlags() result triggers a
        // redraw in applyDarkToolbar.
        toolbarFlags = 0;
        getSupportActionBar().setLogo((Drawable) null);
        getSupportActionBar().setTitle("");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the page re-checks the follow state, for example after following from
        // another screen.
        if (user != null) {
            refreshFollowState();
        }
        if (portraitView != null) {
            // After 500 ms, the portrait's drawable is marked visible again without restarting its
            // animation.
            portraitView.postDelayed(() -> {
                Drawable drawable = portraitView.getDrawable();
                if (drawable != null) {
                    drawable.setVisible(true, false);
                }
            }, 500);
        }
        // Drops this user's cached info on every resume. bindUser puts fresh info back after each
        // load.
        UserInfoCache.getInstance().removeUserInfo(userId);
    }

    /**
     * target is 0, 1 or 2, passed by the dialog's portrait, background and user report entries. A
     * missing or empty reason list shows a toast, and a failed config load is only printed.
     */
    private void loadReportReasons(int target) {
        ((AppComponent) getApplicationContext()).configRepository().getCommonConfig()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .as(autoDisposeUntilDestroy())
                .subscribe(type -> {
                    List<ReportType> reportTypes = type.getData().reportreasoncfg;
                    if (reportTypes == null || reportTypes.isEmpty()) {
                        ToastUtil.showToast(this, "no reasons configured ~");
                    } else {
                        showReportDialog(target, reportTypes);
                    }
                }, Throwable::printStackTrace);
    }

    private void showReportDialog(int target, List<ReportType> types) {
        // The choice starts at index 0, so submitting without tapping reports the first reason.
        AlertDialog.Builder reportDialogBuilder = new AlertDialog.Builder(this);
        reportDialogBuilder.setTitle(R.string.cell_report_title);
        // Item names and types share indexes, so selectedIndex maps straight back into types.
        ReportReasonList reasonList = new ReportReasonList(types);
        reportDialogBuilder.setSingleChoiceItems(reasonList.getItemNames(),
                reasonList.selectedIndex,
                (dialog, which) -> reasonList.selectedIndex = which);
        reportDialogBuilder.setPositiveButton(R.string.cell_report_submit,
                (dialog, which) -> {
                    // Reads the last tapped index, updated by the single-choice listener above.
                    ReportType selectedType = types.get(reasonList.selectedIndex);
                    reportByType(target, selectedType);
                });
        reportDialogBuilder.setNegativeButton(R.string.cancel, null);
        Dialog dialog = reportDialogBuilder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
    }

    private void reportByType(final int target, ReportType type) {
        // The outcome comes back through the reportResult observer, which toasts its message.
        viewModel.reportUser(target, type);
    }

    private static class ReportReasonList extends SelectableList<ReportType> {
        ReportReasonList(List<ReportType> items) {
            super(items);
        }

        String[] getItemNames() {
            // One name per item in list order, matching the indexes used for selectedIndex.
            String[] names = new String[items.size()];
            for (int i = 0; i < items.size(); ++i) {
                names[i] = items.get(i).name;
            }
            return names;
        }
    }

    private static class SelectableList<T> {
        /**
         * Index into items. It starts at 0 and is changed only by the dialog's choice listener.
         */
        int selectedIndex = 0;
        List<T> items;
        SelectableList(List<T> items) {
            this.items = items;
        }
    }

    public static class BlockReportDialog extends me.shaohui.bottomdialog.BaseBottomDialog {
        private static final String BLOCK_KEY = "block";

        /**
         * Stores both the id and the current block state as arguments. The shown code reads only
         * the block state, through isBlocked.
         */
        public static BlockReportDialog newInstance(long userId, boolean isBlock) {
            BlockReportDialog dialog = new BlockReportDialog();
            Bundle options = new Bundle();
            options.putLong("uid", userId);
            options.putBoolean(BLOCK_KEY, isBlock);
            dialog.setArguments(options);
            return dialog;
        }

        @Override
        public int getLayoutRes() {
            return R.layout.layout_user_main_report;
        }

        /**
         * The dialog closes in either case. Without login it stops there, and otherwise it asks
         * the activity to confirm the toggled block state.
         */
        private void onBlockClicked(View button) {
            if (!LoginGuard.runIfLoggedIn(button, true, null)) {
                dismiss();
                return;
            }
            dismiss();
            applyBlock(!isBlocked());
        }

        private boolean isBlocked() {
            // Defaults to false when the argument is absent.
            return getArguments().getBoolean(BLOCK_KEY, false);
        }

        /**
         * The cast requires getActivity() to be a UserMainActivity.
         */
        private void applyBlock(boolean block) {
            ((UserMainActivity) getActivity()).confirmBlock(block);
        }

        @Override
        public void bindView(View root) {
            root.findViewById(R.id.cancel).setOnClickListener(v -> dismiss());
            TextView blockText = root.findViewById(R.id.block);
            // The label shows the action that would toggle the current state.
            blockText.setText(isBlocked() ? R.string.unblock : R.string.block);
            root.findViewById(R.id.block).setOnClickListener(this::onBlockClicked);
            // The report targets are 0 for the portrait, 1 for the background and 2 for the user,
            // and loadReportReasons passes them to the report dialog.
            root.findViewById(R.id.report_portrait).setOnClickListener(v -> reportAndDismiss(v, 0));
            root.findViewById(R.id.report_background).setOnClickListener(v -> reportAndDismiss(v, 1));
            root.findViewById(R.id.report_user).setOnClickListener(v -> reportAndDismiss(v, 2));
        }

        private void reportAndDismiss(View button, int targetType) {
            // Unlike the block entry, a logged-out tap leaves this dialog open.
            if (!LoginGuard.runIfLoggedIn(button, true, null)) {
                return;
            }
            // The cast requires the host activity to be a UserMainActivity, which then fetches
            // reasons and shows the reason picker.
            dismiss();
            ((UserMainActivity)getActivity()).loadReportReasons(targetType);
        }
    }

}
