/*
 * Decides on the executor what a failed publish request means. A response code of 1001 schedules
 * another publish two seconds later, and every further 1001 does the same. Any other error fails
 * the operation with FAIL_PUBLISHING and the error message.
 */
package com.welretra.radella.background;

import com.welretra.radella.util.Logger;
import com.welretra.radella.common.RxCompose;

class PublishErrorTask implements Runnable {

    final PublishObserver observer;
    final Throwable e;

    PublishErrorTask(PublishObserver observer, Throwable e) {
        this.observer = observer;
        this.e = e;
    }

    @Override
    public void run() {

        // code 1001: publishing too frequently
        if (e instanceof RxCompose.MResponseThrowable
                && ((RxCompose.MResponseThrowable) e).response.getCode() == 1001) {

            Logger.error("PostPublishManager", "publish too frequent, will retry later");

            observer.manager.retryPublish(observer.operation);

        } else {
            observer.manager.failOperation(observer.operation, PostOperation.FAIL_PUBLISHING, e.getMessage());
        }
    }
}
