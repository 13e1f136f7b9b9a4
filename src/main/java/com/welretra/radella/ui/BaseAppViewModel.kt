/*
 * An AndroidViewModel that is also a CoroutineScope, borrowing its context from a ViewModelScope,
 * so coroutines launched on it are cancelled when the view model is cleared.
 */
package com.welretra.radella.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlin.coroutines.CoroutineContext

open class BaseAppViewModel(app: Application) : AndroidViewModel(app), CoroutineScope {

    private val scope = ViewModelScope()

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    override fun onCleared() {
        super.onCleared()
        try {
            // The lookup gives null when the context holds no Job, and then nothing is cancelled.
            val job = coroutineContext[Job]
            job?.cancel()
        } catch (e: Exception) {
            // Failures while cancelling are ignored.
        }
    }
}
