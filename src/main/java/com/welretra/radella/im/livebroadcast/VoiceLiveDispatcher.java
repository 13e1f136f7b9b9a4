/*
 * Parses live-room messages and routes each one by activityId to a handler that updates
 * VoiceLiveActivity and its seat view. Each payload is JSON read with Gson. Except for 315, a
 * message is dropped when its live id differs from activity.conversationId. The seat handlers
 * reuse the seat record already held for the message's position, or create one, overwrite its live
 * id, user id and position, and branch on type into VoiceLiveMicrophoneHelper calls. The one
 * shared state is the static inviteDialog, which keeps only the latest invitation prompt.
 */
package com.welretra.radella.im.livebroadcast;

import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.sytavik.welretra.lib.ui.ConfirmDialog;
import com.sytavik.welretra.protocol.model.AnchorActionParam;
import com.sytavik.welretra.protocol.model.AnchorStartVoiceLiveParam;
import com.sytavik.welretra.protocol.model.MicphoneActionParam;
import com.welretra.radella.im.ContactsManager;
import com.welretra.radella.im.ImResources;
import com.welretra.radella.im.livebroadcast.model.ActivityContent;
import com.welretra.radella.im.livebroadcast.model.ConnectMicrophoneInfo;
import com.welretra.radella.im.livebroadcast.model.LiveOnlineCount;
import com.welretra.radella.im.livebroadcast.model.LiveRoomInfo;
import com.welretra.radella.im.widget.VoiceLiveConnectersView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceLiveDispatcher {

    /**
     * Synchronized on the class, so messages are handled one at a time across every activity. Any
     * exception from parsing or from a handler is printed and that message is dropped.
     */
    public synchronized static void dispatchMessage(final VoiceLiveActivity activity, final VoiceLiveConnectersView connectersView, ActivityContent data) {
        if (data != null && !TextUtils.isEmpty(data.content)) {
            Log.i("iiiiiii" + data.activityId,data.content);
            try {
                Gson gson = new Gson();
                // Ids other than those listed are ignored.
                switch (data.activityId) {
                    case 305:
                        LiveOnlineCount count = gson.fromJson(data.content, LiveOnlineCount.class);
                        if (!isSameUser(activity.conversationId, count.liveId)) {
                            return;
                        }

                        handleLiveEvent(activity, count);
                        break;
                    case 308:
                        MicphoneActionParam micpPhone = gson.fromJson(data.content, MicphoneActionParam.class);
                        if (!isSameUser(activity.conversationId, micpPhone.liveid)) {
                            return;
                        }

                        handleMicphoneAction(activity, connectersView, micpPhone);
                        break;
                    case 309:
                        AnchorActionParam anphone = gson.fromJson(data.content, AnchorActionParam.class);
                        if (!isSameUser(activity.conversationId, anphone.liveid)) {
                            return;
                        }

                        handleAnchorAction(activity, connectersView, anphone);
                        break;
                    case 310:
                        AnchorStartVoiceLiveParam startVoice = gson.fromJson(data.content, AnchorStartVoiceLiveParam.class);
                        if (!isSameUser(activity.conversationId, startVoice.liveid)) {
                            return;
                        }

                        handleAnchorStartVoiceLive(activity, startVoice);
                        break;
                    case 311:
                        LiveRoomInfo resultInfo = gson.fromJson(data.content, LiveRoomInfo.class);
                        if (!isSameUser(activity.conversationId, resultInfo.liveId)) {
                            return;
                        }

                        handleApplyResult(activity, connectersView, resultInfo);
                        break;
                    case 315:
                        // Unlike the other cases, this one does no live-id check before handing on
                        // the raw content.
                        handleInviteList(activity, data.content);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void handleLiveEvent(VoiceLiveActivity activity, LiveOnlineCount count) {
        if (count == null) {
            return;
        }
        // Passes the online count on to the activity's tab selection.
        activity.selectTab(count.onlineCount);
    }

    private static void handleMicphoneAction(VoiceLiveActivity activity, VoiceLiveConnectersView connectersView, MicphoneActionParam micpPhone) {
        if (micpPhone == null) {
            return;
        }

        // The seat record is changed in place, so fields not overwritten below keep their old
        // values.
        ConnectMicrophoneInfo info = connectersView.getConnectMicrophoneInfoByPosition(micpPhone.positionid);

        if (info == null) {
            info = new ConnectMicrophoneInfo();
        }
        info.liveId = micpPhone.liveid;
        info.audienceId = micpPhone.userid;
        info.position = micpPhone.positionid;

        switch (micpPhone.type) {
            case 0:
                // Types 0 and 2 both skip a user who is already connected. Type 0 only marks the
                // seat, while type 2 goes through onMicrophoneConnected with the activity.
                if (connectersView.isConnectedUser(info.audienceId)) {
                    return;
                }

                VoiceLiveMicrophoneHelper.markConnected(connectersView, info);

                break;
            case 2:
                if (connectersView.isConnectedUser(info.audienceId)) {
                    return;
                }

                VoiceLiveMicrophoneHelper.onMicrophoneConnected(activity, connectersView, info);

                break;
            case 1:
                // Types 1 and 3 run without the connected-user check.
                VoiceLiveMicrophoneHelper.onMicrophoneDisconnected(activity, connectersView, info);
                break;
            case 3:
                VoiceLiveMicrophoneHelper.revokeInvitation(activity, connectersView, info);
                break;
        }
    }

    private static void handleAnchorAction(VoiceLiveActivity activity, VoiceLiveConnectersView connectersView, AnchorActionParam anphone) {
        if (anphone == null) {
            return;
        }

        ConnectMicrophoneInfo info = connectersView.getConnectMicrophoneInfoByPosition(anphone.positionid);

        if (info == null) {
            info = new ConnectMicrophoneInfo();
        }
        info.liveId = anphone.liveid;
        info.audienceId = anphone.userid;
        info.position = anphone.positionid;

        switch (anphone.type) {
            case 2:
                // Types 2 and 3 both mark the seat connected and change screen mode for the
                // current user, true for 2 and false for 3. Type 2 then raises the hand and type 3
                // lowers it.
                info.setStatus(ConnectMicrophoneInfo.Status.CONNECTED);
                if (VoiceLiveMicrophoneHelper.isCurrentUser(info.audienceId)) {
                    LiveRoomMenuHelper.toggleScreenMode(activity, true);
                }

                VoiceLiveMicrophoneHelper.raiseHand(connectersView, info);
                break;
            case 1:
                // For the current user, the role drops to audience and the mic mode is reset
                // before the seat is lowered and marked exited; the controls then follow the seats.
                if (VoiceLiveMicrophoneHelper.isCurrentUser(info.audienceId)) {
                    activity.getLiveManager().switchToAudience();
                    activity.setMicphoneActive(false);
                }

                VoiceLiveMicrophoneHelper.lowerHand(connectersView, info);

                VoiceLiveMicrophoneHelper.markExited(connectersView, info);
                activity.updateControlVisibility();

                break;
            case 3:
                info.setStatus(ConnectMicrophoneInfo.Status.CONNECTED);
                if (VoiceLiveMicrophoneHelper.isCurrentUser(info.audienceId)) {
                    LiveRoomMenuHelper.toggleScreenMode(activity, false);
                }

                VoiceLiveMicrophoneHelper.lowerHand(connectersView, info);
                break;
            case 4:
                // Type 4 locks the seat and type 5 unlocks it.
                VoiceLiveMicrophoneHelper.markLocked(connectersView, info);
                break;
            case 5:
                VoiceLiveMicrophoneHelper.markUnlocked(connectersView, info);
                break;
            case 6:
                // The seat is locked first. An invitee who is the current user and is not applying
                // sees the dialog, and the case stops there. Otherwise an anchor receiving the
                // message marks the seat invited, and anyone else does nothing more.
                VoiceLiveMicrophoneHelper.markLocked(connectersView, info);

                if (VoiceLiveMicrophoneHelper.isCurrentUser(anphone.userid)
                        && !connectersView.isApplyConnectUser(anphone.userid)) {
                    showInvitationDialog(activity, connectersView, info);
                    break;
                }
                if (activity.getLiveManager().isAnchor()) {
                    VoiceLiveMicrophoneHelper.markInvited(connectersView, info);
                }

                break;
        }
    }

    /**
     * Only the latest invitation dialog is kept. An earlier one goes through dismiss() and is cleared
     * before a new one is created.
     */
    private static ConfirmDialog inviteDialog;
    /**
     * Called for an invitation to a seat; the user's answer goes back through the view model as a
     * mic action.
     */
    public static void showInvitationDialog(final VoiceLiveActivity activity, final VoiceLiveConnectersView connectersView, final ConnectMicrophoneInfo info) {
        if (inviteDialog != null) {
            inviteDialog.dismiss();
            inviteDialog = null;
        }

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // Nothing is shown when fragmentManager.isStateSaved() is true or there is no seat info.
        if ((fragmentManager != null && fragmentManager.isStateSaved()) || info == null) {
            return;
        }

        inviteDialog = ConfirmDialog.newInstance(activity.getString(ImResources.StringResources.im_liveroom_invitation_desc));
        inviteDialog.getResultLiveData().observe(activity, (result) -> {
            // The seat is read again by position when the answer arrives, since seats may change
            // while the dialog is open. The answer is dropped if the seat is gone or in a
            // connection, or if this user is already connected or applying.
            ConnectMicrophoneInfo info1 = connectersView.getConnectMicrophoneInfoByPosition(info.position);
            if (info1 == null || info1.isInConnection() || connectersView.isConnectedUser() || connectersView.isApplyConnectUser()) {
                inviteDialog = null;
                return;
            }

            if (!result) {
                // 拒绝
                if (info.audienceId > 0) {
                    // A decline sends action 3 with the seat record from the invitation, and only
                    // when it carries a positive user id.
                    activity.getViewModel().sendMicAction(info, 3);
                }
                inviteDialog = null;
                return;
            }

            // An accept writes the current user into the fresh seat record and sends action 2.
            // inviteDialog stays set on this path, so the next call dismisses it.
            VoiceLiveMicrophoneHelper.fillCurrentUser(connectersView, info1);

            // 接受邀请
            activity.getViewModel().sendMicAction(info1, 2);
        });
        // Shown under the tag ConfirmDialog's simple class name.
        inviteDialog.show(fragmentManager, ConfirmDialog.class.getSimpleName());
    }

    private static void handleAnchorStartVoiceLive(VoiceLiveActivity activity, AnchorStartVoiceLiveParam startVoice) {
        if (startVoice != null) {
            // Type 0 reloads the room page. Type 1 drops a connected user to audience, clears
            // every seat and hides the live view.
            switch (startVoice.type) {
                case 0:
                    closeVoiceLive(activity);

                    break;
                case 1:
                    // 切换成观众
                    if (activity.getConnectersView().isConnectedUser()) {
                        activity.getLiveManager().switchToAudience();
                    }
                    activity.getConnectersView().release();
                    activity.updateLiveView(false);

                    break;
            }
        }
    }

    private static void closeVoiceLive(VoiceLiveActivity activity) {
        activity.reloadLiveRoomPage();
    }

    private static boolean isSameUser(long currentId, long liveId) {
        // A plain equality check between the activity's conversation id and the message's live id.
        return currentId == liveId;
    }

    private static void handleApplyResult(VoiceLiveActivity activity, VoiceLiveConnectersView connectersView, LiveRoomInfo resultInfo) {
        // Also guards against a null payload, which Gson may return.
        if (resultInfo == null || activity.conversationId != resultInfo.liveId) {
            return;
        }

        // When the user in the message is the current user, the activity finishes and the tab is
        // not updated. When it is the anchor, the live view is hidden, a connected local user
        // drops to audience and the seats are cleared. A seated or lock-invited user has their
        // seat disconnected.
        if (VoiceLiveMicrophoneHelper.isCurrentUser(resultInfo.userId)) {
            activity.finish();
            return;
        } else if (activity.getLiveManager().isAnchorUserId(resultInfo.userId)) {
            activity.updateLiveView(false);
            if (connectersView.isConnectedUser()) {
                activity.getLiveManager().switchToAudience();
            }
            connectersView.release();
        } else if (connectersView.isConnectedUser(resultInfo.userId)
                || connectersView.isLockInvatedUser(resultInfo.userId)) {
            connectMicrophone(activity, resultInfo.userId);
        }

        // Reached in all cases except the current-user finish.
        activity.selectTab(resultInfo.onlineCount);
    }

    /**
     * Hands the seat held by userId to onMicrophoneDisconnected, and does nothing when that user
     * holds no seat.
     */
    public static void connectMicrophone(VoiceLiveActivity activity, long userId) {
        VoiceLiveConnectersView connectersView = activity.getConnectersView();
        ConnectMicrophoneInfo connectMicrophoneInfo = connectersView.getConnectMicrophoneInfo(userId);
        if (connectMicrophoneInfo != null) {
            VoiceLiveMicrophoneHelper.onMicrophoneDisconnected(activity, connectersView, connectMicrophoneInfo);
        }
    }

    private static void handleInviteList(VoiceLiveActivity activity, String content) {
        // Parsing runs on an io thread and the result is delivered on the main thread. Errors,
        // including bad JSON, go to the empty error consumer.
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws JSONException {
                boolean hasInvited = false;
                if (!TextUtils.isEmpty(content)) {
                    JSONObject object = new JSONObject(content);
                    // The ids are compared as exact strings with the session user id, so "12,34"
                    // matches user 34 but " 34" with a space does not.
                    String[] ids = object.optString("userids").split(",");
                    if (ids != null && ids.length > 0) {
                        for (String id : ids) {
                            if (id.equals(String.valueOf(ContactsManager.getInstance().getCurrentUserIdFromSession()))) {
                                hasInvited = true;
                                break;
                            }
                        }
                    }
                }

                // The value is always emitted, but the stream completes only when the user was not
                // invited.
                emitter.onNext(hasInvited);
                if (!hasInvited) {
                    emitter.onComplete();
                }
            }
        }).observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .subscribe(invited -> {
            if (invited) {
                // Only an invited user sends a heartbeat for the activity's conversation.
                activity.getViewModel().sendHeartbeat(activity.getConversationId());
            }
        }, throwable -> {});
    }
}
