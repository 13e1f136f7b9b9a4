/*
 * Keeps one LiveData per integer id and runs API loads in coroutines tied to the ViewModel's
 * lifetime. Coroutines run on a Job plus RxDispatchers.mainDispatcher, and onCleared cancels that
 * Job, which stops every coroutine. The id-based load posts a loading Resource, awaits the call,
 * optionally maps the result, then posts the outcome or an error Resource to liveData(id).
 */
package com.welretra.radella.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.network.api.ApiService
import com.sytavik.welretra.model.Resource
import app.link.RxDispatchers
import core.infra.app.AppComponent
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume

class UiViewModel(app: Application) : AndroidViewModel(app), CoroutineScope {

    /**
     * Every coroutine launched from this scope is a child of job, so cancelling job in onCleared
     * cancels them all.
     */
    override val coroutineContext: CoroutineContext by lazy { job + RxDispatchers.mainDispatcher }

    private val liveDataLock = Any()

    private val job by lazy { Job() }
    private val liveDataMap by lazy { LinkedHashMap<Int, MutableLiveData<Any?>>() }


    fun api(): ApiService = (getApplication<Application>() as AppComponent).apiService()

    override fun onCleared() {
        super.onCleared()
        job.cancel()
    }

    /**
     * Returns the single MutableLiveData kept for id, creating it on first request; the re-check
     * inside the lock keeps two callers from each storing a new instance.
     */
    fun liveData(id: Int): MutableLiveData<Any?> {
        return liveDataMap[id] ?: synchronized(liveDataLock) {
            liveDataMap[id] ?: MutableLiveData<Any?>().also {
                liveDataMap[id] = it
            }
        }
    }

    /**
     * The inner coroutineScope waits for every coroutine that block starts; cancellation is
     * swallowed, while other exceptions are not caught here.
     */
    fun load(block: suspend UiViewModel.() -> Unit): Job = launch {
        try {
            coroutineScope {
                block(this@UiViewModel)
            }
        } catch (ce: CancellationException) {
            // cancellation is ignored
        }
    }


    fun <T> load(id: Int, map: UiViewModel.(T) -> Deferred<Any?>? = getEmptyMap(), call: UiViewModel.() -> Deferred<T>) {
        load {
            // The outer coroutine stays suspended until the inner one resumes it in finally, and
            // cancelling the outer one cancels the Deferred returned by call.
            suspendCancellableCoroutine<Unit> { continuation ->
                load {

                    liveData(id).value = Resource.loading(null)

                    val job = call()
                    continuation.invokeOnCancellation { job.cancel() }
                    try {
                        val r = job.await()
                        // An identity check against getEmptyMap tells whether a mapper was passed.
                        if (map === getEmptyMap<T>()) {

                            liveData(id).value = toResource(r)
                        } else {
                            liveData(id).value = toResource(map(r)!!.await())

                        }
                    } catch (ce: CancellationException) {
                        // cancellation is ignored
                    } catch (e: Exception) {

                        // A null map result throws at !! and lands here too, so it is posted as an
                        // error.
                        liveData(id).value = Resource.error(e.message, null)
                    } finally {
                        continuation.resume(Unit)
                    }
                }
            }
        }
    }
}
