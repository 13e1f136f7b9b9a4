// Stand-in for the IM SDK's EMImageMessageBody (the real SDK is not served): an image, whose
// thumbnail is the image itself until the server gives another.
package com.hyphenate.chat;

import java.io.File;

public class EMImageMessageBody extends EMFileMessageBody {
    String thumbnailUrl;
    String thumbnailLocalPath;
    EMDownloadStatus thumbnailDownloadStatus = EMDownloadStatus.PENDING;
    boolean sendOriginalImage;

    public EMImageMessageBody(File file) {
        super(file);
        thumbnailLocalPath = localUrl;
    }

    @Override
    void giveRemoteUrls() {
        super.giveRemoteUrls();
        if (thumbnailUrl == null) {
            thumbnailUrl = "file://" + thumbnailLocalPath;
        }
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String thumbnailLocalPath() {
        return thumbnailLocalPath;
    }

    public EMDownloadStatus thumbnailDownloadStatus() {
        return thumbnailDownloadStatus;
    }

    public void setSendOriginalImage(boolean sendOriginalImage) {
        this.sendOriginalImage = sendOriginalImage;
    }
}
