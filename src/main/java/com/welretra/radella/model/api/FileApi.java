package com.welretra.radella.model.api;

import app.network.ApiConfig;
import app.network.api.ApiClient;
import okhttp3.MultipartBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * The other version's image upload on the upload host: one image part; the reply body is the
 * stored image's URL as text. Multipart bodies go without the session's encryption (ApiClient.create).
 */
public interface FileApi {

    static FileApi getInstance() {
        return Holder.get();
    }

    final class Holder {
        private static FileApi service;

        private Holder() {
        }

        static synchronized FileApi get() {
            if (service == null) {
                service = ApiClient.create(ApiConfig.UPLOAD_BASE_URL, FileApi.class);
            }
            return service;
        }
    }

    @Multipart
    @POST("v2/uploadImage")
    Call<ResponseBody> uploadImage(@Part MultipartBody.Part image);
}
