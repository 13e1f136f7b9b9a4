package com.welretra.radella.background;

import app.compress.CompressResult;

class VideoCompressProgressTask implements Runnable {

    final VideoCompressListener listener;
    final CompressResult result;

    VideoCompressProgressTask(VideoCompressListener listener, CompressResult result) {
        this.listener = listener;
        this.result = result;
    }

    @Override
    public void run() {
        // if compressed file too small, just use source file
        String usePath;
        // The compressed output is used only if compression succeeded and its file exceeds 100 KB
        // (102400 bytes). Otherwise the source video is uploaded unchanged.
        if (result.success && result.fileSize > 100 * 1024) {
            usePath = listener.targetPath;
            listener.manager.onCompressResult(result);
        } else {
            usePath = listener.sourcePath;
        }
        listener.manager.onCompressed(listener.operation, usePath);
    }

}
