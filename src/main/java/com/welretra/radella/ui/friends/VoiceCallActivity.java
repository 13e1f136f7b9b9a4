/*
 * Runs the screen for one voice call, either placed or received, on top of the EMClient call
 * manager. onCreate builds the views and registers a call-state listener first. It then either
 * dials out with a delayed outgoing sound or rings for an incoming call. The listener gets state
 * changes and hands each view update to runOnUiThread. On DISCONNNECTED it turns the error and the
 * flags answered, hangingUp, isComingCall and callingState into a status text and a callingState,
 * then saves the record and closes. Button clicks drive mute, speaker, hang-up, refuse and answer,
 * and EventBus events redraw peer details and switch speaker routing.
 */
package com.welretra.radella.ui.friends;

import android.media.AudioManager;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import app.userinfo.UserInfoCache;

import com.hyphenate.chat.EMCallStateChangeListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.EMServiceNotReadyException;
import com.sytavik.welretra.protocol.model.Role;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.R;
import com.welretra.radella.model.AccountManager;
import com.welretra.radella.model.bean.HeadsetPlugStateBean;
import com.welretra.radella.model.bean.WelretraAccountsBean;
import com.welretra.radella.model.bean.UserInfoBean;
import com.welretra.radella.model.bean.VoiceCallBean;
import com.welretra.radella.cache.BlockManager;
import com.welretra.radella.utils.PrefUtils;
import com.welretra.radella.utils.log.LogUtils;
import com.welretra.radella.widget.AvatarTransformation;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.List;
import java.util.UUID;

/**
 * Outgoing and incoming calls share one layout. ll_coming_call holds the refuse and answer
 * buttons, and ll_voice_control holds mute and speaker; which group shows depends on call
 * direction and on whether the call was answered.
 */
public class VoiceCallActivity extends BaseCallActivity implements View.OnClickListener {
    private LinearLayout comingCallLayout;
    private Button refuseButton;
    private Button answerButton;
    private Button hangupButton;
    private ImageView muteImage;
    private ImageView handsFreeImage;
    /**
     * Set true only by the hang-up button. For an answered call, DISCONNNECTED then leaves the
     * "hanging up" text in place instead of writing that the other side hung up.
     */
    private boolean hangingUp = false;

    /**
     * Created with no looper argument while the activity is built on the main thread, so its
     * delayed tasks may touch views.
     */
    private Handler handler = new Handler();
    /**
     * Speaker state as last chosen by the user or by a headset event. ACCEPTED routes audio to the
     * earpiece only while this is false.
     */
    private boolean handsFreeOn;
    private boolean muted;
    /**
     * Stream handle returned by playMakeCallSounds. It stays 0 until the 300 ms delayed task has
     * run, and it is used to stop the outgoing sound on ACCEPTED or on hang-up.
     */
    private int streamId;

    private LinearLayout voiceControlLayout;
    private TextView callStateTextView;
    private TextView nickTextView;
    private ImageView selfAvatarView;
    private TextView targetNickTextView;
    private ImageView targetAvatarView;
    private TextView durationTextView;
    private Chronometer chronometer;
    private TextView networkStatusVeiw;
    /**
     * Becomes true only when answerCall returns without throwing on an incoming call. Outgoing
     * calls never set it, so after acceptance they depend on callingState being NORMAL instead.
     */
    private boolean answered;
    /**
     * Assigned only on the outgoing path; the CONNECTING handler shows it again.
     */
    String connectingText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens before the saved-state check. onDestroy unregisters in both cases,
        // including when a recreated activity finishes right away.
        EventBus.getDefault().register(this);
        if (savedInstanceState != null) {
            // A recreated instance does not rebuild the call; it closes at once.
            finish();
            return;
        }
        setContentView(R.layout.em_activity_voice_call);
        // Cleared again in onDestroy, so it marks the whole lifetime of this screen.
        BlockManager.getInstance().inCall = true;
        comingCallLayout = findViewById(R.id.ll_coming_call);
        refuseButton = findViewById(R.id.btn_refuse_call);
        answerButton = findViewById(R.id.btn_answer_call);
        hangupButton = findViewById(R.id.btn_hangup_call);
        muteImage = findViewById(R.id.iv_mute);
        handsFreeImage = findViewById(R.id.iv_handsfree);
        callStateTextView = findViewById(R.id.tv_call_state);
        nickTextView = findViewById(R.id.tv_nick);
        selfAvatarView = findViewById(R.id.swing_card);
        targetNickTextView = findViewById(R.id.tv_nick_target);
        targetAvatarView = findViewById(R.id.swing_card_target);

