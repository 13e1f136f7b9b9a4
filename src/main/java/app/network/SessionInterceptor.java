/*
 * Prepares each request for the session-based backend: it adds language and version headers,
 * ensures a live session, encrypts and MD5-signs the body with the session's credentials by
 * default, and decrypts flagged responses as they are read. Session, access token and language are
 * mutable state guarded by the instance lock, so other threads can change them through the
 * synchronized setters between calls. handleResponseCode feeds parsed result codes back into that
 * state.
 */
package app.network;

import android.content.Context;
import android.text.TextUtils;

import com.sytavik.accountkit.api.AccountKitClient;
import com.sytavik.accountkit.account.SessionToken;
import com.sytavik.welretra.model.MResponse;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.concurrent.CountDownLatch;

import javax.crypto.Cipher;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ByteString;
import okio.Okio;

public class SessionInterceptor extends VersionParamsInterceptor {
    /**
     * Empty means no accesstoken header is sent; handleResponseCode resets it to empty on code 7.
     */
    private String accessToken = "";
    private SessionToken session = null;
    private String language;

    private static long sessionStamp;

    public SessionInterceptor(Context context) {
        super(context);
    }

    private synchronized String getLanguage() {
        if (TextUtils.isEmpty(language)) {
            language = ApiConfig.LANG_EN;
        }
        return language;
    }

    private synchronized String getAccessToken() {
        return accessToken;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Buffer buffer = new Buffer();
        SessionToken sToken = getSession();

        Request request = chain.request();

        request.header(ApiConfig.ACTION_ID);

        String sdkLanguage = getLanguage();

        // The sdklanguage header replaces any value the caller set.
        Request.Builder builder = request.newBuilder().header(ApiConfig.SDK_LANGUAGE, sdkLanguage);
        addVersionParams(builder);

        // With no session or an expired one, the calling thread blocks until the account kit
        // reports back; the callback stores a new token only for code 0 with a non-null token, and
        // otherwise clears the session.
        if (sToken == null || sToken.isExpired()) {
            CountDownLatch latch = new CountDownLatch(1);
            AccountKitClient.ensureSession((code, message, t) -> {
                try {
                    if (code == 0) {
                        SessionToken newToken = AccountKitClient.getToken();
                        if (newToken != null) {
                            setSession(newToken);
                            return;
                        }
                    }
                    setSession(null);
                } finally {
                    // Counting down in finally releases the waiting thread even if setSession
                    // throws.
                    latch.countDown();
                }
            });
            try {
                latch.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag and turns the interruption into an IOException, the
                // failure type intercept is declared to throw.
                Thread.currentThread().interrupt();
                throw new InterruptedIOException("Interrupted while waiting for session");
            }
            //更新session
            sToken = getSession();
        }

        if (sToken != null && !sToken.isExpired()) {
            //已经登陆上
            builder.header(ApiConfig.SESSION_ID, sToken.getTokenValue());

            RequestBody body = request.body();
            buffer.clear();
            if (body != null) {
                body.writeTo(buffer);
            }

            String encryptType = request.header(ApiConfig.ENCRYPT_TYPE);//1为请求参数加密，0为不加密
            boolean needEncrypt; //是否需要加密
            // Any non-empty value other than 1 disables encryption; a missing header means
            // encrypt, and the header is added so the server is told.
            if (!TextUtils.isEmpty(encryptType)) {
                needEncrypt = ApiConfig.ENCRYPT_ON.equals(encryptType);
            } else {
                //默认加密
                needEncrypt = true;
                builder.header(ApiConfig.ENCRYPT_TYPE, ApiConfig.ENCRYPT_ON);
            }

            if (needEncrypt) {
                byte[] bytes = sToken.credentials.encrypt(buffer.readByteArray());
                buffer.clear();
                // A null or empty result leaves the buffer empty, so no sign header is added and a
                // present body is replaced by an empty one.
                if (bytes != null && bytes.length > 0) {
                    buffer.write(bytes);
                }
            }

            if (buffer.size() > 0) {
                // Signs the bytes actually sent, which is the ciphertext when encrypting; md5
                // reads without consuming, which is why it must come before readByteArray drains
                // the buffer.
                ByteString signMsg = buffer.md5();
                builder.header(ApiConfig.SIGN, signMsg.hex());
            }

            if (body != null) {
                //有请求实体body,则重新设置实体
                RequestBody newBody = RequestBody.create(MediaType.parse("application/octet-stream"), buffer.readByteArray());
                builder.method(request.method(), newBody);
            }

            String token = getAccessToken();
            if (!TextUtils.isEmpty(token)) {
                builder.header(ApiConfig.ACCESS_TOKEN, token);
            }

            Response response = chain.proceed(builder.build());

            if (!response.isSuccessful()) {
                return response;
            }
            // Only successful responses whose encrypttype header is exactly 1 are decrypted; all
            // others pass through untouched.
            if (!ApiConfig.ENCRYPT_ON.equals(response.header(ApiConfig.ENCRYPT_TYPE))) {
                return response;
            }

            ResponseBody responseBody = response.body();
            if (responseBody == null) {
                return response;
            }
            // Bodies of unknown length (-1) are wrapped as well; only a body of length 0 is
            // returned as is.
            if (responseBody.contentLength() > 0 || responseBody.contentLength() == -1) {
                EncryptedResponseBody encryptedResponseBody = new EncryptedResponseBody(response, sToken.credentials.getDecryptCipher());
                return response.newBuilder()
                        .removeHeader(ApiConfig.ENCRYPT_TYPE).body(encryptedResponseBody).build();
            } else {
                return response;
            }
        } else {
            throw new IOException("Server connection exception, please try again");
        }
    }

    public synchronized SessionToken getSession() {
        return session;
    }

    public synchronized void updateSession(SessionToken session, String accessToken) {
        this.session = session;
        this.accessToken = accessToken;
    }

    public synchronized void setSession(SessionToken session) {
        this.session = session;
    }

    /**
     * Code 6 with a session held logs it out and clears it, returning false; code 7 with a
     * non-empty token clears the token and returns true; every other case changes nothing and
     * returns false.
     */
    public synchronized boolean handleResponseCode(MResponse<?> result) {
        if (result.getCode() == ApiConfig.CODE_SESSION_EXPIRED && session != null) {
            //session过期
            AccountKitClient.logoutWithToken(session);
            session = null;
            return false;
        }
        if (result.getCode() == ApiConfig.CODE_TOKEN_EXPIRED && !TextUtils.isEmpty(accessToken)) {
            //token过期
            accessToken = "";
            return true;
        }
        return false;
    }

    public synchronized void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * 1 selects en and 2 selects ar; any other code leaves the current language as it is.
     */
    public synchronized void setLanguage(int lang) {
        switch (lang) {
            case 1:
                this.language = ApiConfig.LANG_EN;
                break;
            case 2:
                this.language = ApiConfig.LANG_AR;
                break;
        }
    }

    /**
     * Wraps the decrypting source so the response reports the original media type but an unknown
     * length, since the decrypted size is not known up front.
     */
    private static final class EncryptedResponseBody extends ResponseBody {

        private MediaType mediaType;
        private BufferedSource bufferedSource;

        EncryptedResponseBody(Response response, Cipher cipher) {
            mediaType = response.body().contentType();
            bufferedSource = Okio.buffer(new EncryptedSource(response, cipher));
        }

        @Override
        public MediaType contentType() {
            return mediaType;
        }

        @Override
        public BufferedSource source() {
            return bufferedSource;
        }

        @Override
        public long contentLength() {
            return -1;
        }
    }
}
