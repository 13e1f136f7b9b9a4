/*
 * Static helpers that run menus, dialogs and seat (mic) handling for a VoiceLiveActivity. Most
 * methods take the activity as an argument and use its live manager, view models, page info and
 * fragment manager. Dialog results are observed with the activity as lifecycle owner and turned
 * into view-model calls such as closeLiveRoom, updateRoomName, reportUser or forbidUser. Seat
 * actions arrive through handleMicAction, which maps a channel uid back to a seat with
 * findMicrophoneByUid and marks seats exited through VoiceLiveMicrophoneHelper. Removal requests
 * go through connectMicrophone, which subscribes on the io scheduler and handles results on the
 * main thread.
 */
package com.welretra.radella.im.livebroadcast;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.alibaba.android.arouter.facade.Postcard;
import app.im.analytics.AnalyticsEvent;
import app.im.analytics.ImLiveAgoraEvent;
import app.im.live.gift.model.RewardGiftInfo;

import com.hyphenate.chat.EMMessage;
import com.sytavik.welretra.lib.ui.ConfirmDialog;
import com.sytavik.welretra.protocol.model.AnalyticsApiKt;
import com.sytavik.welretra.protocol.model.LiveRoomAnchorInfo;
import com.sytavik.welretra.protocol.model.ReportChatUserParams;
import com.sytavik.welretra.protocol.model.UpdateLiveRoomNameParam;
import com.welretra.radella.im.ContactsManager;
import com.welretra.radella.im.IMManager;
import com.welretra.radella.im.ImResources;
import com.welretra.radella.im.evententity.EventKey;
import com.welretra.radella.im.livebroadcast.guess.StartGuessDialog;
import com.welretra.radella.im.livebroadcast.model.ConnectMicrophoneInfo;
import com.welretra.radella.im.livebroadcast.model.LiveCmdMessages;
import com.welretra.radella.im.livebroadcast.password.LivePasswordSetDialog;
import com.welretra.radella.im.utils.FastClickUtils;
import com.welretra.radella.im.utils.IMAssistActivity;
import com.welretra.radella.im.utils.ScreenUtils;
import com.welretra.radella.im.widget.ImagePreLoad;
import com.welretra.radella.im.widget.VoiceLiveConnectersView;

import io.reactivex.schedulers.Schedulers;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * function: VoiceLiveActivity 的界面处理抽离到此处
 */

public class LiveRoomMenuHelper {
    /**
     * A false confirmation result returns early. On true, a progress indicator is shown and the
     * view model closes the room identified by conversationId.
     */
    private static void showCloseRoomDialog(VoiceLiveActivity mActivity) {
        ConfirmDialog confirmDialog = ConfirmDialog.newInstance(mActivity.getString(ImResources.StringResources.im_live_room_close_tips));
        confirmDialog.getResultLiveData().observe(mActivity, aBoolean -> {
            if (!aBoolean) {
                return;
            }
            mActivity.showProgress();
            mActivity.getViewModel().closeLiveRoom(mActivity.conversationId);
        });
        confirmDialog.show(mActivity.getSupportFragmentManager(), "closeliveroom");
    }

    /**
     * Returns null when the page info or its liveinfo is missing, so callers must check the
     * result.
     */
    private static LiveRoomAnchorInfo getAnchorInfo(VoiceLiveActivity mActivity) {
        return mActivity.getPageInfo() != null ? mActivity.getPageInfo().liveinfo : null;
    }
    /**
     * 显示退出直播间对话框
     */
    public static void showExitRoomDialog(VoiceLiveActivity mActivity) {
        // Returns without leaving the channel or showing anything when fragmentManager.isStateSaved() is
        // true.
        FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
        if(fragmentManager != null && fragmentManager.isStateSaved()) return;
        // The channel is left and audio muted before the prompt appears, so confirming only
        // finishes the activity. Declining does not rejoin the channel here.
        mActivity.getLiveManager().leaveChannel();
        mActivity.getLiveManager().setMuted(true);

        ConfirmDialog dialog = ConfirmDialog.newInstance(mActivity.getString(ImResources.StringResources.im_liveroom_remove_tips));
        // Relies on newInstance having given the dialog a non-null arguments bundle, since
        // getArguments() is used directly.
        dialog.getArguments().putBoolean("cancel", false);
        dialog.getArguments().putBoolean("cancel_outside", false);
        dialog.getResultLiveData().observe(mActivity,aBoolean -> {
            if (!aBoolean) {
                return;
            }
            mActivity.finish();
        });
        dialog.show(fragmentManager, ConfirmDialog.class.getSimpleName());
    }

