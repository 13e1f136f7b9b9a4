/*
 * Receives download events from the chat client for one message and hands each to the UI thread
 * through runOnUiThread as an ErrorRunnable, ProgressRunnable or SuccessRunnable, which read the
 * activity, file and message fields held here.
 */
package com.welretra.radella.im.easeui;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMMessage;

import java.io.File;

class FileDownloadCallback implements EMCallBack {
    final EaseShowNormalFileActivity activity;
    final File file;
    final EMMessage message;

    FileDownloadCallback(EaseShowNormalFileActivity activity, File file, EMMessage message) {
        this.activity = activity;
        this.file = file;
        this.message = message;
    }

    @Override public void onError(int code, String error) {
        activity.runOnUiThread(new ErrorRunnable(this));
    }

    @Override public void onProgress(final int progress, String status) {
        activity.runOnUiThread(new ProgressRunnable(this, progress));
    }

    @Override public void onSuccess() {
        activity.runOnUiThread(new SuccessRunnable(this));
    }
}
