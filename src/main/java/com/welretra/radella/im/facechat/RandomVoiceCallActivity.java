/*
 * Variant of VoiceCallActivity for a random match. It is always launched as incoming and has no
 * token, and answersAtOnce makes onCreate call answer straight away, so it fetches a token and
 * joins without ringing the user. It reports call types 1 and 2 instead of 3 and 4. Its command
 * listener reacts only to onCallEnded.
 */
package com.welretra.radella.im.facechat;

import android.content.Intent;

import com.hyphenate.EMMessageListener;
import com.welretra.radella.im.IMManager;

/**
 * A voice call with the user a random match found (RandomChatMatchActivity has already started
 * the session with onRandomMatchSuccess). Both sides fetch a token and join; the match's
 * commands come through FaceChatMessageListener2.
 */
public class RandomVoiceCallActivity extends VoiceCallActivity {

    public static void launch(long userId, String channelId, String conversationId) {
        launch(RandomVoiceCallActivity.class, userId, channelId);
    }

    /**
     * Puts no token extra, so getStringExtra returns null; because incoming is true, onCreate
     * never takes the outgoing path that reads it. FLAG_ACTIVITY_NEW_TASK is needed because the
     * context is not an Activity.
     */
    static void launch(Class<?> screen, long userId, String channelId) {
        Intent intent = new Intent(IMManager.getInstance().getContext(), screen);
        intent.putExtra(EXTRA_PEER, userId);
        intent.putExtra(EXTRA_CHANNEL, channelId);
        intent.putExtra(EXTRA_INCOMING, true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        IMManager.getInstance().getContext().startActivity(intent);
    }

    @Override
    protected int callType() {
        // Codes 1 and 2 replace the base class's 3 and 4 in the connected report, the connected
        // timer and the end report.
        return isVideo() ? 2 : 1;
    }

    @Override
    protected EMMessageListener createCommandListener() {
        return new FaceChatMessageListener2() {
            @Override
            protected void onCallEnded() {
                // The peer ended it, so local is false: nothing is sent back and the call text is
                // built with fromEnd 5.
                endCall(false, 5);
            }

            @Override
            protected void onCallAccepted() {
            }

            @Override
            protected void onCallAcknowledged() {
            }

            @Override
            protected void onCallRequest() {
            }
        };
    }

    @Override
    protected boolean answersAtOnce() {
        // Makes onCreate call answer() immediately; answer also hides the accept button that
        // incoming made visible.
        return true;
    }
}
