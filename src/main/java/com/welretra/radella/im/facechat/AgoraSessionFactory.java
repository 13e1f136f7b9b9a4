/*
 * Creates an AgoraEngine for one face chat and wires it to a callback handler built around the
 * given FaceChatViewModel. Each create call uses a fresh factory, so the stored user id and engine
 * belong to that one session. The handler routes engine events back to it: a first remote frame
 * calls cancelTimeout on the engine, a token request calls renewToken, and first remote audio or
 * video, or the join of the stored user id, reset the FaceChatManager timers.
 */
package com.welretra.radella.im.facechat;

import android.content.Context;

import com.welretra.radella.im.agora.AgoraType;
import com.welretra.radella.im.agora.AgoraEngine;
import com.welretra.radella.im.agora.AgoraEventHandler;

public class AgoraSessionFactory {
    public static AgoraEngine create(Context context, long appUserId, FaceChatViewModel viewModel, AgoraType.BusinessType businessType) {
        AgoraSessionFactory factory = new AgoraSessionFactory();
        return factory.createSession(context, appUserId, viewModel, businessType);
    }

    private long userId;
    private AgoraEngine agoraSession;

    /**
     * The handler is built before getInstance returns and reads agoraSession only when a callback
     * fires, so its callbacks act on the engine stored here.
     */
    private AgoraEngine createSession(Context context, long appUserId, FaceChatViewModel viewModel, AgoraType.BusinessType businessType) {
        userId = appUserId;
        agoraSession = AgoraEngine.getInstance(context, businessType, buildEventHandler(viewModel));
        return agoraSession;
    }

    private AgoraEventHandler buildEventHandler(FaceChatViewModel viewModel) {
        return new AgoraEventHandler(viewModel) {
            @Override
            public void onFirstRemoteFrame() {
                agoraSession.cancelTimeout();
            }

            @Override
            public boolean isChannelActive() {
                return agoraSession.isChannelReady();
            }

            @Override
            public void onTokenRequired() {
                agoraSession.renewToken();
            }

            @Override
            public void onFirstRemoteAudioFrame(int uid, int elapsed) {
                super.onFirstRemoteAudioFrame(uid, elapsed);
                FaceChatManager.getInstance().resetTimers();
            }

            @Override
            public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
                super.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
                FaceChatManager.getInstance().resetTimers();
            }

            @Override
            public void onUserJoined(int uid, int elapsed) {
                super.onUserJoined(uid, elapsed);
                if (uid == AgoraEngine.toIntUid(userId)) {
                    FaceChatManager.getInstance().resetTimers();
                }
            }
        };
    }
}
