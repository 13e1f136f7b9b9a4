package core.base.app.download;

/**
 * A file to fetch: its URL and the path to save it at.
 */
public class DownloadRequest {
    public String url;
    public String savePath;
}
