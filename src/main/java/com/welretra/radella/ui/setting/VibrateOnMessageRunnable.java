/*
 * Stores the captured boolean in the current user's vibrateOnMessage flag when run, with no other
 * effect.
 */
package com.welretra.radella.ui.setting;

class VibrateOnMessageRunnable implements Runnable {

  final MessageSettingActivity activity;

  final boolean enabled;

  VibrateOnMessageRunnable(MessageSettingActivity activity, boolean enabled) {
    this.activity = activity;
    this.enabled = enabled;
  }

  @Override public void run() {
    activity.currentUser().vibrateOnMessage = enabled;
  }
}
