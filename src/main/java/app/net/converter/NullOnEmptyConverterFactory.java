/*
 * Retrofit converter factory that turns a body declared as empty into null instead of passing it
 * to the next converter. Like any delegating factory, it must be registered before the converter
 * it wraps.
 */
package app.net.converter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class NullOnEmptyConverterFactory extends Converter.Factory {
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        final Converter<ResponseBody, Object> delegate = retrofit.nextResponseBodyConverter(this, type, annotations);
        return body -> {
            // an empty body of known length converts to null
            if (body.contentLength() > 0 || body.contentLength() == -1) {
                return delegate.convert(body);
            }

            return null;
        };
    }
}
