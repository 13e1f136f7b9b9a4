package com.welretra.radella.ui

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlin.coroutines.CoroutineContext

/**
 * A scope on the main thread whose children fail apart; its owner cancels it when it goes away.
 */
open class CoroutineScopeImpl : CoroutineScope {
    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.Main
}

/** The scope of BaseAppViewModel and BaseViewModel2. */
typealias ViewModelScope = CoroutineScopeImpl

/** View models with a coroutine scope, under the names their callers use. */
typealias CoroutineViewModel = BaseViewModel2
typealias AndroidCoroutineViewModel = BaseAppViewModel

/** Cancels the job when the lifecycle is destroyed (see Job.attachTo). */
class LifecycleJob(private val lifecycle: Lifecycle, private val job: Job) : LifecycleObserver {
    init {
        lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        lifecycle.removeObserver(this)
        job.cancel()
    }
}

/** A coroutine scope that ends with the lifecycle it observes. */
class LifecycleCoroutineScope(private val lifecycle: Lifecycle) : CoroutineScopeImpl(), LifecycleObserver {
    init {
        lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        lifecycle.removeObserver(this)
        cancel()
    }
}
