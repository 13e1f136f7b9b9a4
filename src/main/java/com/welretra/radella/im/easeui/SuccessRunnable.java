/*
 * After a finished download, hands the saved file to ChatItemActions.openFileWithApp on the UI
 * thread, then closes the activity.
 */
package com.welretra.radella.im.easeui;

import com.welretra.radella.im.chat.actions.ChatItemActions;

class SuccessRunnable implements Runnable {
    final FileDownloadCallback callback;

    SuccessRunnable(FileDownloadCallback callback) {
        this.callback = callback;
    }

    @Override public void run() {
        ChatItemActions.openFileWithApp(callback.file, callback.activity);
        callback.activity.finish();
    }
}
