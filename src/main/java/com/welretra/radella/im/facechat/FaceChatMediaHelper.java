/*
 * Plays a looping call ringtone and sends face chat analytics events tagged with the current user
 * id and a request id. The player lives in one field: startRingtone creates it, startPlayer starts
 * it, pausePlayer pauses it and releasePlayer frees it and clears the field. Every method catches
 * and prints its own exceptions, so a failing player or analytics call does not reach the caller.
 */
package com.welretra.radella.im.facechat;

import android.content.Context;
import android.media.MediaPlayer;

import app.im.analytics.AnalyticsEvent;

import com.sytavik.welretra.protocol.model.AnalyticsApiKt;
import com.welretra.radella.im.ImResources;

import core.infra.app.AppComponent;

public class FaceChatMediaHelper {
    private MediaPlayer player;

    /**
     * Requires the application object to implement AppComponent; otherwise the cast throws, which
     * the report methods catch.
     */
    public long getCurrentUserId(Context context) {
        return ((AppComponent) context.getApplicationContext()).userSessionManager().getUserId();
    }

    /**
     * Only prepares the player; nothing is heard until startPlayer is called.
     */
    public void startRingtone(Context context) {
        try {
            player = MediaPlayer.create(context, ImResources.raw.call);
            player.setLooping(true);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public void pausePlayer() {
        try {
            if (player != null && player.isPlaying()) {
                player.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the abnormal-event variant, which carries an error code and message in addition to
     * the fields that reportTypedEvent sends.
     */
    public void reportFullEvent(Context context, String eventName, long conversationid, int chatType,int code, String message,long faceChatRequestId) {
        try {
            AnalyticsApiKt.imFaceChatEvent(context,
                    AnalyticsEvent.newFaceChatAbnormalEvent(context,
                            eventName,
                            getCurrentUserId(context),
                            conversationid,
                            chatType,
                            code,message),faceChatRequestId);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public synchronized void releasePlayer() {
        try {
            if (player != null) {
                // stop sits in its own try so release and the null reset still run when stop
                // throws for a player in the wrong state.
                try {
                    player.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                player.release();
                player = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reportTypedEvent(Context context, String eventName, long conversationid, int chatType, long faceChatRequestId) {
        try {
            AnalyticsApiKt.imFaceChatEvent(context,
                    AnalyticsEvent.newFaceChatEvent(context,
                            eventName,
                            getCurrentUserId(context),
                            conversationid,
                            chatType),faceChatRequestId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a connected event that also carries the call duration.
     */
    public void reportExtraEvent(Context context, String eventName, long conversationid, int chatType, long duration, long faceChatRequestId) {
        try {
            AnalyticsApiKt.imFaceChatEvent(context,
                    AnalyticsEvent.newFaceChatConnectedEvent(context,
                            eventName,
                            getCurrentUserId(context),
                            conversationid,
                            chatType,
                            duration),faceChatRequestId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startPlayer() {
        try {
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
