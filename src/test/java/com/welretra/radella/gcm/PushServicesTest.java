/*
 * Follows a token refresh from MyInstanceIDListenerService to RegistrationIntentService. The
 * listener must start the registration service, and the test then handles that intent on this
 * thread. It checks the saved token, the sent-to-server flag, the subscription to the global topic
 * and the local "registrationComplete" broadcast.
 */
package com.welretra.radella.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GcmPubSub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushServicesTest {

    @Test
    public void tokenRefreshRegistersTheTokenAndItsTopics() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(MyInstanceIDListenerService.class).create().startCommand(0, 1);
        // Robolectric records started services rather than running them, so the intent is taken
        // from here and handed to the service by hand.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());

        // A one-element array lets the anonymous receiver set a flag that the test method can read
        // afterwards.
        boolean[] completed = new boolean[1];
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                completed[0] = true;
            }
        }, new IntentFilter("registrationComplete"));
        Robolectric.buildIntentService(RegistrationIntentService.class, started).create().get().onHandleIntent(started);
        // LocalBroadcastManager delivers broadcasts through a main-looper handler, so the receiver
        // runs only once the looper is idled.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();

        String token = PreferenceManager.getDefaultSharedPreferences(app).getString("gcmToken", null);
        assertNotNull(token);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("sentTokenToServer", false));
        assertTrue(GcmPubSub.getInstance(app).getTopics(token).contains("/topics/global"));
        assertTrue(completed[0]);
    }
}
