/*
 * Helpers for view-model results and jobs: a shared mapper that yields nothing, a conversion from
 * raw results to Resource, and job cancellation and lifecycle binding.
 */
package com.welretra.radella.ui

import androidx.lifecycle.LifecycleOwner
import com.sytavik.welretra.model.MResponse
import com.sytavik.welretra.model.Resource
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job

// Mapper that never yields a deferred result.
private val emptyMap: UiViewModel.(Any?) -> Deferred<Any?>? = { null }

/**
 * A single lambda instance serves every T because it ignores its argument and always returns null.
 */
@Suppress("UNCHECKED_CAST")
fun <T> getEmptyMap(): UiViewModel.(T) -> Deferred<Any?>? = emptyMap as UiViewModel.(T) -> Deferred<Any?>?

internal fun toResource(res: Any?): Resource<Any?> {
    return if (res is MResponse<*>) {
        // A code of 0 counts as success. Any other code, for example 401, becomes an error
        // carrying the message and that code.
        if (res.code == 0) {
            Resource.success(res.data, res.message)
        } else {
            Resource.error(res.message, res.code)
        }
    } else {
        Resource.success(res)
    }
}

fun Job.tryCancel() {
    // Only a job that is still active is cancelled.
    if (!isCompleted && !isCancelled) {
        cancel()
    }
}

fun Job.attachTo(owner: LifecycleOwner) {
    LifecycleJob(owner.lifecycle, this)
}
