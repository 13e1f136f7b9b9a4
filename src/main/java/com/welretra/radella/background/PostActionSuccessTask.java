/*
 * Runs on the executor once the retry delay ends and calls publish again for the same operation.
 */
package com.welretra.radella.background;

class PostActionSuccessTask implements Runnable {

    final PostActionObserver observer;

    PostActionSuccessTask(PostActionObserver observer) {
        this.observer = observer;
    }

    @Override
    public void run() {
        observer.manager.publish(observer.operation);
    }
}
