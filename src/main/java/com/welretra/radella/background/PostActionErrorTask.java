/*
 * Executor task for an error from the delayed publish retry; fails the operation as
 * FAIL_PUBLISHING with the throwable's message as the reason.
 */
package com.welretra.radella.background;

class PostActionErrorTask implements Runnable {

    final PostActionObserver observer;
    final Throwable e;

    PostActionErrorTask(PostActionObserver observer, Throwable e) {
        this.observer = observer;
        this.e = e;
    }

    @Override
    public void run() {

        observer.manager.failOperation(observer.operation, PostOperation.FAIL_PUBLISHING, e.getMessage());
    }
}
