/*
 * Executor task run when video compression starts; it sets the operation back to processing with
 * the compressing substate, which saves the queue and announces the change.
 */
package com.welretra.radella.background;

class VideoCompressStartTask implements Runnable {

    final VideoCompressListener listener;

    VideoCompressStartTask(VideoCompressListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.manager.changeState(listener.operation, PostOperation.STATE_PROCESSING, PostOperation.SUBSTATE_COMPRESSING);
    }
}
