/*
 * Builds the popup menus shown when a seat in the voice live room's microphone row is tapped, and
 * applies seat changes that arrive as numbered anchor or microphone actions. showMicrophoneMenu
 * picks the anchor's seat-management menu or the audience path from the live manager's role. The
 * audience path may end in a user card, in nothing, or in the apply menu. Menu clicks show
 * progress and send a numbered action through the activity's view model. dispatchAnchorAction and
 * handleMicphoneAction turn incoming numbered actions into VoiceLiveMicrophoneHelper updates on
 * the seat found by position in VoiceLiveConnectersView.
 */
package com.welretra.radella.im.livebroadcast;

import android.os.Build;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.sytavik.welretra.protocol.model.AnchorActionParam;
import com.sytavik.welretra.protocol.model.MicphoneActionParam;
import com.welretra.radella.im.ContactsManager;
import com.welretra.radella.im.ImResources;
import com.welretra.radella.im.livebroadcast.model.ConnectMicrophoneInfo;
import com.welretra.radella.im.widget.VoiceLiveConnectersView;

import java.util.ArrayList;
import java.util.List;

/*
 * 连麦布局菜单handler
 * */
public class ConnectMicrophoneMenus
{
    /**
     * Asks to leave the given seat. A null seat does nothing; otherwise progress is shown and mic
     * action 1 is sent, the same code the apply menu's exit item uses.
     */
    public static void exitMicrophone(VoiceLiveConnectersView alsConnecters, VoiceLiveActivity chatActivity, ConnectMicrophoneInfo connectMicrophoneInfo)
    {
        if(connectMicrophoneInfo == null){
            return;
        }

        chatActivity.showProgress();
        chatActivity.getViewModel().sendMicAction(connectMicrophoneInfo,1);
    }

    /**
     * Routes a tap on a seat by role: the anchor gets the seat-management menu, and any other user
     * goes through the audience checks. A null seat is dropped before either path runs.
     */
    public static void showMicrophoneMenu(VoiceLiveConnectersView alsConnecters, View view, VoiceLiveActivity chatActivity, ConnectMicrophoneInfo connectMicrophoneInfo)
    {
        if(connectMicrophoneInfo == null){
            return;
        }

        if(chatActivity.getLiveManager().isAnchor()){
            showConnectedUserMenu(alsConnecters,view,chatActivity,connectMicrophoneInfo);
        }else{
            showAudienceMenu(alsConnecters,view,chatActivity,connectMicrophoneInfo);
        }
    }

    /**
     * Shows the audience apply/exit menu for one seat. The caller must pass a non-null seat,
     * because its audienceId and status are read below without a check. Which item is visible is
     * fixed when the menu opens, while the click handler re-checks live state.
     */
    private static void showApplyMenu(final VoiceLiveConnectersView alsConnecters, View view, final VoiceLiveActivity chatActivity, final ConnectMicrophoneInfo connectMicrophoneInfo)
    {
        PopupMenu popupMenu;
        // The five-argument PopupMenu constructor that takes a style exists only from API 22
        // (LOLLIPOP_MR1), so older devices fall back to the default style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            popupMenu = new PopupMenu(view.getContext(), view, Gravity.NO_GRAVITY, 0, ImResources.StyleResources.IMLivePopupMenuStyle);
        }else{
            popupMenu = new PopupMenu(view.getContext(), view);
        }
        popupMenu.getMenuInflater().inflate(ImResources.MenuResources.im_audiencelinkmicphone_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == ImResources.IdResources.apply_connect_micphone) {
                    if(connectMicrophoneInfo != null){
                        // The seat is read again by position because seat state can change while
                        // the menu is open; a seat that is in connection by the time of the click
                        // drops the apply.
                        ConnectMicrophoneInfo cmpInfo = alsConnecters.getConnectMicrophoneInfoByPosition(connectMicrophoneInfo.position);
                        if(cmpInfo != null && cmpInfo.isInConnection()){
                            // 如果已经与此位置建立连麦,则忽略此操作直接返回
                            return true;
                        }
                    }
                    chatActivity.showProgress();
                    // Runs before sendMicAction, so whatever it fills in is part of the info
                    // that gets sent.
                    VoiceLiveMicrophoneHelper.fillCurrentUser(alsConnecters,connectMicrophoneInfo);
                    // Code 0 requests the seat; the exit branch below sends 1 for the same seat.
                    chatActivity.getViewModel().sendMicAction(connectMicrophoneInfo,0);
                } else if (item.getItemId() == ImResources.IdResources.exit_micphone) {
                    // 申请退麦的话,不需要关心状态是否一直,都需要退麦
                    chatActivity.showProgress();
                    VoiceLiveMicrophoneHelper.fillCurrentUser(alsConnecters,connectMicrophoneInfo);
                    chatActivity.getViewModel().sendMicAction(connectMicrophoneInfo,1);
                }

