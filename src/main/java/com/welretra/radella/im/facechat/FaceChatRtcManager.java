/*
 * Wraps one Agora RtcEngine for a face chat: it creates and releases the engine, joins and leaves
 * a channel, and controls preview, camera, speaker, mute and video views. Engine events become
 * postValue calls on LiveData observers the caller registers, and resets of the FaceChatManager
 * timers. The engine field is static, so all instances share one engine and init or release on any
 * instance replaces it. A 60 second timeout started by init reaches the TimeoutListener unless the
 * first remote audio or video frame cancels it. Call init, then setChannelName and the observers,
 * then join, and finally leaveChannel and release.
 */
package com.welretra.radella.im.facechat;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.SurfaceView;

import androidx.lifecycle.MutableLiveData;

import core.infra.app.AppComponent;

import com.welretra.radella.im.ImResources;
import com.welretra.radella.im.utils.ManifestUtils;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

public class FaceChatRtcManager {
    private Context context;
    /**
     * Static, so a second init or release from any instance destroys the engine the others are
     * using.
     */
    private static RtcEngine rtcEngine;
    private String channelName;
    private String tag = FaceChatRtcManager.class.getSimpleName();
    private MutableLiveData<Pair<Integer, Boolean>> videoObserverData;
    private MutableLiveData<Integer> firstAudioFrameData;
    private MutableLiveData<Pair<Integer, String>> errorData;
    private MutableLiveData<Pair<Integer, Integer>> userOfflineData;
    /**
     * joined is the local join state; remoteJoined turns true on the first remote audio or video
     * frame. isConnected needs both.
     */
    private boolean joined;
    private boolean remoteJoined;
    private long userId;
    /**
     * Callbacks post only to observers that are non-null at that moment, so events arriving before
     * a setter or after release are dropped apart from the log line.
     */
    private final IRtcEngineEventHandler eventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onConnectionInterrupted() {
            super.onConnectionInterrupted();
            Log.i("im face chat flow", "onConnectionInterrupted");
        }

        @Override
        public void onConnectionLost() {
            super.onConnectionLost();
            Log.i("im face chat flow", "onConnectionLost");

            // Reported as an error only once both sides had media, so a loss during setup is only
            // logged.
            if (errorData != null && isConnected()) {
                errorData.postValue(new Pair<>(-1, "触发声网：onConnectionLost"));
            }
        }

        @Override
        public void onError(int err) {
            super.onError(err);
            Log.i("im face chat flow", "onError:" + err);
            // Zero is ignored entirely; 109 is logged but not forwarded to the error observer.
            if (err == 0) {
                return;
            }
            if (err != 109 && errorData != null) {
                errorData.postValue(new Pair<>(err, "触发声网：onError(" + err + ")"));
            }
        }

