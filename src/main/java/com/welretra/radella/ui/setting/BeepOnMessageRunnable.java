/*
 * Writes the captured boolean into the current user's beepOnMessage flag when run, with no list
 * refresh or other side effect.
 */
package com.welretra.radella.ui.setting;

class BeepOnMessageRunnable implements Runnable {

  final MessageSettingActivity activity;

  final boolean enabled;

  BeepOnMessageRunnable(MessageSettingActivity activity, boolean enabled) {
    this.activity = activity;
    this.enabled = enabled;
  }

  @Override public void run() {
    activity.currentUser().beepOnMessage = enabled;
  }
}
