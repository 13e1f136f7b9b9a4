/*
 * Lazily builds and caches two OkHttp clients that differ only in their timeouts. The synchronized
 * getters create each client once, and after that every caller shares it.
 */
package app.net.converter;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class HttpClients {
    private static OkHttpClient standardClient, shortClient;

    private HttpClients() {
    }

    public static synchronized OkHttpClient getStandardClient() {
        if (standardClient != null) return standardClient;
        // A scale of 1 gives 15-second connect, read and write timeouts.
        standardClient = buildClient(1);
        return standardClient;
    }

    public static synchronized OkHttpClient getShortClient() {
        if (shortClient != null) return shortClient;
        // 15 * 0.8 truncates to 12-second timeouts.
        shortClient = buildClient(0.8F);
        return shortClient;
    }

    // all three timeouts are 15 seconds times the scale
    private static OkHttpClient buildClient(float scale) {
        // Passing a null Cache turns off the HTTP response cache for both clients.
        return new OkHttpClient()
                .newBuilder()
                .connectTimeout((long) (15 * scale), TimeUnit.SECONDS)
                .readTimeout((long) (15 * scale), TimeUnit.SECONDS)
                .writeTimeout((long) (15 * scale), TimeUnit.SECONDS)
                .cache((okhttp3.Cache) null)
                .build();
    }
}
