/*
 * Obtains the push registration token, stores it in default shared preferences, reports it to the
 * backend when a user is logged in, and subscribes it to each topic in TOPICS. The
 * "sentTokenToServer" preference records whether these steps finished without an exception. A
 * local "registrationComplete" broadcast is sent after every attempt, whether it succeeded or
 * failed.
 */
package com.welretra.radella.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;
import com.welretra.radella.R;
import com.sytavik.welretra.protocol.model.FCMTokenParam;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.utils.log.LogUtils;

import java.io.IOException;

import app.network.api.ApiClient;
import io.reactivex.schedulers.Schedulers;

public class RegistrationIntentService extends IntentService {

    /**
     * Each entry is subscribed as "/topics/" followed by the name.
     */
    private static final String[] TOPICS = {"global"};

    public RegistrationIntentService() {
        super("RegIntentService");
    }

    /**
     * IntentService runs this on its worker thread, one intent at a time, so the blocking getToken
     * call is allowed here.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this);

        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                    "GCM", null);
            Log.i("RegIntentService", "GCM Registration Token received");
            // The token is saved before the upload and the subscriptions, so it is kept even if a
            // later step throws.
            sharedPreferences.edit().putString("gcmToken", token).apply();
            uploadGcmToken(token);
            subscribeToTopics(token);

            // Set to true once getToken, the upload call and all topic subscriptions have
            // returned. The upload itself runs asynchronously, so its outcome does not affect this
            // flag.
            sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();
        } catch (Exception e) {
            Log.d("RegIntentService", "Failed to complete token refresh", e);
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        }
        Intent registrationComplete = new Intent("registrationComplete");
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    private void uploadGcmToken(String gcmToken) {
        // Without a logged-in user the token is only kept locally ("gcmToken") and is not sent.
        UserSessionManager session = UserSessionManager.getInstance(this);
        if (session.getUserId() != UserSessionManager.NO_USER_ID) {
            FCMTokenParam param = new FCMTokenParam();
            param.token = gcmToken;
            param.uid = session.getUserId();
            // The request runs on the io scheduler. A response code of 0 is logged as success, and
            // the result is only logged.
            ApiClient.getService().reportFcmToken(param).subscribeOn(Schedulers.io()).subscribe(
                    response -> LogUtils.print(response.getCode() == 0 ? "gcmToken-->>success" : "gcmToken-->>fail"),
                    error -> LogUtils.print("gcmToken-->>fail"));
        }
    }

    private void subscribeToTopics(String token) throws IOException {
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : TOPICS) {
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }
}
