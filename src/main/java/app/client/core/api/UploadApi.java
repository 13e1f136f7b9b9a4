package app.client.core.api;

import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.protocol.model.MediaUploadResult;

import java.io.File;

import io.reactivex.Observable;

/**
 * Uploads a picked image, for a post or for the user's avatar.
 */
public interface UploadApi {
    Observable<MResponse<MediaUploadResult>> uploadImage(File file);

    Observable<MResponse<MediaUploadResult>> uploadAvatar(File file);
}
