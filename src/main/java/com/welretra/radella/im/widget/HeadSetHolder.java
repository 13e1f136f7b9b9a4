/*
 * A broadcast receiver for headset plug events that sets the audio mode and the speakerphone on
 * each one. register and unRegister are guarded by the registered flag, so repeated calls do
 * nothing.
 */
package com.welretra.radella.im.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

/**
 * While registered, routes voice playback to the wired headset when one is plugged in and to the
 * speaker when it is pulled out.
 */
public class HeadSetHolder extends BroadcastReceiver {

    private final Context context;
    private final AudioManager audioManager;
    private boolean registered;

    public HeadSetHolder(Context context) {
        this.context = context;
        // The audio service is taken from the application context, so the manager does not hold
        // the activity. It may be null, which onReceive checks.
        this.audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public void register() {
        if (!registered) {
            // The headset plug broadcast is sticky, so the last one is delivered on registration
            // and the route matches the current state at once.
            context.registerReceiver(this, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
            registered = true;
        }
    }

    public void unRegister() {
        if (registered) {
            context.unregisterReceiver(this);
            registered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_HEADSET_PLUG.equals(intent.getAction()) || audioManager == null) {
            return;
        }
        // The state extra is 1 when plugged; a missing extra reads as 0, which counts as
        // unplugged.
        boolean plugged = intent.getIntExtra("state", 0) == 1;
        // Plugged gives communication mode with the speaker off; unplugged gives normal mode with
        // the speaker on.
        audioManager.setMode(plugged ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(!plugged);
    }
}
