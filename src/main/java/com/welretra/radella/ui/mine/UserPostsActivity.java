/*
 * Shows another user's profile page: a collapsing header with their background, avatar and follow
 * and chat buttons sits above a paged list of their posts. initData reads the "id" extra and asks
 * the server for the profile. When the profile arrives, bindUserInfo fills the adapter, the data
 * binding and the menu, then runs setupViews to wire the header. loadPage fetches each page of
 * posts into feedList. Follow, alias, hide-posts and block-setting changes each send a partial
 * UserInfoOtherBean to the server and update userInfo or the UI from the reply. Requests started
 * by loadPage, initData and the more menu item are kept in pendingCalls, removed in their
 * callbacks and cancelled in onDestroy.
 */
package com.welretra.radella.ui.mine;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.StringRes;
import com.google.android.material.appbar.AppBarLayout;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.sytavik.welretra.protocol.model.WelretraContactUser;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.R;
import com.welretra.radella.base.ActionSheetPopup;
import com.welretra.radella.base.BaseActivity3;
import com.welretra.radella.databinding.UserPostsBinding;
import com.welretra.radella.gcm.GcmRegistrar;
import com.welretra.radella.model.ApiCallback;
import com.welretra.radella.model.api.ApiService2;
import com.welretra.radella.model.bean.Feeds;
import com.welretra.radella.model.bean.NetChangeBean;
import com.welretra.radella.model.bean.UserInfoOtherBean;
import com.welretra.radella.model.db.AppInitializer;
import com.welretra.radella.model.event.FollowEvent;
import com.welretra.radella.model.db.NotificationRecord;
import com.welretra.radella.model.db.NotificationRecordStore;
import com.welretra.radella.ui.common.PhotoViewActivity;
import com.welretra.radella.ui.friends.ChatActivity;
import com.welretra.radella.ui.friends.ChooseUserActivity;
import com.welretra.radella.im.ContactsManager;
import com.welretra.radella.utils.AppUtils;
import com.welretra.radella.utils.ThemeUtils;
import com.welretra.radella.utils.log.LogUtils;
import com.welretra.radella.widget.WelretraAvatarImageView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

/**
 * Acts as the click listener for the header buttons and as the MoreMenuDialog listener, so alias
 * and hide-posts changes made in that dialog come back to onAliasChanged and onForbiddenChanged
 * here.
 */
public class UserPostsActivity extends BaseActivity3 implements View.OnClickListener, MoreMenuDialog.OnUserActionListener {
    private UserPostsBinding binding;
    /**
     * Profile of the viewed user. It stays null until the getUserInfo request succeeds, so the
     * menu and most header actions check it first.
     */
    private UserInfoOtherBean userInfo;
    private boolean refreshing = false;
    private MenuItem pendingMenuItem = null;
    private boolean loading = false;
    private boolean hasPendingUpdate = false;
    /**
     * Set when the app bar is scrolled fully closed and cleared as soon as it opens again; only
     * the offset listener in setupViews writes it.
     */
    private boolean collapsed = false;
    /**
     * Toolbar color used when the header is nearly collapsed. It starts as the theme color and is
     * replaced by the vibrant color taken from the background image once that image loads.
     */
    private int headerColor;
    /**
     * Kept so showMoreMenu can dismiss an open dialog before creating another, leaving at most one
     * on screen.
     */
    private MoreMenuDialog moreMenu;
    private TextView followText;
    private ImageView followIcon;
    /**
     * Requests still in flight that onDestroy must cancel. Each callback removes its own call when
     * it finishes, so the list holds only unfinished requests.
     */
    private ArrayList<Call> pendingCalls;
    /**
     * Id of the profile owner, from the "id" extra that launch puts on the intent.
     */
    private String userId;

    @Override
    protected void setupContentView() {
        // On KitKat the status bar is made translucent so the header can draw behind it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // From Lollipop the translucent flag is replaced: the layout is laid out fullscreen behind
        // a status bar painted black, which the window draws itself because of
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_user_posts);
        setSupportActionBar(binding.toolbar);
        // The toolbar stays hidden until the first app bar offset callback makes it visible.
        binding.toolbar.setVisibility(View.INVISIBLE);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            // Adds 24dp of bottom padding to the header content on API levels above KitKat.
            binding.header.headerContent.setPadding(0, 0, 0, AppUtils.dpToPx(24.0F));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void inflateContent() {
        DataBindingUtil.inflate(getLayoutInflater(), R.layout.activity_basic_list_collapsing, contentContainer, true);
    }

