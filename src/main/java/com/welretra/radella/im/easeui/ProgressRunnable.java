/*
 * Puts the reported download progress on the activity's progress bar, on the UI thread.
 */
package com.welretra.radella.im.easeui;

class ProgressRunnable implements Runnable {
    final FileDownloadCallback callback;
    final int progress;

    ProgressRunnable(FileDownloadCallback callback, int progress) {
        this.callback = callback;
        this.progress = progress;
    }

    @Override public void run() {
        callback.activity.progressBar.setProgress(progress);
    }
}
