/*
 * Fetches a view model of the reified type T from the activity's or fragment's ViewModelProviders
 * store. The creator lambda goes to CreatorViewModelFactory, or to ApplicationViewModelFactory for
 * the WithApp variants. Because T::class.java is the key, later calls on the same owner return the
 * stored instance without running the creator again.
 */
package com.welretra.radella.ui

import android.app.Application
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders

inline fun <reified T : ViewModel> FragmentActivity.getViewModel(noinline creator: (() -> T)? = null): T {
    return ViewModelProviders.of(this, CreatorViewModelFactory(this, creator)).get(T::class.java)
}

inline fun <reified T : ViewModel> Fragment.getViewModel(noinline creator: (() -> T)? = null): T {
    // context!! throws NullPointerException when the fragment is not attached.
    return ViewModelProviders.of(this, CreatorViewModelFactory(this.context!!, creator)).get(T::class.java)
}

inline fun <reified T : ViewModel> Fragment.getViewModelWithApp(noinline creator: ((Application) -> T)? = null): T {
    // This variant has the same attachment requirement, and here the lambda receives the
    // Application.
    return ViewModelProviders.of(this, ApplicationViewModelFactory(this.context!!, creator)).get(T::class.java)
}

inline fun <reified T : ViewModel> FragmentActivity.getViewModelWithApp(noinline creator: ((Application) -> T)? = null): T {
    return ViewModelProviders.of(this, ApplicationViewModelFactory(this, creator)).get(T::class.java)
}
