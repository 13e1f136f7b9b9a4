package core.base.app.download;

import java.io.File;
import java.io.IOException;

import app.net.converter.HttpClients;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSink;
import okio.Okio;

/**
 * Fetches a file over HTTP into the request's save path. The bytes go to a ".part" file first,
 * which is renamed only when the whole body has arrived, so a failed download leaves no file.
 */
public class FileDownloader {
    public Observable<DownloadResult> download(final DownloadRequest request, final Object tag) {
        return Observable.fromCallable(() -> {
            File target = new File(request.savePath);
            File parent = target.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                throw new IOException("cannot create " + parent);
            }
            File part = new File(request.savePath + ".part");
            Request httpRequest = new Request.Builder().url(request.url).build();
            try (Response response = HttpClients.getStandardClient().newCall(httpRequest).execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    throw new IOException("download failed: HTTP " + response.code());
                }
                try (BufferedSink sink = Okio.buffer(Okio.sink(part))) {
                    sink.writeAll(body.source());
                } catch (IOException e) {
                    part.delete();
                    throw e;
                }
            }
            if (!part.renameTo(target)) {
                part.delete();
                throw new IOException("cannot save " + target);
            }
            return new DownloadResult(target, tag);
        }).subscribeOn(Schedulers.io());
    }
}
