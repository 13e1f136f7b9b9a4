/*
 * Coordinates signalling for one-to-one voice and video calls, sent as EMClient CMD messages that
 * carry acttype, subtype and channelID attributes. A singleton created on first use holds at most
 * one active session, plus pending offers keyed by peer user id. Requests and acks are re-sent
 * every 3 seconds by a main-thread Handler until a reply or the tenth attempt stops them. A peer
 * that conflicts with the session gets a busy command, and a call-summary text is queued per peer
 * and written into chat history by clearSession. Each new session fetches remote config and arms a
 * session-length timeout for the registered listener.
 */
package com.welretra.radella.im.facechat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.sytavik.welretra.repository.ConfigRepository;
import com.welretra.radella.im.IMManager;
import com.welretra.radella.im.ImHelper;
import com.welretra.radella.im.ImResources;
import com.welretra.radella.im.permission.TypedMessage;
import com.welretra.radella.im.livebroadcast.model.VoiceLiveState;

import core.infra.app.AppComponent;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

import java.util.Hashtable;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class FaceChatManager {
    private static FaceChatManager instance;
    private final int requestSubtype;
    private final int ackSubtype;
    /**
     * The active call, or null when idle. Its conversationId, userId and actType decide
     * isSessionMatch and the timeout length. Only createSession assigns it and only clearSession
     * empties it.
     */
    private FaceChatInfo session;
    private Handler handler;
    public static final int ACTION_REQUEST = 1;
    public static final int ACTION_ACK = 2;
    public static final int ACTION_HANGUP = 3;
    public static final int ACTION_ACCEPT = 4;
    public static final int ACTION_CANCEL = 5;
    public static final int ACTION_BUSY = 6;
    private static final int DEFAULT_TIMEOUT_MINUTES = 60;
    /**
     * Gap between attempts, shared by the request loop and the ack loop.
     */
    private long ackDelayMillis;
    /**
     * Attempt counter for the request loop. cancelRequestTimer sets it back to 0, so the next loop
     * counts from 1 again.
     */
    private int requestSeq;
    /**
     * Attempt counter for the ack loop, reset by cancelAckTimer.
     */
    private int ackSeq;
    /**
     * Offers not yet turned into the session, one per peer user id, so a later offer from the same
     * peer overwrites the earlier one.
     */
    private Hashtable<Long, FaceChatActions> pendingSessions = null;
    /**
     * Call summaries waiting for flushPendingTexts, at most one per peer. buildCallText keeps the
     * first and ignores later ones until the map is emptied.
     */
    private Hashtable<Long, PendingText> pendingTexts = new Hashtable<>();
    /**
     * Minutes taken from remote config. Zero or a negative value counts as unset, and
     * scheduleTimeout then falls back.
     */
    public int voiceTimeout;
    public int videoTimeout;
    /**
     * The running timeout timer. It is disposed before a new one is armed, so a new session does
     * not leave the previous timer running.
     */
    private io.reactivex.disposables.Disposable timeoutDisposable;
    private TimeoutListener timeoutListener;

    private FaceChatManager() {
        requestSubtype = 1;
        ackSubtype = 2;
        // what 1 re-sends the request, what 2 re-sends the ack; arg1 counts the attempts
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int actTypeDelayValid;
                int subtypeDelayValid;
                synchronized (msg) {
                    actTypeDelayValid = msg.what;
                    subtypeDelayValid = msg.arg1;
                    FaceChatActions actionsDelay;
                    switch (actTypeDelayValid) {
                        case 1:

                            // On reaching 10 the loop stops instead of sending. The first send
                            // posts arg1 1, and each handled attempt below 10 sends once more. A
                            // request with no reply is therefore sent ten times, the last at about
                            // 27 s, and the loop stops at 30 s.
                            if (subtypeDelayValid == 10) {
                                cancelRequestTimer();
                            } else {
                                Log.i("im face chat flow", "send req message" + subtypeDelayValid);
                                actionsDelay = (FaceChatActions) msg.obj;
                                if (actionsDelay != null) {
                                    sendRequestDelayed(actionsDelay);
                                }
                            }
                            return;
                        case 2:
                            if (subtypeDelayValid == 10) {
                                cancelAckTimer();
                            } else {
                                Log.i("im face chat flow", "send ack connected message" + subtypeDelayValid);
                                // arg2 carries the acttype of the ack, so a re-send repeats the
                                // same command: 4 after onSessionAccepted, 2 after an incoming
                                // request.
                                int subtypeNoDelay = msg.arg2;
                                actionsDelay = (FaceChatActions) msg.obj;
                                if (actionsDelay != null) {
                                    scheduleAck(subtypeNoDelay, actionsDelay);
                                }
                            }
                            return;
                        default:
                            return;
                    }
                }
            }
        };
        this.ackDelayMillis = 3000L;
        this.requestSeq = 0;
        this.ackSeq = 0;
        this.pendingSessions = new Hashtable<>();
    }

    /**
     * Decides whether an acttype 2 or 4 reply may open a call. With a session, a matching reply
     * only stops both re-send loops, a foreign one gets busy, and the result is false either way.
     * Without a session, the result is true only when the stored pending offer from the same
     * positive user id has the same channel. Otherwise the sender is told the call was rejected.
     */
    private synchronized boolean handleCallReply(FaceChatActions actions) {
        if (actions == null) {
            return false;
        }
        if (actions.valid && (actions.actType == 2 || actions.actType == 4)) {
            if (session != null) {
                if (isSessionMatch(actions)) {
                    Log.i("im face chat flow", "recReq CMD session exist and match");
                    cancelRequestTimer();
                    cancelAckTimer();
                } else {
                    Log.i("im face chat flow", "recReq CMD session exist and no match");
                    sendBusyAck(actions.userId, actions.channelId);
                }

                return false;
            } else {
                Log.i("im face chat flow", "recReq CMD session no exist");
                FaceChatActions pendingSession = getPendingSession(actions.userId);
                if (pendingSession != null && pendingSession.channelId.equals(actions.channelId) && pendingSession.userId == actions.userId && pendingSession.userId > 0L) {
                    return true;
                } else {
                    sendCallRejected(actions.userId, actions.channelId);
                    return false;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * True for callType 3 and 4, the only values onIncomingCmd acts on. startCallActivity later
     * opens the video screen for 4 and the voice screen for 3.
     */
    private boolean isEndingSubtype(FaceChatActions actions) {
        return actions.callType == 3 || actions.callType == 4;
    }

    private void startCallActivity(FaceChatActions actions) {
        if (actions.callType == 4) {
            VideoCallActivity.startIncomingCall(actions.userId, actions.channelId);
        } else {
            VoiceCallActivity.startIncomingCall(actions.userId, actions.channelId);
        }

    }

    /**
     * Handles an acttype 1 request passed on by the message listener. A matching session gets an
     * acttype 2 ack loop, and a mismatch gets busy. With no session, or one with an empty
     * conversationId, the offer is only stored, replacing any earlier one from that user, and no
     * ack is sent.
     */
    private synchronized void handleIncomingCmdRequest(FaceChatActions actions) {
        if (actions == null) {
            return;
        }
        if (actions.valid && actions.actType == 1) {
            if (session != null && !TextUtils.isEmpty(session.conversationId)) {
                if (isSessionMatch(actions)) {
                    Log.i("im face chat flow", "recReq CMD session exist and match");
                    scheduleAck(2, actions);
                } else {
                    Log.i("im face chat flow", "recReq CMD session exist and no match");
                    sendBusyAck(actions.userId, actions.channelId);
                }
            } else {
                Log.i("im face chat flow", "recReq CMD session no exist");
                pendingSessions.put(actions.userId, actions);
            }
        }
    }

    /**
     * The constructor binds the re-send Handler to the main looper, so the timers do not depend on
     * which thread calls this first.
     */
    public static FaceChatManager getInstance() {
        if (instance == null) {
            instance = new FaceChatManager();
        }

        return instance;
    }

    private Handler getHandler() {
        return handler;
    }

    /**
     * When any session exists the answer is true with no checks. Otherwise the offer needs a
     * non-empty channel equal to the stored offer's channel for the same user. On success the
     * stored callType is copied onto actions, so isEndingSubtype and startCallActivity use the
     * type from the original offer.
     */
    private boolean canAcceptSession(FaceChatActions actions) {
        if (session != null) {
            return true;
        } else {
            FaceChatActions pending = getPendingSession(actions.userId);
            if (!TextUtils.isEmpty(actions.channelId) && pending != null && actions.channelId.equals(pending.channelId) && actions.userId == pending.userId) {
                actions.callType = pending.callType;
                return true;
            } else {
                return false;
            }
        }
    }

    private void scheduleTimeout() {
        // Returns when the session was cleared while config was loading, so no timer is armed for
        // a call that has ended.
        if (session == null) {
            return ;
        }

        // Even actType values (the video call types 2 and 4) use the video limit, and everything
        // else uses the voice limit. A non-positive configured value falls through. For example,
        // actType 2 with videoTimeout 0 and voiceTimeout 5 gives 5 minutes. When both are 0, the
        // 60 minute default applies.
        long minutes = DEFAULT_TIMEOUT_MINUTES;
        if (session.actType % 2 == 0 && videoTimeout > 0) {
           minutes = videoTimeout;
        } else if (voiceTimeout > 0) {
            minutes = voiceTimeout;
        }

        cancelTimeout();

        // The listener runs on an io thread, not the main thread. It is also called if the timer
        // errors, so an error ends the session the same way as the time limit.
        timeoutDisposable = Observable.timer(minutes, TimeUnit.MINUTES)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(aLong -> {
                    if (timeoutListener != null) {
                        timeoutListener.onTimeout();
                    }
                }, throwable -> {
                    if (timeoutListener != null) {
                        timeoutListener.onTimeout();
                    }
                });
    }

    public boolean isInLiveBroadcast() {
        return VoiceLiveState.isActive();
    }

    /**
     * Stores an acttype 1 offer received during random matching, without acking or checking the
     * session. An offer with the same user and channel as the stored one is skipped. Any other
     * replaces it; for example, a second channel from the same user overwrites the first.
     */
    public synchronized void handleRandomMatchCmd(EMMessage message) {
        Log.i("im face chat flow", "recReqAsCMDMessageInRandomMatch");
        FaceChatActions actions = new FaceChatActions(message);
        if (actions.valid && actions.actType == 1) {
            Log.i("im face chat flow", "recReq CMD in random match");
            FaceChatActions pending = getPendingSession(actions.userId);
            if (pending == null || pending.userId != actions.userId || TextUtils.isEmpty(pending.channelId) || !pending.channelId.equals(actions.channelId)) {
                pendingSessions.put(actions.userId, actions);
            }
        } else {
            Log.i("im face chat flow", "check recReqAsCMDMessageInRandomMatch" + actions.actType);
        }
    }

    /**
     * With no session, every user and channel passes. With a session, the channel and the positive
     * user id must both equal the session's.
     */
    public synchronized boolean isCurrentSession(long userId, String channelId) {
        if (session == null) {
            return true;
        } else {
            return !TextUtils.isEmpty(session.conversationId) && channelId.equals(session.conversationId) && session.userId > 0L && userId == session.userId;
        }
    }

    /**
     * With a matching session nothing is sent, and a mismatch gets busy. Without a session, a
     * repeat of the stored offer (same user, same non-empty channel) is ignored, so no second ack
     * loop starts. A new channel from the same user replaces the old offer and starts an acttype 2
     * ack loop.
     */
    public synchronized void handleIncomingRequest(FaceChatActions actions) {
        if (actions.valid && actions.actType == 1) {
            if (session != null) {
                if (isSessionMatch(actions)) {
                    Log.i("im face chat flow", "recReq CMD session exist and match");
                } else {
                    Log.i("im face chat flow", "recReq CMD session exist and no match");
                    sendBusyAck(actions.userId, actions.channelId);
                }
            } else {
                Log.i("im face chat flow", "recReq CMD session no exist");
                FaceChatActions pending = getPendingSession(actions.userId);
                if (pending != null && pending.userId == actions.userId) {
                    if (!TextUtils.isEmpty(pending.channelId) && pending.channelId.equals(actions.channelId)) {
                        return;
                    }

                    pendingSessions.remove(pending.userId);
                }
                pendingSessions.put(actions.userId, actions);
                scheduleAck(2, actions);
            }
        }
    }

    /**
     * Sends now and queues the next attempt. sendRequestMessage sends nothing while session is
     * null, but the attempt is still counted and queued.
     */
    private void sendRequestDelayed(FaceChatActions actions) {
        sendRequestMessage(actions);
        ++requestSeq;
        Message reqMessage = new Message();
        reqMessage.arg1 = requestSeq;
        reqMessage.what = 1;
        reqMessage.obj = actions;
        this.getHandler().sendMessageDelayed(reqMessage, ackDelayMillis);
    }

    /**
     * Entry point for a raw CMD message. During a live broadcast every sender gets busy. While a
     * session exists, only non-matching senders get busy and nothing else happens. Past that point
     * session is null, so acttype 4 rests on the pending offer: canAcceptSession copies its
     * callType, handleCallReply confirms user and channel, then the ack loop stops, the session is
     * created and the incoming-call screen opens.
     */
    public synchronized void onIncomingCmd(EMMessage message) {
        FaceChatActions actions = new FaceChatActions(message);
        Log.d("face in im", "status:" + actions.actType + ",subtype:" + actions.subType);
        if (isInLiveBroadcast()) {
            sendBusyAck(actions.userId, actions.channelId);
            return;
        }

        if (session != null) {
            if (!isSessionMatch(actions)) {
                sendBusyAck(actions.userId, actions.channelId);
            }
            return;
        }

        switch (actions.actType) {
            case 1:
                if (isEndingSubtype(actions)) {
                    handleIncomingRequest(actions);
                }
                break;
            case 3:
                if (isSessionMatch(actions)) {
                    clearSession();
                }
                break;
            case 4:
                if (canAcceptSession(actions)) {
                    if (isEndingSubtype(actions) && handleCallReply(actions)) {
                        cancelAckTimer();
                        createSession(actions.userId, actions.callType, actions.channelId);
                        startCallActivity(actions);
                    }
                } else {
                    sendBusyAck(actions.userId, actions.channelId);
                }
        }

    }

    public void onIncomingCmdFromMatch(EMMessage message) {
        FaceChatActions actions = new FaceChatActions(message);
        handleIncomingCmdRequest(actions);
    }

    public void resetTimers() {
        cancelRequestTimer();
        cancelAckTimer();
    }

    /**
     * Sends busy to every pending peer except userId but leaves the map as it is; startCall and
     * startSession clear it afterwards. Each busy also queues a summary for that peer through
     * buildCallText.
     */
    private void cancelOtherSessions(long userId) {
        if (pendingSessions != null && !pendingSessions.isEmpty()) {
            for (FaceChatActions actions : pendingSessions.values()) {
                if (userId != actions.userId) {
                    sendBusyAck(actions.userId, actions.channelId);
                }
            }

        }
    }

    /**
     * Sends acttype 1 with the offer's subType, but only while a session exists.
     */
    private void sendRequestMessage(FaceChatActions actions) {
        if (session != null && actions != null) {
            Log.i("im face chat flow", "send req message");
            sendCmdMessage(1, actions.subType, actions.userId, actions.channelId);
        }
    }

    /**
     * Removes every queued what 1 message, which ends the request loop whatever its count.
     */
    public void cancelRequestTimer() {
        requestSeq = 0;
        this.getHandler().removeMessages(1);
    }

    /**
     * Turns each queued summary into a chat message and posts it on the EventBus. Type 0 becomes a
     * saved local text whose voice or video flag comes from the peer's pending offer, defaulting
     * to 4 (video) when none is stored. Type 1 becomes a failed text message. It reads
     * pendingSessions, so clearSession must call it before clearing that map.
     */
    private synchronized void flushPendingTexts() {
        if (pendingTexts != null && !pendingTexts.isEmpty()) {
            Context context = IMManager.getInstance().getContext();

            for (Long key : pendingTexts.keySet()) {
                long userId = key;
                FaceChatActions pending = getPendingSession(userId);
                int subtype = pending != null ? pending.callType : 4;
                PendingText pendingText = pendingTexts.get(userId);
                EMMessage msg;
                if (pendingText.type == 0) {
                    msg = buildTextMessage(context, userId, subtype, pendingText.text, pendingText.received);
                } else {
                    msg = ImHelper.createFailedTxtMessage(pendingText.text, userId, EMMessage.ChatType.Chat);
                }

                org.greenrobot.eventbus.EventBus.getDefault().post(new TypedMessage(msg, 0));
            }
        }

        pendingTexts.clear();
    }

    /**
     * For a matching session, swaps the request loop for an acttype 4 ack loop. Any other offer
     * gets busy.
     */
    public void onSessionAccepted(FaceChatActions actions) {
        if (actions == null) {
            return;
        }
        if (isSessionMatch(actions)) {
            cancelRequestTimer();
            scheduleAck(4, actions);
        } else {
            sendBusyAck(actions.userId, actions.channelId);
        }
    }

    /**
     * False when there is no session, the action is invalid, or the session's conversationId is
     * empty or its userId is not positive. Otherwise channel and user must both equal the
     * session's.
     */
    public boolean isSessionMatch(FaceChatActions actions) {
        return actions != null && actions.valid && session != null && !TextUtils.isEmpty(session.conversationId) && actions.channelId.equals(session.conversationId) && session.userId > 0L && actions.userId == session.userId;
    }

    /**
     * The seq argument becomes the acttype and the subtype is always 3; for example,
     * scheduleAck(4, a) sends acttype 4, subtype 3.
     */
    private void sendAckMessage(int seq, FaceChatActions actions) {
        Log.i("im face chat flow", "send ack connected message");
        sendCmdMessage(seq, 3, actions.userId, actions.channelId);
    }

    /**
     * Sends acttype 2, subtype 2 to the session peer. The session is dereferenced directly, so it
     * must be non-null.
     */
    public void sendAckCallStart() {
        sendCmdMessage(2, 2, session.userId, session.conversationId);
    }

    private void cancelTimeout() {
        if (timeoutDisposable != null && !timeoutDisposable.isDisposed()) {
            timeoutDisposable.dispose();
            timeoutDisposable = null;
        }
    }

    /**
     * Hang-up is acttype 3, subtype 1. sendCancel and sendCallRejected use subtypes 2 and 3 of the
     * same acttype.
     */
    public void sendHangUp(long userId, String channelId) {
        Log.i("im face chat flow", "sendEndHangUp");
        sendCmdMessage(3, 1, userId, channelId);
    }

    /**
     * Opens the session for the matched peer and starts the request loop. Unlike startSession, it
     * keeps pendingSessions. If that peer already sent an offer on the same channel, an acttype 2
     * ack loop also starts for the stored offer.
     */
    public synchronized void onRandomMatchSuccess(FaceChatActions actions) {
        Log.i("im face chat flow", "randomMatchSuccess");
        if (actions == null) {
            return;
        }
        createSession(actions.userId, actions.callType, actions.channelId);
        sendRequestDelayed(actions);
        if (pendingSessions != null && !pendingSessions.isEmpty()) {
            cancelOtherSessions(actions.userId);
            FaceChatActions match = pendingSessions.get(actions.userId);
            if (match != null && match.channelId.equals(actions.channelId)) {
                if (actions.userId > 0L) {
                    scheduleAck(2, match);
                    Log.i("im face chat flow", "randomMatchSuccess has match session");
                }
            }
        }
    }

    /**
     * Loads the common config off the main thread and arms the timeout from it. Only a response
     * with code 0 and a commonconfig updates the limits. On any other response or an error, the
     * limits already stored, or the 60 minute default, are used.
     */
    private void fetchConfigAndSchedule(Context context) {
        // Cancels first, so the old session's timer cannot fire while the config request is
        // pending.
        cancelTimeout();
        ConfigRepository.getInstance(context)
                .getCommonConfig()
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribe(mResponse -> {
                    if (mResponse != null && mResponse.getCode() == 0
                            && mResponse.getData() != null
                            && mResponse.getData().commonconfig != null) {
                        voiceTimeout = mResponse.getData().commonconfig.intellijvoicetime;
                        videoTimeout = mResponse.getData().commonconfig.intellijvideotime;
                    }

                    scheduleTimeout();
                }, throwable -> {
                    throwable.printStackTrace();
                    scheduleTimeout();
                });
    }

    /**
     * Sends acttype 3, subtype 2 to the session peer. The session must be non-null.
     */
    public void sendCancel() {
        sendCmdMessage(3, 2, session.userId, session.conversationId);
    }

    public void cancelAckTimer() {
        ackSeq = 0;
        this.getHandler().removeMessages(2);
    }

    /**
     * Prepares an outgoing call before a channel is known. It busies and drops other offers,
     * stores a placeholder with a null channel, and opens a session with a null conversationId. No
     * request is sent, and because the conversationId is empty, isSessionMatch is false for every
     * message until a session with a channel replaces this one.
     */
    public void startCall(long userId, int subtype) {
        cancelOtherSessions(userId);
        pendingSessions.clear();
        FaceChatActions actions = new FaceChatActions(userId, (String)null, 1, subtype, subtype);
        pendingSessions.put(userId, actions);
        createSession(userId, subtype, (String)null);

    }

    public boolean isInSession() {
        return session != null;
    }

    public void sendCallRejected(long userId, String channelId) {
        sendCmdMessage(3, 3, userId, channelId);
    }

    /**
     * Outgoing call with a known channel: the same reset as startCall, then the request loop
     * starts. createSession must run first, because sendRequestMessage skips sending while session
     * is null.
     */
    public void startSession(FaceChatActions actions) {
        cancelOtherSessions(actions.userId);
        pendingSessions.clear();
        pendingSessions.put(actions.userId, actions);
        createSession(actions.userId, actions.callType, actions.channelId);
        sendRequestDelayed(actions);
    }

    /**
     * Busies other pending peers first. The session is replaced, with a fresh config fetch and
     * timeout, only when it differs in channel or user, or has an empty conversationId or a
     * non-positive userId. For example, startCall(7, 4) and then startSession for user 7 on
     * channel c replaces it, because the old conversationId was null. A repeat call for the
     * current session leaves it and its timer as they are.
     */
    private synchronized void createSession(long userId, int actType, String conversationId) {
        cancelOtherSessions(userId);
        if (session == null || TextUtils.isEmpty(session.conversationId) || !session.conversationId.equals(conversationId) || session.userId != userId || session.userId <= 0L) {
            Context context = IMManager.getInstance().getContext();
            session = new FaceChatInfo();
            session.conversationId = conversationId;
            session.userId = userId;
            session.actType = actType;
            fetchConfigAndSchedule(context);
        }
    }

    /**
     * The application context must implement AppComponent, or the cast throws.
     */
    public long getCurrentUserId(Context context) {
        return ((AppComponent)context.getApplicationContext()).userSessionManager().getUserId();
    }

    /**
     * Flushes summaries while pendingSessions is still filled. It then drops the session, the
     * offers and the texts, and stops the timeout and both re-send loops.
     */
    public void clearSession() {
        Log.i("im face chat flow", "clean session");
        flushPendingTexts();
        session = null;
        pendingSessions.clear();
        pendingTexts.clear();
        cancelTimeout();
        resetTimers();
    }

    /**
     * Busy is acttype 2, subtype 1. It also queues the received "cancelled" summary for that peer,
     * unless a summary is already queued for them.
     */
    public void sendBusyAck(long userId, String channelId) {
        Log.i("im face chat flow", "send ack busy message:" + userId);
        sendCmdMessage(2, 1, userId, channelId);
        buildCallText(userId, true, 1, false, "");
    }

    /**
     * Sends the ack now and queues the next attempt, with arg2 keeping the acttype for re-sends.
     * Overlapping loops share ackSeq, so together they reach the cut-off at 10 sooner, and that
     * cut-off removes both loops.
     */
    public void scheduleAck(int subtype, FaceChatActions actions) {
        sendAckMessage(subtype, actions);
        ++ackSeq;
        Message ackMessage = new Message();
        ackMessage.arg1 = ackSeq;
        ackMessage.arg2 = subtype;
        ackMessage.what = 2;
        ackMessage.obj = actions;
        this.getHandler().sendMessageDelayed(ackMessage, ackDelayMillis);
    }

    /**
     * Builds a CMD message with the action FaceTime, addressed to the user id as a string. Nothing
     * is sent for a non-positive userId. Send results are only logged; repeats come only from the
     * Handler loops.
     */
    private synchronized void sendCmdMessage(final int actType, final int subtype, long userId, String channelId) {
        if (userId > 0L) {
            Log.i("im face chat flow", "sendCMDMessage");
            EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
            message.setTo(String.valueOf(userId));
            message.setAttribute("acttype", actType);
            message.setAttribute("subtype", subtype);
            message.setAttribute("channelID", channelId);
            message.addBody(new EMCmdMessageBody("FaceTime"));
            message.setMessageStatusCallback(new EMCallBack() {
                public void onSuccess() {
                    Log.i("im face chat flow", "sendCMDMessage success acttype:" + actType + "subtype:" + subtype);
                }

                public void onError(int messageId, String s) {
                    Log.i("im face chat flow", "sendCMDMessage fail acttype:" + actType + "subtype:" + subtype);
                }

                public void onProgress(int i, String s) {
                }
            });
            EMClient.getInstance().chatManager().sendMessage(message);
        }
    }

    /**
     * Picks the summary from fromEnd and received, or the duration text when accepted, and queues
     * it. Only the first summary per peer is kept; a second call for the same user returns null
     * and queues nothing. For example, fromEnd 2 with received false gives im_other_no_response as
     * type 0. fromEnd 6 with non-empty text keeps that text as type 1, which is later written as a
     * failed message.
     */
    public synchronized String buildCallText(long userId, boolean received, int fromEnd, boolean accepted, String text) {
        String result = "";
        int type = 0;
        Context context = IMManager.getInstance().getContext();
        if (accepted) {
            result = context.getString(ImResources.StringResources.im_facechat_time, text);
        } else {
            switch (fromEnd) {
                case 1:
                    if (received) {
                        result = context.getString(ImResources.StringResources.im_facechat_be_cancelled);
                    } else {
                        result = context.getString(ImResources.StringResources.im_other_facechating);
                    }
                    break;
                case 2:
                    if (received) {
                        result = context.getString(ImResources.StringResources.im_facechat_be_cancelled);
                    } else {
                        result = context.getString(ImResources.StringResources.im_other_no_response);
                    }
                    break;
                case 3:
                default:
                    result = context.getString(ImResources.StringResources.im_facechat_unconnect);
                    break;
                case 4:
                    if (accepted) {
                        result = context.getString(ImResources.StringResources.im_facechat_time, text);
                    } else {
                        result = context.getString(ImResources.StringResources.im_facechat_hangup);
                    }
                    break;
                case 5:
                    if (accepted) {
                        result = context.getString(ImResources.StringResources.im_facechat_time, text);
                    } else {
                        result = context.getString(ImResources.StringResources.im_facechat_be_cancelled);
                    }
                    break;
                case 6:
                    if (!TextUtils.isEmpty(text)) {
                        type = 1;
                        result = text;
                    } else {
                        result = context.getString(ImResources.StringResources.im_facechat_unconnect);
                    }
            }
        }

        if (pendingTexts != null && !pendingTexts.containsKey(userId)) {
            pendingTexts.put(userId, new PendingText(type, result, received));
            return result;
        } else {
            return null;
        }
    }

    /**
     * Null when the map is empty or has no entry for userId.
     */
    private FaceChatActions getPendingSession(long userId) {
        return pendingSessions != null && !pendingSessions.isEmpty() ? pendingSessions.get(userId) : null;
    }

    /**
     * Creates a local record of the summary rather than sending it. When received is true, from
     * and to are swapped so the peer appears as the sender. Subtypes 1 and 3 set is_voice_call,
     * and any other value sets is_video_call; for example, 4 gives video. It gets a random id, is
     * marked SUCCESS and is saved through the chat manager.
     */
    public EMMessage buildTextMessage(Context context, long userId, int subtype, String text, boolean received) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        long currentId = ((AppComponent)context.getApplicationContext()).userSessionManager().getUserId();
        if (received) {
            message.setFrom(String.valueOf(userId));
            message.setTo(String.valueOf(currentId));
        } else {
            message.setFrom(String.valueOf(currentId));
            message.setTo(String.valueOf(userId));
        }

        if (subtype != 1 && subtype != 3) {
            message.setAttribute("is_video_call", true);
        } else {
            message.setAttribute("is_voice_call", true);
        }

        message.addBody(new EMTextMessageBody(text));
        message.setMsgId(UUID.randomUUID().toString());
        message.setStatus(EMMessage.Status.SUCCESS);
        message.setDirection(received ? EMMessage.Direct.RECEIVE : EMMessage.Direct.SEND);
        EMClient.getInstance().chatManager().saveMessage(message);
        return message;
    }

    public void setTimeoutListener(TimeoutListener listener) {
        timeoutListener = listener;
    }

    /**
     * Called on an io thread when the session timeout ends or its timer errors.
     */
    public interface TimeoutListener {
        void onTimeout();
    }

}
