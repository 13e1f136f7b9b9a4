package app.network.api;

import android.content.Context;

import com.sytavik.accountkit.account.SessionToken;
import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.model.ResponseDeserializer;

import java.util.concurrent.TimeUnit;

import app.net.converter.DelegatingConverterFactory;
import app.net.converter.HttpClients;
import app.net.converter.LiveDataCallAdapterFactory;
import app.net.converter.LoggingConverterFactory;
import app.net.converter.NullOnEmptyConverterFactory;
import app.network.ApiConfig;
import app.network.GsonFactory;
import app.network.NoCacheHeadersInterceptor;
import app.network.SessionInterceptor;
import app.network.TimingInterceptor;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit service of the app's backend: the main API (ApiService), the pay API (PayApi) and
 * the upload host. The first two share one session: its id, access token and language go on every
 * request, and bodies travel encrypted with the session's key (SessionInterceptor).
 */
public class ApiClient<T> {
    private static SessionInterceptor session;
    private static OkHttpClient httpClient;
    private static GsonConverterFactory gson;
    private static ApiClient<ApiService> mainClient;
    private static ApiClient<PayApi> payClient;

    private final T api;

    private ApiClient(String baseUrl, Class<T> service, OkHttpClient client) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(new NullOnEmptyConverterFactory())
                .addConverterFactory(new LoggingConverterFactory())
                // DelegatingConverterFactory reads the replies; request bodies go out through Gson
                .addConverterFactory(new DelegatingConverterFactory(gson))
                .addConverterFactory(gson)
                .addCallAdapterFactory(new LiveDataCallAdapterFactory())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                // Call callbacks on the main thread, as Retrofit's Android platform hands them on
                .callbackExecutor(command -> new android.os.Handler(android.os.Looper.getMainLooper()).post(command))
                .build();
        api = retrofit.create(service);
    }

    /** Builds the shared HTTP client and the main and pay services; the application calls it once. */
    public static synchronized void init(Context context) {
        if (mainClient != null) {
            return;
        }
        session = new SessionInterceptor(context.getApplicationContext());
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(ApiConfig.TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(ApiConfig.TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(ApiConfig.TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .addInterceptor(session)
                .addInterceptor(new TimingInterceptor())
                .addNetworkInterceptor(new NoCacheHeadersInterceptor())
                .build();
        // replies are {resultcode, result, data}; non-zero codes reach the session's handler
        gson = GsonConverterFactory.create(GsonFactory.createGsonBuilder()
                .registerTypeHierarchyAdapter(MResponse.class, new ResponseDeserializer(context, session))
                .create());
        mainClient = new ApiClient<>(ApiConfig.MOMENT_BASE_URL, ApiService.class, httpClient);
        payClient = new ApiClient<>(ApiConfig.PAY_BASE_URL, PayApi.class, httpClient);
    }

    /**
     * A service of the given interface on another host, the file host: its multipart bodies go as
     * they are (each upload carries its own id and sign), since the session's encryption would
     * replace their content type and with it the part boundary.
     */
    public static <S> S create(String baseUrl, Class<S> service) {
        return new ApiClient<>(baseUrl, service, HttpClients.getStandardClient()).getApi();
    }

    /** A service of the given interface on the main host, over the shared session client. */
    public static <S> S createOnMainHost(Class<S> service) {
        return new ApiClient<>(ApiConfig.MOMENT_BASE_URL, service, httpClient).getApi();
    }

    public static ApiService getService() {
        return mainClient.getApi();
    }

    public static ApiClient<ApiService> getMainClient() {
        return mainClient;
    }

    public static ApiClient<PayApi> getPayClient() {
        return payClient;
    }

    /** The holder of the session that AccountRepository signs in and out. */
    public static ApiClient<ApiService> createManager() {
        return mainClient;
    }

    public T getApi() {
        return api;
    }

    public SessionToken getSession() {
        return session.getSession();
    }

    public void setSession(SessionToken token) {
        session.setSession(token);
    }

    public void setSession(SessionToken token, String accessToken) {
        session.updateSession(token, accessToken);
    }

    public void setToken(String accessToken) {
        session.setAccessToken(accessToken);
    }

    /** 1 English, 2 Arabic. */
    public void setLanguage(int language) {
        session.setLanguage(language);
    }

    /** Session expiry drops the session; token expiry drops the token and answers true. */
    public boolean handleResponseCode(MResponse<?> result) {
        return session.handleResponseCode(result);
    }
}
