/*
 * Retrofit converter factory that wraps the next response body converter and reads the whole body
 * into memory first. On malformed JSON it logs the raw body text and the exception to Crashlytics,
 * then rethrows.
 */
package app.net.converter;

import com.crashlytics.android.Crashlytics;
import com.google.gson.stream.MalformedJsonException;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import okio.Buffer;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class LoggingConverterFactory extends Converter.Factory {
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // nextResponseBodyConverter returns a converter from the factories registered after this
        // one, so this factory must be added before the one that does the real parsing.
        final Converter<ResponseBody, Object> delegate = retrofit.nextResponseBodyConverter(this, type, annotations);

        return
                body -> {
                    try {
                        Buffer to = new Buffer();
                        body.source().readAll(to);

                        // The body is rebuilt from the buffer because the original source has been
                        // read to the end; content type and length are carried over.
                        ResponseBody inBody = ResponseBody.create(body.contentType(), body.contentLength(), to);

                        // keep a copy of the raw body for the crash log
                        Buffer _c = new Buffer();
                        // The copy is needed because the delegate uses up the buffer while
                        // reading, which would leave nothing to log.
                        to.copyTo(_c, 0, to.size());

                        try {
                            return delegate.convert(inBody);
                        } catch (Exception ex) {
                            if (ex instanceof MalformedJsonException) {
                                Crashlytics.log("MalformedJson:" + _c.readUtf8());
                                Crashlytics.logException(ex);
                            }
                            // Every exception is rethrown; only MalformedJsonException is logged.
                            throw ex;
                        }
                    } finally {
                        // The original body is closed on every path; the delegate works only on
                        // the in-memory copy.
                        body.close();
                    }
                }
                ;
    }
}
