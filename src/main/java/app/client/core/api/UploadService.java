package app.client.core.api;

import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.protocol.model.MediaUploadResult;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * The file host: one segment of a file per request. The reply's data stays empty until the last
 * segment has arrived.
 */
public interface UploadService {
    @Multipart
    @POST("upload")
    Call<MResponse<MediaUploadResult>> uploadFile(@Part("name") RequestBody name,
                                                  @Part MultipartBody.Part file,
                                                  @Header("filetype") String extension,
                                                  @Header("Content-Range") String contentRange,
                                                  @Header("uploadindex") String index,
                                                  @Header("uploadid") String uploadId,
                                                  @Header("uploadsign") String sign);
}
