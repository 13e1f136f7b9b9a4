/*
 * Runs one call from setup to a single exit. onCreate reads the extras, wires the buttons and
 * observes the token result and the RTC events delivered as LiveData. It then registers the chat
 * command listener and initialises FaceChatRtcManager. After starting the ring, it answers, waits
 * for the user, or starts the session and joins. onPeerFrame flips connected once, and endCall,
 * guarded by ended, is the only way out. Subclasses change isVideo, answersAtOnce, callType, the
 * command listener and the video hooks.
 */
package com.welretra.radella.im.facechat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Pair;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProviders;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.sytavik.welretra.lib.ui.LoginGuardActivity;
import com.sytavik.welretra.model.Status;
import com.welretra.radella.im.IMManager;
import com.welretra.radella.im.R;

/**
 * The face chat call screen (voice; VideoCallActivity adds the pictures). An outgoing call
 * already has its token: it joins the channel and rings the peer through FaceChatManager. An
 * incoming call opens once FaceChatManager has agreed the session with the caller; answering
 * fetches a token and joins. The call counts as connected on the peer's first frame: the timer
 * starts and FaceChatViewModel reports it. Either side's hang-up, a reject, busy, the connect
 * timeout or the session's time limit (FaceChatManager) ends it and leaves the call record in the
 * chat. The ring plays until the call connects or ends.
 */
public class VoiceCallActivity extends LoginGuardActivity {
    /**
     * Intent extra keys, shared with the random-call launcher in the same package.
     */
    static final String EXTRA_PEER = "peerUserId";
    static final String EXTRA_CHANNEL = "channelId";
    static final String EXTRA_TOKEN = "token";
    static final String EXTRA_INCOMING = "incoming";
    /**
     * Call type codes of this screen; the random-match screens use 1 and 2 instead.
     */
    static final int CALL_VOICE = 3;
    static final int CALL_VIDEO = 4;

    protected long peerUserId;
    protected String channelId;
    protected boolean incoming;
    protected FaceChatRtcManager rtc;
    protected FaceChatViewModel viewModel;
    private TextView stateView;
    private Chronometer timerView;
    private View acceptView;
    /**
     * Set once by the first peer frame and never cleared; it selects the fromEnd code and whether
     * endCall sends a hang-up and reports.
     */
    private boolean connected;
    /**
     * Guards endCall so its sending, recording and release happen at most once.
     */
    private boolean ended;
    private boolean muted;
    /**
     * Filled by FaceChatRtcManager with engine events; observers registered in onCreate run on the
     * main thread and only while this screen is at least started.
     */
    private final MutableLiveData<Integer> firstAudio = new MutableLiveData<>();
    private final MutableLiveData<Pair<Integer, Boolean>> video = new MutableLiveData<>();
    private final MutableLiveData<Pair<Integer, Integer>> offline = new MutableLiveData<>();
    private final MutableLiveData<Pair<Integer, String>> error = new MutableLiveData<>();
    private final MutableLiveData<Boolean> tokenExpiry = new MutableLiveData<>();
    /**
     * Built during construction, before onCreate, through the overridable factory; it is
     * registered in onCreate and removed in onDestroy.
     */
    private final EMMessageListener commands = createCommandListener();
    private final FaceChatMediaHelper media = new FaceChatMediaHelper();

    public static void startIncomingCall(long userId, String channelId) {
        start(VoiceCallActivity.class, userId, channelId, null, true);
    }

