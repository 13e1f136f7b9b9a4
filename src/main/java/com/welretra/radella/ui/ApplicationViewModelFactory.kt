/*
 * Builds view models for a ViewModelProvider, either through a supplied lambda that receives the
 * Application or, when no lambda is given, by reflection on the requested class. The constructor
 * resolves the Application once, and create then picks between the lambda and createViewModel.
 * Reflection failures are rethrown as RuntimeException with the class in the message.
 */
package com.welretra.radella.ui

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import java.lang.reflect.InvocationTargetException

class ApplicationViewModelFactory<T : ViewModel> @JvmOverloads constructor(
        context: Context,
        private val creator: ((Application) -> T)? = null
) : ViewModelProvider.Factory {

    /**
     * The `as` cast throws ClassCastException if the context's applicationContext is not an
     * Application.
     */
    private val application: Application = context.applicationContext as Application

    override fun <V : ViewModel> create(modelClass: Class<V>): V {
        if (creator != null) {
            // modelClass is ignored on this path, and the lambda's result is cast unchecked to
            // whatever V the caller asked for.
            return creator.invoke(application) as V
        } else {
            return createViewModel(modelClass)
        }
    }

    @SuppressWarnings("unchecked")
    private fun <V : ViewModel> createViewModel(modelClass: Class<V>): V {
        // This is true for AndroidViewModel and any subclass, and those classes must have a public
        // constructor taking exactly one Application.
        return if (AndroidViewModel::class.java.isAssignableFrom(modelClass)) {
            try {
                modelClass.getConstructor(Application::class.java).newInstance(application)
            } catch (e: NoSuchMethodException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e)
            } catch (e: IllegalAccessException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e)
            } catch (e: InstantiationException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e)
            } catch (e: InvocationTargetException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e)
            }
        } else {
            try {
                // Every other class needs an accessible no-argument constructor.
                modelClass.newInstance()
            } catch (e: InstantiationException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e)
            } catch (e: IllegalAccessException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e)
            }
        }
    }
}
