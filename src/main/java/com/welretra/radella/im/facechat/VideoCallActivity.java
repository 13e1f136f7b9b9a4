package com.welretra.radella.im.facechat;

import com.welretra.radella.im.R;

/**
 * The face chat video call: VoiceCallActivity's call with the camera on, the own picture in the
 * corner and the peer's picture behind it while the peer's video is on.
 */
public class VideoCallActivity extends VoiceCallActivity {

    public static void startIncomingCall(long userId, String channelId) {
        start(VideoCallActivity.class, userId, channelId, null, true);
    }

    public static void start(long peerUserId, long conversationId, String token) {
        start(VideoCallActivity.class, peerUserId, String.valueOf(conversationId), token, false);
    }

    @Override
    protected boolean isVideo() {
        return true;
    }

    @Override
    protected void showLocalVideo() {
        show(R.id.local_video, rtc.createLocalView(this));
        rtc.startPreview();
    }

    @Override
    protected void showRemoteVideo(int uid, boolean muted) {
        show(R.id.remote_video, muted ? null : rtc.createRemoteView(this, uid));
    }
}