    public static void startCall(long peerUserId, long conversationId, String token) {
        start(VoiceCallActivity.class, peerUserId, String.valueOf(conversationId), token, false);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the IMManager context is not an Activity; incoming
     * calls pass a null token.
     */
    static void start(Class<?> screen, long userId, String channelId, String token, boolean incoming) {
        Context context = IMManager.getInstance().getContext();
        Intent intent = new Intent(context, screen);
        intent.putExtra(EXTRA_PEER, userId);
        intent.putExtra(EXTRA_CHANNEL, channelId);
        intent.putExtra(EXTRA_TOKEN, token);
        intent.putExtra(EXTRA_INCOMING, incoming);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    protected boolean isVideo() {
        return false;
    }

    /** A matched call has no ringing: it joins as soon as it opens. */
    protected boolean answersAtOnce() {
        return false;
    }

    protected int callType() {
        return isVideo() ? CALL_VIDEO : CALL_VOICE;
    }

    protected EMMessageListener createCommandListener() {
        return new FaceChatMessageListener() {
            @Override
            protected void onStatusChanged(int subtype) {
                // The peer hung up (1), cancelled (2) or rejected (3).
                endCall(false, subtype == 3 ? 3 : 5);
            }

            @Override
            protected void onCallEnded() {
                endCall(false, 1);
            }

            @Override
            protected void onCallRinging() {
                // The session ack: the peer's phone is ringing.
                runOnUiThread(() -> stateView.setText(R.string.im_facechat_ringing));
            }

            @Override
            protected void onCallAccepted() {
                runOnUiThread(() -> stateView.setText(R.string.im_facechat_connecting));
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_facechat_call_activity);
        peerUserId = getIntent().getLongExtra(EXTRA_PEER, 0);
        channelId = getIntent().getStringExtra(EXTRA_CHANNEL);
        incoming = getIntent().getBooleanExtra(EXTRA_INCOMING, false);
        stateView = findViewById(R.id.call_state);
        timerView = findViewById(R.id.call_timer);
        acceptView = findViewById(R.id.call_accept);
        acceptView.setVisibility(incoming ? View.VISIBLE : View.GONE);
        acceptView.setOnClickListener(v -> answer());
        // fromEnd for a local end: 4 once connected, 3 for an unanswered incoming call (a reject),
        // and 5 for an unanswered outgoing call (a cancel). onBackPressed and onDestroy use the
        // same expression.
        findViewById(R.id.call_hangup).setOnClickListener(v -> endCall(true, connected ? 4 : (incoming ? 3 : 5)));
        findViewById(R.id.call_mute).setOnClickListener(v -> {
            muted = !muted;
            rtc.muteLocalAudio(muted);
            v.setSelected(muted);
        });
        findViewById(R.id.call_speaker).setOnClickListener(v -> {
            boolean on = !rtc.isSpeakerphoneEnabled();
            // The button's selected state changes only when the engine reports the switch
            // succeeded.
            if (rtc.setSpeakerphoneEnabled(on)) {
                v.setSelected(on);
            }
        });
        viewModel = ViewModelProviders.of(this).get(FaceChatViewModel.class);
        viewModel.getTokenLiveData().observe(this, result -> {
            // result.second is a resource with a status: SUCCESS with data joins, ERROR ends the
            // call with 3, and anything else, such as loading, is ignored.
            if (result != null && result.second != null && result.second.status == Status.SUCCESS
                    && result.second.data != null) {
                join(result.second.data.token);
            } else if (result != null && result.second != null && result.second.status == Status.ERROR) {
                endCall(true, 3);
            }
        });
        // The first audio or video frame from the peer counts as connected; onPeerFrame ignores
        // every later frame.
        firstAudio.observe(this, uid -> onPeerFrame());
        video.observe(this, pair -> {
            onPeerFrame();
            // pair.first is the peer's uid and pair.second whether its video is muted.
            showRemoteVideo(pair.first, pair.second);
        });
        // The peer left the channel, so local is false and no hang-up is sent.
        offline.observe(this, pair -> endCall(false, 4));
        error.observe(this, pair -> endCall(true, 3));
        // A fresh token comes back through the token observer above, where join sees the channel
        // already joined and renews it.
        tokenExpiry.observe(this, expiring -> viewModel.requestAgoraToken(channelId));
        EMClient.getInstance().chatManager().addMessageListener(commands);

        rtc = new FaceChatRtcManager(peerUserId);
        // If the engine cannot start, the call ends with 3 before any ring, session or join, and
        // return skips the rest of setup.
        if (!rtc.init(this, isVideo())) {
            endCall(true, 3);
            return;
        }
        rtc.setChannelName(channelId);
        rtc.setFirstAudioObserver(firstAudio);
        rtc.setVideoObserver(video);
        rtc.setUserOfflineObserver(offline);
        rtc.setErrorObserver(error);
        rtc.setTokenExpiryObserver(tokenExpiry);
        // Connect timeout ends with fromEnd 2, the session time limit with 4; both listeners may
        // fire off the main thread.
        rtc.setTimeoutListener(() -> runOnUiThread(() -> endCall(true, 2)));
        FaceChatManager.getInstance().setTimeoutListener(() -> runOnUiThread(() -> endCall(true, 4)));
        // The ring plays until the peer's first frame or the end of the call.
        media.startRingtone(this);
        media.startPlayer();
        // Matched calls answer at once, other incoming calls wait for the accept button, and
        // outgoing calls ring the peer and join with the token they were given.
        if (incoming && answersAtOnce()) {
            answer();
        } else if (incoming) {
            stateView.setText(R.string.im_facechat_incoming);
        } else {
            stateView.setText(R.string.im_facechat_calling);
            FaceChatManager.getInstance().startSession(
                    new FaceChatActions(peerUserId, channelId, 1, callType(), callType()));
            join(getIntent().getStringExtra(EXTRA_TOKEN));
        }
        showLocalVideo();
    }

    private void answer() {
        acceptView.setVisibility(View.GONE);
        stateView.setText(R.string.im_facechat_connecting);
        // The fetched token arrives in the observer set up in onCreate, which then calls join.
        viewModel.requestAgoraToken(channelId);
    }

    private void join(String token) {
        // Three outcomes: renew when already joined, end with 3 when the join returns non-zero,
        // otherwise, for an incoming call, send FaceChatManager's call-start ack after the first
        // successful join.
        if (rtc.isJoined()) {
            // A token fetched again when the engine asks for one renews the joined channel.
            rtc.renewToken(token);
        } else if (rtc.joinChannelIfReady(token) != 0) {
            endCall(true, 3);
        } else if (incoming) {
            FaceChatManager.getInstance().sendAckCallStart();
        }
    }

    private void onPeerFrame() {
        // Audio and video frames can both arrive, and frames can follow the end, so only the first
        // one before the end counts.
        if (connected || ended) {
            return;
        }
        connected = true;
        media.releasePlayer();
        rtc.cancelTimeout();
        stateView.setText(R.string.im_facechat_connected);
        // The chronometer counts from now; its shown text later becomes the call duration in
        // endCall.
        timerView.setBase(SystemClock.elapsedRealtime());
        timerView.start();
        // Outgoing calls use the conversation id as the channel name, so parsing it gives that id
        // back; a non-numeric channel gives 0.
        long conversationId = parseChannel();
        viewModel.startConnectedReport(callType(), conversationId);
        viewModel.startConnectedTimer(callType(), peerUserId, conversationId);
    }

    protected void showLocalVideo() {
    }

    protected void showRemoteVideo(int uid, boolean muted) {
    }

    /**
     * Replaces whatever the container shows; a null view leaves it empty.
     */
    protected void show(int containerId, SurfaceView view) {
        ViewGroup container = findViewById(containerId);
        container.removeAllViews();
        if (view != null) {
            container.addView(view);
        }
    }

    private long parseChannel() {
        try {
            return Long.parseLong(channelId);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Ends once: tells the peer when this side ends it (hang-up, or cancel before the answer),
     * records the call text (fromEnd as FaceChatManager.buildCallText reads it), reports the end
     * of a connected call, and releases the engine and the session.
     */
    protected void endCall(boolean local, int fromEnd) {
        // A second call, for example a timeout and a hang-up close together, or onDestroy after
        // finish, returns here without doing anything.
        if (ended) {
            return;
        }
        ended = true;
        media.releasePlayer();
        // The timer stops before its text is read, so the recorded duration is fixed at the end.
        timerView.stop();
        FaceChatManager manager = FaceChatManager.getInstance();
        if (local) {
            // A connected or incoming call sends a hang-up; an unconnected outgoing call sends a
            // cancel only while a session exists; a peer-side end sends nothing.
            if (connected || incoming) {
                manager.sendHangUp(peerUserId, channelId);
            } else if (manager.isInSession()) {
                manager.sendCancel();
            }
        }
        String duration = timerView.getText().toString();
        manager.buildCallText(peerUserId, incoming, fromEnd, connected, duration);
        // Only a call that reached connected is reported, after its subscriptions are disposed.
        if (connected) {
            viewModel.disposeSubscriptions();
            viewModel.reportFaceChatEnd(callType(), peerUserId, parseChannel());
        }
        manager.clearSession();
        // Leaves the channel before releasing the engine.
        rtc.leaveChannel();
        rtc.release();
        // finish leads to onDestroy, where ended is already true, so endCall does not run again.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back ends the call exactly as the hang-up button does.
        endCall(true, connected ? 4 : (incoming ? 3 : 5));
    }

    @Override
    protected void onDestroy() {
        // The command listener is removed first, so no peer command reaches a screen being
        // destroyed.
        EMClient.getInstance().chatManager().removeMessageListener(commands);
        // Covers a destroy that came without endCall, so the peer is still told and the engine
        // still released.
        if (!ended) {
            endCall(true, connected ? 4 : (incoming ? 3 : 5));
        }
        super.onDestroy();
    }
}
