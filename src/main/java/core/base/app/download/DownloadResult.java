package core.base.app.download;

import java.io.File;

/**
 * A finished download: the saved file and the caller's tag.
 */
public class DownloadResult {
    public final File file;
    public final Object tag;

    public DownloadResult(File file, Object tag) {
        this.file = file;
        this.tag = tag;
    }
}
