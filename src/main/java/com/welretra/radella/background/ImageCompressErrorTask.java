/*
 * Runs on the manager's executor after an image compression error and marks the observer's
 * operation failed with FAIL_COMPRESS.
 */
package com.welretra.radella.background;

class ImageCompressErrorTask implements Runnable {

    final ImageCompressObserver observer;

    ImageCompressErrorTask(ImageCompressObserver observer) {
        this.observer = observer;
    }

    @Override
    public void run() {
        observer.manager.fail(observer.operation, PostOperation.FAIL_COMPRESS);
    }
}