    private static void showModifyRoomNameDialog(VoiceLiveActivity a) {
        // Without anchor info from the live manager, no dialog is shown. Otherwise the anchor
        // info's liveid, name, country id and block id seed the rename dialog.
        if (null == a.getLiveManager().getAnchorInfo()) {
            return;
        }
        LiveRoomAnchorInfo info = a.getLiveManager().getAnchorInfo();
        LiveRoomNameDialog dialog = LiveRoomNameDialog.newInstance(info.liveid, info.liveroomname, info.countryid, info.blockid);
        dialog.getUpdateLiveData().observe(a, new Observer<UpdateLiveRoomNameParam>() {
            @Override
            public void onChanged(@Nullable UpdateLiveRoomNameParam params) {
                // A null update is ignored. A non-null one starts the progress indicator and sends
                // the change to the view model.
                if (params == null) {
                    return;
                }
                a.showProgress();
                a.getViewModel().updateRoomName(params);
            }
        });
        dialog.show(a.getSupportFragmentManager(), LiveRoomNameDialog.class.getSimpleName());
    }

    public static void showLiveRoomMenu(View v, VoiceLiveActivity a) {

        PopupMenu popup;
        // The PopupMenu constructor that takes a style exists only from API 22, so older devices
        // get the default popup style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1){
            popup = new PopupMenu(v.getContext(),v,0,0,ImResources.StyleResources.IMLivePopupMenuStyle);
        } else {
            popup = new PopupMenu(v.getContext(), v);
        }
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(ImResources.MenuResources.im_liveroom_action_menu, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Branches dispatch on the clicked item id. An unmatched id does nothing, and the
                // click is always reported as handled.
                if (item.getItemId() == ImResources.IdResources.modify_live_room_name) {
                    showModifyRoomNameDialog(a);
                } else if (item.getItemId() == ImResources.IdResources.share) {
                    ShareDialogHelper.showShareDialog(a, a.buildShareCard());
                } else if (item.getItemId() == ImResources.IdResources.interaction_guess) {
                    // Both guess entries open StartGuessDialog for this room: true for the start
                    // entry, false for the user's own guesses.
                    StartGuessDialog.newInstance(a.conversationId, true).show(a.getSupportFragmentManager(), "StartGuessDialog");
                } else if (item.getItemId() == ImResources.IdResources.my_guess) {
                    StartGuessDialog.newInstance(a.conversationId, false).show(a.getSupportFragmentManager(), "StartGuessDialog");
                } else if (item.getItemId() == ImResources.IdResources.theme) {
                    // Routes to the ornaments page with selectedIndex 1 and launches it through
                    // IMAssistActivity.
                    Postcard theme = com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/payment/ornaments").withInt("selectedIndex", 1);
                    IMAssistActivity.launch(a, theme);
                } else if (item.getItemId() == ImResources.IdResources.password) {
                    // 设置密码
                    LiveRoomAnchorInfo roomAnchorInfo = getAnchorInfo(a);
                    // The current password, or null when there is no anchor info, seeds the
                    // dialog. A password the dialog later publishes is written into the anchor
                    // info fetched again at that moment, so the local copy follows the change.
                    String currentPassword = roomAnchorInfo != null ? roomAnchorInfo.password : null;
                    LivePasswordSetDialog passwordSetDialog = LivePasswordSetDialog.createInstance(a.conversationId, currentPassword);
                    passwordSetDialog.getDataLiveData().observe(a, (password) -> {
                        LiveRoomAnchorInfo roomAnchorInfo2 = getAnchorInfo(a);
                        if (roomAnchorInfo2 != null) {
                            roomAnchorInfo2.password = password;
                        }
                    });
                    passwordSetDialog.show(a.getSupportFragmentManager(), "setpassword");
                } else if (item.getItemId() == ImResources.IdResources.close_live_room) {
                    // 关闭直播间
                    showCloseRoomDialog(a);
                }
                return true;
            }
        });
        // Anchors see every handled entry except their own-guess entry. Other users keep only
        // share and own-guess among them. For example, a viewer in a room without lottery ends up
        // seeing only share, because the next check also hides both guess entries.
        if (a.getLiveManager().isAnchor()) {
            popup.getMenu().findItem(ImResources.IdResources.my_guess).setVisible(false);
        } else {
            popup.getMenu().findItem(ImResources.IdResources.modify_live_room_name).setVisible(false);
            popup.getMenu().findItem(ImResources.IdResources.interaction_guess).setVisible(false);
            popup.getMenu().findItem(ImResources.IdResources.theme).setVisible(false);
            popup.getMenu().findItem(ImResources.IdResources.password).setVisible(false);
            popup.getMenu().findItem(ImResources.IdResources.close_live_room).setVisible(false);
        }

        if (a.getPageInfo() == null || !a.getPageInfo().islottery) {
            popup.getMenu().findItem(ImResources.IdResources.interaction_guess).setVisible(false);
            popup.getMenu().findItem(ImResources.IdResources.my_guess).setVisible(false);
        }


        // Tinting runs after the visibility changes and also covers hidden items, since it walks
        // every item in the menu.
        tintMenuItems(popup.getMenu());
        popup.show();
    }

    /**
     * 显示举报用户对话框
     */
    private static void showReportUserDialog(VoiceLiveActivity mActivity, long userId) {
        FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
        // Same state-saved guard as the exit dialog: nothing is shown once state is saved.
        if(fragmentManager != null && fragmentManager.isStateSaved()) return;
        ConfirmDialog reportUserDialog = ConfirmDialog.newInstance(mActivity.getString(ImResources.StringResources.im_report_tips));
        reportUserDialog.getResultLiveData().observe(mActivity, aBoolean -> {
            if (!aBoolean) {
                return;
            }
            try {
                mActivity.showProgress();
                // Sends reason code 2 with the room id. Any exception thrown from showProgress
                // onward is caught and printed.
                mActivity.getReportViewModel().reportUser(userId, 2, Long.valueOf(mActivity.conversationId));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        reportUserDialog.show(fragmentManager,ConfirmDialog.class.getSimpleName());
    }
    /**
     * 显个人信息卡片
     */
    public static void showUserCardDialog(VoiceLiveActivity activity, long userId) {
        // The user's own card is never shown, and nothing is shown without page info or liveinfo.
        // The card's maximum height is 46% of the screen height; for example, a 2000 px screen
        // gives 920.
        if (userId == ContactsManager.getInstance().getCurrentUserIdFromSession()) {
            return;
        }
        if (activity.getPageInfo() != null && activity.getPageInfo().liveinfo != null) {
            final long anchoruserid = activity.getPageInfo().liveinfo.anchoruserid;
            int maxHeight = (int) (ScreenUtils.getScreenHeight(activity) * 0.46f);
            PersonDialogFragment dialog = PersonDialogFragment.newInstance(userId, anchoruserid, maxHeight);
            dialog.getBlockLiveData().observe(activity, (uid) -> {
                // Only positive uids are handled. Seat or block handling is decided in
                // handleSeatRequest.
                if (null != uid && uid > 0) {
                    handleSeatRequest(activity, anchoruserid, uid);
                }
            });
            dialog.getReportLiveData().observe(activity, uid -> {
                // Report requests split by role. When the current user is the room's anchor, the
                // target gets the forbid-duration dialog; everyone else gets the report
                // confirmation.
                if (uid != null && uid > 0) {
                    long currentUserId = ContactsManager.getInstance().getCurrentUserIdFromSession();
                    if (activity.getPageInfo() != null && anchoruserid == currentUserId) {
                        showForbidDialog(activity, uid);
                    } else {
                        showReportUserDialog(activity, uid);
                    }
                }
            });
            dialog.show(activity.getSupportFragmentManager(), PersonDialogFragment.class.getSimpleName());
        }
    }

    /**
     * 开关麦克风
     */
    /**
     * Once a viewer is in the channel, an invitation to a seat that is waiting for them is shown
     * again, so they can take the seat.
     */
    public static void showConnectMicGuide(VoiceLiveActivity activity, VoiceLiveConnectersView connerView) {
        // Uses the live manager's current user id to find a locked invitation, then reopens it
        // with that user's seat info.
        long currentId = activity.getLiveManager().getCurrentUserId();
        if (connerView.isLockInvatedUser(currentId)) {
            VoiceLiveDispatcher.showInvitationDialog(activity, connerView, connerView.getConnectMicrophoneInfo(currentId));
        }
    }

    public static void onMicClicked(VoiceLiveActivity activity, VoiceLiveConnectersView connerView) {
        // The session user id is used to look up this user's seat info, which is null when the
        // user holds no seat.
        long currentId = ContactsManager.getInstance().getCurrentUserIdFromSession();
        ConnectMicrophoneInfo info = connerView.getConnectMicrophoneInfo(currentId);
        // A user connected on their own seat is disabled locally and then moved via
        // leaveRoomForUser on their own id. A locked invited user sees the invitation again instead.
        if (null != info && info.audienceId == currentId && info.getStatus() == ConnectMicrophoneInfo.Status.CONNECTED) {
            activity.getLiveManager().switchToAudience();
            connectUserToSeat(activity, info.audienceId);
        } else if (connerView.isLockInvatedUser(currentId)) {
            VoiceLiveDispatcher.showInvitationDialog(activity, connerView, connerView.getConnectMicrophoneInfo(currentId));
        }
    }

    private static void showForbidDialog(VoiceLiveActivity a, final long userId) {
        ForbiddenDurationDialog dialog = ForbiddenDurationDialog.newInstance();
        dialog.getDayLiveData().observe(a, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer integer) {
                a.showProgress();
                a.getReportViewModel().forbidUser(userId, a.conversationId, integer);
            }
        });
        dialog.show(a.getSupportFragmentManager(), ForbiddenDurationDialog.class.getSimpleName());
    }

    private static void handleMicStateChange(int helperUid, int currentUid, VoiceLiveActivity activity, VoiceLiveConnectersView connerView) {
        // When the uid belongs to the host, a connected local user first sends action 1 with its
        // seat info and leaves the channel; then the live view is turned off and the seat view
        // released. For any other uid, its seat (if found) is refreshed as exited. If that uid is
        // the local user, the channel is also left and a network error shown.
        if (activity.getLiveManager().isHostUid(helperUid)) {
            if (connerView.isConnectedUser()) {
                activity.getViewModel().sendMicAction(connerView.getConnectMicrophoneInfo(activity.getLiveManager().getCurrentUserId()), 1);
                if (activity.getLiveManager() != null) {
                    activity.getLiveManager().leaveChannel();
                }
            }
            activity.updateLiveView(false);
            connerView.release();
        } else {
            ConnectMicrophoneInfo info = findMicrophoneByUid(activity, connerView, helperUid);
            if (null != info) {
                refreshMicrophoneSeat(connerView, activity, info);
            }
            if (currentUid == helperUid) {
                if (activity.getLiveManager() != null) {
                    activity.getLiveManager().leaveChannel();
                    activity.updateLiveView(false);
                    activity.showNetError();
                }
            }
        }
    }

    private static ConnectMicrophoneInfo findMicrophoneByUid(VoiceLiveActivity activity, VoiceLiveConnectersView connerView,
                                                             int helperUid) {
        ConnectMicrophoneInfo info;
        Map<Integer, ConnectMicrophoneInfo> connectMicrophoneInfoMap
                =  connerView.getConnectMicrophoneInfoMap();
        if (connectMicrophoneInfoMap != null && !connectMicrophoneInfoMap.isEmpty()) {
            for (ConnectMicrophoneInfo item : connectMicrophoneInfoMap.values()) {
                // Null seats and non-positive audience ids are skipped. The method returns the
                // first seat whose audience id maps through getUid to helperUid, or null if none
                // does.
                if (null == item || item.audienceId <= 0) {
                    continue;
                }
                if (activity.getLiveManager().getUid(item.audienceId) == helperUid) {
                    info = item;
                    return info;
                }
            }
        }
        return null;
    }

    public static void tintMenuItems(Menu menu) {
        int size = menu.size();
        // Every menu item, including the last one, is tinted.
        for(int i = 0; i < size; i++) {
            // Items are tinted by id, so tintMenuItem looks each one up again with findItem.
            int itemId = menu.getItem(i).getItemId();
            tintMenuItem(menu, itemId);
        }
    }

    public static void toggleScreenMode(VoiceLiveActivity activity, boolean isPortrait) {
        // With the mic on, it is deactivated and enabled only in landscape. With it off, only the
        // lock follows orientation and is locked in portrait.
        if (activity.isMicphoneOn()) {
            activity.setMicphoneActive(false);
            activity.setMicphoneEnabled(!(isPortrait));
        } else {
            activity.setMicphoneLocked(isPortrait);
        }
    }
    public static void onUserAvatarClicked(VoiceLiveActivity activity, long userId) {
        // Skips the current user here, although showUserCardDialog repeats the same check.
        if (userId == ContactsManager.getInstance().getCurrentUserIdFromSession()) {
            return;
        }
        showUserCardDialog(activity, userId);
    }

    public static void handleMicAction(int helperUid, int action, VoiceLiveActivity activity, VoiceLiveConnectersView connerView) {
        // The local user's channel uid, derived from the live manager's current user id, lets each
        // case tell whether helperUid is this device.
        int currentUid =  activity.getLiveManager().getUid(activity.getLiveManager().getCurrentUserId());
        switch (action) {
            // Actions 0 and 1 share the same handling. Action 2 removes the uid's seat, first
            // leaving the channel if that uid is local. Any other action is ignored.
            case 0:
                handleMicStateChange(helperUid, currentUid, activity, connerView);
                break;
            case 1:
                handleMicStateChange(helperUid, currentUid, activity, connerView);
                break;
            case 2:
                if (currentUid == helperUid) {
                    if (activity.getLiveManager() != null) {
                        activity.getLiveManager().leaveChannel();
                    }
                }
                ConnectMicrophoneInfo info = findMicrophoneByUid(activity, connerView, helperUid);
                if (null != info) {
                    VoiceLiveMicrophoneHelper.markExited(connerView, info);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 直播间上报中间件
     */
    public static void reportAnalytics(VoiceLiveActivity activity, VoiceLiveConnectersView connerView) {
        // Calls that FastClickUtils reports as a fast click are dropped before any logging.
        if (FastClickUtils.isFastClick()) {
            return;
        }
        Log.i("reprotAnalytic", "start");
        if (activity != null && activity.getLiveManager() != null) {
            // The current user's id is passed as the event's user id whatever the role.
            long anchoruserid = activity.getLiveManager().getCurrentUserId();
            ImLiveAgoraEvent imLiveAgoraEvent = AnalyticsEvent.newAnchorOfflineEvent(String.valueOf(activity.conversationId), anchoruserid);
            // The type code follows role: 105101 for the anchor, 105102 for a connected
            // non-anchor, otherwise 105103. For example, a viewer without a seat reports 105103.
            long analyticType = 105103L;
            if (activity.getLiveManager().isAnchor()) {
                analyticType = 105101L;
            } else {
                if (connerView.isConnectedUser()) {
                    analyticType = 105102L;
                }
            }
            Log.i("reprotAnalytic", "analyticType:" + analyticType);
            AnalyticsApiKt.imFaceChatEvent(activity,imLiveAgoraEvent, analyticType);
        }
    }

    private static void refreshMicrophoneSeat(VoiceLiveConnectersView connerView, VoiceLiveActivity mActivity, ConnectMicrophoneInfo info) {
        // Only the anchor sends action 1 for the seat, but the seat is marked exited locally in
        // every case.
        if (mActivity.getLiveManager() != null && mActivity.getLiveManager().isAnchor()) {
            mActivity.getViewModel().sendAnchorAction(info, 1);
        }
        VoiceLiveMicrophoneHelper.markExited(connerView, info);
    }

    private static void handleSeatRequest(VoiceLiveActivity activity, long anchoruserid, long userId) {

        long currentUserId = ContactsManager.getInstance().getCurrentUserIdFromSession();
        // When the current user is the anchor, the target is removed through leaveRoomForUser. The
        // seat view is passed only if the target is connected, so its seat can be marked exited.
        // For other users, the target is added to the block list on the io scheduler, and
        // EventKey(userId, 0) is posted when isBlocked then returns true. Errors from that call
        // are swallowed.
        if (currentUserId == anchoruserid) {
            // 主播
            if (activity.getConnectersView().isConnectedUser(userId)) {
                // 已经上麦的用户
                connectMicrophone(activity, activity.getConnectersView(), userId);

            } else {
                // 没有上麦的用户
                connectUserToSeat(activity, userId);
            }
        } else {
            // 普通用户
            IMManager.getInstance().getUiProvider().addBlock(userId)
                    .observeOn(Schedulers.io())
                    .subscribeOn(Schedulers.io())
                    .subscribe((result) -> {
                        boolean isFriend = IMManager.getInstance().getUiProvider().isBlocked(userId);
                        if (isFriend) {
                            EventBus.getDefault().post(new EventKey(userId, 0));
                        }
                    }, (e) -> {
                    });
        }
    }

    /**
     * Passing null as the seat view means no local seat is marked after the request.
     */
    private static void connectUserToSeat(VoiceLiveActivity activity, long userId) {
        connectMicrophone(activity, null, userId);
    }

    private static void connectMicrophone(VoiceLiveActivity activity, VoiceLiveConnectersView connersView,
                                          long userId) {
        // The request is made on Schedulers.io() and results are handled on the io.reactivex.android.schedulers.AndroidSchedulers.mainThread()
        // scheduler.
        activity.getViewModel().leaveRoomForUser(activity.getConversationId(), userId).subscribeOn(Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((response) -> {
                    boolean isFriend = IMManager.getInstance().getUiProvider().isBlocked(userId);
                    // On success the EventKey is posted only for a blocked user. The seat is marked
                    // exited only when a seat view was passed.
                    if (isFriend) {
                        EventBus.getDefault().post(new EventKey(userId, 0));
                        if (connersView != null) {
                            ConnectMicrophoneInfo info = connersView.getConnectMicrophoneInfo(userId);
                            if (null != info) {
                                VoiceLiveMicrophoneHelper.markExited(connersView, info);
                            }
                        }
                    }
                }, (e) -> {
                    e.printStackTrace();
                    // On failure no event is posted. The seat is still marked exited for a blocked user
                    // when a seat view was passed.
                    boolean isFriend = IMManager.getInstance().getUiProvider().isBlocked(userId);
                    if (isFriend && connersView != null) {
                        ConnectMicrophoneInfo info = connersView.getConnectMicrophoneInfo(userId);
                        if (null != info) {
                            VoiceLiveMicrophoneHelper.markExited(connersView, info);
                        }
                    }
                });
    }

    private static void tintMenuItem(Menu menu, int id) {
        MenuItem item = menu.findItem(id);
        CharSequence title = item.getTitle();

        SpannableStringBuilder spanString =
                new SpannableStringBuilder(title);
        // White titles from API 22, matching the styled popup built in showLiveRoomMenu; black
        // titles on older versions with the default popup.
        int colorRes = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 ? Color.WHITE : Color.BLACK;
        // Every item needs a non-null title, since both the builder and title.length() use it.
        spanString.setSpan(new ForegroundColorSpan(colorRes), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        menu.findItem(id).setTitle(spanString);
    }

    /**
     * 上报聊天用户
     */
    public static void onReportChatUser(VoiceLiveActivity mActivity, ReportChatUserParams params) {
        // Acts only on reports of type 3 with a positive user id, and only when that user holds a
        // seat; the anchor action 1 is then sent for that seat.
        if (params != null && params.type == 3 && params.userid > 0) {
            ConnectMicrophoneInfo info = mActivity.getConnectersView().getConnectMicrophoneInfo(params.userid);
            if (info != null) {
                mActivity.getViewModel().sendAnchorAction(info, 1);
            }
        }
    }

    public static void loadChatImage(Context context, long selfUserId, EMMessage message, MutableLiveData imageLoadCallback) {
        // When parsing yields reward info, its effect picture is preloaded and the result
        // delivered to imageLoadCallback. A null result does nothing.
        RewardGiftInfo rewardInfo = LiveCmdMessages.parseRewardInfo(selfUserId, message);
        if (rewardInfo != null) {
            ImagePreLoad<RewardGiftInfo> imagePreLoad = new ImagePreLoad<>(context, rewardInfo, rewardInfo.effectPic, imageLoadCallback);
            imagePreLoad.loadImage();
        }
    }
}
