/*
 * Runs an IMAssistActivity's work when it starts and handles its result; returning true from
 * handleActivityResult closes it.
 */
package com.welretra.radella.im.utils;

import android.app.Activity;
import android.content.Intent;

public interface AssistCallback {
    void onAssist(Activity assistActivity);
    boolean handleActivityResult(Activity assistActivity, int requestCode, int resultCode, Intent data);
}
