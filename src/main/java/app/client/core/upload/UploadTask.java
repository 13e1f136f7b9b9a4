/*
 * Uploads one file to the upload service in fixed-size segments and keeps a record of the last
 * accepted segment in a local DAO, so a later run can resume after it. upload() returns a cold
 * Observable, so nothing runs until it is subscribed; each subscription runs prepare and then a
 * loop on an IO thread. The loop takes the first segment from stored state and each later one from
 * the previous segment, sends each through uploadSegment and doUpload, and stops when the server
 * returns data or an error code. BandwidthMeter progress is shifted by baseOffset before it
 * reaches the caller's listener.
 */
package app.client.core.upload;

import android.content.Context;
import android.text.TextUtils;

import app.network.api.ApiSchedulers;
import core.infra.app.AppComponent;
import app.client.core.api.UploadService;
import app.client.core.file.FileSegmentReader;
import app.net.converter.BandwidthMeter;
import app.net.converter.InputStreamRequestBody;
import app.net.converter.ProgressRequestBody;

import com.sytavik.welretra.db.UploadFileDao;
import com.sytavik.welretra.db.UploadFileSegment;
import com.sytavik.welretra.protocol.model.MediaUploadResult;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.HttpException;
import retrofit2.Response;

public class UploadTask implements BandwidthMeter.ProgressListener {
    /**
     * The retry operator resubscribes at most this many times, and only for UploadException, so
     * one start() makes at most four attempts; each attempt resumes from the stored record.
     */
    private static final int MAX_RETRIES = 3;
    private String uploadKey;
    private Context appContext;
    /**
     * Bytes counted as already sent when a subscription begins; prepare sets it from the stored
     * segment, and onProgress adds it to the meter's sample bytes.
     */
    private long baseOffset;
    private String mediaType;
    private File file;
    /**
     * Created on first use by createProgressController and shared by every segment of one
     * subscription; prepare cancels and clears it on each new subscription.
     */
    private BandwidthMeter<ProgressRequestBody> progressController;
    private final BandwidthMeter.ProgressListener listener;


    /**
     * Wraps failures from the HTTP call in doUpload, so that only these failures make the retry
     * predicate resubscribe; a plain IOException, such as one from opening the segment, ends the
     * stream.
     */
    private static class UploadException extends Exception {
        UploadException(Throwable cause) {
            super(cause);
        }
    }

    public UploadTask(Context context, String uploadKey, String filepath, String mediaType, BandwidthMeter.ProgressListener listener) {
        this.appContext = context.getApplicationContext();
        this.uploadKey = uploadKey;
        this.file = new File(filepath);
        this.mediaType = mediaType;
        this.listener = listener;
    }

    /**
     * Each subscription to the returned Observable reruns the whole upload from the stored segment
     * record.
     */
    public static Observable<com.sytavik.welretra.model.MResponse<MediaUploadResult>> start(Context context, String uploadKey, String filepath, String mediaType, final BandwidthMeter.ProgressListener listener) {
        return new UploadTask(context, uploadKey, filepath, mediaType, listener).upload();
    }

