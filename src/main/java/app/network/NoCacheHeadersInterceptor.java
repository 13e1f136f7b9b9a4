package app.network;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class NoCacheHeadersInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        // The request itself is forwarded untouched; only the response gets edited.
        Response originalResponse = chain.proceed(chain.request());
        // removeHeader drops every value with that name, and a response lacking either header
        // comes back otherwise identical.
        return originalResponse.newBuilder().removeHeader("Cache-Control").removeHeader("Pragma").build();
    }
}