        @Override
        public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
            super.onFirstLocalVideoFrame(width, height, elapsed);
        }

        @Override
        public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
            Log.i("im face chat flow", "onFirstRemoteVideoDecoded");
            // The first remote frame marks the peer as present and cancels the pending timeout, so
            // the timeout listener fires only when no remote media arrives in time.
            remoteJoined = true;
            FaceChatManager.getInstance().resetTimers();
            cancelTimeout();
            if (videoObserverData != null) {
                videoObserverData.postValue(new Pair<>(uid, false));
            }
        }

        @Override
        public void onFirstRemoteAudioFrame(int uid, int elapsed) {
            super.onFirstRemoteAudioFrame(uid, elapsed);
            Log.i("im face chat flow", "onFirstRemoteAudioFrame");
            remoteJoined = true;
            FaceChatManager.getInstance().resetTimers();
            cancelTimeout();
            if (firstAudioFrameData != null) {
                firstAudioFrameData.postValue(uid);
            }
        }

        @Override
        public void onRequestToken() {
            super.onRequestToken();
            Log.i("im face chat flow", "onRequestToken");
            // Both a token request and an upcoming expiry post true, leaving the caller to fetch a
            // token and pass it to renewToken.
            if (tokenExpiryData != null) {
                tokenExpiryData.postValue(true);
            }
        }

        @Override
        public void onTokenPrivilegeWillExpire(String token) {
            super.onTokenPrivilegeWillExpire(token);
            Log.i("im face chat flow", "onTokenPrivilegeWillExpire");
            if (tokenExpiryData != null) {
                tokenExpiryData.postValue(true);
            }
        }

        @Override
        public void onUserMuteVideo(int uid, boolean muted) {
            if (videoObserverData != null) {
                videoObserverData.postValue(new Pair<>(uid, muted));
            }
        }


        @Override
        public void onUserOffline(int uid, int reason) {
            Log.i("im face chat flow", "onUserOffline:" + reason);
            if (userOfflineData != null) {
                userOfflineData.postValue(new Pair<>(uid, reason));
            }
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            super.onUserJoined(uid, elapsed);
            Log.i("im face chat flow", "onUserJoined" + uid);
            // Resets the timers only when the joining uid equals this manager's own user id after
            // the same int conversion.
            if (uid == toIntUid(userId)) {
                FaceChatManager.getInstance().resetTimers();
            }
        }

    };

    public FaceChatRtcManager(long userId) {
        this.userId = userId;
    }

    private boolean checkEngine() {
        if (rtcEngine == null) {
            Log.i("im face chat flow", "checkRtcEngine mRtcEngine is null");
            if (errorData != null) {
                errorData.postValue(new Pair<>(-1, "mRtcEngine is null"));
            }
            return false;
        }
        return true;
    }

    public boolean hasChannel() {
        return !TextUtils.isEmpty(channelName);
    }

    public boolean isSpeakerphoneEnabled() {
        if (!checkEngine()) {
            return false;
        }
        return rtcEngine.isSpeakerphoneEnabled();
    }

    /**
     * joined is cleared even when the SDK call fails; the result is false only for a nonzero SDK
     * return, and true when there was no engine or no join.
     */
    public boolean leaveChannel() {
        boolean result = true;
        if (rtcEngine != null && isJoined()) {
            int ret = rtcEngine.leaveChannel();
            if (ret != 0) {
                result = false;
            }
        }
        joined = false;
        return result;
    }

    public boolean startPreview() {
        return rtcEngine.startPreview() == 0;
    }

    public void stopPreview() {
        if (rtcEngine == null) {
            return;
        }
        rtcEngine.stopPreview();
    }

    public boolean switchCamera() {
        if (!checkEngine()) {
            return false;
        }
        return rtcEngine.switchCamera() == 0;
    }

    /**
     * Video mode enables video and sets a fixed-portrait 840x480, 24 fps encoder configuration;
     * audio mode only enables audio. Both use the communication channel profile.
     */
    private void configureMedia(boolean video) {
        if (video) {
            rtcEngine.enableVideo();
            VideoEncoderConfiguration configuration = new VideoEncoderConfiguration(
                    VideoEncoderConfiguration.VD_840x480,
                    VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_24,
                    0,
                    VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT);
            rtcEngine.setVideoEncoderConfiguration(configuration);
        } else {
            rtcEngine.enableAudio();
        }
        rtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_COMMUNICATION);
    }

    /**
     * Returns -999 when there is no engine or the manager is already joined, otherwise the SDK
     * result; joined becomes true only when that result is 0. The local uid comes from
     * getAppUserId through toIntUid.
     */
    public int joinChannel(String accessToken) {
        if (!checkEngine()) {
            return -999;
        }
        Log.i("im face chat flow", "joinchannel2");
        int ret = -999;
        if (!joined) {
            Log.i("im face chat flow", "joinchannel3");
            ret = rtcEngine.joinChannel(accessToken, channelName, null, toIntUid(getAppUserId()));
            joined = ret == 0;
        }
        return ret;
    }

    public boolean renewToken(String token) {
        if (!checkEngine()) {
            return false;
        }
        boolean ret = (rtcEngine.renewToken(token) == 0);
        Log.i("im face chat flow", "renew token:" + ret);
        return ret;
    }

    public void setUserOfflineObserver(MutableLiveData<Pair<Integer, Integer>> userOfflineData) {
        this.userOfflineData = userOfflineData;
    }

    public boolean isConnected() {
        return remoteJoined && joined;
    }

    public boolean isJoined() {
        return joined;
    }

    /**
     * startTimeout runs before the engine exists, so the countdown covers the whole setup. An
     * existing engine is released first, and release also clears every observer and the timeout
     * listener, so those have to be set after init.
     */
    public synchronized boolean init(Context context, boolean isVideoMode) {
        try {
            startTimeout();
            this.context = context;
            if (rtcEngine != null) {
                release();
            }
            // The app id is read from the im_config metadata under agora_app_id; the method
            // returns false if creation or media setup throws.
            rtcEngine = RtcEngine.create(context, ManifestUtils.getMetaData(context, ImResources.xml.im_config, "agora_app_id"), eventHandler);
            configureMedia(isVideoMode);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(tag, Log.getStackTraceString(e));
            return false;
        }
        return rtcEngine != null;
    }

    public TimeoutListener getTimeoutListener() {
        return timeoutListener;
    }


    public boolean setSpeakerphoneEnabled(boolean enable) {
        if (!checkEngine()) {
            return false;
        }
        return rtcEngine.setEnableSpeakerphone(enable) == 0;
    }

    /**
     * Destroys the shared engine and resets the join flags, observers and timeout listener. A
     * pending timeout message stays queued, but handleMessage then finds no listener and does
     * nothing.
     */
    public synchronized void release() {
        stopPreview();
        RtcEngine.destroy();
        rtcEngine = null;
        joined = false;
        remoteJoined = false;
        videoObserverData = null;
        firstAudioFrameData = null;
        errorData = null;
        userOfflineData = null;
        tokenExpiryData = null;
        setTimeoutListener(null);
    }

    /**
     * Needs the context stored by init, and the application must implement AppComponent.
     */
    public long getAppUserId() {
        return ((AppComponent) context.getApplicationContext()).userSessionManager().getUserId();
    }

    public boolean muteLocalAudio(boolean muted) {
        if (!checkEngine()) {
            return false;
        }
        return rtcEngine.muteLocalAudioStream(muted) == 0;
    }


    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setFirstAudioObserver(MutableLiveData<Integer> observer) {
        this.firstAudioFrameData = observer;
    }

    /**
     * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that builds this manager.
     */
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_TIMEOUT && getTimeoutListener() != null) {
                getTimeoutListener().onTimeout();
            }
        }
    };
    // delay before the timeout listener is notified
    private long timeoutMillis = 1000 * 60;
    private MutableLiveData<Boolean> tokenExpiryData;

    public void setTokenExpiryObserver(MutableLiveData<Boolean> tokenExpiryData) {
        this.tokenExpiryData = tokenExpiryData;
    }

    /**
     * Each call queues another message; cancelTimeout removes all of them at once.
     */
    public void startTimeout() {
        timeoutHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, timeoutMillis);
    }

    private static final int MSG_TIMEOUT = 99;

    /**
     * A non-positive uid never matches; otherwise the peer id is converted with toIntUid before
     * comparing.
     */
    public boolean isUidMatch(int uid, long peerUserId) {
        if (uid <= 0) {
            return false;
        }
        return toIntUid(peerUserId) == uid;
    }

    public SurfaceView createLocalView(Context context) {
        if (!checkEngine()) {
            return null;
        }
        // The local surface is set as a media overlay so it draws above the remote surface.
        SurfaceView surfaceView = RtcEngine.CreateRendererView(context);
        surfaceView.setZOrderMediaOverlay(true);
        rtcEngine.setupLocalVideo(new VideoCanvas(surfaceView, 1, toIntUid(getAppUserId())));
        return surfaceView;
    }

    public void setErrorObserver(MutableLiveData<Pair<Integer, String>> errorData) {
        this.errorData = errorData;
    }

    public int joinChannelIfReady(String token) {
        if (!hasChannel()) {
            return -999;
        }
        return joinChannel(token);
    }

    public boolean muteLocalVideo(boolean muted) {
        if (!checkEngine()) {
            return false;
        }
        return rtcEngine.muteLocalVideoStream(muted) == 0;
    }

    public SurfaceView createRemoteView(Context context, int uid) {
        if (!checkEngine()) {
            return null;
        }
        SurfaceView surfaceView = RtcEngine.CreateRendererView(context);
        // The view is tagged with the uid it renders.
        rtcEngine.setupRemoteVideo(new VideoCanvas(surfaceView, 2, uid));
        surfaceView.setTag(uid);
        return surfaceView;
    }

    public void setVideoObserver(MutableLiveData<Pair<Integer, Boolean>> videoObserverData) {
        this.videoObserverData = videoObserverData;
    }

    public void cancelTimeout() {
        timeoutHandler.removeMessages(MSG_TIMEOUT);
    }

    public void setTimeoutListener(TimeoutListener listener) {
        this.timeoutListener = listener;
    }

    public interface TimeoutListener {
        void onTimeout();
    }

    private TimeoutListener timeoutListener;

    /**
     * Ids at or below zero map to 0. Otherwise the cast can wrap: 4294967297 becomes 1 and
     * 2147483648 becomes -2147483648.
     */
    public int toIntUid(long uid) {
        if (uid <= 0) {
            return 0;
        }
        // keeps the low 32 bits of the user id
        return (int) uid;
    }
}
