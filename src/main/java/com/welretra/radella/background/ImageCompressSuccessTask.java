/*
 * Executor-side continuation of image compression: passes the compressed file path to
 * onCompressed, which records it on the operation and starts its upload.
 */
package com.welretra.radella.background;

class ImageCompressSuccessTask implements Runnable {

    final ImageCompressObserver observer;
    final String path;

    ImageCompressSuccessTask(ImageCompressObserver observer, String path) {
        this.observer = observer;
        this.path = path;
    }

    @Override
    public void run() {
        observer.manager.onCompressed(observer.operation, path);
    }
}
