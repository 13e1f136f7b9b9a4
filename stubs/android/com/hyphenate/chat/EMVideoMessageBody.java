// Stand-in for the IM SDK's EMVideoMessageBody (the real SDK is not served).
package com.hyphenate.chat;

import java.io.File;

public class EMVideoMessageBody extends EMFileMessageBody {
    private final int duration;
    private final String localThumb;

    public EMVideoMessageBody(String videoPath, String thumbPath, int duration, long videoLength) {
        super(new File(videoPath));
        this.localThumb = thumbPath;
        this.duration = duration;
        this.fileSize = videoLength;
    }

    public int getDuration() {
        return duration;
    }

    /** Done once the thumbnail file is on this device. */
    public EMDownloadStatus thumbnailDownloadStatus() {
        return localThumb != null && new File(localThumb).exists() ? EMDownloadStatus.SUCCESSED : EMDownloadStatus.PENDING;
    }

    public String getLocalThumb() {
        return localThumb;
    }

    public String getThumbnailUrl() {
        return null;
    }

    public long getVideoFileLength() {
        return fileSize;
    }
}
