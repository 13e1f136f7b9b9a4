/*
 * Turns stored file paths into absolute URLs against the files base URL.
 */
package app.locale;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.network.ApiConfig;

public class UrlHelper {
    protected UrlHelper() {
    }

    /**
     * 格式化链接地址
     */
    @NonNull
    public static String resolveUrl(@Nullable String url) {
        // Anything starting with "http", https included, is returned unchanged. "img/1.png" gets
        // FILES_BASE_URL prefixed, and null or empty gives "".
        return url != null && url.startsWith("http") ? url :
                (TextUtils.isEmpty(url) ? "" : ApiConfig.FILES_BASE_URL + url);
    }
}
