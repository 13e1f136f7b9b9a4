// Stand-in for the IM SDK's EMFileMessageBody (the real SDK is not served): a body with a local file
// and the remote address it has on the IM server.
package com.hyphenate.chat;

import java.io.File;

public class EMFileMessageBody extends EMMessageBody {
    public enum EMDownloadStatus { DOWNLOADING, SUCCESSED, FAILED, PENDING }

    String fileName;
    String localUrl;
    String remoteUrl;
    long fileSize;
    EMDownloadStatus downloadStatus = EMDownloadStatus.PENDING;

    public EMFileMessageBody(File file) {
        if (file != null) {
            fileName = file.getName();
            localUrl = file.getAbsolutePath();
            fileSize = file.length();
        }
    }

    /** Gives the file the addresses the IM server gives what it delivers (here the files themselves); set ones stay. */
    void giveRemoteUrls() {
        if (remoteUrl == null) {
            remoteUrl = "file://" + localUrl;
        }
    }

    public String getFileName() {
        return fileName;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public long getFileSize() {
        return fileSize;
    }

    public EMDownloadStatus downloadStatus() {
        return downloadStatus;
    }
}
