/*
 * Observer for the two-second delay in retryPublish. The emitted value itself is ignored; its
 * arrival or an error becomes an executor task that either publishes again or fails the operation.
 */
package com.welretra.radella.background;

import app.network.api.ApiSchedulers;

import com.welretra.radella.common.SimpleObserver;

class PostActionObserver extends SimpleObserver<ApiSchedulers> {

    final PostPublishManager manager;
    final PostOperation operation;

    PostActionObserver(PostPublishManager manager, PostOperation operation) {
        this.manager = manager;
        this.operation = operation;
    }

    @Override
    public void onNext(ApiSchedulers value) {

        manager.post(new PostActionSuccessTask(this));
    }

    @Override
    public void onError(Throwable e) {

        manager.post(new PostActionErrorTask(this, e));
    }


}
