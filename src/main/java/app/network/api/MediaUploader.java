/*
 * Implements UploadApi by handing each file to UploadTask, which sends it to the file host in
 * segments; images and avatars take the same path. init keeps the application context that every
 * upload passes on, and the upload service is built once, on demand, through ApiClient.create
 * rather than the shared session client.
 */
package app.network.api;

import android.content.Context;

import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.protocol.model.MediaUploadResult;

import java.io.File;
import java.util.UUID;

import app.client.core.api.UploadApi;
import app.client.core.api.UploadService;
import app.client.core.upload.UploadTask;
import app.network.ApiConfig;
import io.reactivex.Observable;

/**
 * Uploads media files to the file host in segments (UploadTask), over the app's session.
 */
public class MediaUploader implements UploadApi {
    private Context context;
    private UploadService uploadService;

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Built on first use, after ApiClient.init has set up the session. */
    public synchronized UploadService getUploadService() {
        if (uploadService == null) {
            uploadService = ApiClient.create(ApiConfig.UPLOAD_BASE_URL, UploadService.class);
        }
        return uploadService;
    }

    public Observable<MResponse<MediaUploadResult>> upload(File file) {
        return UploadTask.start(context, UUID.randomUUID().toString(), file.getAbsolutePath(), "image/*", null);
    }

    @Override
    public Observable<MResponse<MediaUploadResult>> uploadImage(File file) {
        return upload(file);
    }

    @Override
    public Observable<MResponse<MediaUploadResult>> uploadAvatar(File file) {
        return upload(file);
    }
}
