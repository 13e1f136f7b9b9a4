/*
 * Runs a voice live room screen, showing the room, its microphone seats and the controls for the
 * current user's role (anchor or audience), backed by an Agora audio channel wrapped in
 * LiveAgoraAssist. onCreate fills conversationId by injection, creates the view models and the
 * channel helper, registers for EventBus events, builds the views and then subscribes to view
 * model LiveData. Each onResume runs resumeLiveRoom, which checks the record-audio permission and
 * reloads the room page. The page observer hands a valid result to showPageInfo, which stores
 * pageInfo, configures the channel helper and then either joins the channel or shows the not-live
 * view. The helper's anchor, joined and living flags together with pageInfo decide which controls
 * are visible, and exit requests go through the server call whose observer calls finish, which
 * releases the channel and unregisters from EventBus.
 */
package com.welretra.radella.im.livebroadcast;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import app.im.live.gift.model.RewardGiftInfo;
import app.locale.ToastUtil;
import app.network.api.ApiSchedulers;
import app.userinfo.UserInfoCache;

import core.common.app.model.im.ShareCard;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.android.material.tabs.TabLayout;
import com.sytavik.welretra.lib.GlideHelper;
import com.sytavik.welretra.lib.event.DeletedLiveChatEvent;
import com.sytavik.welretra.lib.ui.LoginGuardActivity;
import com.sytavik.welretra.model.Resource;
import com.sytavik.welretra.model.Status;
import com.sytavik.welretra.protocol.model.AnchorActionParam;
import com.sytavik.welretra.protocol.model.FollowResult;
import com.sytavik.welretra.protocol.model.LiveRoomAnchorInfo;
import com.sytavik.welretra.protocol.model.MicphoneActionParam;
import com.sytavik.welretra.protocol.model.ReportChatUserParams;
import com.sytavik.welretra.protocol.model.UpdateLiveRoomNameParam;
import com.sytavik.welretra.protocol.model.VoiceLivePageInfo;
import com.welretra.radella.im.ContactsManager;
import com.welretra.radella.im.R;
import com.welretra.radella.im.agora.AgoraType;
import com.welretra.radella.im.permission.ChatPermissionViewModel;
import com.welretra.radella.im.livebroadcast.guess.GuessBetChooseDialog;
import com.welretra.radella.im.livebroadcast.guess.GuessResultDisplayDialog;
import com.welretra.radella.im.livebroadcast.guess.StartGuessDialog;
import com.welretra.radella.im.livebroadcast.model.ActivityContent;
import com.welretra.radella.im.livebroadcast.model.ConnectMicrophoneInfo;
import com.welretra.radella.im.livebroadcast.model.GuessResultInfo;
import com.welretra.radella.im.livebroadcast.model.VoiceLiveState;
import com.welretra.radella.im.livebroadcast.music.AgoraAudioKit;
import com.welretra.radella.im.utils.FastClickUtils;
import com.welretra.radella.im.widget.AndroidBug5497Workaround;
import com.welretra.radella.im.widget.MarqueenTextView;
import com.welretra.radella.im.widget.VoiceLiveConnectersView;

import io.agora.rtc.IRtcEngineEventHandler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * ARouter resolves this path to the activity, and launch() builds the same path, so both strings
 * must stay equal.
 */
@Route(path = "/im/voicelive")
public class VoiceLiveActivity extends LoginGuardActivity {
    /**
     * Request code that onRequestPermissionsResult matches; results for other codes are ignored by
     * this activity.
     */
    private static final int recordAudioRequestCode = 22;
    private static final String[] recordAudioPermissions = {Manifest.permission.RECORD_AUDIO};
    /**
     * User id read once in onCreate; resumeLiveRoom and onChangeKind compare it with the cached
     * id, and only a positive id equal to this one lets the room resume.
     */
    private long currentUserId;
    /**
     * Filled by the generated injector from the "conversationId" intent extra; it is the room id
     * passed to every view model call and compared with a guess result's live id.
     */
    @Autowired
    public long conversationId;
    /**
     * Holds the microphone button's selected state after the user's last tap, which toggleMicphone
     * treats as the closed state; clearMicphoneOn resets it to false.
     */
    private boolean micphoneOn;

    private ImageView bgImageView;
    private ImageView floatButton;
    private View topLayout;
    private MarqueenTextView liveRoomTitle;
    private TextView liveIdView;
    private View followView;
    /**
     * Null until showPageInfo accepts a response with liveinfo and a non-empty token, so most
     * readers first check it and its liveinfo for null.
     */
    private VoiceLivePageInfo pageInfo;

    private View anchorInfoLayout;
    private TextView liveStatusTips;
    private TextView startLiveView;
    private ImageView micphoneView;
    private ImageView muteView;
    private TextView refreshView;

    private ImageView actionMenuView;
    private ImageView closeView;

    private VoiceLiveConnectersView connectersView;
    private View unliveView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private LiveRoomPagerController tabController;
    private LiveBroadcastViewModel liveRoomViewModel;
    private ChatPermissionViewModel reportViewModel;
    private GiftTipsManager rewardGiftController;
    private LiveAgoraAssist agoraManager;
    private ImageView musicView;
    private LiveViewAssist musicPlayer;
    /**
     * True from requestExit until the exit observer fires, which clears it just before finishing.
     */
    public boolean exiting;
    /**
     * Same object as this, kept so anonymous observers and listeners can reach the activity
     * without a qualified this.
     */
    private VoiceLiveActivity activityContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on and lets the room show over the lock screen, so a running broadcast
        // is not interrupted by the display sleeping.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        setLightStatusBar(false);

