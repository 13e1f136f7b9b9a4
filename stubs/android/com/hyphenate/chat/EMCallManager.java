// Stand-in for the IM SDK's call manager (the real SDK, its call server and the audio device are
// not served): one voice call at a time for the signed-in user. The peer's device is not in this
// process, so an outgoing call reaches the server and rings there (CONNECTING, then CONNECTED)
// until this side ends it. State changes reach the listeners on the calling thread.
package com.hyphenate.chat;

import com.hyphenate.chat.EMCallStateChangeListener.CallError;
import com.hyphenate.chat.EMCallStateChangeListener.CallState;
import com.hyphenate.exceptions.EMServiceNotReadyException;
import com.hyphenate.exceptions.HyphenateException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMCallManager {
    private final EMClient client;
    private final List<EMCallStateChangeListener> listeners = new CopyOnWriteArrayList<>();
    private String peer;
    private boolean incoming;
    private boolean voicePaused;

    EMCallManager(EMClient client) {
        this.client = client;
    }

    public void addCallStateChangeListener(EMCallStateChangeListener listener) {
        listeners.add(listener);
    }

    public synchronized void makeVoiceCall(String username) throws EMServiceNotReadyException {
        if (client.getCurrentUser() == null || !client.isConnected()) {
            throw new EMServiceNotReadyException("not connected to the server");
        }
        if (peer != null) {
            throw new EMServiceNotReadyException("a call is already in progress");
        }
        peer = username;
        incoming = false;
        voicePaused = false;
        notifyState(CallState.CONNECTING, CallError.ERROR_NONE);
        notifyState(CallState.CONNECTED, CallError.ERROR_NONE);
    }

    public synchronized void answerCall() throws HyphenateException {
        if (peer == null || !incoming) {
            throw new HyphenateException("no incoming call");
        }
        notifyState(CallState.ACCEPTED, CallError.ERROR_NONE);
    }

    public synchronized void rejectCall() throws HyphenateException {
        if (peer == null || !incoming) {
            throw new HyphenateException("no incoming call");
        }
        peer = null;
        notifyState(CallState.DISCONNNECTED, CallError.ERROR_NONE);
    }

    /** Ends the current call, if any; the listeners hear it as disconnected by this side. */
    public synchronized void endCall() {
        if (peer == null) {
            return;
        }
        peer = null;
        notifyState(CallState.DISCONNNECTED, CallError.ERROR_NONE);
    }

    public synchronized void pauseVoiceTransfer() {
        voicePaused = true;
    }

    public synchronized void resumeVoiceTransfer() {
        voicePaused = false;
    }

    /** No relay server stands between the two sides here. */
    public boolean isDirectCall() {
        return true;
    }

    private void notifyState(CallState state, CallError error) {
        for (EMCallStateChangeListener listener : listeners) {
            listener.onCallStateChanged(state, error);
        }
    }
}
