/*
 * Applies a chat-corner switch change to the current user. Turning it on also forces stranger
 * messages on and syncs the stranger row's switch.
 */
package com.welretra.radella.ui.setting;

class ChatCornerSwitchRunnable implements Runnable {

  final MessageSettingActivity activity;

  final boolean enabled;

  ChatCornerSwitchRunnable(MessageSettingActivity activity, boolean enabled) {
    this.activity = activity;
    this.enabled = enabled;
  }

  @Override public void run() {
    // Showing the chat corner requires stranger messages to be allowed.
    if (activity.currentUser().isShowChatcorner = enabled) {
      activity.currentUser().allowStrangerMessage = true;
      // The row's switch is copied from the user so that the list shows the forced value once
      // notifyDataSetChanged redraws it.
      activity.strangerItem.switchChecked = activity.currentUser().allowStrangerMessage;
      activity.adapter.notifyDataSetChanged();
    }
  }
}
