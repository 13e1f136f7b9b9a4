/*
 * Receives the result of the publish request and counts it as a success or failure in analytics on
 * the callback's thread. It then posts the outcome to the manager's executor: success goes to
 * onSuccess with the returned post id, and errors go to PublishErrorTask.
 */
package com.welretra.radella.background;

import com.sytavik.welretra.analytics.AnalyticsLogger;
import com.sytavik.welretra.protocol.model.PostIdParam;
import com.welretra.radella.common.SimpleObserver;

class PublishObserver extends SimpleObserver<PostIdParam> {

    final PostPublishManager manager;
    final PostOperation operation;

    PublishObserver(PostPublishManager manager, PostOperation operation) {
        this.manager = manager;
        this.operation = operation;
    }

    @Override
    public void onNext(PostIdParam params) {

        AnalyticsLogger.logEvent(manager.context, "接口统计", "发帖接口", "接口处理成功数", 1);

        manager.post(new PublishSuccessTask(this, params));
    }

    @Override
    public void onError(Throwable e) {

        AnalyticsLogger.logEvent(manager.context, "接口统计", "发帖接口", "接口处理失败数", 1);

        manager.post(new PublishErrorTask(this, e));
    }
}