        durationTextView = findViewById(R.id.tv_calling_duration);
        chronometer = findViewById(R.id.chronometer);
        voiceControlLayout = findViewById(R.id.ll_voice_control);
        networkStatusVeiw = findViewById(R.id.tv_network_status);

        refuseButton.setOnClickListener(this);
        answerButton.setOnClickListener(this);
        hangupButton.setOnClickListener(this);
        muteImage.setOnClickListener(this);
        handsFreeImage.setOnClickListener(this);

        // Lets the call screen wake the device, show over the lock screen and keep the display on
        // while the call lasts.
        getWindow()
                .addFlags(
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Registered before makeVoiceCall or any answer, so states raised by those calls reach the
        // listener.
        registerCallStateListener();

        // 设置通话的用户
        msgId = UUID.randomUUID().toString();
        username = getIntent().getStringExtra("username");
        LogUtils.log("VoiceCallActivity-->>username-->>" + username);
        // With no extra the default is false, so the screen treats the call as outgoing.
        isComingCall = getIntent().getBooleanExtra("isComingCall", false);
        // Cleared so no stale name shows before refreshUserInfo or a later VoiceCallBean event
        // fills it.
        nickTextView.setText("");
        if (isComingCall) {
            // Incoming calls read the peer's details from stored preferences. Outgoing calls
            // depend on voiceCallBean being set elsewhere or delivered through onEvent.
            voiceCallBean = PrefUtils.getVoiceCall();
            LogUtils.log("VoiceCallActivity-->>username-->>" + "11" + username);
        }
        refreshUserInfo();

        if (!isComingCall) { // 一个呼出电话

            // play outgoing sound
            soundPool = new SoundPool(1, AudioManager.STREAM_RING, 0);
            outgoingSoundId = soundPool.load(this, R.raw.em_outgoing, 1);

            comingCallLayout.setVisibility(View.INVISIBLE);
            hangupButton.setVisibility(View.VISIBLE);
            connectingText = getResources().getString(R.string.Are_connected_to_each_other);
            callStateTextView.setText(connectingText);
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    streamId = playMakeCallSounds();
                }
            }, 300);

            // If the service is not ready, the pending sound task is cancelled so it never plays.
            // A toast is shown and the screen closes, and no call record is saved on this path.
            try {
                // 拨打语音通话
                EMClient.getInstance().callManager().makeVoiceCall(username);
            } catch (EMServiceNotReadyException e) {
                e.printStackTrace();
                handler.removeCallbacksAndMessages(null);
                final String notConnectedText = getResources().getString(R.string.Is_not_yet_connected_to_the_server);
                VoiceCallActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(VoiceCallActivity.this, notConnectedText, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }

        } else { // 呼入电话
            // Controls stay hidden until the call is answered. The ringtone plays in ringtone mode
            // on the speaker, and answering later switches back to the earpiece.
            voiceControlLayout.setVisibility(View.INVISIBLE);
            Uri ringUri = RingtoneManager
                    .getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            audioManager.setMode(AudioManager.MODE_RINGTONE);
            audioManager.setSpeakerphoneOn(true);
            ringtone = RingtoneManager.getRingtone(this, ringUri);
            // getRingtone may return null, for example when no default ringtone is set, so
            // playback is guarded.
            if (ringtone != null) {
                ringtone.play();
            }
        }
    }

    /**
     * Draws nothing while voiceCallBean is null. The caller always goes into nickTextView and
     * selfAvatarView, and the callee into the target views. So for an incoming call the "self"
     * views show the peer, and the target views show the local identity whose id matches
     * getSelfRoleId.
     */
    private void refreshUserInfo() {
        if (voiceCallBean != null) {
            if (isComingCall) {
                String nick = voiceCallBean.getUserName();
                // The cached nickname for the peer's role wins over the name in the bean, but only
                // when it is non-empty. getRoleId must hold a decimal long, or Long.valueOf throws
                // NumberFormatException.
                String roleName = UserInfoCache.getInstance().getNickname(Long.valueOf(voiceCallBean.getRoleId()));
                if (!TextUtils.isEmpty(roleName)) {
                    nick = roleName;
                }
                nickTextView.setText(nick);

                UserInfoBean mInfo = findIdentityById(voiceCallBean.getSelfRoleId());
                // With no matching identity the target name and avatar keep their current values.
                if (mInfo != null) {
                    targetNickTextView.setText(mInfo.getUsername());
                }

                // Glide does not accept loads for a destroyed activity, and this method can also
                // run from an EventBus event after the screen has closed.
                if (!isDestroyed()) {
                    try {
                        Glide.with(this).load(voiceCallBean.getUserAvatar()).dontAnimate()
                                .placeholder(R.drawable.default_head_icon)
                                .transform(new AvatarTransformation(this, false))
                                .into(selfAvatarView);

                        if ((mInfo != null) && (mInfo.getAvatar() != null)) {
                            Glide.with(this).load(mInfo.getAvatar().getUrl()).dontAnimate()
                                    .placeholder(R.drawable.default_head_icon)
                                    .transform(new AvatarTransformation(this, false)).into(targetAvatarView);
                        }
                    } catch (OutOfMemoryError e){
                        LogUtils.logError(e);
                    }
                }
            } else {
                // Assumes a logged-in user whose role is set. The outgoing caller's name and
                // avatar come from that role.
                Role me = UserSessionManager.getInstance(this).getCurrentUser().role;
                nickTextView.setText(me.nickname);
                targetNickTextView.setText(voiceCallBean.getUserName());
                if (!isDestroyed()) {
                    try {
                        Glide.with(this).load(voiceCallBean.getUserAvatar()).dontAnimate()
                                .placeholder(R.drawable.default_head_icon)
                                .transform(new AvatarTransformation(this, false)).into(targetAvatarView);
                        // With no avatar URL the default head icon from the layout stays.
                        if (me.avatarurl != null) {
                            Glide.with(this).load(me.avatarurl).dontAnimate()
                                    .placeholder(R.drawable.default_head_icon)
                                    .transform(new AvatarTransformation(this, false)).into(selfAvatarView);
                        }
                    } catch (OutOfMemoryError e){
                        LogUtils.logError(e);
                    }
                }
            }
        }
    }

    /**
     * Linear scan of the account's identities. It returns the first identity whose id equals sid,
     * and null when the accounts or their embedded part are missing or nothing matches. A null sid
     * finds nothing, because equals(null) is false. Example: with identities "7" and "9" and sid
     * "9", it returns the second entry.
     */
    private UserInfoBean findIdentityById(String sid) {
        WelretraAccountsBean welretraAccountsBean = AccountManager.getInstance().getAccounts();
        if (welretraAccountsBean == null
                || (welretraAccountsBean.getEmbedded() == null)) {
            return null;
        }
        List<UserInfoBean> identities = welretraAccountsBean.getEmbedded()
                .getIdentities();
        for (int i = 0; i < identities.size(); i++) {
            UserInfoBean info = identities.get(i);
            if (info.getId().equals(sid)) {
                return info;
            }
        }
        return null;
    }

    /**
     * 设置通话监听
     */
    void registerCallStateListener() {
        // Each case posts its view work through runOnUiThread, so the listener does not touch
        // views on the thread that delivers the callback.
        callStateListener = new EMCallStateChangeListener() {

            @Override
            public void onCallStateChanged(CallState callState, final CallError error) {
                switch (callState) {

                    case CONNECTING: // 正在连接对方
                        VoiceCallActivity.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                callStateTextView.setText(connectingText);
                            }

                        });
                        break;
                    case CONNECTED: // 双方已经建立连接
                        VoiceCallActivity.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Only outgoing calls run onOutgoingConnected. Incoming calls just
                                // update the status text.
                                if (!isComingCall) {
                                    onOutgoingConnected();
                                }
                                callStateTextView.setText(getResources().getString(R.string.have_connected_with));
                            }

                        });
                        break;

                    case ACCEPTED: // 电话接通成功
                        VoiceCallActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Any failure while stopping the outgoing sound is ignored, so
                                // acceptance still goes on to start the timer.
                                try {
                                    if (soundPool != null) {
                                        soundPool.stop(streamId);
                                    }
                                } catch (Exception e) {
                                }

                                // Accepted calls use the earpiece unless the speaker was already
                                // switched on by the user or a headset event.
                                if (!handsFreeOn) {
                                    // 默认使用听筒播放
                                    closeSpeakerOn();
                                }

                                ((TextView) findViewById(R.id.tv_is_p2p)).setText(EMClient.getInstance()
                                        .callManager().isDirectCall() ? R.string.direct_call
                                        : R.string.relay_call);
                                chronometer.setVisibility(View.VISIBLE);
                                // Setting the base to the current elapsed time makes the
                                // chronometer count from zero at acceptance.
                                chronometer.setBase(SystemClock.elapsedRealtime());
                                // 开始记时
                                chronometer.start();
                                callStateTextView.setText(getResources().getString(R.string.In_the_call));
                                // NORMAL marks an established call. For an outgoing call,
                                // DISCONNNECTED later shows the hang-up text instead of
                                // "cancelled".
                                callingState = CallingState.NORMAL; // 通话成功
                            }
                        });
                        break;
                    case DISCONNNECTED: // 电话断了
                        VoiceCallActivity.this.runOnUiThread(new Runnable() {
                            // Waits 200 ms so the final status text is visible. Then it saves the
                            // record, starts an 800 ms fade on the root layout and finishes the
                            // activity.
                            private void postDelayedCloseMsg() {
                                handler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {

                                        saveCallRecord(0);
                                        Animation animation = new AlphaAnimation(1.0f, 0.0f);
                                        animation.setDuration(800);
                                        findViewById(R.id.root_layout).startAnimation(animation);
                                        finish();
                                    }
                                }, 200);
                            }

                            @Override
                            public void run() {
                                chronometer.stop();
                                // The text shown by the chronometer, such as "01:23", is what the
                                // call record gets as the duration.
                                callDuration = chronometer.getText().toString();

                                String refusedText = getResources().getString(R.string.The_other_party_refused_to_accept);
                                String connectionFailureText = getResources().getString(R.string.Connection_failure);
                                String offlineText = getResources().getString(R.string.The_other_party_is_not_online);
                                String busyText = getResources().getString(R.string.The_other_is_on_the_phone_please);
                                String noAnswerText = getResources().getString(R.string.The_other_party_did_not_answer_new);
                                String hangUpText = getResources().getString(R.string.hang_up);
                                String otherHungUpText = getResources().getString(R.string.The_other_is_hang_up);
                                String didNotAnswerText = getResources().getString(R.string.did_not_answer);
                                String cancelledText = getResources().getString(R.string.Has_been_cancelled);

                                // Specific errors are checked first, and each sets its own
                                // callingState and text. REJECTED gives BEREFUESD. ERROR_TRANSPORT
                                // only changes the text and leaves callingState as it was. Both
                                // version mismatch errors give VERSION_NOT_SAME.
                                if (error == CallError.REJECTED) {
                                    callingState = CallingState.BEREFUESD;
                                    callStateTextView.setText(refusedText);
                                } else if (error == CallError.ERROR_TRANSPORT) {
                                    callStateTextView.setText(connectionFailureText);
                                } else if (error == CallError.ERROR_INAVAILABLE) {
                                    callingState = CallingState.OFFLINE;
                                    callStateTextView.setText(offlineText);
                                } else if (error == CallError.ERROR_BUSY) {
                                    callingState = CallingState.BUSY;
                                    callStateTextView.setText(busyText);
                                } else if (error == CallError.ERROR_NORESPONSE) {
                                    callingState = CallingState.NORESPONSE;
                                    callStateTextView.setText(noAnswerText);
                                } else if (error == CallError.ERROR_LOCAL_VERSION_SMALLER) {
                                    callingState = CallingState.VERSION_NOT_SAME;
                                    callStateTextView.setText(R.string.call_version_inconsistent);
                                } else if (error == CallError.ERROR_PEER_VERSION_SMALLER) {
                                    callingState = CallingState.VERSION_NOT_SAME;
                                    callStateTextView.setText(R.string.call_version_inconsistent);
                                } else {
                                    // Example: an incoming call answered and then ended by the
                                    // peer gives NORMAL and "the other side hung up". The same
                                    // call ended with the hang-up button keeps the "hanging up"
                                    // text, because hangingUp is true.
                                    if (answered) {
                                        callingState = CallingState.NORMAL;
                                        if (!hangingUp) {
                                            callStateTextView.setText(otherHungUpText);
                                        }
                                    } else {
                                        // Example: an incoming call whose refuse button was
                                        // pressed already holds REFUESD, so it shows "Refused". An
                                        // incoming call that ends unanswered becomes UNANSWERED.
                                        if (isComingCall) { //呼入电话
                                            if (callingState == CallingState.REFUESD) {
                                                callStateTextView.setText(R.string.Refused);
                                            } else {
                                                callingState = CallingState.UNANSWERED;
                                                callStateTextView.setText(didNotAnswerText);
                                            }
                                        } else {
                                            // Example: an outgoing call that reached ACCEPTED
                                            // holds NORMAL and shows the hang-up text. One that
                                            // ended before acceptance becomes CANCED and shows
                                            // "cancelled".
                                            if (callingState == CallingState.NORMAL) {
                                                callStateTextView.setText(hangUpText);
                                            } else {
                                                callingState = CallingState.CANCED;
                                                callStateTextView.setText(cancelledText);
                                            }
                                        }
                                    }
                                }
                                postDelayedCloseMsg();
                            }
                        });

                        break;

                    case NETWORK_UNSTABLE:
                        VoiceCallActivity.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                networkStatusVeiw.setVisibility(View.VISIBLE);
                                // ERROR_NO_DATA gets its own message; every other error while the
                                // network is unstable shows the generic text.
                                if (error == CallError.ERROR_NO_DATA) {
                                    networkStatusVeiw.setText(R.string.no_call_data);
                                } else {
                                    networkStatusVeiw.setText(R.string.network_unstable);
                                }
                            }
                        });
                        break;
                    case NETWORK_NORMAL:
                        VoiceCallActivity.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Hidden again once the call manager reports a normal network.
                                networkStatusVeiw.setVisibility(View.INVISIBLE);
                            }
                        });
                        break;

                    default:
                        break;
                }

            }
        };

        // The listener is kept in the callStateListener field as well as being added to the call
        // manager.
        EMClient.getInstance().callManager().addCallStateChangeListener(callStateListener);
    }

    /**
     * 处理button点击事件
     */
    @Override
    public void onClick(View view) {
        // Every branch runs on the UI thread. The answer and refuse buttons, and hang-up, disable
        // themselves to block repeated taps.
        switch (view.getId()) {
            case R.id.iv_mute: // 静音开关
                if (muted) {
                    // 关闭静音

                    muteImage.setImageResource(R.drawable.em_icon_mute_normal);
                    // Resumes sending the local voice; pauseVoiceTransfer below stops it without
                    // ending the call.
                    EMClient.getInstance().callManager().resumeVoiceTransfer();
                    muted = false;
                } else {
                    // 打开静音

                    muteImage.setImageResource(R.drawable.em_icon_mute_on);
                    EMClient.getInstance().callManager().pauseVoiceTransfer();
                    muted = true;
                }
                break;
            case R.id.iv_handsfree: // 免提开关
                if (handsFreeOn) {
                    //关闭免提
                    handsFreeImage.setImageResource(R.drawable.em_icon_speaker_normal);
                    closeSpeakerOn();
                    handsFreeOn = false;
                } else {
                    //打开免提
                    handsFreeImage.setImageResource(R.drawable.em_icon_speaker_on);
                    openSpeakerOn();
                    handsFreeOn = true;
                }
                break;

            case R.id.btn_hangup_call: // 挂断电话
                // Stops the outgoing sound and the timer, and sets hangingUp so DISCONNNECTED
                // keeps the "hanging up" text. If endCall throws, the record is saved and the
                // screen closed here instead of waiting for DISCONNNECTED.
                hangupButton.setEnabled(false);
                if (soundPool != null) {
                    soundPool.stop(streamId);
                }
                chronometer.stop();
                hangingUp = true;
                callStateTextView.setText(getResources().getString(R.string.hanging_up));
                try {
                    // 挂断电话
                    EMClient.getInstance().callManager().endCall();
                } catch (Exception e) {
                    e.printStackTrace();
                    saveCallRecord(0);
                    finish();
                }

                break;

            case R.id.btn_refuse_call: //拒绝接听电话
                // Stops ringing before rejecting. REFUESD is set afterwards so the DISCONNNECTED
                // handler shows "Refused" instead of treating the call as unanswered.
                refuseButton.setEnabled(false);
                if (ringtone != null) {
                    ringtone.stop();
                }
                try {
                    // 拒绝电话
                    EMClient.getInstance().callManager().rejectCall();
                } catch (Exception e) {
                    e.printStackTrace();
                    saveCallRecord(0);
                    finish();
                }
                callingState = CallingState.REFUESD;
                break;
            case R.id.btn_answer_call: //接听电话
                // answerCall runs only for incoming calls, and answered is set only once it has
                // returned. On an exception the method returns early, so the layout is never
                // switched to in-call controls.
                answerButton.setEnabled(false);
                if (ringtone != null) {
                    ringtone.stop();
                }
                if (isComingCall) { // 接听来电
                    try {
                        callStateTextView.setText(R.string.picking);
                        // 接听通话
                        EMClient.getInstance().callManager().answerCall();
                        answered = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        saveCallRecord(0);
                        finish();
                        return;
                    }
                }
                // Swaps the incoming buttons for the hang-up button and controls. It also moves
                // audio off the speaker that the ringtone used.
                comingCallLayout.setVisibility(View.INVISIBLE);
                hangupButton.setVisibility(View.VISIBLE);
                voiceControlLayout.setVisibility(View.VISIBLE);
                closeSpeakerOn();
                break;
            default:
                break;
        }
    }

    /**
     * Leaves the call-state listener registered with the call manager; only the EventBus
     * registration and the inCall flag are undone here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        BlockManager.getInstance().inCall = false;
    }

    /**
     * Back does not just close the screen. It ends the call, saves the record with the
     * chronometer's current text as duration, and finishes without calling the default back
     * handling.
     */
    @Override
    public void onBackPressed() {
        EMClient.getInstance().callManager().endCall();
        callDuration = chronometer.getText().toString();
        saveCallRecord(0);
        finish();
    }

    /**
     * With no thread mode given, EventBus delivers on the posting thread. So the bean is stored
     * there and the redraw moves to the UI thread, where it is skipped once the activity is
     * destroyed.
     */
    @Subscribe
    public void onEvent(final VoiceCallBean voiceCallBean) {
        this.voiceCallBean = voiceCallBean;
        LogUtils.log("VoiceCallActivity-->>username-->>" + "22-->>" + username);
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isDestroyed()) {
                    refreshUserInfo();
                }
            }
        });
    }

    /**
     * Changes views and audio routing directly, so this event must be posted from the main thread.
     * A null event is ignored, otherwise it mirrors the speaker button.
     */
    @Subscribe
    public void onEvent(HeadsetPlugStateBean state) {
        if (state != null) {
            if (!state.isSpeaker()) {
                // 关闭免提
                handsFreeImage
                        .setImageResource(R.drawable.em_icon_speaker_normal);
                closeSpeakerOn();
                handsFreeOn = false;
            } else {
                // 打开免提
                handsFreeImage.setImageResource(R.drawable.em_icon_speaker_on);
                openSpeakerOn();
                handsFreeOn = true;
            }
        }
    }


}