    @Override
    protected void loadPage(final int page) {
        // Reads the same "id" extra as initData, so the posts requested always belong to the
        // profile being shown.
        String id = getIntent().getStringExtra("id");
        // Page number and pageSize are sent as strings, together with the signed-in user's id,
        // which lets the server answer for that viewer.
        final Call call = ApiService2.getInstance().getUserPosts(id, String.valueOf(UserSessionManager.getInstance(UserPostsActivity.this).getUserId()), page + "", pageSize + "");
        pendingCalls.add(call);
        call.enqueue(new ApiCallback<Feeds>() {

            @Override
            public void onSuccess(Feeds feeds) {
                // Removing the call first keeps pendingCalls limited to requests that onDestroy
                // still has to cancel.
                pendingCalls.remove(call);
                ((PostsAdapter) adapter).setEmptyText(R.string.user_post_nothing);
                if (feeds != null
                        && feeds.get_embedded() != null
                        && feeds.get_embedded().getFeeds() != null) {
                    // Each of get_embedded and getFeeds is checked for null before use; a reply
                    // missing any level ends loading without touching feedList.
                    appendFeeds(page, (ArrayList<Feeds.FeedsItem>) feeds.get_embedded().getFeeds());
                } else {
                    finishLoading(new boolean[]{true});
                }
            }

            @Override
            public void onFailure(String error) {
                pendingCalls.remove(call);
                showError(error);
                ((PostsAdapter) adapter).setEmptyText(R.string.your_internet_connection_is_unstable);
                finishLoading(new boolean[]{true});
            }
        });
    }

