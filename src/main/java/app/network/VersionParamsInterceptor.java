/*
 * Base for interceptors that need app version headers: the version name and code are read once
 * from the package manager at construction and added to requests through addVersionParams.
 */
package app.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import okhttp3.Interceptor;
import okhttp3.Request;

public abstract class VersionParamsInterceptor implements Interceptor {
    private String versionName;
    private String versionCode;

    public VersionParamsInterceptor(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            versionCode = Integer.toString(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    protected void addVersionParams(Request.Builder builder) {
        if (!TextUtils.isEmpty(versionName)) {
            builder.header(ApiConfig.VERSION_NAME, versionName);
        }
        if (!TextUtils.isEmpty(versionCode)) {
            builder.header(ApiConfig.VERSION_CODE, versionCode);
        }
        // The platform header is set to 2 on every call, even when version data is missing.
        builder.header(ApiConfig.PLATFORM, "2");
    }
}
