/*
 * Holds one AgoraEngine for a voice live room and ties its role changes to the view model's timers
 * and to the VoiceLiveState flags. initialize obtains the engine with an event handler bound to
 * the view model and attaches it to AgoraAudioKit. setAnchorInfo and setChannelName supply what
 * the join methods need, and those methods set the token and role, join a channel named by the
 * live id and turn on volume indication. Each role change switches the view model between refresh,
 * used while broadcasting, and heartbeat, used as audience. release tears all of this down and
 * drops the engine. prepareChannel obtains a new engine when the held one reports its inner engine
 * null.
 */
package com.welretra.radella.im.livebroadcast;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.hyphenate.chat.EMMessage;
import com.sytavik.welretra.protocol.model.LiveRoomAnchorInfo;
import com.welretra.radella.im.ContactsManager;
import com.welretra.radella.im.ImHelper;
import com.welretra.radella.im.ImResources;
import com.welretra.radella.im.agora.AgoraEngine;
import com.welretra.radella.im.agora.AgoraEventHandler;
import com.welretra.radella.im.agora.AgoraType;
import com.welretra.radella.im.agora.AgoraViewModel;
import com.welretra.radella.im.livebroadcast.model.IntHolder;
import com.welretra.radella.im.livebroadcast.model.VoiceLiveState;
import com.welretra.radella.im.livebroadcast.music.AgoraAudioKit;
import com.welretra.radella.im.utils.FastClickUtils;

import io.agora.rtc.IRtcEngineEventHandler;

import org.greenrobot.eventbus.EventBus;

public class LiveAgoraAssist {
    /**
     * Kept so prepareChannel can obtain an engine again with the same context and business type.
     */
    private Context context;
    private LiveBroadcastViewModel liveRoomController;
    private AgoraEngine agoraEngine;
    private AgoraType.BusinessType businessType;
    private LiveRoomAnchorInfo anchorInfo;
    private String channelName;
    private int streamType;

    /**
     * Per instance, so a new LiveAgoraAssist sends the welcome again.
     */
    private boolean welcomeSent;

