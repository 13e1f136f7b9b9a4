package app.net.converter

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

/**
 * Marks a service method whose response body is converted by the factory
 * registered for this annotation in [DelegatingConverterFactory].
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class ConvertibleMethod
