/*
 * Shows the current user's page: a profile header bound from a Role, post, followee and fan
 * counts, a coin balance, a sign-in task banner, and a RecyclerView menu of rows built in
 * setupMenu. refreshLoginState chooses between the logged-in and logged-out areas and, when logged
 * in, reloads user info and the coin balance; it also redraws the sign-in badge and the menu. It
 * runs on visibility changes, login and kind changes. EventBus handlers for coin, post and follow
 * events trigger coin or profile reloads. The balance flows through CoinViewModel:
 * loadSignedStatus sets it, and the observer registered in onCreate writes it into coinView.
 */
package com.welretra.radella.ui.home;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.event.PostsChangedEvent;
import app.event.CoinBalanceEvent;
import app.event.UserFollowEvent;
import app.locale.ArabicCheck;
import core.infra.app.util.NetworkStatus;
import app.locale.SingleLiveEvent;
import app.locale.ToastUtil;
import app.locale.UrlHelper;
import app.userinfo.UserInfoCache;

import com.bumptech.glide.request.target.SimpleTarget;
import com.sytavik.accountkit.MenaAccountKit;
import com.sytavik.welretra.lib.GlideHelper;
import com.sytavik.welretra.lib.event.EventBusRegistry;
import com.sytavik.welretra.lib.event.StateCode;
import com.sytavik.welretra.lib.ui.BaseEventFragment;
import com.sytavik.welretra.lib.ui.LoginGuardActivity;
import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.model.RoleResult;
import com.sytavik.welretra.protocol.model.BriefUserInfo;
import com.sytavik.welretra.protocol.model.Role;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.WelretraActivity;
import com.welretra.radella.R;
import com.welretra.radella.cache.RewardCoinKt;
import com.welretra.radella.common.LoginGuard;
import com.welretra.radella.recyclerview.DividerDecoration;
import com.welretra.radella.recyclerview.MultiTypeAdapter;
import com.welretra.radella.ui.AppConfigViewModel;
import com.welretra.radella.ui.payment.FinancialFlowActivity;
import com.welretra.radella.ui.payment.ornament.OrnamentsActivity;
import com.welretra.radella.ui.setting.FavoritesActivity;
import com.welretra.radella.ui.setting.FeedbackActivity;
import com.welretra.radella.ui.setting.SettingActivity;
import com.welretra.radella.ui.setting.SignedActivity;
import com.welretra.radella.ui.setting.UserProfileActivity;
import com.welretra.radella.ui.user.UserFansListActivity;
import com.welretra.radella.ui.user.UserFolloweeActivity;
import com.welretra.radella.ui.user.UserPostListActivity;
import com.welretra.radella.ui.web.WebOpActivity;
import com.welretra.radella.ui.widget.item.RowDelegate;
import com.welretra.radella.ui.widget.item.RowItem;
import com.welretra.radella.ui.widget.item.RowViewHolder;
import com.welretra.radella.util.CountFormatterKt;
import com.welretra.radella.util.DensityUtils;
import com.welretra.radella.drawable.DrawableFactory;
import com.welretra.radella.util.FansFormatter;
import com.welretra.radella.util.PlayStoreHelper;
import com.welretra.uikit.UrlImageView;
import com.welretra.uikit.UserPortraitView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineFragment extends BaseEventFragment {
    private ImageView backgroundImage;
    private UserPortraitView portrait;
    private TextView nickname;
    private ImageView gender;
    private TextView description;
    private TextView postCount;
    private TextView followeeCount;
    private TextView fansCount;
    private RecyclerView recyclerView;
    private TextView coinView;
    private View loggedInArea;
    private View notLoggedInArea;

    private TextView loginButton;

    private View signedTaskView;
    private ImageView signedImage;
    private View emptyView;

    public MineFragment() {
        // Turns off the base class's lazy-load flag; this class refreshes its data from
        // onVisibilityChanged, onLogin and onChangeKind instead.
        lazyLoadEnabled = false;
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.createContentView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.activity_main_mine, container, false);
    }

    @Override
    public void onVisible() {
        // The cast requires the host activity to be a LoginGuardActivity; the same holds for every
        // getActivity() cast in this class.
        super.onVisible();
        ((LoginGuardActivity) getActivity()).setImmersive(true);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // Immersive mode is switched off after every visibility change, whether visible is true or
        // false.
        refreshLoginState(visible);
        ((LoginGuardActivity) getActivity()).setImmersive(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCoinChanged(CoinBalanceEvent event) {
        // Any coin balance event reloads the balance into CoinViewModel, which updates coinView.
        loadSignedStatus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPostEvent(PostsChangedEvent event) {
        // Tests two flag bits: flags 0x11 or 0x01 refresh, flags 0x02 does not.
        if ((event.getFlags() & 1) != 0 || (event.getFlags() & 0x10) != 0) {
            refreshCoinBalance();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserFollowEvent(UserFollowEvent event) {
        // Only followState 2 triggers a refresh; null events and other states are ignored.
        if (event != null && event.followState == 2) {
            refreshCoinBalance();
        }
    }

    @Override
    public void onLogin() {
        super.onLogin();
        // Reloads through refreshLoginState, so the header, the coin balance, the sign-in badge
        // and the menu are all rebuilt for the new session.
        reloadUserInfo();
    }

    /** A click on one of this page's views (the host screen's click handler hands it on). */
    public void onClick(View view) {
        // Ids not matched below are ignored. These routes mirror the listeners that initViews sets
        // directly on the same views.
        int id = view.getId();
        if (id == R.id.icon || id == R.id.nickname || id == R.id.description) {
            openProfile();
        } else if (id == R.id.post_item) {
            openPostList();
        } else if (id == R.id.followee_item) {
            openFollowee();
        } else if (id == R.id.fans_item) {
            openFans();
        }
    }

    public static MineFragment newInstance(int position, String title) {
        return new MineFragment();
    }


    @Override
    public void initView(View view, @Nullable Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        initViews(view);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Adds an EventBusRegistry lifecycle observer for this fragment. The @Subscribe handlers
        // in this class rely on EventBus registration, which the class does not perform itself.
        getLifecycle().addObserver(new EventBusRegistry(this));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The AppConfigViewModel is scoped to the activity, so it is shared with other fragments
        // of that activity. A successful fetch rebuilds the menu on the main thread, errors are
        // swallowed, and the subscription is disposed when the fragment is destroyed.
        ViewModelProviders.of(getActivity()).get(AppConfigViewModel.class).fetchConfig()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).as(autoDisposeUntilDestroy()).subscribe(response -> setupMenu(), e -> {
                });
        // Observed with the fragment as lifecycle owner. A negative balance, such as -1, shows the
        // coin_empty string; zero or more, such as 1500, is shown through
        // CountFormatterKt.formatCount.
        ViewModelProviders.of(this).get(CoinViewModel.class).getCoin().observe(this, coin -> {
            if (coin < 0) {
                coinView.setText(R.string.coin_empty);
            } else {
                coinView.setText(CountFormatterKt.formatCount(getContext(), coin));
            }
        });

    }

    @Override
    public void onChangeKind(int currentKind) {
        super.onChangeKind(currentKind);
        reloadUserInfo();
    }


    private void initViews(View view) {
        // Looked up first because coinView is searched inside loggedInArea rather than the whole
        // view.
        loggedInArea = view.findViewById(R.id.loginedArea);
        backgroundImage = view.findViewById(R.id.background);
        portrait = view.findViewById(R.id.icon);
        nickname = view.findViewById(R.id.nickname);
        nickname.setOnClickListener(v -> openProfile());
        gender = view.findViewById(R.id.gender);
        description = view.findViewById(R.id.description);
        description.setOnClickListener(v -> openProfile());
        postCount = view.findViewById(R.id.postCount);
        followeeCount = view.findViewById(R.id.followee);
        fansCount = view.findViewById(R.id.fansCount);
        coinView = loggedInArea.findViewById(R.id.coin);
        notLoggedInArea = view.findViewById(R.id.notLoginedArea);
        loginButton = view.findViewById(R.id.login);

        portrait.glideConfig = UrlImageView.GlideConfig.forFragment(this);
        portrait.useDefaultOrnamentStyle();
        // copyDebugInfo's result decides whether the long press is consumed; it returns false when
        // there is no positive user id.
        portrait.setOnLongClickListener(v -> copyDebugInfo(v));

        signedTaskView = view.findViewById(R.id.signed_task);
        // A logged-out tap simulates a click on the login button, so it goes through the same
        // login flow and progress handling.
        signedTaskView.setOnClickListener(v -> {
            if (UserSessionManager.getInstance(getContext()).isLoggedIn()) {
                openSignIn();
            } else {
                loginButton.callOnClick();
            }
        });


        emptyView = view.findViewById(R.id.empty_view);
        signedImage = view.findViewById(R.id.signed_image);

        View item = view.findViewById(R.id.post_item);
        item.setOnClickListener(v -> openPostList());

        item = view.findViewById(R.id.followee_item);
        item.setOnClickListener(v -> openFollowee());

        item = view.findViewById(R.id.fans_item);
        item.setOnClickListener(v -> openFans());

        // The border is 2dp, converted to pixels, and the two colours are translucent whites with
        // alpha 0x33 and 0x7F.
        loginButton.setBackground(DrawableFactory
                .createGradientDrawable(DensityUtils.dipToPx(getContext(), 2.0F), 0x33FFFFFF,
                        0x7FFFFFFF, 1.0F));

        // The login result is observed on the main thread and disposed on destroy. LoadingObserver
        // shows the host's progress while it runs and reports failures.
        loginButton.setOnClickListener(v ->
                UserSessionManager.getInstance(v.getContext())
                        .loginWithOption(getActivity(), false)
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .as(autoDisposeUntilDestroy())
                        .subscribe(new LoadingObserver()));
        portrait.setOnClickListener(v -> openProfile());
        recyclerView = view.findViewById(R.id.recyclerview);
        // A vertical list with a list_divider decoration between rows; setupMenu supplies its
        // adapter.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        DividerDecoration decor = new DividerDecoration(getContext(), R.drawable.list_divider);
        recyclerView.addItemDecoration(decor);
    }

    /**
     * Drives the host activity's progress indicator for one login call. It shows progress on
     * subscribe and hides it only in onComplete or onError, not in onNext.
     */
    private class LoadingObserver implements Observer<MResponse<Object>> {

        @Override
        public void onSubscribe(Disposable d) {
            ((LoginGuardActivity) getActivity()).showProgress();
        }

        @Override
        public void onNext(MResponse<Object> response) {
            // Codes 0 and -2000 show nothing; any other code, such as -1, toasts the server
            // message.
            if (response.getCode() != 0 &&
                    response.getCode() != -2000) {
                ToastUtil.showToast(getActivity(), response.getMessage());
            }
        }

        @Override
        public void onError(Throwable e) {
            ((LoginGuardActivity) getActivity()).hideProgress();
        }

        @Override
        public void onComplete() {
            ((LoginGuardActivity) getActivity()).hideProgress();
        }

    }


    // Copies the avatar diagnostics of the current user to the clipboard.
    private boolean copyDebugInfo(View v) {

        String text;
        final long uid = UserSessionManager.getInstance(getContext()).getUserId();
        // With no positive user id, nothing is copied and the long press is left unconsumed.
        if (uid <= 0) {
            return false;
        }

        String url;
        // Any view that is not a UrlImageView reports the literal "null-url" as the requested url.
        if (v == null || !(v instanceof UrlImageView)) {
            url = "null-url";
        } else {
            url = ((UrlImageView) v).getFullStringUrl();
        }
        BriefUserInfo user = UserInfoCache.getInstance().getUserInfo(uid);
        if (user != null) {
            // Locale.ENGLISH keeps %d as ASCII digits under an Arabic locale. For uid 42 with
            // cached info, the text starts "my-uid(42) brief-uid(42)  thumb(".
            text = String.format(Locale.ENGLISH, "my-uid(%d) brief-uid(%d)  thumb(%s) origin(%s) requrl(%s)",
                    uid, user.userid, user.thumbavatarurl, user.avatarurl, url);
        } else {
            text = String.format(Locale.ENGLISH, "my-uid(%d)  null-briefinfo  requrl(%s)",
                    uid, url);
        }
        ClipboardManager clipboard = (ClipboardManager) v.getContext().getSystemService(
                Context.CLIPBOARD_SERVICE);
        // A missing clipboard service skips the copy, but the method still returns true.
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("MineFragment", text));
        }
        return true;
    }

    /**
     * Fills every header field from one Role; the background falls back to mine_default_bg when
     * its url is empty or fails to load.
     */
    private void bindRole(Role role) {
        portrait.bindUser(role.id, role.avatarurl);
        loadImage(role.backgroundimage, R.mipmap.mine_default_bg, backgroundImage);
        nickname.setText(role.nickname);
        bindGender(role);
        bindSynopsis(role);
        bindCounts(role);
    }


    private void bindGender(Role role) {
        gender.setImageResource(FansFormatter.getGenderIcon(role.gender));
    }

    private void bindSynopsis(Role role) {
        // Both a null and an empty synopsis show the empty_user_description placeholder.
        if (role.synopsis == null || role.synopsis.length() == 0) {
            description.setText(R.string.empty_user_description);
        } else {
            description.setText(role.synopsis);
        }
    }

    private void bindCounts(Role role) {
        // Counts are shown as raw decimals, with no formatCount abbreviation as used for coins.
        postCount.setText(String.valueOf(role.postcount));
        followeeCount.setText(String.valueOf(role.followingcount));
        fansCount.setText(String.valueOf(role.fanscount));
    }

    private void openRecharge() {
        // Clears the new-recharge flag before navigating; the menu's recharge bubble only
        // disappears the next time setupMenu runs.
        markRechargeSeen();
        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/payment/charge").navigation();
    }

    private void openSignIn() {
        SignedActivity.launch(getContext());
    }

    private void openProfile() {
        // A user id of Long.MAX_VALUE makes this return without opening anything; openPostList and
        // refreshCoinBalance use the same check.
        if (UserSessionManager.getInstance(getContext()).getUserId() == Long.MAX_VALUE) {
            return;
        }
        openActivity(UserProfileActivity.class);
    }

    private void openFavorites() {
        openActivityIfLoggedIn(FavoritesActivity.class);
    }

    private void refreshLoginState(boolean visible) {
        // Returns without touching any view unless getUserVisibleHint() is true, whatever visible
        // is.
        if (!getUserVisibleHint()) {
            return;
        }
        UserSessionManager user = UserSessionManager.getInstance(getContext());
        if (user.isLoggedIn()) {
            loggedInArea.setVisibility(View.VISIBLE);
            notLoggedInArea.setVisibility(View.GONE);
            // A response with code 0 binds its role to the header, any other code toasts the
            // message, and errors are swallowed.
            user.loadUserInfo(getContext(), false)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .as(autoDisposeUntilDestroy())
                    .subscribe(response -> {
                        if (response.getCode() == 0) {
                            bindRole(response.getData().role);
                        } else {
                            ToastUtil.showToast(getActivity(), response.getMessage());
                        }
                    }, e -> {
                    });
            // The coin balance is loaded only in the logged-in branch; the sign-in task and the
            // menu below are redrawn in both branches.
            loadSignedStatus();
        } else {
            loggedInArea.setVisibility(View.GONE);
            notLoggedInArea.setVisibility(View.VISIBLE);
        }
        refreshSignedTask();
        setupMenu();
    }

    private void setupMenu() {
        final Activity context = getActivity();
        // Returns when the fragment has no activity, for example when the config response arrives
        // after detach.
        if (context == null) {
            return;
        }
        RowViewHolder.RowStyle style = new RowViewHolder.RowStyle();
        // Row padding, icon margin and height are given in dp and converted to pixels for this
        // device.
        style.paddingStart = DensityUtils.dipToPx(getContext(), 28.0F);
        style.iconMarginEnd = DensityUtils.dipToPx(getContext(), 23.0F);
        style.height = DensityUtils.dipToPx(getContext(), 30.0F);
        RowDelegate delegate = new RowDelegate(style);
        MultiTypeAdapter adapter = new MultiTypeAdapter();
        adapter.register(delegate);
        ArrayList<Object> contents = new ArrayList<>();
        UserSessionManager user = UserSessionManager.getInstance(context);
        // Only guests get this first row, so a guest sees eight rows and anyone else seven:
        // ornaments, recharge, bill, favorites, help, feedback and settings.
        if (user.isGuest(user.getUserId())) {
            RowItem item = createMenuItem(R.string.supplement_account, R.mipmap.setting_ornament);
            item.listener = v -> supplementAccount();
            item.showBubble = true;
            contents.add(item);
        }
        RowItem item = createMenuItem(R.string.setting_ornaments, R.mipmap.setting_ornament);
        item.listener = v -> openOrnaments();
        contents.add(item);
        item = createMenuItem(R.string.recharge_title, R.mipmap.setting_recharge);
        item.listener = v -> openRecharge();
        // The bubble state is read when the menu is built, not when the row is drawn.
        item.showBubble = hasNewRechargeActivity(getContext());
        contents.add(item);
        item = createMenuItem(R.string.bill_title, R.mipmap.setting_bill);
        item.listener = v -> openFinancialFlow();
        contents.add(item);
        item = createMenuItem(R.string.title_favorites_post, R.mipmap.favorite);
        item.listener = v -> openFavorites();
        contents.add(item);


        item = createMenuItem(R.string.setting_help, R.mipmap.icon_help);
        item.listener = v -> openHelp();
        contents.add(item);
        item = createMenuItem(R.string.feedback, R.mipmap.feedback_icon);
        // The feedback row opens FeedbackActivity through openFeedback.
        item.listener = v -> {
            openFeedback();
        };
        contents.add(item);


        item = createMenuItem(R.string.system_setting, R.mipmap.setting_icon);
        item.listener = v -> openSettings();
        item.showBubble = PlayStoreHelper.isPlayFlagSet(getContext());
        contents.add(item);
        // Each call builds a fresh adapter and replaces the previous one on the RecyclerView.
        adapter.setItems(contents);
        recyclerView.setAdapter(adapter);
    }

    private void openFeedback() {
        openActivity(FeedbackActivity.class);
    }

    private void openFinancialFlow() {
        openActivityIfLoggedIn(FinancialFlowActivity.class);
    }

    /**
     * Returns false when there is no current user or the user has no role.
     */
    public static boolean hasNewRechargeActivity(Context context) {
        RoleResult role = UserSessionManager.getInstance(context).getCurrentUser();
        if (role != null && role.role != null) {
            return role.role.hasnewrechargeactivity;
        }
        return false;
    }

    private void markRechargeSeen() {
        RoleResult role = UserSessionManager.getInstance(getContext()).getCurrentUser();
        if (role != null && role.role != null) {
            // Clears the flag only on the in-memory current user object, then posts StateCode(1)
            // on the default EventBus for other listeners.
            role.role.hasnewrechargeactivity = false;
            org.greenrobot.eventbus.EventBus.getDefault().post(new StateCode(1));
        }
    }


    private RowItem createMenuItem(int title, int iconRes) {
        RowItem item = new RowItem();
        // getContext() must be non-null here; setupMenu's getActivity() check covers that.
        item.title = getContext().getResources().getString(title);
        item.iconRes = iconRes;
        item.showRightIcon = true;
        return item;
    }

    private void openHelp() {
        // Built from the app id resource, fixed platform and app version parameters, and language
        // ar when ArabicCheck reports Arabic, otherwise en.
        String url = "http://share.example/faq/moment/index.html?appid="
                + getString(R.string.account_skd_app_id)
                + "&platform=Android&appversion=6.9.0.2&language="
                + (ArabicCheck.isArabic(getContext()) ? "ar" : "en");
        WebOpActivity.launch(url);
    }

    /**
     * Starts the activity through an explicit intent for the given class, using this fragment's
     * context.
     */
    private void openActivity(Class cls) {
        Intent intent = new Intent();
        intent.setClass(getContext(), cls);
        startActivity(intent);
    }

    private void openActivityIfLoggedIn(Class cls) {
        // When LoginGuard.runIfLoggedIn returns false, nothing is opened.
        if (!LoginGuard.runIfLoggedIn(getView(), null)) {
            return;
        }
        openActivity(cls);
    }

    private void openSettings() {
        openActivity(SettingActivity.class);
    }

    private void reloadUserInfo() {
        refreshLoginState(true);
    }

    private void supplementAccount() {
        // A non-guest, or a guest with an empty token, gets a refresh instead of an account
        // kit call.
        if (!UserSessionManager.getInstance(getActivity()).isGuest(UserSessionManager.getInstance(getActivity()).getUserId())) {
            refreshLoginState(false);
            return;
        }
        String currentToken = UserSessionManager.getInstance(getActivity()).getAccessToken();
        if (TextUtils.isEmpty(currentToken)) {
            refreshLoginState(false);
            return;
        }
        // Only errcode 0 posts a GuestSupplementEvent; other codes do nothing here, and the menu
        // is not rebuilt in this method.
        MenaAccountKit.supplementGuest(getActivity(), currentToken, (errcode, message, result) -> {
            if (errcode == 0) {
                org.greenrobot.eventbus.EventBus.getDefault().post(new WelretraActivity.GuestSupplementEvent());
            }
        });
    }


    private void openOrnaments() {
        openActivityIfLoggedIn(OrnamentsActivity.class);
    }

    private void loadSignedStatus() {
        // Returns when the fragment is detached, since the request needs a context.
        if (getContext() == null) {
            return;
        }
        RewardCoinKt.getUserCoin(getContext()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .as(autoDisposeUntilDestroy())
                .subscribe(response -> {
                    // Context, response code and login state are checked again here because the
                    // fragment may detach or the user may log out while the request runs on the io
                    // scheduler.
                    Context context = getContext();
                    if (context == null) {
                        return;
                    }
                    if (response.getCode() != 0) {
                        return;
                    }
                    UserSessionManager user = UserSessionManager.getInstance(context);
                    if (!user.isLoggedIn()) {
                        return;
                    }
                    // ViewModelProviders.of(this) returns the same CoinViewModel instance that
                    // onCreate observes, because the owner is the same fragment.
                    CoinViewModel model = ViewModelProviders.of(this).get(CoinViewModel.class);
                    // Pushes the balance into CoinViewModel; the observer set up in
                    // onCreate writes it to coinView.
                    model.getCoin().setValue(response.getData());
                }, e -> {
                });
    }

    private void loadImage(String url, int defResId, ImageView imageView) {
        // An empty url sets the default image at once without starting a Glide request.
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(defResId);
            return;
        }
        // The url is resolved through UrlHelper first; on failure, both the error drawable and
        // onLoadFailed put the default resource in place.
        GlideHelper.with(this)
                .load(UrlHelper.resolveUrl(url))
                .error(defResId)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource,
                                  @Nullable com.bumptech.glide.request.transition.Transition<? super Drawable> glideAnimation) {
                        imageView.setImageDrawable(resource);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        imageView.setImageResource(defResId);
                    }
                });
    }

    private void refreshCoinBalance() {
        // Skips when the user id is Long.MAX_VALUE or there is no network, so nothing is fetched
        // in those cases.
        if (UserSessionManager.getInstance(getContext()).getUserId() == Long.MAX_VALUE) {
            return;
        }
        if (!NetworkStatus.isConnected(getContext())) {
            return;
        }
        // On code 0, the whole page is reloaded through reloadUserInfo, not just the balance:
        // refreshLoginState reloads user info, loadSignedStatus, the badge and the menu.
        UserSessionManager.getInstance(getContext()).fetchUserInfo(getContext(), true, true)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .as(autoDisposeUntilDestroy())
                .subscribe(response -> {
                    if (response.getCode() != 0) {
                        return;
                    }
                    reloadUserInfo();
                }, e -> {
                });
    }

    private void refreshSignedTask() {
        // The callback makes exactly one of signedTaskView and emptyView visible. The banner image
        // below is set at once, regardless of the callback's result.
        SignedGuideLogic.displaySignGuideBadge(getContext(),
                this, new SignedGuideLogic.OnDisplayCallback() {
                    @Override
                    public void onResult(boolean display) {
                        if (display) {
                            signedTaskView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        } else {
                            signedTaskView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                });
        signedImage.setImageResource(SignedGuideLogic.getBannerImageId(getContext()));
    }

    private void openPostList() {
        final long uid = UserSessionManager.getInstance(getContext()).getUserId();
        if (uid == Long.MAX_VALUE) {
            return;
        }
        UserPostListActivity.start(uid);
    }

    private void openFans() {
        UserFansListActivity.launch(UserSessionManager.getInstance(getContext()).getUserId(), false);
    }

    private void openFollowee() {
        openActivity(UserFolloweeActivity.class);
    }

    /**
     * Holds the coin balance as a SingleLiveEvent created in the constructor. Each MineFragment
     * gets its own instance, keyed to the fragment; negative values are shown as coin_empty by the
     * observer in onCreate.
     */
    public static class CoinViewModel extends ViewModel {
        private MutableLiveData<Long> coin;

        public CoinViewModel() {
            coin = new SingleLiveEvent<>();
        }

        public MutableLiveData<Long> getCoin() {
            return coin;
        }
    }

}
