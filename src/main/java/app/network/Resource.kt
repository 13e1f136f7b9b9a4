/*
 * Turns network results into Resource values, where an MResponse with code 0 becomes success and
 * any other code becomes an error. Both await helpers rethrow cancellation so coroutines stop
 * normally, and turn every other exception into an error Resource.
 */
package app.network

import android.content.Context
import app.network.api.ApiService
import com.sytavik.welretra.model.MResponse
import com.sytavik.welretra.model.Resource
import com.sytavik.welretra.model.Status
import core.infra.app.AppComponent
import io.reactivex.ObservableSource
import kotlinx.coroutines.rx2.awaitFirstOrNull
import retrofit2.Response
import java.util.concurrent.CancellationException

suspend fun<T, R : MResponse<T>> ObservableSource<R>.awaitResource(default: T? = null): Resource<T> {
    return try {
        // An empty source yields null, so the !! throws and the catch returns an error carrying
        // the default data.
        awaitFirstOrNull()!!.toResource()
    } catch (cause: Exception) {
        if (cause is CancellationException) {
            throw cause
        }
        Resource.error(cause.message, default)
    }
}

/**
 * Success with data 5 and action this * 2 gives success 10, null data stays null, and any other
 * status becomes an error that keeps only the message.
 */
inline fun<T, R> Resource<T>.map(action: T.() -> R): Resource<R> {
    return if (this.status == Status.SUCCESS) {
        val data = this.data
        val newData = if (data != null) {
            data.action()
        } else null
        Resource.success(newData, this.message)
    } else {
        Resource.error(this.message, null)
    }
}

suspend fun<T> awaitResource(block: suspend () -> Response<MResponse<T>>): Resource<T> {
    try {
        val resp = block()
        if (resp.isSuccessful) {
            // A successful HTTP status with no body is still reported as an error.
            val body = resp.body() ?: return Resource.error("net response null data", null)
            return if (body.code == 0) {
                Resource.success(body.data, body.message)
            } else {
                Resource.error<T>(body.message, body.code)
            }
        } else {
            val errorMessage = resp.message()
            // An empty reason phrase falls back to the status code, e.g. "http error: 404".
            return Resource.error(if (errorMessage.isNullOrEmpty()) "http error: ${resp.code()}" else errorMessage, null)
        }
    } catch (e: Exception) {
        if (e is CancellationException) {
            throw e
        } else {
            e.printStackTrace()
            return Resource.error(e.localizedMessage, null)
        }
    }
}

fun<T> MResponse<T>.toResource(): Resource<T> = if (code == 0) {
    Resource.success(data, message)
} else {
    Resource.error<T>(message, code)
}

fun Context.welretraApi(): ApiService {
    val app = applicationContext
    return (app as AppComponent).apiService()
}