        activityContext = this;

        setContentView(R.layout.activity_voice_live);

        AndroidBug5497Workaround.assistActivity(this);

        // Injection must run before conversationId is read below and before any page load, or the
        // default value 0 would be used as the room id.
        ARouter.getInstance().inject(this);

        currentUserId = ContactsManager.getInstance().getCurrentUserIdFromCache();

        // Both view models are created before initBusiness, because agoraManager.initialize takes
        // liveRoomViewModel.
        liveRoomViewModel = ViewModelProviders.of(this).get(LiveBroadcastViewModel.class);
        reportViewModel = ViewModelProviders.of(this).get(ChatPermissionViewModel.class);

        agoraManager = new LiveAgoraAssist();
        musicPlayer = new LiveViewAssist();

        initBusiness();

        // Registration lets onLiveCMDEvent receive ActivityContent events on the main thread.
        EventBus.getDefault().register(this);

        // Records this room as the last one entered; onDestroy resets it to 0.
        ChatRoomExitHelper.lastRoomId = conversationId;

        // Views are bound before observers are attached, because the observers write straight into
        // these views.
        initViews();
        observeViewModels();
    }

    @Override
    protected void onDestroy() {
        // finish() may already have released the helper and unregistered, so the isRegistered
        // check keeps the unregister from running twice when both paths run.
        agoraManager.release();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        ChatRoomExitHelper.lastRoomId = 0;
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLiveCMDEvent(ActivityContent activityContent) {
        VoiceLiveDispatcher.dispatchMessage(this, connectersView, activityContent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Any entry that is not granted shows a tip and closes the room; a null or empty result
        // array skips the loop and is treated as granted, which reloads the page.
        if (requestCode == recordAudioRequestCode) {
            if (grantResults != null && grantResults.length > 0) {
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        ToastUtil.showToastRes(activityContext, R.string.im_permission_tips);
                        finish();
                        return;
                    }
                }
            }
            onPermissionGranted();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateBackground();
        resumeLiveRoom();
    }

    /**
     * Builds the same route and extra key that the generated injector reads into conversationId.
     */
    public static void launch(long conversationId) {
        ARouter.getInstance().build("/im/voicelive")
                .withLong("conversationId", conversationId)
                .navigation();
    }

    /**
     * ANDs the check for each permission; if any is missing it requests the whole list and returns
     * false, and the answer arrives later in onRequestPermissionsResult. An empty array returns
     * true without a request.
     */
    public boolean checkPermissions(String[] permissions, int requestCode) {
        boolean granted = true;
        for (String perm : permissions) {
            int permissionCheck = ContextCompat.checkSelfPermission(this, perm);
            boolean hasPermission = (permissionCheck == PackageManager.PERMISSION_GRANTED);
            granted = granted && hasPermission;
        }
        if (!granted) {
            ActivityCompat.requestPermissions(this, permissions, requestCode);
            return false;
        }
        return true;
    }

    private void setupConnecters(VoiceLivePageInfo pageInfo) {
        // The seat view is set up only once page data exists; before that the call does nothing.
        if (pageInfo == null) return;
        connectersView.setUpViews(pageInfo);
    }

    private void showConnectGuide(boolean publishing) {
        // The connect-microphone guide is shown only to audience users, and only when they
        // actually joined the channel.
        if (!agoraManager.isAnchor() && publishing) {
            LiveRoomMenuHelper.showConnectMicGuide(this, connectersView);
        }
    }

    /**
     * The button is pre-set so the toggle lands on the wanted state: locked=true sets selected
     * false, the toggle flips it to selected (microphone closed) and the button is then disabled;
     * locked=false ends unselected, open and enabled. The speaker is always unmuted first.
     */
    public void setMicphoneLocked(boolean locked) {
        setMuteSelected(false);
        micphoneView.setSelected(!locked);
        toggleMicphone(micphoneView);
        micphoneView.setEnabled(!locked);
    }

    /**
     * Not started pauses music and leaves the channel, then shows the start button to the anchor
     * and the refresh button to the audience. Started shows the seats instead.
     * updateControlVisibility runs last because it reads the joined state that leaveChannel just
     * changed.
     */
    public void updateLiveView(boolean started) {
        updateMusicVisibility(started);
        if (started) {
            unliveView.setVisibility(View.GONE);
            connectersView.setVisibility(View.VISIBLE);

            setupConnecters(pageInfo);
        } else {
            AgoraAudioKit.getInstance().pauseAudio();
            agoraManager.leaveChannel();

            unliveView.setVisibility(View.VISIBLE);
            if (agoraManager.isAnchor()) {
                startLiveView.setVisibility(View.VISIBLE);
                refreshView.setVisibility(View.GONE);
            } else {
                startLiveView.setVisibility(View.GONE);
                refreshView.setVisibility(View.VISIBLE);
            }
            connectersView.setVisibility(View.GONE);
        }
        updateControlVisibility();
    }

    /**
     * Pre-sets the inverse so toggleMute ends on the requested value: selected=false pre-sets
     * true, the toggle flips it to false and setMuted(false) unmutes the speaker.
     */
    private void setMuteSelected(boolean selected) {
        muteView.setSelected(!selected);
        toggleMute(muteView);
    }

    private void updateMusicVisibility(boolean started) {
        // The music button is only for the anchor while the room is live.
        if (agoraManager.isAnchor() && started) {
            musicView.setVisibility(View.VISIBLE);
        } else {
            musicView.setVisibility(View.GONE);
        }
    }

    public void selectTab(int screenId) {
        // The screen id is handed to the tab controller's online-count handler, which decides the
        // tab.
        tabController.onOnlineCountChanged(screenId);
    }

    public void setMicphoneEnabled(boolean enabled) {
        micphoneView.setEnabled(enabled);
    }

    public void setMicphoneActive(boolean active) {
        // Unmutes the speaker first; then active=true pre-selects the button, the toggle clears it
        // and the microphone opens, while active=false ends selected and closed. The button is
        // always enabled here.
        setMuteSelected(false);

        micphoneView.setEnabled(true);
        micphoneView.setSelected(active);
        toggleMicphone(micphoneView);
    }

    // Selected state means the speaker output is muted
    private void toggleMute(ImageView view) {
        // Flips the selected state and icon, then passes the new state to the channel helper, so a
        // selected button mutes playback.
        if (view.isSelected()) {
            view.setSelected(false);
            view.setImageResource(R.mipmap.im_live_mute);
        } else {
            view.setSelected(true);
            view.setImageResource(R.mipmap.im_live_unmute);
        }
        agoraManager.setMuted(view.isSelected());
    }

    // Selected state means the micphone is closed
    private void toggleMicphone(ImageView view) {
        if (view.isSelected()) {
            view.setSelected(false);
            view.setImageResource(R.mipmap.im_micphone);
        } else {
            view.setSelected(true);
            view.setImageResource(R.mipmap.im_unmicphone);
        }
        // The helper receives the inverse of the selected state, because selected means closed:
        // selected true gives enableMicphone(false).
        agoraManager.enableMicphone(!view.isSelected());
    }

    public ShareCard buildShareCard() {
        // Returns null until a page with liveinfo has been loaded; callers must handle that.
        if (pageInfo == null || pageInfo.liveinfo == null) return null;

        ShareCard params = new ShareCard();
        params.anchorUserId = pageInfo.liveinfo.anchoruserid;
        params.liveRoomName = pageInfo.liveinfo.liveroomname;
        params.anchorAvatarUrl = pageInfo.liveinfo.anchoravatarurl;
        params.liveId = pageInfo.liveinfo.liveid;
        return params;
    }

    public void reloadLiveRoomPage() {
        // The progress shown here is hidden by the page-data observer whatever the result, except
        // for a LOADING emission.
        showProgress();
        liveRoomViewModel.loadLiveRoomPage(conversationId);
    }

    public ChatPermissionViewModel getReportViewModel() {
        return reportViewModel;
    }

    public long getConversationId() {
        return conversationId;
    }

    public LiveAgoraAssist getLiveManager() {
        return agoraManager;
    }

    public LiveBroadcastViewModel getViewModel() {
        return liveRoomViewModel;
    }

    public VoiceLiveConnectersView getConnectersView() {
        return connectersView;
    }

    public VoiceLivePageInfo getPageInfo() {
        return pageInfo;
    }

    public boolean isMicphoneOn() {
        return micphoneOn;
    }

    public void clearMicphoneOn() {
        micphoneOn = false;
    }

    public void requestExit() {
        Log.i("VoiceLiveActivity", "requestExitLiveRoom");
        // The activity does not close here; the exit observer finishes it once the view model
        // emits any value for this call.
        showProgress();
        exiting = true;
        liveRoomViewModel.exitLiveRoom(conversationId);
    }

    public void showNetError() {
        liveStatusTips.setText(R.string.im_liveroom_neterror_tips);
    }

    public void updateUnliveTips() {
        // The anchor and the audience see different not-live texts, because only the anchor can
        // start the broadcast.
        if (agoraManager.isAnchor()) {
            liveStatusTips.setText(R.string.im_liveroom_unlive_1);
        } else {
            liveStatusTips.setText(R.string.im_liveroom_unlive);
        }
    }

    @Override
    public void finish() {
        Log.i("VoiceLiveActivity", "finish");
        // Resources are released before super.finish, then the floating window is stopped and the
        // app is brought back to the front.
        releaseResources();
        super.finish();
        LiveFloatingWindow.getInstance().stop();
        VoiceLiveState.bringAppToFront(this);
    }

    @Override
    public void onBackPressed() {
        // The dialog result decides: null is ignored, false sends the room to the background with
        // the channel kept, and true starts the server-side exit. The close button also comes
        // here.
        LiveRoomExitDialog dialog = LiveRoomExitDialog.newInstance();
        dialog.getResultLiveData().observe(this, exit -> {
            Log.i("VoiceLiveActivity", "LiveRoomExitDialog");
            if (exit == null) return;
            if (exit == false) {
                VoiceLiveState.sendToBackground(this);
            } else {
                requestExit();
            }
        });
        dialog.show(getSupportFragmentManager(), LiveRoomExitDialog.class.getSimpleName());
    }

    @Override
    public void onChangeKind(int kindCode) {
        super.onChangeKind(kindCode);
        if (kindCode == 2) {
            updateLiveView(false);
            return;
        }
        if (kindCode != 1 && kindCode != 3) {
            return;
        }
        long currentUserId = ContactsManager.getInstance().getCurrentUserIdFromCache();
        if (currentUserId > 0 && currentUserId == this.currentUserId) {
            resumeLiveRoom();
        } else {
            ToastUtil.showToastRes(activityContext, R.string.im_user_offline);
            finish();
        }
    }

    private void releaseResources() {
        Log.i("VoiceLiveActivity", "releaseLiveRoom");

        // Drops the cached anchor profile so the next room load fetches it again.
        if (agoraManager.getAnchorInfo() != null) {
            UserInfoCache.getInstance().removeUserInfo(agoraManager.getAnchorInfo().anchoruserid);
        }

        Log.i("VoiceLiveActivity", "release");
        agoraManager.release();

        // Unregisters without an isRegistered check; onDestroy later checks before unregistering
        // again.
        EventBus.getDefault().unregister(this);
    }

    private void onPermissionGranted() {
        reloadLiveRoomPage();
    }

    private void checkRecordPermission() {
        // When the permission is already held the page reloads at once; otherwise the reload waits
        // for onRequestPermissionsResult.
        boolean success = checkPermissions(recordAudioPermissions, recordAudioRequestCode);
        if (success) {
            onPermissionGranted();
        }
    }

    private void resumeLiveRoom() {
        // Nothing happens unless the cached user is positive and equals the user captured in
        // onCreate; fast repeated calls are also dropped.
        long currentUserId = ContactsManager.getInstance().getCurrentUserIdFromCache();
        if (currentUserId > 0 && currentUserId == this.currentUserId) {
            if (FastClickUtils.isFastClick()) return;

            // After a release the helper is initialized again, and the permission check and page
            // load are delayed by one second on topLayout; otherwise they run at once.
            if (agoraManager.isReleased()) {
                initBusiness();
                topLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkRecordPermission();
                    }
                }, 1000L);
            } else {
                checkRecordPermission();
            }
            // Until the helper reports both living and joined, the not-live view is shown; a later
            // page load may switch it back.
            if (!agoraManager.isLiving() || !agoraManager.isJoinedChannel()) {
                updateLiveView(false);
            }
        }
    }

    private void startLive() {
        // Only the anchor, and only once anchor info is set, may ask the server to start; its
        // reply arrives in the start-live observer, which calls startPublishing.
        if (agoraManager.getAnchorInfo() != null && agoraManager.isAnchor()) {
            showProgress();
            liveRoomViewModel.preloadLive(conversationId);
        }
    }

    private void initBusiness() {
        agoraManager.initialize(this, liveRoomViewModel, AgoraType.BusinessType.VOICE_BROADCAST);
    }

    private void initLiveState() {
        // A live room joins the channel; otherwise the role-specific tip and the not-live view are
        // shown.
        if (agoraManager.isLiving()) {
            startPublishing();
        } else {
            updateUnliveTips();
            updateLiveView(false);
        }
    }

    public void updateControlVisibility() {
        // Anchor: microphone visible only when joined, mute always hidden. Audience on a seat: the
        // same. Audience without a seat: microphone hidden, mute visible only when joined.
        if (agoraManager.isAnchor()) {
            if (agoraManager.isJoinedChannel()) {
                micphoneView.setVisibility(View.VISIBLE);
            } else {
                micphoneView.setVisibility(View.GONE);
            }
            muteView.setVisibility(View.GONE);
        } else {
            if (connectersView.isConnectedUser()) {
                muteView.setVisibility(View.GONE);
                if (agoraManager.isJoinedChannel()) {
                    micphoneView.setVisibility(View.VISIBLE);
                } else {
                    micphoneView.setVisibility(View.GONE);
                }
            } else {
                micphoneView.setVisibility(View.GONE);
                if (!agoraManager.isJoinedChannel()) {
                    muteView.setVisibility(View.GONE);
                } else {
                    muteView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void startPublishing() {
        // Without anchor info, or when already joined, nothing is joined; the view and the guide
        // just follow the current joined state.
        if (agoraManager.getAnchorInfo() == null || agoraManager.isJoinedChannel()) {
            updateLiveView(agoraManager.isJoinedChannel());
            showConnectGuide(agoraManager.isJoinedChannel());
            return;
        }

        // The channel is prepared before either join call, and the join result decides whether the
        // live view or the not-live view is shown.
        agoraManager.prepareChannel();

        boolean publishing = false;
        if (agoraManager.isAnchor()) {
            publishing = agoraManager.joinAsAnchor();
        } else {
            publishing = agoraManager.joinAsAudience();
        }

        updateLiveView(publishing);
        showConnectGuide(publishing);
        if (publishing) {
            // When the anchor joins, the page's live status is set to true and the room is loaded
            // again on the server side.
            if (agoraManager.isAnchor()) {
                pageInfo.liveinfo.livestatus = true;
                liveRoomViewModel.retryLoadLive(conversationId);
            }
            // One second after joining, the cached anchor profile is dropped so the next read gets
            // fresh data.
            connectersView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    UserInfoCache.getInstance().removeUserInfo(agoraManager.getAnchorInfo().anchoruserid);
                }
            }, 1000L);
        }
    }

    private void updateFollowButton() {
        // Follow is hidden with no page, when the anchor is already a contact, or when the current
        // user is the anchor.
        if (pageInfo == null || pageInfo.liveinfo == null) {
            followView.setVisibility(View.GONE);
            return;
        }

        boolean contactor = ContactsManager.getInstance().isMyContact(pageInfo.liveinfo.anchoruserid);
        boolean hostnow = agoraManager.isAnchor();
        if (contactor || hostnow) {
            followView.setVisibility(View.GONE);
        } else {
            followView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The tab and gift controllers are built here and need the view model created in onCreate, so
     * this must run after it.
     */
    private void initViews() {
        bgImageView = findViewById(R.id.bg_image);
        floatButton = findViewById(R.id.float_button);
        topLayout = findViewById(R.id.toplayout);
        liveRoomTitle = findViewById(R.id.liveroomtitle);
        liveIdView = findViewById(R.id.liveid);
        followView = findViewById(R.id.follow);
        anchorInfoLayout = findViewById(R.id.anchor_info_layout);
        liveStatusTips = findViewById(R.id.livestatustips);
        startLiveView = findViewById(R.id.start_live);
        micphoneView = findViewById(R.id.micphoneview);
        muteView = findViewById(R.id.mute);
        refreshView = findViewById(R.id.refreshview);
        actionMenuView = findViewById(R.id.liveroom_action_menu);
        closeView = findViewById(R.id.close);
        connectersView = findViewById(R.id.connectersview);
        unliveView = findViewById(R.id.unlive);
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tabs);
        // The controller wraps both views; tabs are filled later by setup in showPageInfo.
        tabController = new LiveRoomPagerController(tabLayout, viewPager);
        musicView = findViewById(R.id.music);
        RelativeLayout rewardGiftLayout = findViewById(R.id.rewardgiftlayout1);
        // Gift tips are shown inside this layout; showRewardGift feeds gifts into it.
        rewardGiftController = new GiftTipsManager(liveRoomViewModel, rewardGiftLayout);
        initListeners();
    }

    private void initListeners() {
        followView.setOnClickListener(v -> {
            if (FastClickUtils.isFastClick()) return;

            if (pageInfo == null || pageInfo.liveinfo == null) return;
            showProgress();
            // The follow observer hides this progress and recalculates the follow button.
            liveRoomViewModel.followUser(pageInfo.liveinfo.anchoruserid);
        });

        anchorInfoLayout.setOnClickListener(v -> {
            if (FastClickUtils.isFastClick()) return;

            if (pageInfo == null || pageInfo.liveinfo == null) return;

            // Tapping the anchor area copies the anchor's user id to the clipboard.
            FastClickUtils.copyToClipboard(activityContext, String.valueOf(pageInfo.liveinfo.anchoruserid));
            ToastUtil.showToastRes(activityContext, R.string.im_copy_anchor_id);
        });

        startLiveView.setOnClickListener(v -> {
            if (FastClickUtils.isFastClick()) return;
            startLive();
        });

        micphoneView.setOnClickListener(v -> {
            if (FastClickUtils.isFastClick()) return;

            // After the toggle a selected button means closed, so the close tip is shown for
            // selected and the open tip otherwise.
            toggleMicphone(micphoneView);
            if (micphoneView.isSelected()) {
                ToastUtil.showToastRes(activityContext, R.string.im_micphone_close_tips);
            } else {
                ToastUtil.showToastRes(activityContext, R.string.im_micphone_open_tips);
            }
            micphoneOn = micphoneView.isSelected();
        });
        muteView.setOnClickListener(v -> {
            if (FastClickUtils.isFastClick()) return;
            toggleMute(muteView);
            if (muteView.isSelected()) {
                ToastUtil.showToastRes(activityContext, R.string.im_mute_tips);
            } else {
                ToastUtil.showToastRes(activityContext, R.string.im_unmute_tips);
            }
        });

        refreshView.setOnClickListener(v -> {
            if (FastClickUtils.isFastClick()) return;
            reloadLiveRoomPage();
        });

        actionMenuView.setOnClickListener(v -> {
            if (FastClickUtils.isFastClick()) return;
            // The room menu is anchored to the menu button and gets this activity.
            LiveRoomMenuHelper.showLiveRoomMenu(actionMenuView, this);
        });

        closeView.setOnClickListener(v -> {
            if (FastClickUtils.isFastClick()) return;
            onBackPressed();
        });

        connectersView.setOnVoiceLiveConnecterActionListener(new VoiceLiveConnectersView.OnVoiceLiveConnecterActionListener() {

            @Override
            public void onAnchorProtraitViewClick(View view, LiveRoomAnchorInfo anchorInfo) {
                if (anchorInfo != null) {
                    LiveRoomMenuHelper.showUserCardDialog(activityContext, anchorInfo.anchoruserid);
                }
            }

            @Override
            public void onExitConnectViewClick(View view, ConnectMicrophoneInfo info) {
                if (FastClickUtils.isFastClick()) return;
                // Leaving a seat is handled by ConnectMicrophoneMenus for the tapped seat's info.
                ConnectMicrophoneMenus.exitMicrophone(connectersView, activityContext, info);
            }

            @Override
            public void onLivePageRefresh() {
                reloadLiveRoomPage();
            }

            @Override
            public void onUserPortraitViewClick(View view, ConnectMicrophoneInfo info) {
                if (FastClickUtils.isFastClick()) return;

                ConnectMicrophoneMenus.showMicrophoneMenu(connectersView, view, activityContext, info);
            }
        });

        floatButton.setOnClickListener(v -> {
            // Opens a guess dialog only while a lottery id above 0 is set: the anchor gets the
            // start dialog for this room and audience users get the bet dialog for that lottery.
            if (pageInfo != null && pageInfo.lotteryid > 0) {
                if (agoraManager.isAnchor()) {
                    StartGuessDialog startGuessDialog = StartGuessDialog.newInstance(conversationId, true);
                    startGuessDialog.show(getSupportFragmentManager(), "StartGuessDialog");
                } else {
                    final GuessBetChooseDialog dialog = GuessBetChooseDialog.newInstance(pageInfo.lotteryid);
                    dialog.show(getSupportFragmentManager(), "GuessBetChooseDialog");
                }
            }
        });

        musicView.setOnClickListener(v -> {
            // Music can be opened only while the room is live; otherwise a tip is shown.
            if (!agoraManager.isLiving()) {
                ToastUtil.showToastRes(VoiceLiveActivity.this, R.string.im_live_music_start_tips);
                return;
            }
            musicPlayer.showMusic(VoiceLiveActivity.this);
        });
    }

    /**
     * URL of the last background loaded; null or empty makes updateBackground load again on each
     * call.
     */
    private String currentBackground = null;

    private void updateBackground() {
        // With no page the URL stays null, so only the placeholder image shows.
        String backgroundUrl = null;
        if (pageInfo != null && pageInfo.liveinfo != null) {
            backgroundUrl = MusicListProvider.getBackgroundUrl(this, pageInfo.liveinfo.liveid, agoraManager.isAnchor());
        }
        // Reloads only when the stored URL is empty or differs: a first call with no page loads
        // null and stores null, so the next call loads again; once a URL is stored, the same URL
        // skips the load.
        if (TextUtils.isEmpty(currentBackground) || !currentBackground.equals(backgroundUrl)) {
            GlideHelper.with(bgImageView).load(backgroundUrl).placeholder(R.mipmap.im_liveroom_bg).into(bgImageView);
        }
        currentBackground = backgroundUrl;
    }

    private void reportLiveRoomEnter() {
        if (pageInfo != null && pageInfo.liveinfo != null) {
            // Shows the floating window for this room with its live id, anchor id and anchor
            // nickname.
            LiveFloatingWindow.getInstance().show(VoiceLiveActivity.this, pageInfo.liveinfo.liveid, pageInfo.liveinfo.anchoruserid, pageInfo.liveinfo.anchornickname);
        }
    }

    private void showPageInfo(VoiceLivePageInfo pageInfo) {
        // A response without liveinfo or with an empty token is rejected: the float button is
        // hidden, a tip is shown and the stored pageInfo is left as it was.
        if (pageInfo == null || pageInfo.liveinfo == null || TextUtils.isEmpty(pageInfo.token)) {
            floatButton.setVisibility(View.GONE);
            ToastUtil.showToastRes(this, R.string.im_liveroom_init_error);
            return;
        }

        // The theme is applied per live id and role before the page is stored, and
        // updateBackground below reads the background it chose.
        MusicListProvider.applyTheme(this, pageInfo.liveinfo.liveid, pageInfo.themeurl, agoraManager.isAnchor());

        // show top layout
        topLayout.setVisibility(View.VISIBLE);

        // pageInfo must be stored before applyPageInfo, because startPublishing writes
        // pageInfo.liveinfo.livestatus when the anchor joins.
        this.pageInfo = pageInfo;
        liveRoomTitle.setText(pageInfo.liveinfo.liveroomname);
        liveIdView.setText(String.valueOf(pageInfo.liveinfo.anchoruserid));

        tabController.setup(getSupportFragmentManager(), pageInfo.liveinfo);

        applyPageInfo(pageInfo);

        // update follow
        updateFollowButton();

        floatButton.setVisibility(pageInfo.lotteryid > 0 ? View.VISIBLE : View.GONE);

        reportLiveRoomEnter();

        updateBackground();
    }

    private void applyPageInfo(VoiceLivePageInfo pageInfo) {
        // Anchor info, channel name (the page token) and stream type must be set before
        // initLiveState, since joining reads them.
        agoraManager.setAnchorInfo(pageInfo.liveinfo);
        agoraManager.setChannelName(pageInfo.token);
        agoraManager.setStreamType(pageInfo.userreportsecond);
        // The welcome message goes out for this room on every page load.
        agoraManager.sendWelcomeMessage(this, conversationId);
        initLiveState();
    }

    private void observeViewModels() {
        // LOADING is ignored, and a success with liveinfo shows the page. Anything else shows the
        // server message, or a generic loading-failed text if it is empty, and code 306001 also
        // closes the room.
        liveRoomViewModel.getLiveRoomPageData().observe(this, new Observer<Resource<VoiceLivePageInfo>>() {
            @Override
            public void onChanged(@Nullable Resource<VoiceLivePageInfo> voiceLivePageInfoResource) {
                if (isFinishing()) return;

                String tips = null;
                if (voiceLivePageInfoResource != null) {
                    switch (voiceLivePageInfoResource.status) {
                        case LOADING:
                            return;
                        case SUCCESS:
                            if (voiceLivePageInfoResource.data != null && voiceLivePageInfoResource.data.liveinfo != null) {
                                showPageInfo(voiceLivePageInfoResource.data);
                                hideProgress();
                                return;
                            }
                            tips = voiceLivePageInfoResource.message;
                            break;
                        case ERROR:
                            tips = voiceLivePageInfoResource.message;
                            break;
                        default:
                            break;
                    }
                }

                hideProgress();
                if (TextUtils.isEmpty(tips)) {
                    tips = getString(R.string.im_loading_fail);
                }
                ToastUtil.showToast(activityContext, tips);
                if (voiceLivePageInfoResource != null && voiceLivePageInfoResource.code == 306001) {
                    finish();
                }
            }
        });

        // A success joins the channel and lays out the seats again; every status except LOADING
        // hides the progress.
        liveRoomViewModel.getStartLiveData().observe(this, new Observer<Resource<ApiSchedulers>>() {
            @Override
            public void onChanged(@Nullable Resource<ApiSchedulers> resource) {
                if (isFinishing()) return;

                if (resource != null) {
                    switch (resource.status) {
                        case LOADING:
                            return;
                        case SUCCESS:
                            startPublishing();
                            connectersView.requestLayout();
                            break;
                        default:
                            break;
                    }
                }
                hideProgress();
            }
        });

        liveRoomViewModel.getRoomNameData().observe(this, new Observer<Resource<UpdateLiveRoomNameParam>>() {
            @Override
            public void onChanged(@Nullable Resource<UpdateLiveRoomNameParam> resource) {
                if (isFinishing()) return;

                if (resource != null) {
                    switch (resource.status) {
                        case LOADING:
                            return;
                        case SUCCESS:
                            // The returned name, country and block fields replace those on the
                            // stored page.
                            if (pageInfo != null && pageInfo.liveinfo != null && resource.data != null) {
                                pageInfo.liveinfo.liveroomname = resource.data.liveroomname;
                                pageInfo.liveinfo.country = resource.data.country;
                                pageInfo.liveinfo.countryid = resource.data.countryid;
                                pageInfo.liveinfo.block = resource.data.block;
                                pageInfo.liveinfo.blockid = resource.data.blockid;
                            }
                            liveRoomTitle.setText(pageInfo.liveinfo.liveroomname);
                            break;
                        case ERROR:
                            if (!TextUtils.isEmpty(resource.message)) {
                                ToastUtil.showToast(activityContext, resource.message);
                            }
                            break;
                    }
                    hideProgress();
                }
            }
        });

        // Any emission, whatever its status, clears exiting, hides progress and closes the room;
        // only a finishing activity skips it.
        liveRoomViewModel.getExitData().observe(this, new Observer<Resource<ApiSchedulers>>() {
            @Override
            public void onChanged(@Nullable Resource<ApiSchedulers> resource) {
                Log.i("VoiceLiveActivity", "observe");
                if (isFinishing()) return;

                exiting = false;
                hideProgress();
                finish();
            }
        });

        // Success passes the action to ConnectMicrophoneMenus. On error, with a seat found for the
        // position, type 0 is treated as code 308006, which clears the seat if the current user
        // held it; 306001 closes the room, 308001 marks the seat locked unless it already is,
        // 308002 always marks it locked and other codes change nothing.
        liveRoomViewModel.getMicActionData().observe(this, new Observer<Resource<MicphoneActionParam>>() {
            @Override
            public void onChanged(@Nullable Resource<MicphoneActionParam> mResource) {
                if (isFinishing()) return;

                if (mResource != null) {
                    switch (mResource.status) {
                        case LOADING:
                            return;
                        case SUCCESS:
                            hideProgress();
                            if (mResource.data != null) {
                                ConnectMicrophoneMenus.handleMicphoneAction(VoiceLiveActivity.this, connectersView, mResource.data);
                            }
                            break;
                        case ERROR:
                            hideProgress();
                            if (!TextUtils.isEmpty(mResource.message)) {
                                ToastUtil.showToast(VoiceLiveActivity.this, mResource.message);
                            }

                            if (mResource != null && mResource.data != null) {
                                ConnectMicrophoneInfo connectInfo = connectersView.getConnectMicrophoneInfoByPosition(mResource.data.positionid);
                                // Progress was already hidden above, so returning early here
                                // leaves nothing showing.
                                if (connectInfo == null) return;
                                if (mResource.data.type == 0) {
                                    mResource.code = 308006;
                                }
                                switch (mResource.code) {
                                    case 306001: {
                                        finish();
                                        break;
                                    }
                                    case 308001: {
                                        if (connectInfo.isLocked()) return;
                                        VoiceLiveMicrophoneHelper.markLocked(connectersView, connectInfo);
                                        break;
                                    }
                                    case 308002: {
                                        VoiceLiveMicrophoneHelper.markLocked(connectersView, connectInfo);
                                        break;
                                    }
                                    case 308006: {
                                        if (VoiceLiveMicrophoneHelper.isCurrentUser(connectInfo.audienceId)) {
                                            connectInfo.audienceId = 0;
                                            VoiceLiveMicrophoneHelper.markNone(connectersView, connectInfo);
                                        }
                                        break;
                                    }
                                }
                            }
                            break;
                    }
                }
                hideProgress();
            }
        });

        // Success passes the anchor action to ConnectMicrophoneMenus; errors show the server
        // message if present.
        liveRoomViewModel.getAnchorActionData().observe(this, new Observer<Resource<AnchorActionParam>>() {
            @Override
            public void onChanged(@Nullable Resource<AnchorActionParam> mResource) {
                if (isFinishing()) return;

                if (mResource != null) {
                    switch (mResource.status) {
                        case LOADING:
                            return;
                        case SUCCESS:
                            hideProgress();
                            if (mResource.data != null) {
                                ConnectMicrophoneMenus.dispatchAnchorAction(connectersView, mResource.data);
                            }
                            break;
                        case ERROR:
                            hideProgress();
                            if (!TextUtils.isEmpty(mResource.message)) {
                                ToastUtil.showToast(VoiceLiveActivity.this, mResource.message);
                            }
                            break;
                    }
                }
                hideProgress();
            }
        });

        liveRoomViewModel.getUserOfflineLiveData().observe(this, new Observer<Pair<Integer, Integer>>() {
            @Override
            public void onChanged(@Nullable Pair<Integer, Integer> mInfo) {
                // The pair's two numbers go to handleMicAction with the seat view; a null pair is
                // ignored.
                if (mInfo != null && !isFinishing()) {
                    LiveRoomMenuHelper.handleMicAction(mInfo.first, mInfo.second, activityContext, connectersView);
                }
            }
        });

        // An engine that is gone switches to the not-live view and shows the network error tip.
        liveRoomViewModel.getRtcReadyLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean kicked) {
                if (kicked != null && kicked && !isFinishing()) {
                    updateLiveView(false);
                    activityContext.showNetError();
                }
            }
        });

        // Any emission, even a null pair, switches to the not-live view and shows the network
        // error tip.
        liveRoomViewModel.getErrorLiveData().observe(this, new Observer<Pair<Integer, String>>() {
            @Override
            public void onChanged(@Nullable Pair<Integer, String> mInfo) {
                if (isFinishing()) return;
                updateLiveView(false);
                activityContext.showNetError();
            }
        });

        liveRoomViewModel.getVolumeLiveData().observe(this, new Observer<Pair<IRtcEngineEventHandler.AudioVolumeInfo[], Integer>>() {
            @Override
            public void onChanged(@Nullable Pair<IRtcEngineEventHandler.AudioVolumeInfo[], Integer> mInfo) {
                // Per-speaker volumes and the second pair value are passed to the seat view to
                // show who is speaking.
                if (isFinishing() || mInfo == null) return;

                connectersView.setOnAudioVolumeIndication(mInfo.first, mInfo.second);
            }
        });
        liveRoomViewModel.getFollowData().observe(this, new Observer<Resource<FollowResult>>() {
            @Override
            public void onChanged(@Nullable Resource<FollowResult> followResultResource) {
                if (isFinishing()) return;

                if (followResultResource != null) {
                    switch (followResultResource.status) {
                        case LOADING:
                            return;
                        case SUCCESS:
                            hideProgress();
                            break;
                        case ERROR:
                            hideProgress();
                            if (!TextUtils.isEmpty(followResultResource.message)) {
                                ToastUtil.showToast(activityContext, followResultResource.message);
                            }
                            break;
                    }
                    // Runs for success and error alike, so a new contact hides the button.
                    updateFollowButton();
                }
            }
        });
        // A success of type 2 shows a report-done tip and stops; other successful types go to
        // onReportChatUser and then also show any server message.
        reportViewModel.getReportResult().observe(activityContext, new Observer<Resource<ReportChatUserParams>>() {
            @Override
            public void onChanged(@Nullable Resource<ReportChatUserParams> reportChatUserParamsResource) {
                if (reportChatUserParamsResource != null) {
                    if (reportChatUserParamsResource.status == Status.LOADING) return;
                    if (reportChatUserParamsResource.status == Status.SUCCESS && reportChatUserParamsResource.data != null) {
                        if (reportChatUserParamsResource.data.type == 2) {
                            ToastUtil.showToastRes(activityContext, R.string.im_report_success);
                            hideProgress();
                            return;
                        } else {
                            LiveRoomMenuHelper.onReportChatUser(activityContext, reportChatUserParamsResource.data);
                        }
                    }
                    if (!TextUtils.isEmpty(reportChatUserParamsResource.message)) {
                        ToastUtil.showToast(activityContext, reportChatUserParamsResource.message);
                    }
                }
                hideProgress();
            }
        });

        liveRoomViewModel.getJoinedData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean closed) {
                // Only a true value triggers reportAnalytics with the seat view.
                if (closed != null && closed) {
                    LiveRoomMenuHelper.reportAnalytics(activityContext, connectersView);
                }
            }
        });

        liveRoomViewModel.getGuessData().observe(this, new Observer<Pair<Integer, Integer>>() {
            @Override
            public void onChanged(Pair<Integer, Integer> pair) {
                // Only the pair (710, 0) reaches the music player; every other pair is ignored.
                if (pair != null && pair.second == 0 && pair.first == 710) {
                    musicPlayer.onAudioMixingStateChanged();
                }
            }
        });

        liveRoomViewModel.getCloseData().observe(this, new Observer<Resource<ApiSchedulers>>() {
            @Override
            public void onChanged(Resource<ApiSchedulers> resource) {
                if (resource == null) return;
                switch (resource.status) {
                    // On success, other screens are told through EventBus that this user's room
                    // chat was deleted, then the room closes; errors show the server message.
                    case SUCCESS:
                        EventBus.getDefault().post(new DeletedLiveChatEvent(currentUserId, conversationId));
                        hideProgress();
                        finish();
                        break;
                    case LOADING:
                        break;
                    case ERROR:
                        hideProgress();
                        if (!TextUtils.isEmpty(resource.message)) {
                            ToastUtil.showToast(activityContext, resource.message);
                        }
                        break;
                }
            }
        });
    }

    public void showRewardGift(Pair<RewardGiftInfo, Drawable> gift) {
        // Each gift with its image is queued in the gift tips controller.
        rewardGiftController.addGift(gift);
    }

    /**
     * Storing the id makes the float button open the guess dialogs, because its click handler
     * requires a lottery id above 0.
     */
    public void setLotteryId(long lotteryId) {
        pageInfo.lotteryid = lotteryId;
        try {
            floatButton.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showGuessResult(GuessResultInfo guessResultInfo) {
        // The float button is hidden only when the result belongs to this room and to the lottery
        // on the current page.
        if (guessResultInfo != null && guessResultInfo.getLotteryDetailData() != null && guessResultInfo.getLiveId() == conversationId
                && pageInfo != null && guessResultInfo.getLotteryDetailData().lotteryid == pageInfo.lotteryid) {
            try {
                floatButton.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Audience users always get the result dialog, even when the result did not match this
        // room's lottery; the anchor never does.
        if (!agoraManager.isAnchor()) {
            GuessResultDisplayDialog resultDisplayDialog = GuessResultDisplayDialog.newInstance(guessResultInfo);
            resultDisplayDialog.show(getSupportFragmentManager(), "GuessResultDisplayDialog");
        }
    }

}