    /**
     * Must run first; until it does, agoraEngine is null and most methods return false or -1.
     */
    public void initialize(Context context, LiveBroadcastViewModel liveRoomController, AgoraType.BusinessType agoraType) {
        this.context = context;
        this.businessType = agoraType;

        this.liveRoomController = liveRoomController;
        this.agoraEngine = AgoraEngine.getInstance(context, agoraType, createEventHandler(liveRoomController));
        AgoraAudioKit.getInstance().attachRtcEngine(agoraEngine);
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    public long getCurrentUserId() {
        return ContactsManager.getInstance().getCurrentUserIdFromSession();
    }

    public AgoraEngine getAgoraEngine() {
        return agoraEngine;
    }

    public void setAnchorInfo(LiveRoomAnchorInfo anchorInfo) {
        this.anchorInfo = anchorInfo;
    }

    public LiveRoomAnchorInfo getAnchorInfo() {
        return anchorInfo;
    }

    public boolean isAnchorUserId(long voiceUserId) {
        if (anchorInfo == null) {
            return false;
        }
        // An anchor id of 0 or less never matches, and with no anchor info the result is false.
        return (anchorInfo.anchoruserid > 0 && voiceUserId == anchorInfo.anchoruserid);
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public int getStreamType() {
        return streamType;
    }

    public boolean isAnchor() {
        long currentId = ContactsManager.getInstance().getCurrentUserIdFromSession();
        return isAnchorUserId(currentId);
    }

    public boolean isJoinedChannel() {
        if (agoraEngine != null) {
            return agoraEngine.isJoined();
        }
        return false;
    }

    public boolean isLiving() {
        return anchorInfo != null ? anchorInfo.livestatus : false;
    }

    public boolean isReleased() {
        // True both when the wrapper was dropped by release and when the wrapper reports its inner
        // engine null.
        return agoraEngine != null ? agoraEngine.isEngineNull() : true;
    }

    public boolean joinAsAnchor() {
        if (anchorInfo == null || agoraEngine == null) {
            return false;
        }

        // The token is set from channelName before the role and the join. The channel joined below
        // is named by liveid, not by channelName.
        agoraEngine.setToken(channelName);
        boolean isSet = agoraEngine.setClientRole(AgoraType.RoleType.Broadcaster);
        if (!isSet) {
            return false;
        }

        // A return of 0 counts as joined; any other value leaves the engine in the broadcaster
        // role and returns false.
        boolean isJoined = agoraEngine.joinChannel(String.valueOf(anchorInfo.liveid)) == 0;
        if (!isJoined) {
            return false;
        }

        // Its result is ignored, so a failure here does not fail the join.
        joinChannel();

        // A broadcaster marks the room active and starts refresh, with no heartbeat.
        VoiceLiveState.setActive(true);

        if (liveRoomController != null) {
            liveRoomController.startRefresh(anchorInfo.liveid);
        }

        return true;
    }

    public boolean joinAsAudience() {
        if (anchorInfo == null || agoraEngine == null) {
            return false;
        }

        agoraEngine.setToken(channelName);
        boolean isSet = agoraEngine.setClientRole(AgoraType.RoleType.Audience);
        if (!isSet) {
            return false;
        }

        boolean isJoined = agoraEngine.joinChannel(String.valueOf(anchorInfo.liveid)) == 0;
        if (!isJoined) {
            return false;
        }

        joinChannel();

        // The audience path does the reverse of the anchor path: it starts the heartbeat with
        // streamType and stops refresh. It sets the started flag, not the active one.
        liveRoomController.startHeartbeat(anchorInfo.liveid, streamType);
        liveRoomController.stopRefresh();

        VoiceLiveState.setStarted(true);

        return true;
    }

    /**
     * Does not join anything; it only asks the engine for volume indication with the values 300
     * and 3.
     */
    private boolean joinChannel() {
        if (agoraEngine != null) {
            return agoraEngine.enableVolumeIndication(300, 3);
        }
        return false;
    }

    public boolean leaveChannel() {
        if (agoraEngine != null) {
            return agoraEngine.leaveChannel();
        }
        return false;
    }

    public void prepareChannel() {
        if (agoraEngine == null) {
            return;
        }
        if (agoraEngine.isEngineNull()) {
            agoraEngine = AgoraEngine.getInstance(context, businessType, createEventHandler(liveRoomController));
            AgoraAudioKit.getInstance().attachRtcEngine(agoraEngine);
        }
    }

    public void release() {
        Log.i("LiveAgoraAssist", "release");
        // The audio kit and the view model timers stop before the engine is released. The field is
        // then nulled, so isReleased becomes true and the other methods fall back to false.
        AgoraAudioKit.getInstance().release();
        if (liveRoomController != null) {
            liveRoomController.stopRefresh();
            liveRoomController.stopHeartbeat();
        }
        if (agoraEngine != null) {
            agoraEngine.release();
            agoraEngine = null;
        }
        Log.i("setBroadcastLiving", "false");
        VoiceLiveState.setActive(false);
        VoiceLiveState.setStarted(false);
    }

    public boolean switchToAudience() {
        if (agoraEngine == null) {
            return false;
        }

        boolean isSet = agoraEngine.setClientRole(AgoraType.RoleType.Audience);
        // The active flag and the refresh-to-heartbeat switch change only when the role change
        // succeeds.
        if (isSet) {
            VoiceLiveState.setActive(false);

            if (liveRoomController != null && anchorInfo != null) {
                liveRoomController.stopRefresh();
                liveRoomController.startHeartbeat(anchorInfo.liveid, streamType);
            }
        }

        return isSet;
    }

    public boolean enableMicphone(boolean enabled) {
        if (agoraEngine != null) {
            // The engine takes a disabled flag, so the argument is inverted.
            return agoraEngine.setAudioDisabled(!enabled);
        }
        return false;
    }

    public boolean setMuted(boolean muted) {
        if (agoraEngine == null) {
            return false;
        }

        // For the anchor, muting goes through recording volume: true sets 0 and false sets 100,
        // and the method always reports true. For others, muting turns local audio off and
        // unmuting turns it on.
        boolean isCurrentAnchor = isAnchor();
        if (isCurrentAnchor) {
            if (muted) {
                agoraEngine.setRecordingVolume(0);
            } else {
                agoraEngine.setRecordingVolume(100);
            }
            return true;
        }

        // For non-anchors the result is the engine's answer to enabling local audio with the
        // inverted flag.
        return agoraEngine.enableLocalAudio(!muted);
    }

    public boolean isHostUid(int uid) {
        if (agoraEngine != null && anchorInfo != null && uid > 0) {
            // Maps the anchor's long id with the same toIntUid used by getUid. A uid of 0 or
            // less never matches.
            return AgoraEngine.toIntUid(anchorInfo.anchoruserid) == uid;
        }

        return false;
    }

    /**
     * Mirrors switchToAudience: on a successful switch to broadcaster it turns local audio on,
     * marks the room active and moves from heartbeat to refresh.
     */
    public boolean joinMicrophone() {
        if (anchorInfo != null && agoraEngine != null) {
            boolean isSet = agoraEngine.setClientRole(AgoraType.RoleType.Broadcaster);
            if (isSet) {
                agoraEngine.enableLocalAudio(true);
                VoiceLiveState.setActive(true);

                if (liveRoomController != null) {
                    liveRoomController.startRefresh(anchorInfo.liveid);
                    liveRoomController.stopHeartbeat();
                }
            }

            return isSet;
        }

        return false;
    }

    public int getUid(long id) {
        if (agoraEngine != null) {
            // Any id is mapped once an engine is held; -1 means only that no engine is held.
            return AgoraEngine.toIntUid(id);
        }
        return -1;
    }

    public void sendWelcomeMessage(Context context, long erbanNo) {
        // Only non-anchors send it, and only once per instance; the flag is set before the message
        // is created.
        if (!isAnchor() && !welcomeSent) {
            welcomeSent = true;

            ImHelper.createFailedTxtMessage(context.getString(ImResources.StringResources.im_liveroom_welcome),
                    erbanNo, EMMessage.ChatType.ChatRoom);
        }
    }

    /**
     * The callbacks read the agoraEngine field when they run, not when the handler is created, so
     * they see the engine swapped in by prepareChannel or the null left by release.
     */
    private AgoraEventHandler createEventHandler(AgoraViewModel controller) {
        return new AgoraEventHandler(controller) {
            @Override
            public void onFirstRemoteFrame() {
                // Copied to a local so the null check and the call use the same reference.
                AgoraEngine engine = agoraEngine;
                if (engine != null) {
                    engine.cancelTimeout();
                }
            }

            @Override
            public boolean isChannelActive() {
                if (agoraEngine == null) {
                    return false;
                }
                return agoraEngine.isJoined();
            }

            @Override
            public void onTokenRequired() {
                AgoraEngine engine = agoraEngine;
                if (engine != null) {
                    engine.renewToken();
                }
            }

            @Override
            public void onAudioMixingStateChanged(int state, int errorCode) {
                super.onAudioMixingStateChanged(state, errorCode);
                // The state reaches the audio kit only when errorCode is 0 and
                // FastClickUtils.isFastClick() returns false. The state and error pair is posted
                // to the guess data in every case.
                if (errorCode == 0) {
                    if (!FastClickUtils.isFastClick()) {
                        AgoraAudioKit.getInstance().onAudioMixingStateChanged(state);
                    }
                }

                liveRoomController.getGuessData().postValue(new Pair<>(state, errorCode));
            }

            @Override
            public void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
                // Uses the controller argument; initialize and prepareChannel both pass
                // liveRoomController as that argument.
                controller.getVolumeLiveData().postValue(new Pair<>(speakers, totalVolume));
            }

            @Override
            public void onConnectionLost() {
                super.onConnectionLost();
                // A lost connection posts true to the joined data and an IntHolder(1) on the
                // default EventBus.
                liveRoomController.getJoinedData().postValue(true);

                EventBus.getDefault().post(new IntHolder(1));
            }

            // These overrides only call super and change no behaviour.
            @Override
            public void onFirstRemoteAudioFrame(int uid, int elapsed) {
                super.onFirstRemoteAudioFrame(uid, elapsed);
            }

            @Override
            public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
                super.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
            }

            @Override
            public void onUserJoined(int uid, int elapsed) {
                super.onUserJoined(uid, elapsed);
            }

        };
    }

}
