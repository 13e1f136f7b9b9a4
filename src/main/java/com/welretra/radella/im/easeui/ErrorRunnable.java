/*
 * Runs on the UI thread after a failed download: removes any partial file at the target path,
 * shows the failure text followed by the message, and closes the activity.
 */
package com.welretra.radella.im.easeui;

import android.widget.Toast;

import com.welretra.radella.im.ImResources;

class ErrorRunnable implements Runnable {
    final FileDownloadCallback callback;

    ErrorRunnable(FileDownloadCallback callback) {
        this.callback = callback;
    }

    @Override public void run() {
        if (callback.file != null && callback.file.exists() && callback.file.isFile()) {
            callback.file.delete();
        }
        String errorText = callback.activity.getResources().getString(ImResources.StringResources.Failed_to_download_file);
        Toast.makeText(callback.activity, errorText + callback.message, Toast.LENGTH_SHORT).show();
        callback.activity.finish();
    }
}