    /**
     * Returns null when nothing is stored or when any exception is thrown, including the one
     * thrown when openDao returned null.
     */
    private UploadFileSegment findSegment() {
        try {
            return getDao().getUploadFileSegment(uploadKey, file.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * With a listener, it returns the same meter on every call until prepare clears it; without a
     * listener, it returns null and no progress wrapping takes place.
     */
    private BandwidthMeter<ProgressRequestBody> createProgressController() {
        if (listener != null) {
            if (progressController == null) {
                progressController = new BandwidthMeter<>(this);
            }
        } else {
            progressController = null;
        }

        return progressController;
    }

    /**
     * A failed insert is only logged, and the next run then resumes from an earlier segment.
     */
    private void saveSegment(UploadFileSegment segment) {
        if (segment == null) {
            return;
        }

        try {
            getDao().insert(segment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On a retry this runs again, so it first cancels the previous attempt's meter. Example: a
     * stored record with uploadIndex 2 and uploadSize 1000 gives baseOffset 3000, because segments
     * 0 to 2 were accepted and the loop continues at index 3. The call to onProgress(0, 0, 0) then
     * reports that starting offset.
     */
    private void prepare() {
        if (progressController != null) {
            progressController.cancel();
            progressController = null;
        }

        if (listener == null) {
            return;
        }

        UploadFileSegment segment = findSegment();
        if (segment != null) {
            baseOffset = (segment.uploadIndex + 1) * segment.uploadSize;
        } else {
            baseOffset = 0;
        }
        onProgress(0, 0, 0);
    }

    private Observable<com.sytavik.welretra.model.MResponse<MediaUploadResult>> upload() {
        // The retry and subscribeOn(Schedulers.io()) calls chained after this lambda make the loop
        // run off the caller's thread and resubscribe for UploadException.
        return Observable.create((ObservableOnSubscribe<com.sytavik.welretra.model.MResponse<MediaUploadResult>>) emitter -> {
            prepare();

            try {
                UploadFileSegment segment = null;
                do {
                    // The first segment is derived from stored state, so a retry continues after the
                    // last saved segment; later segments follow the previous one.
                    segment = segment == null ? nextSegment() : createNextSegment(segment);
                    // A null here means that no segment could be built, so the file cannot be read
                    // as segments.
                    if (segment == null) {
                        if (!emitter.isDisposed()) {
                            emitter.onError(new IOException(String.format("file(%s) error.", file.getAbsolutePath())));
                        }
                        return;
                    }

                    com.sytavik.welretra.model.MResponse<MediaUploadResult> result = uploadSegment(segment);
                    // If the subscriber has gone, this returns without emitting anything; the
                    // segment has already been sent and its record updated.
                    if (emitter.isDisposed()) {
                        return;
                    }

                    // uploadSegment has already deleted the record, so a new start() begins at
                    // offset zero; this IOException is not retried.
                    if (result.getCode() != 0) {
                        emitter.onError(new IOException(result.getMessage()));
                        return;
                    }

                    if (result.getData() != null) {
                        // succeeded!!
                        emitter.onNext(result);
                        emitter.onComplete();
                        return;
                    }
                } while (!isFinished(segment));

                emitter.onError(new IOException("server no response."));

            } catch (Throwable throwable) {
                throwable.printStackTrace();
                if (!emitter.isDisposed()) {
                    emitter.onError(throwable);
                }
            }

        }).retry(MAX_RETRIES, (e) -> e instanceof UploadException).subscribeOn(Schedulers.io());
    }

    /**
     * May return null; callers either catch the resulting exception or go through findSegment,
     * saveSegment and removeSegment, which do.
     */
    private UploadFileDao getDao() {
        return openDao(appContext);
    }

    /**
     * Fire-and-forget deletion by upload key on an IO thread. Errors are swallowed both inside the
     * callable and by the empty error consumer.
     */
    public static void deleteUpload(Context context, String uploadKey) {
        Observable.fromCallable((Callable<Object>) () -> {
            UploadFileDao dao = openDao(context);
            try {
                dao.delete(uploadKey);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return ApiSchedulers.EMPTY;
        }).subscribeOn(Schedulers.io()).subscribe(Functions.emptyConsumer(), Functions.emptyConsumer());
    }

    /**
     * The record counts only if it still matches the file on disk and its index starts inside the
     * file. Example: with a file of 2500 bytes and uploadSize 1000, index 2 starts at 2000 and is
     * valid; index 3 starts at 3000 and is rejected.
     */
    private boolean isSegmentValid(UploadFileSegment segment) {
        return  file.exists()
            && !file.isDirectory()
            && file.length() > 0
            && file.length() == segment.fileSize
            && segment.uploadSize > 0
            && (segment.uploadSize * segment.uploadIndex < file.length())
            && !TextUtils.isEmpty(segment.uploadId)
            && !TextUtils.isEmpty(segment.uploadSign);
    }

    /**
     * An invalid stored record is deleted and the upload restarts at the default first segment; a
     * valid one yields the segment after it.
     */
    private UploadFileSegment nextSegment() {
        UploadFileSegment segment = findSegment();
        if (segment != null && !isSegmentValid(segment)) {
            removeSegment(segment);
            segment = null;
        }

        return createNextSegment(segment);
    }

    // True when the given segment reaches the end of the file.
    private boolean isFinished(UploadFileSegment segment) {
        // Example: with fileSize 2500 and uploadSize 1000, index 1 ends at 2000 and gives false;
        // index 2 ends at min(3000, 2500) = 2500 and gives true.
        long fileSize = file.length();
        return (fileSize <= Math.min((segment.uploadIndex + 1) * segment.uploadSize, fileSize));
    }

    /**
     * Keeps the stored record in step with the outcome: it is deleted on an error code or when
     * data is returned, and saved for an accepted non-final segment. A null body becomes a
     * non-retried IOException.
     */
    private com.sytavik.welretra.model.MResponse<MediaUploadResult> uploadSegment(UploadFileSegment segment) throws UploadException, IOException {
        com.sytavik.welretra.model.MResponse<MediaUploadResult> response = doUpload(segment);
        if (response == null) {
            throw new IOException("server no response.");
        }

        if (response.getCode() != 0) {
            removeSegment(segment);
        } else if (response.getData() != null) {    // succeeded!!
            removeSegment(segment);
        } else {
            // The last segment is not saved: on the next run, nextSegment would pass it to
            // createNextSegment, which returns null for a finished segment and makes the loop
            // fail.
            if (!isFinished(segment)) {
                // save segment firstly and remove it when succeeded.
                saveSegment(segment);
            }
        }

        return response;
    }

    @Override
    public void onProgress(long bitrate, long sampleBytes, long totalBytes) {
        if (listener == null) {
            return;
        }

        long fileSize = file.length();
        long offset = Math.min(baseOffset + sampleBytes, fileSize);
        listener.onProgress(bitrate, offset, fileSize);
    }

    /**
     * Because index must be greater than zero, a name that starts with a dot, such as ".profile",
     * also gives "".
     */
    private String getFileExtension() {
        String name = file.getName();
        int index = name.lastIndexOf('.');
        // Works on the file name. "/x/a.mp4" gives "mp4", and a name with no dot gives "".
        return index > 0 ? name.substring(index + 1) : "";
    }

    /**
     * A next segment is a copy of the previous one with the index raised by one, so it keeps the
     * uploadId, sign and segment size; it is null once prev is finished.
     */
    private UploadFileSegment createNextSegment(UploadFileSegment prev) {
        UploadFileSegment segment;
        if (prev == null) {    // first segment.
            segment = UploadFileSegment.defaultSegment(uploadKey, file);
        } else if (isFinished(prev)) {
            segment = null;
        } else {
            segment = prev.copy();
            segment.uploadIndex = prev.uploadIndex + 1;
        }

        return segment;
    }

    /**
     * Like the other DAO helpers, a null DAO or a delete failure is only logged.
     */
    private void removeSegment(UploadFileSegment segment) {
        if (segment == null) {
            return;
        }

        UploadFileDao dao = getDao();
        try {
            dao.delete(segment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A failure to open the segment stream is rethrown unwrapped and is not retried. Every failure
     * after the stream is open, including a non-2xx response turned into an HttpException, is
     * wrapped in UploadException; the stream is closed in every case.
     */
    private com.sytavik.welretra.model.MResponse<MediaUploadResult> doUpload(UploadFileSegment segment) throws UploadException, IOException {
        InputStream inputStream;
        try {
            inputStream = new FileSegmentReader(file, segment.uploadSize).openSegment(segment.uploadIndex);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }

        RequestBody requestBody = new InputStreamRequestBody(MediaType.parse(mediaType), inputStream);
        BandwidthMeter<ProgressRequestBody> progressController = createProgressController();
        if (progressController != null) {
            requestBody = new ProgressRequestBody(requestBody, progressController);
        }

        try {
            long fileSize = file.length();
            // The range end is exclusive and capped at the file size. Example: index 1, size 1000
            // and a 2500-byte file give "1000-2000/2500"; index 2 gives "2000-2500/2500".
            long start = segment.uploadIndex * segment.uploadSize;
            long end = Math.min((segment.uploadIndex + 1) * segment.uploadSize, fileSize);
            String contentRange = String.format(Locale.US, "%s-%s/%s", Long.toString(start), Long.toString(end), Long.toString(fileSize));
            MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), requestBody);
            String name = file.getName();
            RequestBody nameBody = RequestBody.create(MultipartBody.FORM, name);
            Response<com.sytavik.welretra.model.MResponse<MediaUploadResult>> response = getApi().uploadFile(nameBody, part, getFileExtension(), contentRange, Integer.toString(segment.uploadIndex), segment.uploadId, segment.uploadSign).execute();
            if (response.isSuccessful()) {
                return response.body();
            } else {
                throw new HttpException(response);
            }
        } catch (Throwable throwable) {
            throw new UploadException(throwable);
        } finally {
            try {
                inputStream.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Needs the application object to be an AppComponent; any failure is logged and null is
     * returned.
     */
    private static UploadFileDao openDao(Context context) {
        UploadFileDao dao = null;
        try {
            AppComponent app = (AppComponent) (context.getApplicationContext());
            dao = app.database().getUserDb().uploadFileDao();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dao;
    }



    /**
     * appContext already holds the application context from the constructor, so it is cast
     * directly.
     */
    private UploadService getApi() {
        AppComponent app = (AppComponent) appContext;
        return app.mediaUploader().getUploadService();
    }
}
