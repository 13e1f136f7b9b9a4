/*
 * A plain ViewModel without an Application that serves as its own CoroutineScope through a
 * ViewModelScope and cancels that scope's Job in onCleared.
 */
package com.welretra.radella.ui

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlin.coroutines.CoroutineContext

open class BaseViewModel2 : ViewModel(), CoroutineScope {

    private val scope = ViewModelScope()

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    override fun onCleared() {
        super.onCleared()
        try {
            val job = coroutineContext[Job]
            // The exception from cancelling is swallowed, so onCleared always finishes.
            job?.cancel()
        } catch (e: Exception) {
            // Failures while cancelling are ignored.
        }
    }
}
