/*
 * Static helpers change one microphone seat, a ConnectMicrophoneInfo, and then redraw it through
 * VoiceLiveConnectersView.updateAudienceView. The mark methods set a seat status, raiseHand and
 * lowerHand toggle the seat's muted flag, and resetSeat or markNone empty the seat by zeroing
 * audienceId. The connect and disconnect handlers combine these helpers. They also switch the live
 * manager and the activity's microphone state, but only when the seat's audienceId matches the
 * signed-in user. Every helper that takes a seat does nothing when that seat is null.
 */
package com.welretra.radella.im.livebroadcast;

import com.sytavik.welretra.model.RoleResult;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.im.ContactsManager;
import com.welretra.radella.im.livebroadcast.model.ConnectMicrophoneInfo;
import com.welretra.radella.im.widget.VoiceLiveConnectersView;

public class VoiceLiveMicrophoneHelper {
    public static void onMicrophoneConnected(VoiceLiveActivity liveActivity,
                                             VoiceLiveConnectersView connectersAdapter,
                                             ConnectMicrophoneInfo info) {
        if (info == null) return;

        // The seat is marked connected first, so the controls below show the signed-in user's
        // mic button. Local microphone state changes only when the seat belongs to that user.
        markConnected(connectersAdapter, info);
        if (isCurrentUser(info.audienceId)) {
            // joinMicrophone runs before the activity's flag is set, and updateControlVisibility
            // comes last so it reads the new state.
            liveActivity.getLiveManager().joinMicrophone();
            liveActivity.setMicphoneActive(true);

            liveActivity.updateControlVisibility();
        }
    }

    public static void onMicrophoneDisconnected(VoiceLiveActivity liveActivity,
                                             VoiceLiveConnectersView connectersAdapter,
                                             ConnectMicrophoneInfo info) {
        if (info == null) return;

        // Leaving the mic both clears the raised-hand flag and empties the seat, so a returning
        // user starts with no hand raised. The seat is emptied first (its user read before), so
        // the controls below give the signed-in user the mute button back.
        boolean currentUser = isCurrentUser(info.audienceId);
        lowerHand(connectersAdapter, info);
        resetSeat(connectersAdapter, info);
        if (currentUser) {
            // This is the connect path in reverse: the live manager returns to audience mode, then
            // the flag is cleared and the controls are refreshed.
            liveActivity.getLiveManager().switchToAudience();
            liveActivity.setMicphoneActive(false);

            liveActivity.updateControlVisibility();
        }
    }

    public static void markConnected(VoiceLiveConnectersView connectersAdapter,
                                     ConnectMicrophoneInfo info) {
        if (info == null) return;

        // Only the status changes here; audienceId and the user fields are left as they are, so
        // the seat keeps whoever was placed there.
        info.setStatus(ConnectMicrophoneInfo.Status.CONNECTED);
        connectersAdapter.updateAudienceView(info);
    }

    public static void markInvited(VoiceLiveConnectersView connectersAdapter,
                                      ConnectMicrophoneInfo info) {
        if (info == null) return;

        info.setStatus(ConnectMicrophoneInfo.Status.INVITATION_CONNECT);
        connectersAdapter.updateAudienceView(info);
    }

    public static void markLocked(VoiceLiveConnectersView connectersAdapter,
                                     ConnectMicrophoneInfo info) {
        if (info == null) return;

        info.setStatus(ConnectMicrophoneInfo.Status.LOCK);
        connectersAdapter.updateAudienceView(info);
    }

    public static void raiseHand(VoiceLiveConnectersView connectersAdapter,
                                 ConnectMicrophoneInfo info) {
        if (info == null) return;

        // The raised-hand state is kept in the muted field, so true here means the hand is up.
        info.muted = true;
        connectersAdapter.updateAudienceView(info);
    }

    public static void markNone(VoiceLiveConnectersView connectersAdapter,
                                ConnectMicrophoneInfo info) {
        if (info == null) return;

        // This gives the same result as resetSeat, which sets the two fields in the other order;
        // updateAudienceView runs after both, so the order is not visible.
        info.audienceId = 0;
        info.setStatus(ConnectMicrophoneInfo.Status.NONE);
        connectersAdapter.updateAudienceView(info);
    }

    public static void markExited(VoiceLiveConnectersView connectersAdapter,
                                  ConnectMicrophoneInfo info) {
        if (info == null) return;
        info.setStatus(ConnectMicrophoneInfo.Status.EXIT_CONNECT);
        connectersAdapter.updateAudienceView(info);
    }

    public static void markUnlocked(VoiceLiveConnectersView connectersAdapter,
                                     ConnectMicrophoneInfo info) {
        if (info == null) return;

        info.setStatus(ConnectMicrophoneInfo.Status.UNLOCK);
        connectersAdapter.updateAudienceView(info);
    }

    public static void lowerHand(VoiceLiveConnectersView connectersAdapter,
                                 ConnectMicrophoneInfo info) {
        if (info == null) return;

        info.muted = false;
        connectersAdapter.updateAudienceView(info);
    }

    // 邀请中的座位恢复为锁定状态
    public static void revokeInvitation(
            VoiceLiveActivity liveActivity, VoiceLiveConnectersView connectersAdapter, ConnectMicrophoneInfo info) {
        // Only an anchor may revoke, and a seat in any status other than INVITATION_CONNECT is
        // left untouched and is not redrawn.
        if (!liveActivity.getLiveManager().isAnchor()) return;

        if (info == null) return;

        switch (info.getStatus()) {
            case INVITATION_CONNECT:
                info.setStatus(ConnectMicrophoneInfo.Status.LOCK);
                info.audienceId = 0;
                connectersAdapter.updateAudienceView(info);
                break;
        }
    }

    public static void markApplied(VoiceLiveConnectersView connectersAdapter,
                                  ConnectMicrophoneInfo info) {
        if (info == null) return;
        // The seat takes the signed-in user's identity before switching to APPLY_CONNECT; if there
        // is no session user or role, the previous audience fields remain.
        fillCurrentUser(connectersAdapter, info);
        info.setStatus(ConnectMicrophoneInfo.Status.APPLY_CONNECT);
        connectersAdapter.updateAudienceView(info);
    }

    public static void resetSeat(VoiceLiveConnectersView connectersAdapter, ConnectMicrophoneInfo info) {
        if (info == null) return;

        info.setStatus(ConnectMicrophoneInfo.Status.NONE);
        info.audienceId = 0;
        connectersAdapter.updateAudienceView(info);
    }

    public static boolean isCurrentUser(long userId) {
        // The session's user id is read on each call, so a seat is matched to whoever is signed in
        // at that moment.
        return userId == ContactsManager.getInstance().getCurrentUserIdFromSession();
    }

    public static void fillCurrentUser(VoiceLiveConnectersView connectersAdapter, ConnectMicrophoneInfo info) {
        if (info == null) return;

        // Only the id, nickname and avatar are copied, and no redraw happens here, so callers must
        // call updateAudienceView themselves, as markApplied does.
        RoleResult user = UserSessionManager.getInstance(connectersAdapter.getContext()).getCurrentUser();
        if (user != null && user.role != null) {
            info.audienceId = user.role.id;
            info.audienceName = user.role.nickname;
            info.audienceAvatar = user.role.avatarurl;
        }
    }
}
