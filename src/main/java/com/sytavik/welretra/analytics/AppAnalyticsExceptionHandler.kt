/*
 * Reports uncaught coroutine exceptions to Crashlytics, but skips cancellation, which is how
 * coroutines normally stop. Any failure while logging is swallowed, so the handler itself never
 * throws.
 */
package com.sytavik.welretra.analytics

import com.crashlytics.android.Crashlytics
import kotlinx.coroutines.CoroutineExceptionHandler
import java.util.concurrent.CancellationException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class AppAnalyticsExceptionHandler(key: CoroutineContext.Key<*>) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        if (exception !is CancellationException) {
            try {
                Crashlytics.logException(exception)
            } catch (ex: Exception) {
            }
        }
    }
}