    /**
     * Merges one page of posts into feedList and reports to finishLoading whether more pages may
     * follow.
     */
    private void appendFeeds(int page, ArrayList<Feeds.FeedsItem> items) {
        boolean noMore;
        boolean refresh = false;
        // Page 0 or below means a reload. refresh is true only when the list held posts before the
        // clear, so a first load into an empty list skips the posted runnable.
        if (page <= 0) {
            refresh = feedList.size() > 0;
            feedList.clear();
        }
        // The value returned by mergeItems is negated before it is passed to finishLoading.
        noMore = AppUtils.mergeItems(items, feedList);
        finishLoading(new boolean[]{!noMore});

        if (refresh) {
            // Runs after the RecyclerView has laid out the reloaded items. visibilityCalculator is
            // created here on first need, bound to feedList.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (visibilityCalculator == null) {
                        visibilityCalculator = new com.waynell.videolist.a.a.d(new com.waynell.videolist.a.a.b_2(), feedList);
                    }
                    if (positionGetter.c() == 0) {
                        visibilityCalculator.a(positionGetter, 0);
                    }
                }
            });
        }
    }

    @Override
    public void initData() {
        // pendingCalls and userId are set before super.initData() so they are ready if that call
        // leads to loadPage, which adds to the list and reads the same extra.
        pendingCalls = new ArrayList<>();
        userId = getIntent().getStringExtra("id");
        super.initData();
        // Theme color is the toolbar color until a background image provides its own.
        headerColor = ThemeUtils.getThemeColor(this);
        final Call call = ApiService2.getInstance().getUserInfo(String.valueOf(UserSessionManager.getInstance(UserPostsActivity.this).getUserId()), userId);
        pendingCalls.add(call);
        call.enqueue(new ApiCallback<UserInfoOtherBean>() {

            @Override
            public void onSuccess(UserInfoOtherBean userInfoOtherBean) {
                pendingCalls.remove(call);
                if (userInfoOtherBean != null) {
                    bindUserInfo(userInfoOtherBean);
                    // A profile without an avatar object passes null, so updateAvatar sees an
                    // empty URL rather than calling getUrl on null.
                    if (userInfoOtherBean.getIdentity().getAvatar() == null) {
                        updateAvatar(null);
                    } else {
                        updateAvatar(userInfoOtherBean.getIdentity().getAvatar().getUrl());
                    }

                }
            }

            @Override
            public void onFailure(String error) {
                pendingCalls.remove(call);
                showError(error);
            }
        });
        // The notification key is the signed-in user's id joined directly to the viewed id, for
        // example "12" and "34" give "1234".
        GcmRegistrar.cancelNotification(this, String.valueOf(UserSessionManager.getInstance(UserPostsActivity.this).getUserId()) + userId);

    }

    /**
     * Takes the loaded profile. The adapter and the options menu get it first, so the menu is
     * rebuilt with follow state, then setupViews wires the header.
     */
    private void bindUserInfo(UserInfoOtherBean userInfo) {
        this.userInfo = userInfo;
        ((PostsAdapter) adapter).setUserInfo(this.userInfo);
        supportInvalidateOptionsMenu();
        if (userInfo != null) {
            binding.setIdentity(this.userInfo.getIdentity());
        }
        setupViews();
    }

    private void setupViews() {
        // Title falls back to the app name when no identity is bound; otherwise the alias is used
        // if it is not empty, else the username.
        String title = getString(R.string.app_name);
        if (binding.getIdentity() != null) {
            title = TextUtils.isEmpty(binding.getIdentity().getAlias()) ? binding.getIdentity().getUsername() : binding.getIdentity().getAlias();
        }
        binding.toolbar.setTitle(title);

        // Reacts to header scrolling: pull-to-refresh is enabled only when the header is fully
        // open, and the toolbar color and collapsed flag follow how far it is scrolled.
        binding.appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // Total scroll range captured on the first callback and reused for every later one.
            int maxScrollRange = -1;

            @Override
            public void onOffsetChanged(final AppBarLayout appBarLayout, int verticalOffset) {
                LogUtils.debug("AppBarLayout offset = " + verticalOffset);

                // verticalOffset is 0 when the header is fully open and negative as it scrolls up,
                // so swipe-to-refresh works only at the very top.
                if (verticalOffset >= 0) {
                    swipeRefreshLayout.setEnabled(true);
                } else {
                    swipeRefreshLayout.setEnabled(false);
                }

                if (maxScrollRange == -1) {
                    maxScrollRange = appBarLayout.getTotalScrollRange();
                }

                // Within 50px of full collapse the toolbar takes headerColor, otherwise a
                // translucent black. With a range of 300, an offset of -260 leaves 40, so
                // headerColor is used; -200 leaves 100, so the translucent black is used.
                if (maxScrollRange - Math.abs(verticalOffset) < 50) {
                    binding.toolbar.setVisibility(View.VISIBLE);
                    binding.toolbar.setBackgroundColor(headerColor);
                } else {
                    binding.toolbar.setVisibility(View.VISIBLE);
                    binding.toolbar.setBackgroundColor(ContextCompat.getColor(UserPostsActivity.this, R.color.black_alpha_20));
                }

                // Range plus offset is 0 only when fully collapsed, for example 300 + (-300); the
                // menu is then invalidated so it is rebuilt in that state.
                if ((maxScrollRange + verticalOffset) == 0) {
                    collapsed = true;
                    invalidateOptionsMenu();
                } else if (collapsed) {
                    collapsed = false;
                }
            }
        });

        if (userInfo != null && userInfo.getIdentity() != null) {
            if (userInfo.getIdentity().getBackgroundImage() != null) {
                String imgUrl = userInfo.getIdentity().getBackgroundImage().getUrl();
                if (!TextUtils.isEmpty(imgUrl)) {
                    int targetWidth = getResources().getDisplayMetrics().widthPixels / 2;
                    int targetHeight = (int) (targetWidth / 4.0f * 3.0f);
                    // Glide is not started once the activity is finishing or destroyed.
                    if (!isFinishing()
                            && !isDestroyed()) {
                        try {
                            Glide.with(this)
                                    .asBitmap()
                                    .load(imgUrl)
                                    .into(new CustomTarget<Bitmap>() {
                                        @Override
                                        public void onLoadCleared(Drawable placeholder) {
                                        }

                                        @Override
                                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                            if (bitmap != null) {
                                                binding.header.backgroundImage.setImageBitmap(bitmap);
                                                Palette palette = Palette.from(bitmap).generate();
                                                // The vibrant swatch of the background becomes the
                                                // collapsed toolbar color; when the palette has
                                                // none, the theme color is used.
                                                headerColor = palette.getVibrantColor(ThemeUtils.getThemeColor(UserPostsActivity.this));
                                            } else {
                                                // A null bitmap shows the bundled default background
                                                // instead.
                                                binding.header.backgroundImage.setImageResource(R.drawable.bg_default);
                                            }
                                        }
                                    });
                        } catch (OutOfMemoryError | IllegalArgumentException e) {
                            LogUtils.error(e);
                        }
                    }
                }
            }
        }

        // Listeners are attached here, after the profile has loaded, so the header buttons only
        // react once userInfo is set.
        findViewById(R.id.ll_user_post_follow).setOnClickListener(this);
        findViewById(R.id.ll_user_post_chat).setOnClickListener(this);
        findViewById(R.id.ll_user_post_more).setOnClickListener(this);
        findViewById(R.id.ll_user_post_followers).setOnClickListener(this);
        findViewById(R.id.ll_user_post_following).setOnClickListener(this);
        findViewById(R.id.iv_bg).setOnClickListener(this);
        findViewById(R.id.iv_avatar).setOnClickListener(this);
        followText = findViewById(R.id.tv_user_post_follow);
        followIcon = findViewById(R.id.iv_user_post_follow);

        if (userInfo != null) {
            // On one's own profile the follow and chat buttons are hidden; otherwise the follow
            // button shows the stored follow state.
            if (userInfo.getIdentity().getId().equals(String.valueOf(UserSessionManager.getInstance(UserPostsActivity.this).getUserId()))) {
                findViewById(R.id.ll_user_post_follow).setVisibility(View.INVISIBLE);
                findViewById(R.id.ll_user_post_chat).setVisibility(View.INVISIBLE);
            } else {
                updateFollowButton(userInfo.isFollowed());
            }
        }
    }

    /**
     * Syncs the cached avatar for this user with the URL just loaded from the server. Null and
     * empty count as no avatar, and a store is written only when the values differ.
     */
    private void updateAvatar(String avatairUrl) {
        LogUtils.info("modifyAvatar-->>" + avatairUrl);
        boolean isChang = false;
        //现更新会话表
        // A one-to-one conversation's row shows the avatar that the contact cache keeps for its user.
        WelretraContactUser conversation = null;
        // The contact entry is read only when a one-to-one conversation with this user already
        // exists; userId is parsed as a long for that lookup.
        if (EMClient.getInstance().chatManager().getConversation(userId, EMConversation.EMConversationType.Chat) != null) {
            conversation = ContactsManager.getInstance().getContact(Long.parseLong(userId));
        }
        if (conversation != null) {
            // Three cases count as a change: the avatar was removed, one was added, or both exist
            // with different URLs. Two empty values count as no change.
            if (TextUtils.isEmpty(avatairUrl) && !TextUtils.isEmpty(conversation.getAvatar())) {
                isChang = true;
                LogUtils.info("modifyAvatar-->>1");
            } else if (!TextUtils.isEmpty(avatairUrl) && TextUtils.isEmpty(conversation.getAvatar())) {
                isChang = true;
                LogUtils.info("modifyAvatar-->>2");
            } else if (!TextUtils.isEmpty(avatairUrl)
                    && !TextUtils.isEmpty(conversation.getAvatar())) {
                if (!avatairUrl.equals(conversation.getAvatar())) {
                    isChang = true;
                    LogUtils.info("modifyAvatar-->>3");
                }
            }

            if (isChang) {
                LogUtils.info("modifyAvatar-->>4");
                conversation.setAvatar(avatairUrl);
            }
        }

        //再更新好友通知表
        NotificationRecord notificationRecord = NotificationRecordStore.findByUserId(userId);
        // The notification record is compared with the same three cases as the contact entry.
        if (notificationRecord != null) {
            if (TextUtils.isEmpty(avatairUrl) && !TextUtils.isEmpty(notificationRecord.getAvatarUrl())) {
                isChang = true;
                LogUtils.info("modifyAvatar-->>5");
            } else if (!TextUtils.isEmpty(avatairUrl) && TextUtils.isEmpty(notificationRecord.getAvatarUrl())) {
                isChang = true;
                LogUtils.info("modifyAvatar-->>6");
            } else if (!TextUtils.isEmpty(avatairUrl)
                    && !TextUtils.isEmpty(notificationRecord.getAvatarUrl())) {
                if (!avatairUrl.equals(notificationRecord.getAvatarUrl())) {
                    isChang = true;
                    LogUtils.info("modifyAvatar-->>7");
                }
            }

            if (isChang) {
                LogUtils.info("modifyAvatar-->>8");
                notificationRecord.setAvatarUrl(avatairUrl);
            }
        }

    }

    /**
     * Network state change posted on the EventBus. It is delivered on the posting thread by
     * default, so the work moves to the UI thread.
     */
    @Subscribe
    public void onEvent(final NetChangeBean event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When the connection returns, loading is reset and the list is reloaded from the
                // first page. When it drops, isLoadingData is cleared and loading is finished so
                // the spinner stops.
                if (event.isConnection()) {
                    finishLoading(new boolean[]{false});
                    if (recyclerView != null) {
                        refresh(recyclerView);
                    }
                } else {
                    isLoadingData = false;
                    finishLoading(new boolean[]{true});
                }
            }
        });
    }

    /**
     * Shows the follow state. Only the not-followed branch sets the icon visible.
     */
    private void updateFollowButton(boolean isFollow) {
        if (isFollow) {
            followIcon.setImageResource(R.drawable.following_friend);
            followText.setText(getResources().getString(R.string.following1));
        } else {
            followIcon.setImageResource(R.drawable.follow_friend);
            followIcon.setVisibility(View.VISIBLE);
            followText.setText(getResources().getString(R.string.follow));
        }
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // userInfo is passed as it stands, null until the profile request succeeds; bindUserInfo
        // later hands the loaded profile to the adapter with setUserInfo.
        PostsAdapter adapter = new PostsAdapter(userInfo, feedList, this, this);
        adapter.setAdapterListener(new PostsAdapter.OnPostsAdapterListener() {

        });
        // The network message is the initial empty-list text until a page of posts loads
        // successfully.
        adapter.setEmptyText(R.string.your_internet_connection_is_unstable);
        return adapter;
    }

    public void clickBack(View v) {
        finish();
    }

    public void clickMore(View v) {
        showMoreMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_user_post, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning false keeps the menu hidden while the profile is still loading and on one's
        // own page.
        if (userInfo != null) {
            String myId = String.valueOf(UserSessionManager.getInstance(UserPostsActivity.this).getUserId());
            // 我自己的user post页面不显示任何menu
            if (userInfo.getIdentity().getId().equals(myId)) {
                return false;
            }

            if (userInfo != null) {
                // Follow and unfollow are shown as a pair, only one at a time, according to the
                // current follow state.
                menu.findItem(R.id.action_follow).setVisible(!userInfo.isFollowed());
                menu.findItem(R.id.action_unfollow).setVisible(userInfo.isFollowed());
            } else {
                menu.findItem(R.id.action_follow).setVisible(false);
                menu.findItem(R.id.action_unfollow).setVisible(false);
            }

            // The report item is always hidden.
            menu.findItem(R.id.action_report).setVisible(false);
            return true;
        }

        return false;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.action_follow) {
            // toggleFollow takes the state wanted after the click: true follows, false unfollows.
            toggleFollow(true);
        } else if (item.getItemId() == R.id.action_unfollow) {
            toggleFollow(false);
        } else if (item.getItemId() == R.id.action_chat) {
            openChat();
        } else if (item.getItemId() == R.id.action_report) {
        } else if (item.getItemId() == R.id.item_more) {
            // The more item fetches the latest relation settings each time, so the block sheet
            // shows the server's current values rather than those cached in userInfo.
            final Call call = ApiService2.getInstance().getUserSettings(String.valueOf(UserSessionManager.getInstance(UserPostsActivity.this).getUserId()), userInfo.getIdentity().getId());
            pendingCalls.add(call);
            call.enqueue(new ApiCallback<UserInfoOtherBean>() {
                @Override
                public void onSuccess(UserInfoOtherBean userInfoOtherBean) {
                    pendingCalls.remove(call);
                    showBlockOptions(userInfoOtherBean);
                }

                @Override
                public void onFailure(String error) {
                    pendingCalls.remove(call);
                    showError(error);
                }
            });

        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onForbiddenChanged(final boolean forbidden, UserInfoOtherBean bean) {

        if (forbidden) {
            showConfirmDialog(R.string.hide_all_post_alert, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    updateForbidden(forbidden);
                }
            });
        } else {
            updateForbidden(forbidden);
        }
    }

    /**
     * Sends a bean carrying only the forbidden flag. The reply then refreshes both forbidden and
     * followed in userInfo through saveUserInfo.
     */
    private void updateForbidden(boolean forbidden) {
        UserInfoOtherBean info = new UserInfoOtherBean();
        info.setForbidden(forbidden);
        saveUserInfo(info);
    }

    /**
     * Does nothing until the profile has loaded. Unfollowing waits for the user to confirm in a
     * dialog, while following is requested directly.
     */
    private void toggleFollow(final boolean isFollowed) {
        if (userInfo != null) {
            if (!isFollowed) {
                showConfirmDialog(R.string.unfollow_alert, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestFollow(isFollowed);
                    }
                });
            } else {
                requestFollow(isFollowed);
            }
        }
    }

    /**
     * Cancel has no listener, so it only closes the dialog; the action runs only from the OK
     * button.
     */
    private void showConfirmDialog(@StringRes int msgId, DialogInterface.OnClickListener okClickListener) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(msgId);
        dialogBuilder.setNegativeButton(R.string.cancel, null);
        dialogBuilder.setPositiveButton(R.string.ok, okClickListener);
        AppUtils.applyDialogStyle(dialogBuilder);
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    private void requestFollow(final boolean isFollowed) {
        UserInfoOtherBean userInfoOtherBean = new UserInfoOtherBean();
        userInfoOtherBean.setFollowed(isFollowed);
        // The button is updated before the server replies. onSuccess overwrites it with the
        // server's value, and a failure restores the state kept in userInfo.
        updateFollowButton(isFollowed);
        saveUserInfo(userInfoOtherBean);
    }

    private void saveUserInfo(UserInfoOtherBean userInfoOtherBean) {
        // Sends the partial bean for the viewed identity. The reply is taken as the new truth for
        // both followed and forbidden, whichever field was changed.
        ApiService2.getInstance().updateUserInfo(String.valueOf(UserSessionManager.getInstance(UserPostsActivity.this).getUserId()), userInfo.getIdentity().getId(), userInfoOtherBean).enqueue(new ApiCallback<UserInfoOtherBean>() {

            @Override
            public void onSuccess(UserInfoOtherBean data) {
                userInfo.setFollowed(data.isFollowed());
                userInfo.setForbidden(data.isForbidden());

                updateFollowButton(data.isFollowed());
                supportInvalidateOptionsMenu();
                // Other screens learn the new follow state through a FollowEvent that carries the
                // followed flag and the identity id.
                EventBus.getDefault().post(new FollowEvent(data.isFollowed(), userInfo.getIdentity().getId()));
            }

            @Override
            public void onFailure(String msg) {
                // On failure the button goes back to the follow state still stored in userInfo.
                updateFollowButton(userInfo.isFollowed());
                showError(msg);
            }
        });
    }

    private void openChat() {
        if (userInfo != null) {
            // An empty string is passed when the user has no avatar.
            String avatar = userInfo.getIdentity().getAvatar() == null ? "" : userInfo.getIdentity().getAvatar().getUrl();
            ChatActivity.startChat(this,
                    userInfo.getIdentity().getAccountId(),
                    userInfo.getIdentity().getId(),
                    false,
                    userInfo.getIdentity().getUsername(),
                    avatar,
                    String.valueOf(UserSessionManager.getInstance(UserPostsActivity.this).getUserId()),
                    userInfo.getIdentity().getAccountLevel());
        }
    }

    /**
     * Only works once the profile has loaded. A dialog already open is dismissed before a new one
     * is built from the current userInfo.
     */
    private void showMoreMenu() {
        if (userInfo != null) {
            if (moreMenu != null) {
                moreMenu.dismiss();
            }
            moreMenu = new MoreMenuDialog(this, userInfo, this);
            moreMenu.show();
        }
    }

    @Override
    public void onAliasChanged(final String alias, UserInfoOtherBean bean) {
        // An empty alias is ignored and no request is sent.
        if (!TextUtils.isEmpty(alias)) {
            UserInfoOtherBean info = new UserInfoOtherBean();
            info.setAlias(alias);
            ApiService2.getInstance().updateUserInfo(String.valueOf(UserSessionManager.getInstance(UserPostsActivity.this).getUserId()), userInfo.getIdentity().getId(), info).enqueue(new ApiCallback<UserInfoOtherBean>() {

                @Override
                public void onSuccess(UserInfoOtherBean response) {
                    userInfo.setAlias(alias);
                    // The whole updated profile is posted on the EventBus, and adapter row 0 is
                    // redrawn to show the new alias.
                    EventBus.getDefault().post(userInfo);
                    adapter.notifyItemChanged(0);
                }

                @Override
                public void onFailure(String err) {
                    showError(err);
                }
            });
        }
    }

    /**
     * Entry point for opening a profile; the id goes into the "id" extra read by initData and
     * loadPage.
     */
    public static void launch(Context context,String userId){
        Intent intent = new Intent();
        intent.setClass(context, UserPostsActivity.class);
        intent.putExtra("id", userId);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_bg:
                clickBackground(v);
                break;
            case R.id.iv_avatar:
                clickAvatar(v);
                break;
            case R.id.ll_user_post_more:
                clickMore(null);
                break;
            case R.id.ll_user_post_followers:
                // Followers and following lists open only once the profile has loaded; the boolean
                // picks followers (true) or following (false).
                if (userInfo != null) {
                    UserFollowersActivity.start(this, userInfo.getIdentity().getId(), true);
                }
                break;
            case R.id.ll_user_post_following:
                if (userInfo != null) {
                    UserFollowersActivity.start(this, userInfo.getIdentity().getId(), false);
                }
                break;
            case R.id.ll_user_post_follow:
                // The follow button asks for the opposite of the stored state, so a followed user
                // gets the unfollow confirmation.
                if (userInfo.isFollowed()) {
                    toggleFollow(false);
                } else {
                    toggleFollow(true);
                }
                break;
            case R.id.ll_user_post_chat:
                openChat();
                break;
        }
    }

    /**
     * Opens the avatar full screen. With a URL, the default avatar resource is passed as the error
     * image; without one, the default resource alone is shown.
     */
    public void clickAvatar(View v) {
        if (userInfo.getIdentity().getAvatar() != null) {
            ArrayList<String> images = new ArrayList<>();
            ArrayList<Integer> errorImages = new ArrayList<>();
            images.add(userInfo.getIdentity().getAvatar().getUrl());
            // The default avatar is chosen from the gender and the negated round-avatar flag.
            errorImages.add(WelretraAvatarImageView.getDefaultAvatarRes(!userInfo.getIdentity().isUsingRoundAvatar(), userInfo.getIdentity().getGender()));
            PhotoViewActivity.openImages(v.getContext(), images, errorImages, 0);
        } else {
            ArrayList<Integer> images = new ArrayList<>();
            images.add(WelretraAvatarImageView.getDefaultAvatarRes(!userInfo.getIdentity().isUsingRoundAvatar(), userInfo.getIdentity().getGender()));
            PhotoViewActivity.openImagesById(v.getContext(), images, 0);
        }
    }

    /**
     * Opens the background full screen, or the bundled default background when the user has none.
     */
    public void clickBackground(View v) {
        if (userInfo.getIdentity().getBackgroundImage() != null) {
            ArrayList<String> images = new ArrayList<>();
            images.add(userInfo.getIdentity().getBackgroundImage().getUrl());
            PhotoViewActivity.openImages(v.getContext(), images, 0);
        } else {
            ArrayList<Integer> images = new ArrayList<>();
            images.add(R.drawable.bg_default);
            PhotoViewActivity.openImagesById(v.getContext(), images, 0);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the tracked requests before the activity goes away, so their callbacks do not
        // touch destroyed views. Requests from saveUserInfo, onAliasChanged and updateBlockSetting
        // are not in this list.
        for (Call c : pendingCalls) {
            c.cancel();
        }
        super.onDestroy();
    }

    /**
     * Flips one setting that I keep about the user (1 they may not see my posts, 2 mute their posts,
     * 3 their post notices, 4 their heat notices, 5 block them) from its value in settings, and
     * sends only that flag.
     */
    private void updateBlockSetting(final int action, String identityId, final String targetId, UserInfoOtherBean settings) {
        UserInfoOtherBean change = new UserInfoOtherBean();
        // Identity is cleared so the request carries only the flag chosen below.
        change.setIdentity(null);
        // Each case sends the negation of the current value; for example, with mute true in
        // settings, action 2 sends mute false. An action outside 1 to 5 sends a bean with no flag
        // set.
        switch (action) {
            case 1:
                change.setForbidden(!settings.isForbidden());
                break;
            case 2:
                change.setMute(!settings.getMute());
                break;
            case 3:
                change.setPostNotify(!settings.getPostNotify());
                break;
            case 4:
                change.setHeatNotify(!settings.getHeatNotify());
                break;
            case 5:
                change.setBanned(!settings.getBanned());
                break;
        }
        ApiService2.getInstance().updateRelation(identityId, targetId, change).enqueue(new ApiCallback<Void>() {
            @Override
            public void onSuccess(Void nothing) {
                showToast(getString(R.string.success));
                // After a successful block (action 5) the target is also marked blocked locally
                // through AppInitializer.
                if (action == 5) {
                    AppInitializer.setBlocked(targetId, true);
                }
            }

            @Override
            public void onFailure(String message) {
                showError(message);
            }
        });
    }

    /**
     * Builds the block sheet from freshly fetched settings. The parameter shadows the field, and
     * the local userId shadows the field too, taking the id from the loaded profile.
     */
    public void showBlockOptions(final UserInfoOtherBean userInfo) {
        final ActionSheetPopup actionSheetPopup = new ActionSheetPopup(UserPostsActivity.this);
        final String userId = UserPostsActivity.this.userInfo.getIdentity().getId();
        // Each toggle item takes a title, an explanation, an icon showing the current state, a
        // listener that flips the setting and closes the sheet, and a listener that shows the
        // explanation while the sheet stays open.
        actionSheetPopup.addToggleItem(UserPostsActivity.this.getString(R.string.bolck_someone_post),
                UserPostsActivity.this.getString(R.string.bolck_someone_post_explain),
                userInfo.getMute() ? R.drawable.ic_block_someone_post : R.drawable.ic_block_someone_post_normal,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateBlockSetting(2, String.valueOf(UserSessionManager.getInstance(UserPostsActivity.this).getUserId()), userId, userInfo);
                        actionSheetPopup.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showExplanation(getString(R.string.hide_his_posts), actionSheetPopup);
                    }
                });
        actionSheetPopup.addToggleItem(UserPostsActivity.this.getString(R.string.someone_bolck_me),
                UserPostsActivity.this.getString(R.string.someone_bolck_me_explain),
                userInfo.isForbidden() ? R.drawable.ic_someone_block_my_post : R.drawable.ic_someone_block_my_post_normal,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateBlockSetting(1, String.valueOf(UserSessionManager.getInstance(UserPostsActivity.this).getUserId()), userId, userInfo);
                        actionSheetPopup.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showExplanation(getString(R.string.not_share_my_posts), actionSheetPopup);
                    }
                });
        actionSheetPopup.addToggleItem(UserPostsActivity.this.getString(R.string.not_receiving_his_heat_notification),
                UserPostsActivity.this.getString(R.string.bolck_someone_heat_explain),
                !userInfo.getHeatNotify() ? R.drawable.ic_block_his_heat : R.drawable.ic_block_his_heat_normal,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateBlockSetting(4, String.valueOf(UserSessionManager.getInstance(UserPostsActivity.this).getUserId()), userId, userInfo);
                        actionSheetPopup.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showExplanation(getString(R.string.not_receive_his_heat_notification), actionSheetPopup);
                    }
                });
        actionSheetPopup.addToggleItem(UserPostsActivity.this.getString(R.string.not_receiving_his_dynamic_notifications),
                UserPostsActivity.this.getString(R.string.bolck_his_operate_explain),
                !userInfo.getPostNotify() ? R.drawable.ic_block_his_operate : R.drawable.ic_block_his_operate_normal,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateBlockSetting(3, String.valueOf(UserSessionManager.getInstance(UserPostsActivity.this).getUserId()), userId, userInfo);
                        actionSheetPopup.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showExplanation(getString(R.string.not_receive_his_posts_notification), actionSheetPopup);
                    }
                });
        actionSheetPopup.addItem(UserPostsActivity.this.getString(R.string.transfer_to_other_identity), R.drawable.transfer_to_other_identity, new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the user chooser with this profile's id and mode 1, then closes the sheet.
                ChooseUserActivity.startChooseUser(UserPostsActivity.this, userId, 1);
                actionSheetPopup.dismiss();
            }
        });
        // The blacklist entry appears only when the user is not yet banned and is currently
        // followed.
        if (!userInfo.getBanned() && UserPostsActivity.this.userInfo.isFollowed()) {
            actionSheetPopup.addInfoItem(UserPostsActivity.this.getString(R.string.add_black_list), R.drawable.add_black_list, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            updateBlockSetting(5, String.valueOf(UserSessionManager.getInstance(UserPostsActivity.this).getUserId()), userId, userInfo);
                            actionSheetPopup.dismiss();
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showExplanation(getString(R.string.block_him), actionSheetPopup);
                        }
                    });
        }
        actionSheetPopup.show();
    }

}
