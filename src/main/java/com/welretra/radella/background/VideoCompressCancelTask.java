/*
 * Executor task for a cancelled video compression; it fails the operation with FAIL_CANCEL and an
 * empty reason, so no failure event is posted.
 */
package com.welretra.radella.background;

class VideoCompressCancelTask implements Runnable {

    final VideoCompressListener listener;

    VideoCompressCancelTask(VideoCompressListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.manager.failOperation(listener.operation, PostOperation.FAIL_CANCEL, "");
    }
}
