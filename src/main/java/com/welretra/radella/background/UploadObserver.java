/*
 * Observer for one content upload; it forwards the unwrapped upload result or error to the
 * manager's executor as UploadSuccessTask or UploadErrorTask, which continue or fail the
 * operation.
 */
package com.welretra.radella.background;

import com.sytavik.welretra.protocol.model.MediaUploadResult;
import com.welretra.radella.common.SimpleObserver;

class UploadObserver extends SimpleObserver<MediaUploadResult> {

    final PostPublishManager manager;
    final PostOperation operation;

    UploadObserver(PostPublishManager manager, PostOperation operation) {
        this.manager = manager;
        this.operation = operation;
    }

    @Override
    public void onNext(MediaUploadResult response) {

        manager.post(new UploadSuccessTask(this, response));
    }

    @Override
    public void onError(Throwable e) {

        manager.post(new UploadErrorTask(this, e));
    }
}
