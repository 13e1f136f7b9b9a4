@file:JvmName("LifecycleOwners")

package com.welretra.radella.ui.base

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Suspend extensions for [LifecycleOwner].
 *
 * Suspends until the lifecycle is at least in [state], then runs [block] with the current state.
 */
suspend fun LifecycleOwner.await(state: Lifecycle.State, block: (Lifecycle.State) -> Unit) {
	// Already at or past the state, so block runs at once without suspending or registering an
	// observer.
	if (lifecycle.currentState.isAtLeast(state)) {
		block(lifecycle.currentState)
		return
	}

	suspendCancellableCoroutine<Unit> { cont ->
		val observer = object : LifecycleEventObserver {
			override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
				// Matches at or past the state with isAtLeast, so a lifecycle that moves past it
				// still resumes.
				if (source.lifecycle.currentState.isAtLeast(state)) {
					// Removed before block and resume so the callback fires at most once.
					source.lifecycle.removeObserver(this)
					block(source.lifecycle.currentState)
					cont.resume(Unit)
				}
			}
		}
		lifecycle.addObserver(observer)

		// Cancelling detaches the observer, so block never runs afterwards.
		cont.invokeOnCancellation {
			lifecycle.removeObserver(observer)
		}
	}
}

/**
 * Suspends until the lifecycle dispatches [event], then runs [block] with that event.
 */
suspend fun LifecycleOwner.await(event: Lifecycle.Event, block: (Lifecycle.Event) -> Unit) {
	// Always suspends; only an event dispatched to this observer after registration matches.
	suspendCancellableCoroutine<Unit> { cont ->
		val observer = object : LifecycleEventObserver {
			override fun onStateChanged(source: LifecycleOwner, current: Lifecycle.Event) {
				if (event == current) {
					source.lifecycle.removeObserver(this)
					block(event)
					cont.resume(Unit)
				}
			}
		}
		lifecycle.addObserver(observer)

		cont.invokeOnCancellation {
			lifecycle.removeObserver(observer)
		}
	}
}
