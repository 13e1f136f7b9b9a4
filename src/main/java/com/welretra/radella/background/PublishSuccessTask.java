/*
 * Executor task that completes a published operation by passing it and the server's post id to
 * onSuccess, which removes it and schedules the next one.
 */
package com.welretra.radella.background;

import com.sytavik.welretra.protocol.model.PostIdParam;

class PublishSuccessTask implements Runnable {

    final PublishObserver observer;
    final PostIdParam param;

    PublishSuccessTask(PublishObserver observer, PostIdParam param) {
        this.observer = observer;
        this.param = param;
    }

    @Override
    public void run() {
        observer.manager.onSuccess(observer.operation, param.postid);
    }
}
