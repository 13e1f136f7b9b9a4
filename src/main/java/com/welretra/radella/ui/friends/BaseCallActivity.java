package com.welretra.radella.ui.friends;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.SoundPool;
import android.os.Bundle;

import com.hyphenate.chat.EMCallStateChangeListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.sytavik.welretra.lib.ui.BaseActivity;
import com.welretra.radella.R;
import com.welretra.radella.model.bean.VoiceCallBean;

/**
 * The shared state of the IM SDK call screens (VoiceCallActivity): the peer (username), the
 * direction, the ring and outgoing sounds, the speaker, how the call went (callingState) and its
 * duration, and the call record that is left in the conversation with the peer when it ends.
 */
public class BaseCallActivity extends BaseActivity {

    /** How a call ended, as the record in the conversation tells it. */
    enum CallingState {
        CANCED, NORMAL, REFUESD, BEREFUESD, UNANSWERED, OFFLINE, NORESPONSE, BUSY, VERSION_NOT_SAME
    }

    protected String msgId;
    protected String username;
    protected boolean isComingCall;
    protected VoiceCallBean voiceCallBean;
    protected SoundPool soundPool;
    protected int outgoingSoundId;
    protected AudioManager audioManager;
    protected Ringtone ringtone;
    protected EMCallStateChangeListener callStateListener;
    protected CallingState callingState = CallingState.CANCED;
    protected String callDuration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    /** Loops the outgoing sound on the speaker; returns its stream id (0 when it did not start). */
    protected int playMakeCallSounds() {
        audioManager.setMode(AudioManager.MODE_RINGTONE);
        audioManager.setSpeakerphoneOn(true);
        return soundPool == null ? 0 : soundPool.play(outgoingSoundId, 0.3f, 0.3f, 1, -1, 1);
    }

    protected void openSpeakerOn() {
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(true);
    }

    protected void closeSpeakerOn() {
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(false);
    }

    /** The peer's phone rings: the outgoing sound gives way to the call's audio mode. */
    protected void onOutgoingConnected() {
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
    }

    /**
     * Leaves the call record (type 0 voice, 1 video) in the conversation with the peer: how the
     * call ended, or its duration when it was held; an incoming call's record comes from the peer.
     */
    protected void saveCallRecord(int type) {
        String text;
        switch (callingState) {
            case NORMAL:
                text = getString(R.string.call_duration, callDuration);
                break;
            case REFUESD:
                text = getString(R.string.Refused);
                break;
            case BEREFUESD:
                text = getString(R.string.The_other_party_refused_to_accept);
                break;
            case OFFLINE:
                text = getString(R.string.The_other_party_is_not_online);
                break;
            case BUSY:
                text = getString(R.string.The_other_is_on_the_phone_please);
                break;
            case NORESPONSE:
                text = getString(R.string.The_other_party_did_not_answer_new);
                break;
            case UNANSWERED:
                text = getString(R.string.did_not_answer);
                break;
            case VERSION_NOT_SAME:
                text = getString(R.string.call_version_inconsistent);
                break;
            default:
                text = getString(R.string.Has_been_cancelled);
                break;
        }
        EMMessage message;
        if (isComingCall) {
            message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
            message.setFrom(username);
            message.setTo(EMClient.getInstance().getCurrentUser());
        } else {
            message = EMMessage.createSendMessage(EMMessage.Type.TXT);
            message.setTo(username);
            message.setFrom(EMClient.getInstance().getCurrentUser());
        }
        message.addBody(new EMTextMessageBody(text));
        message.setAttribute(type == 0 ? "is_voice_call" : "is_video_call", true);
        message.setMsgId(msgId);
        message.setUnread(false);
        message.setStatus(EMMessage.Status.SUCCESS);
        EMClient.getInstance().chatManager().saveMessage(message);
    }
}
