/*
 * Receives the compressed image path from the background compression stream. It hands success or
 * failure back to the manager's single-thread executor as a task, so the operation's state changes
 * stay on that one thread.
 */
package com.welretra.radella.background;

import com.welretra.radella.common.SimpleObserver;

class ImageCompressObserver extends SimpleObserver<String> {

    final PostPublishManager manager;
    final PostOperation operation;

    ImageCompressObserver(PostPublishManager manager, PostOperation operation) {
        this.manager = manager;
        this.operation = operation;
    }

    @Override
    public void onNext(String imagePath) {

        manager.post(new ImageCompressSuccessTask(this, imagePath));
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();

        manager.post(new ImageCompressErrorTask(this));
    }
}
