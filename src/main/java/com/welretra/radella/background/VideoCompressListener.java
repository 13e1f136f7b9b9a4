/*
 * Callback given to the video compressor for one operation. Each event it receives is wrapped in a
 * task and posted to the manager's single-thread executor. Start marks the operation as
 * compressing again, cancel and error fail it, and success lets the progress task choose between
 * the compressed target file and the original source for upload.
 */
package com.welretra.radella.background;

import app.compress.CompressCallback;
import app.compress.CompressResult;

/**
 * 这里用于处理工作线程中的异步调用
 */
class VideoCompressListener implements CompressCallback {

    final PostPublishManager manager;
    final PostOperation operation;

    final String targetPath;
    final String sourcePath;

    VideoCompressListener(PostPublishManager manager, PostOperation operation, String targetPath, String sourcePath) {
        this.manager = manager;
        this.operation = operation;
        this.targetPath = targetPath;
        this.sourcePath = sourcePath;
    }

    @Override
    public boolean isMainThread() {
        return false;
    }

    @Override
    public void onStart() {
        manager.post(new VideoCompressStartTask(this));
    }

    @Override
    public void onCancel() {
        manager.post(new VideoCompressCancelTask(this));
    }

    @Override
    public void onError(Throwable e) {
        manager.post(new VideoCompressErrorTask(this));
    }

    @Override
    public void onSuccess(CompressResult result) {
        manager.post(new VideoCompressProgressTask(this, result));
    }
}
