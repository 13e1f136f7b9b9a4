/*
 * Turns one upload result into the two media descriptors that onUploaded stores before moving on
 * to the next content or to publishing. For a video, the first argument carries the video path and
 * the second the image path, both with the result's size. For an image, the first is the image and
 * the second the thumbnail with its own size.
 */
package com.welretra.radella.background;

import com.sytavik.welretra.protocol.model.MediaUploadResult;
import com.sytavik.welretra.protocol.model.UrlImgInfo;

class UploadSuccessTask implements Runnable {

    final UploadObserver observer;
    final MediaUploadResult result;

    UploadSuccessTask(UploadObserver observer, MediaUploadResult result) {
        this.observer = observer;
        this.result = result;
    }

    @Override
    public void run() {

        // A null result skips onUploaded, leaving the operation in its uploading state.
        if (result != null) {
            UrlImgInfo imageInfo = new UrlImgInfo();
            imageInfo.height = result.height;
            imageInfo.width = result.width;
            imageInfo.stringUrl = result.imagepath;

            UrlImgInfo videoInfo = null;
            if (observer.operation.isVideo) {
                videoInfo = imageInfo;
                imageInfo = new UrlImgInfo();
                imageInfo.height = result.height;
                imageInfo.width = result.width;
                imageInfo.stringUrl = result.videopath;

            } else {
                videoInfo = new UrlImgInfo();
                videoInfo.height = result.thumbnailheight;
                videoInfo.width = result.thumbnailwidth;
                videoInfo.stringUrl = result.thumbnailpath;
            }
            observer.manager.onUploaded(observer.operation, imageInfo, videoInfo);
        }
    }
}
