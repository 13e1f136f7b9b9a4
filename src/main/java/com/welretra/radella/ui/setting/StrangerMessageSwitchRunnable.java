/*
 * Applies a stranger-message switch change to the current user. Turning it off also forces the
 * chat corner off and syncs that row's switch.
 */
package com.welretra.radella.ui.setting;

class StrangerMessageSwitchRunnable implements Runnable {

  final MessageSettingActivity activity;

  final boolean enabled;

  StrangerMessageSwitchRunnable(MessageSettingActivity activity, boolean enabled) {
    this.activity = activity;
    this.enabled = enabled;
  }

  @Override public void run() {
    // Refusing stranger messages also turns the chat corner off.
    if (!(activity.currentUser().allowStrangerMessage = enabled)) {
      // Reached only when enabled is false, since the if tests the value just assigned; enabling
      // changes nothing else.
      activity.currentUser().isShowChatcorner = false;
      activity.chatCornerItem.switchChecked = activity.currentUser().isShowChatcorner;
      activity.adapter.notifyDataSetChanged();
    }
  }
}
