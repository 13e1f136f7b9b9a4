/*
 * Video form of the random-match call. isVideo returning true makes the base class initialise the
 * engine for video and report call type 2. The two view hooks fill the local and remote picture
 * containers.
 */
package com.welretra.radella.im.facechat;

import com.welretra.radella.im.R;

/** A video call with the user a random match found: RandomVoiceCallActivity with pictures. */
public class RandomVideoCallActivity extends RandomVoiceCallActivity {

    /**
     * Opens through RandomVoiceCallActivity's shared launcher as an incoming call that answers at
     * once.
     */
    public static void launch(long userId, String channelId, String conversationId) {
        launch(RandomVideoCallActivity.class, userId, channelId);
    }

    @Override
    protected boolean isVideo() {
        return true;
    }

    @Override
    protected void showLocalVideo() {
        show(R.id.local_video, rtc.createLocalView(this));
        // Preview starts after the local view is placed in its container.
        rtc.startPreview();
    }

    @Override
    protected void showRemoteVideo(int uid, boolean muted) {
        // While the peer's video is muted the remote container is emptied; otherwise it gets a
        // fresh view for that uid.
        show(R.id.remote_video, muted ? null : rtc.createRemoteView(this, uid));
    }
}
