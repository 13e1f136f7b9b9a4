// Stand-in for the IM SDK's call state listener (the real SDK is not served): the states and errors
// of a voice call under the names the app's call screen reads.
package com.hyphenate.chat;

public interface EMCallStateChangeListener {

    enum CallState { CONNECTING, CONNECTED, ACCEPTED, DISCONNNECTED, NETWORK_UNSTABLE, NETWORK_NORMAL }

    enum CallError {
        ERROR_NONE, REJECTED, ERROR_TRANSPORT, ERROR_INAVAILABLE, ERROR_BUSY, ERROR_NORESPONSE,
        ERROR_LOCAL_VERSION_SMALLER, ERROR_PEER_VERSION_SMALLER, ERROR_NO_DATA
    }

    void onCallStateChanged(CallState callState, CallError error);
}
