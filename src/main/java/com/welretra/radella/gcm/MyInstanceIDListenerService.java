/*
 * Starts the registration service each time the instance ID token is refreshed, so a new token is
 * fetched and reported.
 */
package com.welretra.radella.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        startService(new Intent(this, RegistrationIntentService.class));
    }
}
