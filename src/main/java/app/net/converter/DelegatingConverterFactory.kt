/*
 * Chooses how Retrofit decodes response bodies: the first method annotation whose class has a
 * registered factory decides, and methods without one use the fallback factory.
 */
package app.net.converter

import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * Picks the converter factory registered for one of the method's annotations,
 * otherwise uses the fallback factory.
 */
class DelegatingConverterFactory(private val fallbackFactory: Converter.Factory) : Converter.Factory() {

    /**
     * Keyed by annotation class and filled only in init, so lookups match the exact annotation
     * type.
     */
    private val factoriesByAnnotation = mutableMapOf<Class<*>, Converter.Factory>()

    init {
        factoriesByAnnotation[ConvertibleMethod::class.java] = NullOnEmptyConverterFactory()
    }

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *>? {
        for (annotation in annotations) {
            val factory = factoriesByAnnotation[annotation.annotationClass.java]
            if (factory != null) {
                // Returns this factory's result, even null, so later annotations and the fallback
                // are not consulted.
                return factory.responseBodyConverter(type, annotations, retrofit)
            }
        }
        return fallbackFactory.responseBodyConverter(type, annotations, retrofit)
    }
}
