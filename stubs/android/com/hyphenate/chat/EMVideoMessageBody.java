// Stand-in for the IM SDK's EMVideoMessageBody (the real SDK is not served): a video with its
// thumbnail file and the thumbnail's address on the IM server.
package com.hyphenate.chat;

import java.io.File;

public class EMVideoMessageBody extends EMFileMessageBody {
    private final int duration;
    private final String localThumb;
    private String thumbnailUrl;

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

    @Override
    void giveRemoteUrls() {
        super.giveRemoteUrls();
        if (thumbnailUrl == null && localThumb != null) {
            thumbnailUrl = "file://" + localThumb;
        }
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public long getVideoFileLength() {
        return fileSize;
    }
}
