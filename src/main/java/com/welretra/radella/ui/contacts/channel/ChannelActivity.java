/*
 * Shows one channel's page: a collapsing header bound to the channel, a paged list of its posts, a
 * floating button for new posts, and an options menu that changes with the user's role and the
 * channel's state. The channel id comes from the launching intent, and initViews starts loading
 * the channel detail. Each successful detail load resets the follow, host, private and disabled
 * flags, rebuilds the menu and calls setupChannelViews, which on the first load runs the base
 * class's view and data setup. loadFeeds then pages posts by the loaded channel's id, and a later
 * page-zero load also reloads the detail. Follow toggles post FollowEvents, and bus events reload
 * the detail, patch the channel's info or insert newly published posts.
 */
package com.welretra.radella.ui.contacts.channel;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.os.Build;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.R;
import com.welretra.radella.base.BaseActivity3;
import com.welretra.radella.base.PermissionTexts;
import com.welretra.radella.databinding.ActivityMyChannelBinding;
import com.welretra.radella.model.ApiCallback;
import com.welretra.radella.model.HomeModel.item.FeedItem;
import com.welretra.radella.model.HomeModel.item.ImageFeedItem;
import com.welretra.radella.model.HomeModel.item.ImageFeedItem2;
import com.welretra.radella.model.api.ApiService2;
import com.welretra.radella.model.bean.BaseHttpBean;
import com.welretra.radella.model.bean.ChannelDetailBean;
import com.welretra.radella.model.bean.ChannelPermission;
import com.welretra.radella.model.bean.CooperatorBean;
import com.welretra.radella.model.bean.Feeds;
import com.welretra.radella.model.bean.ImageBean;
import com.welretra.radella.model.event.FollowEvent;
import com.welretra.radella.model.event.ModifyChannelInfoEvent;
import com.welretra.radella.model.event.PostSuccessEvent;
import com.welretra.radella.model.event.RefreshChannelEvent;
import com.welretra.radella.model.message.JoinApplyManager;
import com.welretra.radella.WelretraActivity;
import com.welretra.radella.ui.common.PhotoViewActivity;
import com.welretra.radella.ui.friends.ChooseUserActivity;
import com.welretra.radella.ui.home.search.discovery.ChannelFollowersActivity;
import com.welretra.radella.ui.post.publishpost.PublishPostActivity;
import com.welretra.radella.utils.AppUtils;
import com.welretra.radella.utils.BoolUtils;
import com.welretra.radella.utils.PermissionUtils;
import com.welretra.radella.utils.PrefUtils;
import com.welretra.radella.utils.ShareUtils;
import com.welretra.radella.utils.ThemeUtils;
import com.welretra.radella.utils.log.LogUtils;
import com.welretra.radella.widget.DialogBuilder;
import com.waynell.videolist.a.a.b_2;
import com.waynell.videolist.a.a.d;
import com.waynell.videolist.a.b.a_2;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ChannelActivity extends BaseActivity3 {
    private ActivityMyChannelBinding binding;
    private ChannelDetailBean channelDetail;
    private String channelId;
    private FloatingActionButton fab;
    /**
     * True when the signed-in user's id, as a string, equals the channel host's id; the menu then
     * offers settings instead of follow.
     */
    private boolean isHost = false;
    private MenuItem followMenuItem = null;
    private MenuItem migrateMenuItem = null;
    private MenuItem shareMenuItem = null;
    /**
     * Mirrors the server's followed flag from the last detail load, then flips after each
     * successful follow or unfollow; it picks the follow item's title and icon and the request
     * toggleFollow sends.
     */
    private boolean isFollowed = false;
    private boolean isPrivate = false;
    /**
     * When true the floating button is hidden and the menu keeps at most an unfollow item.
     */
    private boolean isDisabled = false;
    /**
     * Records whether the collapsed title is showing, so the blank title is set only once on the
     * way back out.
     */
    private boolean titleShown = false;
    /**
     * setupChannelViews runs the base setup only while this is true, and loadFeeds clears it.
     * Later detail loads therefore skip that setup, and a later page-zero load also reloads the
     * detail.
     */
    private boolean firstLoad = true;
    private ChannelFeedsAdapter feedsAdapter;
    /**
     * Built on the first clickApplyJoin that finds the detail loaded, then reused, so it keeps the
     * channel it was built with.
     */
    private AlertDialog applyDialog;

    /**
     * Theme colour read in initViews and used as the toolbar background when the app bar is nearly
     * collapsed.
     */
    private int toolbarColor;
    private AppBarLayout.OnOffsetChangedListener offsetListener;

    /** A launch recorded before this page opened (the app's other version kept it on its application object). */
    static String pendingLaunch;
    /** The cooperator of the sign-up, reported to the server on the first follow. */
    static CooperatorBean cooperatorPayload;

    /**
     * Writes the id under the "channel_id" extra that initViews reads back, and returns the intent
     * putExtra gives back.
     */
    public static Intent putChannelId(Intent intent, String channelId) {
        return intent.putExtra("channel_id", channelId);
    }

    /**
     * With a pending launch marker set, the page opens with FLAG_ACTIVITY_NO_HISTORY and is not
     * kept on the back stack once the user leaves it.
     */
    public static void start(Context context, String channelId) {
        Intent launch = new Intent();
        launch.setClass(context, ChannelActivity.class);
        launch = putChannelId(launch, channelId);
        if (!TextUtils.isEmpty(pendingLaunch)) {
            launch.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        }
        context.startActivity(launch);
    }

    @Override
    public void onBackPressed() {
        // Coming from a pending launch, back clears the marker and opens the main screen first.
        // In every case this page then finishes.
        if (!TextUtils.isEmpty(pendingLaunch)) {
            pendingLaunch = null;
            startActivity(new Intent(this, WelretraActivity.class));
        }
        finish();
    }

    @Override
    public void inflateContentLayout() {
        // Inflates the collapsing list layout into the base class's container and drops the
        // returned binding; the binding field comes from setupContentView.
        DataBindingUtil.inflate(getLayoutInflater(), R.layout.activity_basic_list_collapsing, container, true);
    }

    @Subscribe
    public void onEvent(RefreshChannelEvent event) {
        // Reports success, then reloads the detail behind a progress dialog, which every path of
        // loadChannelDetail hides.
        showMessage(getString(R.string.success));
        showProgressDialog();
        loadChannelDetail();
    }

    @Override
    public void initViews() {
        fab = findViewById(R.id.fab);
        channelId = getIntent().getStringExtra("channel_id");
        // Without a channel id, only the loading state is ended: no detail or posts are requested
        // and the page stays empty.
        if (TextUtils.isEmpty(channelId))
            finishLoading();
        else {
            toolbarColor = ThemeUtils.getThemeColor(this);
            // The navigation arrow goes through onBackPressed, so the pending-launch handling
            // applies to it as well.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
            binding.toolbar.setVisibility(View.VISIBLE);
            showProgressDialog();
            // The post list is not set up here; setupChannelViews does that once the detail
            // arrives.
            loadChannelDetail();
            binding.header.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickAvatar(v);
                }
            });
            binding.header.backgroundImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickBackground(v);
                }
            });
            // Header info gets 32dp of bottom padding above KitKat and 12dp on KitKat and below.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
                binding.header.infoLayout.setPadding(0, 0, 0, AppUtils.dpToPx(32.0F));
            else binding.header.infoLayout.setPadding(0, 0, 0, AppUtils.dpToPx(12.0F));
        }
    }

    /**
     * Does nothing until channelDetail is set, so it only has effect after a successful detail
     * load.
     */
    private void setupChannelViews() {
        if (channelDetail != null) {
            isDisabled = channelDetail.getChannel().isDisabled();
            if (firstLoad) {
                // Calls the base class's initViews and initData directly, because this class's own
                // initData is empty.
                super.initViews();
                super.initData();
            }

            binding.toolbar.setVisibility(View.VISIBLE);
            // The previous listener is replaced each time the detail loads successfully.
            binding.appBar.removeOnOffsetChangedListener(offsetListener);
            // scrollRange is read from the app bar on the first callback and cached for the
            // listener's lifetime; a new listener reads it again.
            offsetListener = new AppBarLayout.OnOffsetChangedListener() {
                int scrollRange = -1;

                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                    // Offsets are zero when the bar is fully expanded and negative while it
                    // collapses, so pull-to-refresh works only at the top.
                    if (offset >= 0) {
                        refreshLayout.setEnabled(true);
                    } else refreshLayout.setEnabled(false);
                    if (scrollRange == -1) scrollRange = appBarLayout.getTotalScrollRange();
                    // With a 400px scroll range, offset -360 leaves 40, below 50, and the toolbar
                    // takes the theme colour; offset -300 leaves 100 and it stays translucent
                    // black.
                    if (scrollRange - Math.abs(offset) < 50) {
                        binding.toolbar.setVisibility(View.VISIBLE);
                        binding.toolbar.setBackgroundColor(toolbarColor);
                    } else {
                        binding.toolbar.setVisibility(View.VISIBLE);
                        binding.toolbar.setBackgroundColor(ContextCompat.getColor(ChannelActivity.this, R.color.black_alpha_20));
                    }
                    // Zero means fully collapsed, for example range 400 with offset -400; the
                    // channel name then shows as the title and the menu is rebuilt.
                    if (scrollRange + offset == 0) {
                        binding.collapsingToolbar.setTitle(channelDetail != null ? channelDetail.getChannel().getName() : getString(R.string.app_name));
                        titleShown = true;
                        invalidateOptionsMenu();
                    } else if (titleShown) {
                        // Uses the same single-space title that setupContentView sets.
                        binding.collapsingToolbar.setTitle(" ");
                        titleShown = false;
                    }
                }
            };
            binding.appBar.addOnOffsetChangedListener(offsetListener);

            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Action type 5 is checked against the channel's permission list, passing 1
                    // for members and 0 otherwise; a refusal shows a message instead of opening
                    // the publish page.
                    if (PermissionUtils.checkPermission(channelDetail.getPermissions(), 5, BoolUtils.isTrue(channelDetail.getMember()) ? 1 : 0)) {
                        PublishPostActivity.start(ChannelActivity.this, null);
                    } else {
                        setPermissionOrder(channelDetail.getPermissions(), 5, BoolUtils.isTrue(channelDetail.getMember()) ? 1 : 0);
                    }
                }
            });

            fab.setTag(R.id.fab_id, 0);

            if (isDisabled)
                fab.setVisibility(View.GONE);
            else
                fab.setVisibility(View.VISIBLE);

            onChannelChanged();
        }
    }

    /** Tells why the channel's rule refuses the action (type), as the feed screens do. */
    private void setPermissionOrder(ArrayList<ChannelPermission> permissions, int type, int isMember) {
        // Takes the first two titles PermissionTexts gives for the type to build the refusal
        // message.
        String[] titles = PermissionTexts.getTitles(type);
        showMessage(PermissionUtils.getPermissionMessage(permissions, type, isMember, titles[0], titles[1]));
    }

    /**
     * Counts failed cooperator reports for this activity instance and is never reset.
     */
    private int retryCount = 0;

    /**
     * Sends the static payload only if one is set, and clears it on success so later follows send
     * nothing. On failure it retries while the count is below 3, then increments it: failures at
     * counts 0, 1 and 2 each retry, so one instance sends at most four requests.
     */
    private void reportCooperator() {
        if (cooperatorPayload != null) {
            LogUtils.log("cooperator-->>告诉服务器channel");
            ApiService2.getInstance().reportToServer(cooperatorPayload).enqueue(new ApiCallback<BaseHttpBean>() {
                @Override
                public void onSuccess(BaseHttpBean baseHttpBean) {
                    LogUtils.log("cooperator-->>告诉服务器channel成功");
                    cooperatorPayload = null;
                }

                @Override
                public void onFailure(String errorMsg) {
                    LogUtils.log("cooperator-->>告诉服务器channel失败");
                    if (retryCount < 3)
                        reportCooperator();
                    retryCount++;
                }
            });
        }
    }

    private void loadChannelDetail() {
        // The detail request carries the channel id and the signed-in user's id as a string.
        ApiService2.getInstance().getChannelDetail(channelId, String.valueOf(UserSessionManager.getInstance(ChannelActivity.this).getUserId())).enqueue(new ApiCallback<ChannelDetailBean>() {
            @Override
            public void onSuccess(ChannelDetailBean channelDetailBean) {
                hideProgressDialog();
                if (channelDetailBean != null) {
                    channelDetail = channelDetailBean;
                    // Marks checkHost on a channel that lacks it when the user is a member, or
                    // when the detail has no permission list and the user follows the channel.
                    if (!channelDetail.getChannel().isCheckHost() && (channelDetail.getMember() || (channelDetail.getPermissions() == null && channelDetail.getFollowed())))
                        channelDetail.getChannel().setCheckHost(true);
                    // Binding the channel fills the header layout.
                    binding.setChannel(channelDetail.getChannel());
                    isFollowed = BoolUtils.isTrue(channelDetailBean.getFollowed());
                    // The menu may already exist, so the follow item is updated here as well as
                    // when the menu is rebuilt.
                    if (followMenuItem != null) {
                        if (isFollowed) {
                            followMenuItem.setTitle(R.string.unfollow);
                            followMenuItem.setIcon(R.drawable.unfollow);
                        } else {
                            followMenuItem.setTitle(R.string.follow);
                            followMenuItem.setIcon(R.drawable.follow);
                        }
                    }
                    isHost = String.valueOf(UserSessionManager.getInstance(ChannelActivity.this).getUserId()).equals(channelDetailBean.getChannel().getHost().getId());
                    isPrivate = channelDetailBean.getChannel().isPrivate();
                    isDisabled = channelDetailBean.getChannel().isDisabled();

                    if (isDisabled)
                        fab.setVisibility(View.GONE);
                    else
                        fab.setVisibility(View.VISIBLE);

                    // Both calls rebuild the options menu from the flags just set.
                    ChannelActivity.this.getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
                    invalidateOptionsMenu();
                    setupChannelViews();
                    // The adapter exists only after the first setup has created it, so the first
                    // load skips this.
                    if (feedsAdapter != null)
                        feedsAdapter.setChannel(channelDetail.getChannel());
                } else finishLoading();
            }

            @Override
            public void onFailure(String errorMsg) {
                hideProgressDialog();
                showMessage(errorMsg);
                // A failed detail load leaves any previous detail and flags in place.
                finishLoading();
            }
        });
    }

    /**
     * Needs channelDetail to be loaded, since the request uses the loaded channel's id rather than
     * channelId.
     */
    @Override
    protected void loadFeeds(final int page) {
        LogUtils.log("ChannelActivity-->>onLoading");
        // A page-zero load after the first one, such as a pull refresh, also reloads the detail;
        // both requests run side by side.
        if (!firstLoad && page == 0) {
            loadChannelDetail();
        }

        firstLoad = false;

        ApiService2.getInstance().getChannelFeeds(channelDetail.getChannel().getId(), String.valueOf(UserSessionManager.getInstance(ChannelActivity.this).getUserId()), page + "", pageSize + "").enqueue(new ApiCallback<Feeds>() {
            @Override
            public void onSuccess(Feeds feeds) {
                boolean update = false;
                // Page zero replaces the list. update is true only if items were shown before, so
                // the first fill skips the re-activation below.
                if (page <= 0) {
                    if (feedItems.size() > 0)
                        update = true;
                    feedItems.clear();
                }
                // transferDate appends the page's posts to feedItems, and hasMore is set to the
                // negation of its result.
                setHasMore(!feeds.get_embedded().transferDate(feedItems));
                finishLoading();
                if (update) {
                    // Re-activate the first visible item once the reloaded list is laid out
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (videoListManager == null)
                                videoListManager = new d(new b_2(), feedItems);
                            if (layoutManager.c() == 0)
                                videoListManager.a(layoutManager, 0);
                        }
                    });
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                // A failed page leaves hasMore true so the same page can be requested again.
                setHasMore(true);
                showMessage(errorMsg);
                finishLoading();
            }
        });
    }

    /** The first page loads once the detail has come (setupChannelViews). */
    @Override
    public void initData() {
    }

    /**
     * Runs before initViews, which relies on the binding created here.
     */
    @Override
    protected void setupContentView() {
        // KitKat and newer first get a translucent status bar; Lollipop and newer clear that again
        // and instead lay out behind a black status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_my_channel);
        // A single-space title keeps the expanded header free of text until the listener sets the
        // channel name.
        binding.collapsingToolbar.setTitle(" ");
    }

    private void onChannelChanged() {
    }

    /**
     * Nothing shows until the detail has loaded. An empty entry still closes the dialog but sends
     * no request; a missing avatar is sent as an empty URL.
     */
    public void clickApplyJoin(View v) {
        if (applyDialog == null && channelDetail != null) {
            final ChannelDetailBean.ChannelResultBean channel = channelDetail.getChannel();
            View applyForJoin = LayoutInflater.from(this).inflate(R.layout.apply_for_join, null);
            final EditText joinInput = applyForJoin.findViewById(R.id.et_join);
            applyDialog = DialogBuilder.newBuilder(this)
                    .setTitle(getString(R.string.apply_for_join))
                    .setView(applyForJoin)
                    .setPositiveButton(R.string.channel_apply, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (!TextUtils.isEmpty(joinInput.getText().toString()))
                                JoinApplyManager.submitJoinApply((PrefUtils.getUserInfo().getAvatar() == null ? "" : PrefUtils.getUserInfo().getAvatar().getUrl()), channel.getName(), channel.getId(), joinInput.getText().toString(), UserSessionManager.getInstance(ChannelActivity.this).getCurrentUser().response.getValue(), channel.getHost(), true);
                        }
                    }).setNegativeButton(R.string.cancel, null)
                    .create();
        }
        // Avoids showing the same dialog twice.
        if (applyDialog != null && !applyDialog.isShowing())
            applyDialog.show();
    }

    /**
     * Needs the bound channel, which is set on the first successful detail load.
     */
    public void clickFollower(View v) {
        if (binding.getChannel() != null) {
            ChannelFollowersActivity.start(this, binding.getChannel());
        }
    }

    public void clickPosts(View v) {
        if (binding.getChannel() != null) {
            HotPostsActivity.start(this, binding.getChannel().getId());
        }
    }

    /**
     * Unlike onBackPressed, this finishes straight away, without clearing the pending launch or
     * opening the main screen.
     */
    public void clickBack(View v) {
        finish();
    }

    private PopupWindow popupWindow = null;

    /**
     * Kept in a field so detail loads can pass the channel to it and insertItem can notify it.
     */
    @Override
    protected RecyclerView.Adapter createAdapter() {
        feedsAdapter = new ChannelFeedsAdapter(feedItems, this, this);
        return feedsAdapter;
    }

    /**
     * Clears and rebuilds the menu each time it is prepared, with the same rules as
     * onCreateOptionsMenu. An active channel shows settings to the host and a follow item to
     * others. On a disabled channel only a following non-host gets an item, and it reads unfollow.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        MenuInflater inflater = getMenuInflater();
        if (!isDisabled) {
            if (isHost)
                inflater.inflate(R.menu.menu_setting_channel, menu);
            else {
                inflater.inflate(R.menu.menu_follow, menu);
                followMenuItem = menu.findItem(R.id.menu_follow);
                if (isFollowed) {
                    followMenuItem.setTitle(R.string.unfollow);
                    followMenuItem.setIcon(R.drawable.unfollow);
                } else {
                    followMenuItem.setTitle(R.string.follow);
                    followMenuItem.setIcon(R.drawable.follow);
                }
            }
        } else {
            if (!isHost) {
                if (isFollowed) {
                    inflater.inflate(R.menu.menu_follow, menu);
                    followMenuItem = menu.findItem(R.id.menu_follow);
                    followMenuItem.setTitle(R.string.unfollow);
                    followMenuItem.setIcon(R.drawable.unfollow);
                }
            }
        }
        if (!isDisabled) {
            // Migrate is hidden when the channel has permission rules, is private, or when the
            // user is the host; share is hidden for private channels.
            migrateMenuItem = menu.findItem(R.id.menu_migrate);
            shareMenuItem = menu.findItem(R.id.menu_share);
            if (channelDetail != null && ((channelDetail.getPermissions() != null && channelDetail.getPermissions().size() > 0) || channelDetail.getChannel().isPrivate() || isHost)) {
                LogUtils.log("menuMigrate-->>false");
                migrateMenuItem.setVisible(false);
            }
            if (channelDetail != null && channelDetail.getChannel().isPrivate())
                shareMenuItem.setVisible(false);
        }
        return true;
    }

    /**
     * Builds the same menu as onPrepareOptionsMenu, using the flags as they stand, which before
     * the first detail load are all false.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        MenuInflater inflater = getMenuInflater();
        if (!isDisabled) {
            if (isHost) {
                inflater.inflate(R.menu.menu_setting_channel, menu);
            } else {
                inflater.inflate(R.menu.menu_follow, menu);
                followMenuItem = menu.findItem(R.id.menu_follow);
                if (isFollowed) {
                    followMenuItem.setTitle(R.string.unfollow);
                    followMenuItem.setIcon(R.drawable.unfollow);
                } else {
                    followMenuItem.setTitle(R.string.follow);
                    followMenuItem.setIcon(R.drawable.follow);
                }
            }
        } else {
            if (!isHost) {
                if (isFollowed) {
                    inflater.inflate(R.menu.menu_follow, menu);
                    followMenuItem = menu.findItem(R.id.menu_follow);
                    followMenuItem.setTitle(R.string.unfollow);
                    followMenuItem.setIcon(R.drawable.unfollow);
                }
            }
        }
        if (!isDisabled) {
            migrateMenuItem = menu.findItem(R.id.menu_migrate);
            shareMenuItem = menu.findItem(R.id.menu_share);
            if (channelDetail != null && ((channelDetail.getPermissions() != null && channelDetail.getPermissions().size() > 0) || channelDetail.getChannel().isPrivate() || isHost)) {
                LogUtils.log("menuMigrate-->>false");
                migrateMenuItem.setVisible(false);
            }
            if (channelDetail != null && channelDetail.getChannel().isPrivate())
                shareMenuItem.setVisible(false);
        }
        return true;
    }

    // Private channels open the private manage page, public ones the public manage page.
    private void openChannelManager() {
        if (isPrivate) {
            // Inside this branch isPrivate is true, so the flag passed is just isHost.
            PrivateChannelManagerActivity.start(this, channelDetail.getChannel().getId(), isHost && isPrivate);
        } else {
            PublicChannelManagerActivity.start(this, channelDetail.getChannel().getId());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Until the detail loads every item is ignored and false is returned.
        if (channelDetail != null) {
            int itemId = item.getItemId();
            if (itemId == R.id.menu_setting) {
                openChannelManager();
                return true;
            } else if (itemId == R.id.menu_follow) {
                toggleFollow(item);
            } else if (itemId == R.id.menu_share) {
                // The channel id is formatted into the share_link string for the shared text.
                ShareUtils.share(ChannelActivity.this, null, null, String.format(getString(R.string.share_link), channelDetail.getChannel().getId()), getString(R.string.channel_share));
            } else if (itemId == R.id.menu_migrate) {
                ChooseUserActivity.startChooseUser(this, channelDetail.getChannel().getId(), 1);
            }
            return super.onOptionsItemSelected(item);
        }
        return false;
    }

    /**
     * isFollowed chooses the request. Follow sends the formatted user id plus a newline as a
     * text/plain body; unfollow passes the user id as an argument. On success the item, flag and a
     * FollowEvent are updated; on failure only a message shows and nothing changes.
     */
    private void toggleFollow(final MenuItem followItem) {
        if (channelDetail != null) {
            if (!isFollowed) {
                RequestBody body = RequestBody.create(MediaType.parse("text/plain"), AppUtils.formatIdentity(String.valueOf(UserSessionManager.getInstance(ChannelActivity.this).getUserId())) + "\n");
                ApiService2.getInstance().followChannel(channelDetail.getChannel().getId(), body).enqueue(new ApiCallback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        if (followItem != null) {
                            followItem.setTitle(R.string.unfollow);
                            followItem.setIcon(R.drawable.unfollow);
                        }
                        isFollowed = true;
                        EventBus.getDefault().post(new FollowEvent(isFollowed, channelDetail.getChannel().getId(), 1));
                        // Only a successful follow triggers the cooperator report.
                        reportCooperator();
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        showMessage(errorMsg);
                    }
                });
            } else {
                ApiService2.getInstance().unfollowChannel(channelDetail.getChannel().getId(), String.valueOf(UserSessionManager.getInstance(ChannelActivity.this).getUserId())).enqueue(new ApiCallback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        if (followItem != null) {
                            followItem.setTitle(R.string.follow);
                            followItem.setIcon(R.drawable.follow);
                        }
                        isFollowed = false;
                        EventBus.getDefault().post(new FollowEvent(isFollowed, channelDetail.getChannel().getId(), 1));
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        showMessage(errorMsg);
                    }
                });
            }
        }
    }

    @Subscribe
    public void onEvent(ModifyChannelInfoEvent event) {
        // Copies the new background, avatar, synopsis and name into the loaded channel object; the
        // event is ignored before the detail loads.
        if (channelDetail != null) {
            channelDetail.getChannel().getBackgroundImage().setUrl(event.getModify().getBackgroundImage().getUrl());
            channelDetail.getChannel().getAvatar().setUrl(event.getModify().getAvatar().getUrl());
            channelDetail.getChannel().setSynopsis(event.getModify().getSynopsis());
            channelDetail.getChannel().setName(event.getModify().getName());
        }
    }

    @Subscribe
    public void onEvent(PostSuccessEvent event) {
        // Only posts made in this channel are inserted; the upload queue's bare event carries no post.
        if (channelDetail != null && event.getEvent() != null && event.getEvent().getPost().getChannel() != null && event.getEvent().getPost().getChannel().getId().equals(channelDetail.getChannel().getId())) {
            Feeds.FeedsItem feedsItem = event.getEvent();
            // A forwarded post's media is used when there is one, otherwise the post's own videos.
            ArrayList<ImageBean> images = feedsItem.getPost().getForwardedPost() == null ? feedsItem.getPost().getVideos() : feedsItem.getPost().getForwardedPost().getVideos();
            if (images != null && images.size() > 0) {
                // A first media entry of type "1" becomes an ImageFeedItem2; any other type an
                // ImageFeedItem; no media a plain FeedItem.
                if (!"1".equals(images.get(0).getType())) {
                    insertItem(new ImageFeedItem(feedsItem));
                } else {
                    insertItem(new ImageFeedItem2(feedsItem));
                }
            } else insertItem(new FeedItem(feedsItem));
        }
    }

    public void insertItem(a_2 feedItem) {
        // New items go at index 1, below the first entry. An empty list takes the item at index 0.
        int insertPos = Math.min(1, feedItems.size());
        feedItems.add(insertPos, feedItem);
        feedsAdapter.notifyItemInserted(insertPos);
        // Only ImageFeedItem gets onInserted, after the adapter has been told of the insert.
        if (feedItem instanceof ImageFeedItem) {
            ((ImageFeedItem) feedItem).onInserted();
        }
        // Scrolls to the new item so it is in view.
        recyclerView.scrollToPosition(insertPos);
        finishLoading();
    }

    /**
     * Opens the viewer on the channel avatar's URL alone, at index 0; nothing happens before the
     * detail loads or without an avatar.
     */
    public void clickAvatar(View view) {
        if (channelDetail != null && channelDetail.getChannel() != null && channelDetail.getChannel().getAvatar() != null) {
            ArrayList<String> phtotos = new ArrayList<>();
            phtotos.add(channelDetail.getChannel().getAvatar().getUrl());
            PhotoViewActivity.openImages(view.getContext(), phtotos, 0);
        }
    }

    /**
     * Same as clickAvatar, using the background image's URL.
     */
    public void clickBackground(View view) {
        if (channelDetail != null && channelDetail.getChannel() != null && channelDetail.getChannel().getBackgroundImage() != null) {
            ArrayList<String> phtotos = new ArrayList<>();
            phtotos.add(channelDetail.getChannel().getBackgroundImage().getUrl());
            PhotoViewActivity.openImages(view.getContext(), phtotos, 0);
        }
    }
}
