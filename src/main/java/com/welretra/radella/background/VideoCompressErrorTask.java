/*
 * Executor task for a video compression error; marks the operation failed with FAIL_COMPRESS and
 * no reason.
 */
package com.welretra.radella.background;

class VideoCompressErrorTask implements Runnable {

    final VideoCompressListener listener;

    VideoCompressErrorTask(VideoCompressListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.manager.fail(listener.operation, PostOperation.FAIL_COMPRESS);
    }
}
