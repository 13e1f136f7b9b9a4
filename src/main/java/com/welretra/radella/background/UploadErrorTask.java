/*
 * Executor task that fails the operation with FAIL_UPLOAD after an upload error; the error message
 * becomes the reason, and a non-empty reason is announced as an event.
 */
package com.welretra.radella.background;

class UploadErrorTask implements Runnable {

    final UploadObserver observer;
    final Throwable e;

    UploadErrorTask(UploadObserver observer, Throwable e) {
        this.observer = observer;
        this.e = e;
    }

    @Override
    public void run() {
        e.printStackTrace();

        observer.manager.failOperation(observer.operation, PostOperation.FAIL_UPLOAD, e.getMessage());
    }
}
