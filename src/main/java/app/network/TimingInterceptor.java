/*
 * Logs a debug line under the Timeline tag before and after each call, each with an
 * elapsed-realtime stamp and the actionid header, and the second line adds the duration in
 * seconds.
 */
package app.network;

import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class TimingInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();

        String actionId = request.header(ApiConfig.ACTION_ID);

        if (actionId == null) {
            actionId = "";
        }

        long stamp = SystemClock.elapsedRealtime();
        Log.d("Timeline", "url: now=" + stamp + ", actionId=" + actionId);

        Response response = chain.proceed(request);

        long endStamp = SystemClock.elapsedRealtime();
        // Example: 1500 ms elapsed logs duration=1.5; if proceed throws, no second line is logged.
        Log.d("Timeline", "url: now=" + endStamp + ", actionId=" + actionId + ", duration=" +
                (endStamp - stamp) * 1.0F / 1000);

        return response;
    }
}