                // Returning true marks the click consumed in every case, including when the apply
                // is dropped.
                return true;
            }
        });

        // Apply is offered only on an empty seat (audienceId 0 or less) that is not locked, for
        // example audienceId 0 with status NONE. Exit is offered only when the current user holds
        // the seat with an APPLY_CONNECT pending. Any other case hides both items, yet the menu is
        // still shown.
        if(connectMicrophoneInfo.audienceId <= 0 && connectMicrophoneInfo.getStatus() != ConnectMicrophoneInfo.Status.LOCK) {
            popupMenu.getMenu().findItem(ImResources.IdResources.apply_connect_micphone).setVisible(true);
            popupMenu.getMenu().findItem(ImResources.IdResources.exit_micphone).setVisible(false);
        }else if(VoiceLiveMicrophoneHelper.isCurrentUser(connectMicrophoneInfo.audienceId) && connectMicrophoneInfo.getStatus() == ConnectMicrophoneInfo.Status.APPLY_CONNECT){
            popupMenu.getMenu().findItem(ImResources.IdResources.apply_connect_micphone).setVisible(false);
            popupMenu.getMenu().findItem(ImResources.IdResources.exit_micphone).setVisible(true);
        }else{
            popupMenu.getMenu().findItem(ImResources.IdResources.apply_connect_micphone).setVisible(false);
            popupMenu.getMenu().findItem(ImResources.IdResources.exit_micphone).setVisible(false);
        }

        LiveRoomMenuHelper.tintMenuItems(popupMenu.getMenu());
        popupMenu.show();
    }


    /**
     * Anchor's seat menu. The item set comes from the status of the seat passed in, but each click
     * acts on the seat read again by position. A seat whose state has moved on since the menu
     * opened is therefore refreshed on screen instead of acted on.
     */
    private static void showConnectedUserMenu(final VoiceLiveConnectersView alsConnecters, View view, final VoiceLiveActivity chatActivity, final ConnectMicrophoneInfo connectMicrophoneInfo) {
        PopupMenu popupMenu = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            popupMenu = new PopupMenu(view.getContext(), view, Gravity.NO_GRAVITY, 0, ImResources.StyleResources.IMLivePopupMenuStyle);
        } else
        {
            popupMenu = new PopupMenu(view.getContext(), view);
        }
        popupMenu.getMenuInflater().inflate(ImResources.MenuResources.im_connectuser_action_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // A seat that no longer exists at this position makes every item a no-op.
                ConnectMicrophoneInfo cmpInfo = alsConnecters.getConnectMicrophoneInfoByPosition(connectMicrophoneInfo.position);
                if(cmpInfo == null){
                    return true;
                }

                if (item.getItemId() == ImResources.IdResources.locked) {
                    // Locking a seat that is in connection is refused: the seat view at that
                    // position is updated and nothing is sent. Otherwise anchor action 4 locks the
                    // seat; unlock below sends 5.
                    if (cmpInfo != null && cmpInfo.isInConnection()) {
                        alsConnecters.updateAudienceView(connectMicrophoneInfo.position);
                        return true;
                    }
                    chatActivity.showProgress();
                    chatActivity.getViewModel().sendAnchorAction(cmpInfo,4);

                } else if (item.getItemId() == ImResources.IdResources.unlock) {
                    chatActivity.showProgress();
                    chatActivity.getViewModel().sendAnchorAction(cmpInfo,5);

                } else if (item.getItemId() == ImResources.IdResources.invitation_connect)
                {
                    // A seat already waiting on a pending connect cannot be invited again; its
                    // view is refreshed and the click ends.
                    if (cmpInfo != null && cmpInfo.isPendingConnect())
                    {
                        alsConnecters.updateAudienceView(connectMicrophoneInfo.position);
                        return true;
                    }

                    List<Long> listAllConnectedUsers = alsConnecters.getConnectedUserIds();
                    // A null id list is replaced by an empty one so the anchor's own id can still
                    // be appended before the list goes to the picker.
                    if(listAllConnectedUsers == null){
                        listAllConnectedUsers = new ArrayList<Long>();
                    }
                    listAllConnectedUsers.add(chatActivity.getLiveManager().getAnchorInfo().anchoruserid);

                    LiveMembersPickerDialog.show(chatActivity.conversationId, listAllConnectedUsers, new LiveMembersPickerDialog.OnMemberPickedListener() {
                        @Override
                        public void onMemberPicked(long userId) {
                            // The pick arrives through a callback, so the seat is read once more
                            // by position rather than relying on cmpInfo.
                            ConnectMicrophoneInfo latestInfo = alsConnecters.getConnectMicrophoneInfoByPosition(cmpInfo.position);
                            if(latestInfo == null)
                            {   // 回调过来时,当前位置麦位没有了
                                return;
                            }

                            switch (latestInfo.getStatus())
                            {   // 只有在这几个状态才能邀请连麦
                                case NONE:
                                case EXIT_CONNECT:
                                case LOCK:
                                case UNLOCK:
                                    break;
                                default:
                                    // 当前位置的麦位已经被别人占用了
                                    alsConnecters.updateAudienceView(cmpInfo.position);

                                    return;
                            }

                            // The picked user is written onto the freshly read seat before anchor
                            // action 6 is sent, so the request carries that user id.
                            latestInfo.audienceId = userId;
                            chatActivity.showProgress();
                            chatActivity.getViewModel().sendAnchorAction(latestInfo, 6);
                        }
                    },chatActivity.getSupportFragmentManager());

                } else if (item.getItemId() == ImResources.IdResources.mute) {
                    // Mute (2) and unmute (3) apply only to a seat in connection; an idle seat
                    // just gets its view refreshed.
                    if(cmpInfo != null && cmpInfo.isInConnection() == false){
                        alsConnecters.updateAudienceView(connectMicrophoneInfo.position);
                        return true;
                    }
                    chatActivity.showProgress();
                    chatActivity.getViewModel().sendAnchorAction(cmpInfo,2);

                } else if (item.getItemId() == ImResources.IdResources.unmute) {
                    if(cmpInfo != null && cmpInfo.isInConnection() == false){
                        alsConnecters.updateAudienceView(connectMicrophoneInfo.position);
                        return true;
                    }
                    chatActivity.showProgress();
                    chatActivity.getViewModel().sendAnchorAction(cmpInfo,3);

                } else if (item.getItemId() == ImResources.IdResources.remove) {
                    chatActivity.showProgress();
                    cmpInfo.muted = false;  // 强制踢人退出时，本地静音图标消除
                    chatActivity.getViewModel().sendAnchorAction(cmpInfo,1);

                } else if (item.getItemId() == ImResources.IdResources.detail)
                {
                    LiveRoomMenuHelper.showUserCardDialog(chatActivity,cmpInfo.audienceId);

                }
                return true;
            }
        });

        // Visibility follows the status of the seat passed in. NONE, EXIT_CONNECT and UNLOCK offer
        // lock and invite. LOCK offers unlock and invite. CONNECTED offers mute or unmute, chosen
        // by the muted flag, plus remove and details. INVITATION_CONNECT offers remove and
        // details. A status with no case here, such as APPLY_CONNECT, MUTE or UNMUTE, leaves every
        // item as the inflated menu defines it.
        switch (connectMicrophoneInfo.getStatus()) {
            case NONE:
            case EXIT_CONNECT:
                // 把局线锁定(禁止观众在线上申请连麦)
                // 邀请连麦
                popupMenu.getMenu().findItem(ImResources.IdResources.locked).setVisible(true);
                popupMenu.getMenu().findItem(ImResources.IdResources.unlock).setVisible(false);
                popupMenu.getMenu().findItem(ImResources.IdResources.invitation_connect).setVisible(true);
                popupMenu.getMenu().findItem(ImResources.IdResources.mute).setVisible(false);
                popupMenu.getMenu().findItem(ImResources.IdResources.unmute).setVisible(false);
                popupMenu.getMenu().findItem(ImResources.IdResources.remove).setVisible(false);
                popupMenu.getMenu().findItem(ImResources.IdResources.detail).setVisible(false);
                break;

            case LOCK:
                // 解除锁线
                // 邀请连麦
                popupMenu.getMenu().findItem(ImResources.IdResources.locked).setVisible(false);
                popupMenu.getMenu().findItem(ImResources.IdResources.unlock).setVisible(true);
                popupMenu.getMenu().findItem(ImResources.IdResources.invitation_connect).setVisible(true);
                popupMenu.getMenu().findItem(ImResources.IdResources.mute).setVisible(false);
                popupMenu.getMenu().findItem(ImResources.IdResources.unmute).setVisible(false);
                popupMenu.getMenu().findItem(ImResources.IdResources.remove).setVisible(false);
                popupMenu.getMenu().findItem(ImResources.IdResources.detail).setVisible(false);
                break;

            case UNLOCK:
                // 把局线锁定(禁止观众在线上申请连麦)
                // 邀请连麦
                popupMenu.getMenu().findItem(ImResources.IdResources.locked).setVisible(true);
                popupMenu.getMenu().findItem(ImResources.IdResources.unlock).setVisible(false);
                popupMenu.getMenu().findItem(ImResources.IdResources.invitation_connect).setVisible(true);
                popupMenu.getMenu().findItem(ImResources.IdResources.mute).setVisible(false);
                popupMenu.getMenu().findItem(ImResources.IdResources.unmute).setVisible(false);
                popupMenu.getMenu().findItem(ImResources.IdResources.remove).setVisible(false);
                popupMenu.getMenu().findItem(ImResources.IdResources.detail).setVisible(false);
                break;
            case CONNECTED:
                // 静音
                // 解除静音
                // 断开连线
                // 查看资料
                popupMenu.getMenu().findItem(ImResources.IdResources.locked).setVisible(false);
                popupMenu.getMenu().findItem(ImResources.IdResources.unlock).setVisible(false);
                popupMenu.getMenu().findItem(ImResources.IdResources.invitation_connect).setVisible(false);

                if (connectMicrophoneInfo.muted)
                {
                    popupMenu.getMenu().findItem(ImResources.IdResources.unmute).setVisible(true);
                    popupMenu.getMenu().findItem(ImResources.IdResources.mute).setVisible(false);
                } else
                {
                    popupMenu.getMenu().findItem(ImResources.IdResources.unmute).setVisible(false);
                    popupMenu.getMenu().findItem(ImResources.IdResources.mute).setVisible(true);
                }

                popupMenu.getMenu().findItem(ImResources.IdResources.remove).setVisible(true);
                popupMenu.getMenu().findItem(ImResources.IdResources.detail).setVisible(true);
                break;

            case INVITATION_CONNECT:
                // 断开连线
                // 查看资料
                popupMenu.getMenu().findItem(ImResources.IdResources.locked).setVisible(false);
                popupMenu.getMenu().findItem(ImResources.IdResources.unlock).setVisible(false);
                popupMenu.getMenu().findItem(ImResources.IdResources.invitation_connect).setVisible(false);
                popupMenu.getMenu().findItem(ImResources.IdResources.mute).setVisible(false);
                popupMenu.getMenu().findItem(ImResources.IdResources.unmute).setVisible(false);
                popupMenu.getMenu().findItem(ImResources.IdResources.remove).setVisible(true);
                popupMenu.getMenu().findItem(ImResources.IdResources.detail).setVisible(true);
                break;
        }

        LiveRoomMenuHelper.tintMenuItems(popupMenu.getMenu());
        popupMenu.show();

    }

    /**
     * Audience path: a locked seat gives no menu, and another user's seat that is in connection
     * opens that user's card. Any other seat leads to the apply menu unless the current user
     * already sits on a seat or has applied to one.
     */
    private static void showAudienceMenu(final VoiceLiveConnectersView alsConnecters, View view, final VoiceLiveActivity chatActivity, ConnectMicrophoneInfo connectMicrophoneInfo)
    {
        if(connectMicrophoneInfo == null || connectMicrophoneInfo.getStatus() == ConnectMicrophoneInfo.Status.LOCK){
            return;
        }

        long currentUserId = ContactsManager.getInstance().getCurrentUserIdFromSession();
        // Example: if user 7 taps seat 3, held in connection by user 42, user 42's card opens. If
        // user 7 taps their own connected seat, the tap falls through to the checks below.
        if(connectMicrophoneInfo.audienceId != currentUserId && connectMicrophoneInfo.isInConnection())
        {   // 连麦观众的头像才弹出资料卡
            LiveRoomMenuHelper.showUserCardDialog(chatActivity,connectMicrophoneInfo.audienceId);
            return;
        }

        // The current user's own seat, if any, is looked up by user id, separately from the seat
        // that was tapped.
        ConnectMicrophoneInfo curConnectMicrophoneInfo = alsConnecters.getConnectMicrophoneInfo(currentUserId);
        // True means stop. That happens when the current user is already
        // CONNECTED, MUTE or UNMUTE, or already has an APPLY_CONNECT pending on any seat.
        if(holdsSeatOrApplies(chatActivity,connectMicrophoneInfo,curConnectMicrophoneInfo)){
            return;
        }

        // Reached only when the current user has no seat, or has one in a status other than
        // CONNECTED, MUTE, UNMUTE or APPLY_CONNECT.
        showApplyMenu(alsConnecters,view,chatActivity,connectMicrophoneInfo);
    }

    /**
     * Returns true for a user who already sits on a seat or has applied to one, so a second
     * application cannot start from another seat. No seat, or any other status, gives false.
     */
    private static boolean holdsSeatOrApplies(VoiceLiveActivity chatActivity,ConnectMicrophoneInfo selectedconnectMicrophoneInfo,ConnectMicrophoneInfo curConnectMicrophoneInfo)
    {   // 不是连麦中的用户,则可以进行和指定位置连麦操作
        if (curConnectMicrophoneInfo != null)
        {
            switch (curConnectMicrophoneInfo.getStatus())
            {   // 当前用户已经在连麦席位中了
                case CONNECTED:
                case MUTE:
                case UNMUTE:
                    return true;
                case APPLY_CONNECT:
                    // 指向另一个位置连麦被忽略,直接返回
                    int currPosition = selectedconnectMicrophoneInfo.position;
                    int applyPostion = curConnectMicrophoneInfo.position;
                    return true;
                default:
                    return false;
            }
        }else{
            return false;
        }
    }

    /*
     * 处理主播操作
     * */
    public static void dispatchAnchorAction(VoiceLiveConnectersView alsConnecters,AnchorActionParam actionParam)
    {
        // Applies an anchor action received for a seat: the seat is found by positionid, and the
        // numbered type picks the VoiceLiveMicrophoneHelper update. A type outside 1 to 6 changes
        // nothing. The codes 1, 4, 5 and 6 are the numbers the anchor menu sends for remove, lock,
        // unlock and invite.
        final ConnectMicrophoneInfo connectMicrophoneInfo = alsConnecters.getConnectMicrophoneInfoByPosition(actionParam.positionid);
        switch(actionParam.type)
        {
            case 1:
                VoiceLiveMicrophoneHelper.markExited(alsConnecters,connectMicrophoneInfo);
                break;
            case 2:
                VoiceLiveMicrophoneHelper.raiseHand(alsConnecters,connectMicrophoneInfo);
                break;
            case 3:
                VoiceLiveMicrophoneHelper.lowerHand(alsConnecters,connectMicrophoneInfo);
                break;
            case 4:
                VoiceLiveMicrophoneHelper.markLocked(alsConnecters,connectMicrophoneInfo);
                break;
            case 5:
                VoiceLiveMicrophoneHelper.markUnlocked(alsConnecters,connectMicrophoneInfo);
                break;
            case 6:
                VoiceLiveMicrophoneHelper.markInvited(alsConnecters,connectMicrophoneInfo);
                break;
        }
    }

    /*
     * 处理麦位操作
     * */

    public static void handleMicphoneAction(VoiceLiveActivity activity, VoiceLiveConnectersView alsConnecters, MicphoneActionParam actionParam)
    {
        // Applies a microphone action to the seat found by positionid; an unknown position is
        // ignored. Type 0 first copies the acting user id and position onto the seat, so the
        // connected handler sees who took it. Type 1 disconnects, type 2 marks an application, and
        // any other type does nothing.
        final ConnectMicrophoneInfo connectMicrophoneInfo = alsConnecters.getConnectMicrophoneInfoByPosition(actionParam.positionid);
        if(connectMicrophoneInfo == null){
            return;
        }

        switch(actionParam.type)
        {
            case 0:
                connectMicrophoneInfo.audienceId = actionParam.userid;
                connectMicrophoneInfo.position = actionParam.positionid;
                VoiceLiveMicrophoneHelper.onMicrophoneConnected(activity,alsConnecters,connectMicrophoneInfo);
                break;
            case 1:
                VoiceLiveMicrophoneHelper.onMicrophoneDisconnected(activity,alsConnecters,connectMicrophoneInfo);
                break;
            case 2:
                VoiceLiveMicrophoneHelper.markApplied(alsConnecters,connectMicrophoneInfo);
                break;
        }
    }
}
