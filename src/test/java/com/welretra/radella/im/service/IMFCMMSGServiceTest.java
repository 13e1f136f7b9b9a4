/*
 * Creates IMFCMMSGService with Robolectric and calls its Firebase messaging callbacks directly, so
 * no Firebase connection is involved. A RemoteMessage built from a Bundle carries a JSON payload
 * under the "menamobile" key. The test waits until the NotificationManager shadow holds one
 * notification and checks that its title and text come from the payload's notification object.
 * onNewToken is then expected to store the token where PreferenceUtils.getFirebaseToken reads it.
 */
package com.welretra.radella.im.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.welretra.radella.im.ImApp;
import com.welretra.radella.im.ImAppRunner;
import com.welretra.radella.im.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The push service shows a pushed message as a notification and keeps a new push token. */
@RunWith(ImAppRunner.class)
public class IMFCMMSGServiceTest {

    @Test
    public void aPushIsNotifiedAndANewTokenIsKept() {
        Application app = RuntimeEnvironment.getApplication();
        ImApp.signIn();
        IMFCMMSGService service = Robolectric.buildService(IMFCMMSGService.class).create().get();

        Bundle data = new Bundle();
        data.putString("menamobile", "{\"notification\":{\"title\":\"Ann\",\"body\":\"see you at eight\"}}");
        service.onMessageReceived(new RemoteMessage(data));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polled, because the service may post the notification after onMessageReceived returns.
        ImApp.waitFor(() -> shadowOf(notifications).size() == 1);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Ann", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("see you at eight", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        service.onNewToken("push-token-42");
        // The token is read back through PreferenceUtils, not from the service, so it has to have
        // been stored.
        assertEquals("push-token-42", PreferenceUtils.getFirebaseToken(app));
    }
}
